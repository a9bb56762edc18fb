/*
 * Holds three strings in static fields. The getters are static, but the setters are instance
 * methods that write those same static fields through this. As a result, every instance and every
 * static getter share one value per field, and the most recent set wins.
 */
package com.briretix.student.lib.model;

public class TInfoFile {
    static String myMini;
    static String myFile;
    static String myFav;

    public static String getMyFav() {
        return myFav;
    }

    public void setMyFav(String myFav) {
        this.myFav = myFav;
    }

    public static String getMyFile() {
        return myFile;
    }

    public void setMyFile(String myFile) {
        this.myFile = myFile;
    }

    public static String getMyMini() {
        return myMini;
    }

    public void setMyMini(String myMini) {
        this.myMini = myMini;
    }
}
