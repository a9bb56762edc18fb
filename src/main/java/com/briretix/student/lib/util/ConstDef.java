/*
 * Shared constants and lookups: a refresh action name, payment channel names, a globally
 * switchable list or grid style, default course covers and an integer-backed file type enum.
 * Helpers pick an icon from a file extension and format a price given in cents.
 */
package com.briretix.student.lib.util;

import com.briretix.student.lib.R;

public class ConstDef {
    public static final String ACTION_REFRESH = "refresh less";
    public static final String WECHAT_PAY = "WEIXIN";
    public static final String   ALI_PAY = "ALIPAY";
    public static final String   YIBAO = "YIBAO";



    public enum RecyclerViewShowStyleType {
        GRID,LIST
    }
    /**
     * Static and mutable, so every reader sees the last style any caller set; it starts as GRID.
     */
    public static  RecyclerViewShowStyleType recyclerViewShowStyleType= RecyclerViewShowStyleType.GRID;


    static final int[] default_xfilegroup_bg={R.drawable.default_course_cover0,R.drawable.default_course_cover1,R.drawable.default_course_cover2,R.drawable.default_course_cover3,
            R.drawable.default_course_cover4,
            R.drawable.default_course_cover5,R.drawable.default_course_cover6};
    /**
     * Cycles through the seven default covers: index 9 gives 9 % 7 = 2, the third cover. A
     * negative index gives a negative remainder and throws.
     */
    public static int getDefaultPicId(int index){

        return  default_xfilegroup_bg[index%7];
    }

    /**
     * Lets an enum expose its integer code through getValue.
     */
    interface  IntEnum
    {
        int getValue();
    }

    public enum CommonFileType implements IntEnum {
        Unkown(-1),
        Dir(0),
        Doc(1),
        Polyv(2),
        Upime(3),
        RichUpime(4),
        STATICUPIME(5),
        IFRAMVIDEO(6),
        LIVECLASS(7),
        AUDIO(8);

        private final int val;

        CommonFileType(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }

        /**
         * Maps a stored code back to its constant; any value outside 0 to 8, including -1, lands
         * on Unkown through the default branch.
         */
        public static CommonFileType findByValue(int value) {
            switch (value) {
                case 0:
                    return Dir;
                case 1:
                    return Doc;
                case 2:
                    return Polyv;
                case 3:
                    return Upime;
                case 4:
                    return RichUpime;
                case 5:
                    return STATICUPIME;
                case 6:
                    return IFRAMVIDEO;
                case 7:
                    return LIVECLASS;
                case 8:
                    return AUDIO;
                default:
                    return Unkown;
            }
        }
    }




    /**
     * fileName must not be null. The name is lower-cased, then suffix groups are tried in order
     * and the first match wins, and a name with no listed suffix gets the empty-file icon.
     * Example: "Report.DOCX" becomes "report.docx", misses the image, pdf and ppt groups and
     * returns the word icon.
     */
    public static int doctypeIconWithFileName(String fileName) {
        fileName = fileName.toLowerCase();

        String[] fileTypeName = new String[]{".jpg", ".png", ".gif",".jpeg",".tiff",".bmp",".svg",".webp",".ico"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_image;
            }
        }

        fileTypeName = new String[]{".pdf"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_pdf;
            }
        }


        fileTypeName = new String[]{".ppt",".pptx",".pptm"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_ppt;
            }
        }


        fileTypeName = new String[]{".doc", ".docx", ".docm"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_word;
            }
        }


        fileTypeName = new String[]{".xls", ".xlsx", ".xlsm"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_excel;
            }
        }


        fileTypeName = new String[]{".zip"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_zip;
            }
        }


        fileTypeName = new String[]{".csv"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_csv;
            }
        }


        fileTypeName = new String[]{".mp3", ".wav",".aac",".aif"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_music;
            }
        }


        fileTypeName = new String[]{".mp4", ".webm", ".mov", ".rm", ".rmvb", ".wmv", ".avi", ".mkv", ".3gp",".flv",".vob",".rm",".rmvb",".wmv"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_video;
            }
        }


        fileTypeName = new String[]{".txt",".sh",".html",".js"};
        for (int i = 0; i < fileTypeName.length; i++) {
            if (fileName.endsWith(fileTypeName[i])) {
                return R.drawable.file_type_txt;
            }
        }


        return R.drawable.file_type_empty;
    }

    /***
     * 金额由分变成元的时候进行转化
     * @param price
     * @return 返回转换后的字符串
     */
    public static String converMoneyToString(int price){
        // Whole yuan print without decimals, so 300 gives "3". Otherwise two decimals are kept:
        // 1250 gives 12.5, printed as "12.50", and -150 gives "-1.50". The decimal separator
        // follows the default locale.
        if(price%100 == 0){//整数
            return String.format("%d",price/100);
        }else{//小数
            return String.format("%.2f",price/100.0f);
        }
    }

}
