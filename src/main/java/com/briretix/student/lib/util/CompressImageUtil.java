/*
 * Compresses a list of pictures off the main thread and reports where the results were saved.
 * compressImage starts a CompressTask, which can first show a loading dialog, then calls
 * compressPic for each source path in doInBackground. Back on the main thread it dismisses the
 * dialog and passes the callback a comma-separated list of quoted output paths. The static
 * list_size is cleared at the start of every run and collects the byte size of each written file,
 * so all instances share it.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.LoadingDialog;
import com.briretix.student.lib.view.progressDialog;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CompressImageUtil {
    Logger logger = Logger.getLogger(getClass());
    public static List<Long> list_size = new ArrayList<Long>();

    public void compressImage(Context mContext, String savePath, List<String> picPath, boolean isShowDiakog, CompressCallBack compressCallBack) {

        CompressTask compressTask = new CompressTask(mContext, savePath, picPath, isShowDiakog, compressCallBack);

        compressTask.execute();
    }

    class CompressTask extends AsyncTask<Void, Integer, Integer> {

        Context mContext;
        List<String> picPath;
        CompressCallBack callBack;
        String savePath;
        boolean isShowDiakog = false;
        StringBuilder builder;
        LoadingDialog myDialog;

        public CompressTask(Context mContext, String savePath, List<String> picPath, boolean isShowDiakog, CompressCallBack compressCallBack) {
            this.mContext = mContext;
            this.picPath = picPath;
            this.callBack = compressCallBack;
            this.savePath = savePath;
            this.isShowDiakog = isShowDiakog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowDiakog) {
                myDialog = progressDialog.getMyDialog(mContext, R.string.loading, true);
                myDialog.show();

            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            builder = new StringBuilder();
            list_size.clear();

            for (int i = 0; i < picPath.size(); i++) {
                // Each output gets a fresh time-based name under savePath; any source whose output
                // file does not exist afterwards is left out of the list.
                String newPath = savePath + "/" + CmdsUtils.getRandomId() + ".jpg";
                compressPic(mContext, picPath.get(i), newPath);
                if (!new File(newPath).exists()) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(",");
                }
                // Two outputs give the text "/d/1.jpg","/d/2.jpg"; an empty picPath yields an
                // empty string, which still reaches the callback.
                builder.append("\"" + newPath + "\"");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (isShowDiakog) {
                // myDialog is only created when the dialog was requested, so it is dismissed under
                // the same flag.
                myDialog.dismiss();
            }

            callBack.success(builder.toString());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

    }


    /**
     * Compressor scales the source to fit within 720x1080 and decodes it as a JPEG bitmap at
     * quality 60, which is then written again as JPEG quality 60 to fpNode.
     */
    public void compressPic(final Context context, final String srcPath, final String fpNode) {

        File file = null;
        FileOutputStream fos = null;
        try {
            File srcFile = new File(srcPath);

            Bitmap bm = new Compressor(context)
                    .setQuality(60)
                    .setMaxWidth(720)
                    .setMaxHeight(1080)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .compressToBitmap(srcFile);
            File outFile = new File(fpNode);
            fos = new FileOutputStream(outFile);

            bm.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            // 只有写入完成后才记录压缩后的文件大小
            file = outFile;

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e);
            // On an IO failure the partial output is deleted, so the task's existence check leaves
            // it out.
            new File(fpNode).delete();
        } finally {
            if (file != null && file.exists()) {
                list_size.add(file.length());
            }
        }

    }

    public interface CompressCallBack {
        public void success(String savePathList);
    }

}
