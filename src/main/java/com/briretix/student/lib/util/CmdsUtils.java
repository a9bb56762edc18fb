/*
 * Builds command records for items placed on a preview image and keeps them in the singleton's two
 * parallel lists. cmdsList holds one list per record and indexPoint holds that record's key at the
 * same position, so each save method appends to both and deleteCmds removes from both. Every
 * record begins with 0 and a type constant, and positions are divided by ratioPoint before being
 * stored as text. Static helpers also delete folders, convert between pixels and dip, make
 * time-based ids and drop an element from a JSONArray.
 */
package com.briretix.student.lib.util;

import android.content.Context;

import com.briretix.student.lib.view.ImageViewSign;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CmdsUtils {
    private static CmdsUtils cmdsUtils;
    public static final int BIG_IMAGE_CMDS=201;
    public static final int TEXT_CMDS=202;
    public static final int AUDIO_CMDS=203;
    public static final int ACCESSORY_CMDS=205;
    //“正确”精灵
    public static final int RIGHT_CMDS=206;
    public static final int SEAL_CMDS=300;
    //对错比cmds类型
    public static final int RIGHT_ERROR_COUNT=301;
    //图片印记
    public static final String HARD_SEAL="grade_0.png";
    public static final String PASS_SEAL="grade_1.png";
    public static final String NORMAL_SEAL="grade_2.png";
    public static final String GOOD_SEAL="grade_3.png";
    public static final String PERFECT_SEAL="grade_4.png";

    public static final String RIGHT_SIGN_NAME="pigajieguo_0.png";
    public static final String ERROR_SIGN_NAME="pigajieguo_1.png";

    /**
     * Fixed size written into image-type records; audioSign plays the same role for audio and
     * video records.
     */
    int[] imageSign={50,50};
    int[] audioSign={280,80};
    //pad分辨率和预览图大小的比例
    public static float ratioPoint;
    //用来维护cmd数组
    public ArrayList<Object> cmdsList=new ArrayList<>();
    //用来记录每一个cmdsList 的 id，用来区别位置，便于删除等操作
    public ArrayList<String> indexPoint=new ArrayList<>();
    //判断是否有印记
    public static boolean hasSeal=false;
    //录音cmds类型
    public static final int NEW_AUDIO_CMDS=209;
    //升学伴侣
    public static final int UPIME_CMDS=208;
    public static final int VIDEO_CMDS=210;
    private CmdsUtils(){
    }
    /**
     * Lazily creates the single shared instance; synchronized makes concurrent first calls still
     * get one object, and both lists live as long as it does.
     */
    public synchronized static CmdsUtils getInstance(){
        if (cmdsUtils==null){
            cmdsUtils=new CmdsUtils();

            return cmdsUtils;
        }else {
            return cmdsUtils;
        }
    }

    /**
     * Seal records hold only [0, 300, index], while every other type stores [0, type, id, pid,
     * index, position, size], both keyed by the item's id. Example: x=300, y=150 with ratioPoint
     * 1.5 gives the position text "[200.0,100.0]".
     */
    public void saveCmds(ImageViewSign imageViewSign, float ratioPoint){

        CmdsUtils.ratioPoint=ratioPoint;
        List<Object> mList=new ArrayList<>();
        //判断是否是印记
        if (imageViewSign.getType()==SEAL_CMDS){
            hasSeal=true;
            mList.add(0);
            mList.add(SEAL_CMDS);
            mList.add(imageViewSign.getIndex());

            cmdsList.add(mList);
            indexPoint.add(imageViewSign.getmyId());
        }else {
            mList.add(0);
            mList.add(imageViewSign.getType());
            mList.add(imageViewSign.getmyId());
            mList.add(imageViewSign.getPid());
            mList.add(imageViewSign.getIndex());
            int[] pointPosition= new int[]{imageViewSign.getxPosition(), imageViewSign.getyPosition()};
            mList.add("["+pointPosition[0]/ratioPoint+","+pointPosition[1]/ratioPoint+"]");
            mList.add("["+imageSign[0]+","+imageSign[1]+"]");

            cmdsList.add(mList);
            indexPoint.add(imageViewSign.getmyId());
        }
    }

    /**保存音频类型cmds
     * @param id  // 每一个精灵的唯一ID
     * @param pid  // 精灵模板ID
     * @param s  音频存储的OSS地址
     * @param positionx  在预览图中的具体位置x
     * @param positiony  在预览图中的具体位置y
     * @param ratioPoint  预览图和屏幕的比例
     */
    public void saveAudioCmds(String id, int pid, String s, int positionx, int positiony, float ratioPoint, int index){
        // Record layout is [0, 203, id, pid, options, position, size], keyed by id. The options
        // join s twice, three empty slots and index with commas, so s="a.mp3" and index 2 give
        // "[a.mp3,a.mp3,,,,2]".
        CmdsUtils.ratioPoint=ratioPoint;
        StringBuilder audioBuilder=new StringBuilder() ;
        List<Object> mList=new ArrayList<>();
        mList.add(0);
        mList.add(AUDIO_CMDS);
        mList.add(id);
        mList.add(pid);
        String[] option={s,s,"","","",String.valueOf(index)};
        int[] pointPosition= new int[]{positionx, positiony};
        //拼接音频cmds的option
        for (int i = 0; i < option.length; i++) {
            if (i==option.length-1){
                audioBuilder.append(option[i]);
            }else {
                audioBuilder.append(option[i]+",");
            }
        }
        mList.add("["+audioBuilder.toString()+"]");
        mList.add("["+pointPosition[0]/ratioPoint+","+pointPosition[1]/ratioPoint+"]");
        mList.add("["+audioSign[0]+","+audioSign[1]+"]");

        cmdsList.add(mList);
        indexPoint.add(id);
    }

    public void saveVideoCmds(int positionx, int positiony, float ratioPoint, String tu, String url,
                              int pid, String question_note, String vid, String type, int index){
        // Stores [0, 208, url, pid, options, position, size] under the url key. Only vid is
        // wrapped in double quotes inside the options, which end with the text oss, and the type
        // parameter is kept as text rather than used as the record type.
        CmdsUtils.ratioPoint=ratioPoint;
        String cmd_index=String.valueOf(index);
        StringBuilder audioBuilder=new StringBuilder() ;
        List<Object> mList=new ArrayList<>();
        mList.add(0);
        mList.add(UPIME_CMDS);
        mList.add(url);
        mList.add(pid);
        String[] option={"\""+vid+"\"",tu,cmd_index,question_note,type,"oss"};
        int[] pointPosition= new int[]{positionx, positiony};
        //拼接视频cmds的option
        for (int i = 0; i < option.length; i++) {
            if (i==option.length-1){
                audioBuilder.append(option[i]);
            }else {
                audioBuilder.append(option[i]+",");
            }
        }
        mList.add("["+audioBuilder.toString()+"]");
        mList.add("["+pointPosition[0]/ratioPoint+","+pointPosition[1]/ratioPoint+"]");
        mList.add("["+audioSign[0]+","+audioSign[1]+"]");
        cmdsList.add(mList);
        indexPoint.add(url);
    }
    //添加对错比
    public void addRightAndWrong(int right, int wrong) {
        // Record [0, 301, right, wrong] keyed by the text "301", so deleteCmds("301") removes the
        // first such record.
        List<Object> mList=new ArrayList<>();
        mList.add(0);
        mList.add(RIGHT_ERROR_COUNT);
        mList.add(right);
        mList.add(wrong);
        cmdsList.add(mList);
        indexPoint.add(String.valueOf(RIGHT_ERROR_COUNT));

    }


    public  void  deleteCmds(String myId){
        // Removes the first record whose key matches, so with duplicate keys the rest stay and an
        // unknown key changes nothing. Both lists shift together, which keeps positions aligned.
        int index=indexPoint.indexOf(myId);
        if (index!=-1){
            cmdsList.remove(index);
            indexPoint.remove(index);
        }
    }


    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param pFile
     */
    public static void deleteFile(File pFile) {
        try {
            // Children are removed first because File.delete does not remove a non-empty
            // directory; any exception is swallowed, so a failed delete goes unreported.
            if (pFile.isDirectory()) {
                File[] fles = pFile.listFiles();
                for (int i = 0; i < fles.length; i++) {
                    File f = fles[i];
                    deleteFile(f);
                }
                pFile.delete();
            } else if (pFile.exists()) {
                pFile.delete();
            }

        } catch (Exception e) {

        }
    }
    //像素转dip
    public static int px2dip(Context context, int pxValue) {
        // Adding 0.5 before the int cast rounds to nearest: 101 px at density 2.0 gives 50.5 + 0.5
        // = 51.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    //dip转像素
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    public static String getRandomId(){
        // Milliseconds modulo one billion, so at most nine digits; two calls in the same
        // millisecond return the same string.
        return  System.currentTimeMillis()%1000000000+"";
    }

    public static JSONArray removeJson(int position, JSONArray jsonArray){
        // Each element's toString is copied, and the entry at position is removed, with an
        // out-of-range position throwing. The list's bracketed text is then parsed back into a new
        // JSONArray, and null is returned if that parse fails.
        List<String> aList = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                aList.add(jsonArray.get(i).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        aList.remove(position);
        try {
            return new JSONArray(aList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
