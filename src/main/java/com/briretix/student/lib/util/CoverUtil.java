/*
 * Holds three cover strings (LiveClassCover, QaCover, MiniCover) in one lazily created shared
 * instance, read and written through public fields or their getters and setters. Each stays null
 * until set, and the two constants hold location path names.
 */
package com.briretix.student.lib.util;

public class CoverUtil {
    public static final String NMINI_LOCATIONPATH = "nmini";
    public static final String QA_LOCATIONPATH = "qa";
    private static CoverUtil mCoverUtil;
    public String LiveClassCover;
    public String QaCover;
    public String MiniCover;
    private CoverUtil() {
    }

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public synchronized static CoverUtil getInstance() {
        if (mCoverUtil==null){
            mCoverUtil=new CoverUtil();
            return mCoverUtil;
        }else {
            return mCoverUtil;
        }
    }

    public String getLiveClassCover() {
        return LiveClassCover;
    }

    public void setLiveClassCover(String liveClassCover) {
        LiveClassCover = liveClassCover;
    }

    public String getQaCover() {
        return QaCover;
    }

    public void setQaCover(String qaCover) {
        QaCover = qaCover;
    }

    public String getMiniCover() {
        return MiniCover;
    }

    public void setMiniCover(String miniCover) {
        MiniCover = miniCover;
    }
}
