/*
 * Serializable summary of a file or folder: name, type, cover, count, times, duration and
 * location. name, fileCount and location are public and also have accessors. type, duration and
 * locationPath have getters only, and updateTime has a setter only.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing
 * fields makes copies serialized earlier unreadable.
 */
public class CommonFileEntity implements Serializable {
    String myId;
    public String name;
    int type;
    String cover;
    public int fileCount;
    long createTime;
    long updateTime;
    double duration;
    public String location;
    String locationPath;

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public double getDuration() {
        return duration;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationPath() {
        return locationPath;
    }
}
