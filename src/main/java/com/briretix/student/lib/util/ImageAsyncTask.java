/*
 * Resolves a Q&A file's cover to a full image URL off the main thread, then hands it to
 * UrlImageViewHelper, skipping views that were rebound in the meantime.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.briretix.student.lib.model.QADetailEntity;
import com.briretix.student.lib.model.QAListEntity;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * 加载答疑文件的缩略图：封面是相对路径时，先按文件的 locationPath 取存储前缀
 */
public class ImageAsyncTask extends AsyncTask<Void, Void, String> {
    private ImageView imageView;
    private String cover;
    private String locationPath;

    public ImageAsyncTask(QADetailEntity item, QAListEntity.DetailBean detail, ImageView imageView, Context context) {
        this.imageView = imageView;
        // item takes precedence; detail is read only when item is null.
        if (item != null) {
            cover = item.getCover();
            locationPath = item.getLocationPath();
        } else {
            cover = detail.getCover();
            locationPath = detail.getLocationPath();
        }
        // the view may be recycled for another row before this task ends
        imageView.setTag(this);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Empty covers and absolute http or https URLs pass through unchanged.
        if (TextUtils.isEmpty(cover) || cover.startsWith("http")) {
            return cover;
        }
        // Without a locationPath, the default Q&A location path id is used.
        String lpId = TextUtils.isEmpty(locationPath) ? CoverUtil.QA_LOCATIONPATH : locationPath;
        try {
            return PrePath.getInstance().getPrePath(lpId) + cover;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String url) {
        // Another task replaces this tag when it takes over the view, so a stale result is
        // dropped.
        if (imageView.getTag() == this) {
            UrlImageViewHelper.setUrlDrawable(imageView, url);
        }
    }
}
