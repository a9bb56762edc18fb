/*
 * Serializable, read-only record of one item: _id, genFrom, updateTime, cover and locationPath,
 * each with a getter only.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;

public class QADetailEntity implements Serializable {
    String _id;
    int genFrom;
    long updateTime;
    String cover;
    String locationPath;

    public String get_id() {
        return _id;
    }

    public int getGenFrom() {
        return genFrom;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getCover() {
        return cover;
    }

    public String getLocationPath() {
        return locationPath;
    }
}
