/*
 * Mutable record of one collected file and its class details. Every field has a setter, but only
 * some have getters. userId, userType, createTime, expireTime, externalXfgId, externalMeetingId
 * and __v can be written, but no public method here reads them back.
 */
package com.briretix.student.lib.model;

public class CollectionBean {
    /**
     * The seven String fields from here through externalMeetingId start as "", so their getters
     * return "" rather than null unless a setter stores null.
     */
    String _id = "";
    String userId = "";
    String userType = "";
    String fileId = "";
    int validState;
    long createTime;
    int sourceWay;
    int expireTime;
    String externalXfgId = "";
    String externalDirId = "";
    String externalMeetingId = "";
    int __v;
    /**
     * These three have no initializer, so the two Strings start null and class_duration starts at
     * 0 until they are set.
     */
    String class_name;
    String class_teacher;
    int class_duration;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getValidState() {
        return validState;
    }

    public void setValidState(int validState) {
        this.validState = validState;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getSourceWay() {
        return sourceWay;
    }

    public void setSourceWay(int sourceWay) {
        this.sourceWay = sourceWay;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setExternalXfgId(String externalXfgId) {
        this.externalXfgId = externalXfgId;
    }

    public String getExternalDirId() {
        return externalDirId;
    }

    public void setExternalDirId(String externalDirId) {
        this.externalDirId = externalDirId;
    }

    public void setExternalMeetingId(String externalMeetingId) {
        this.externalMeetingId = externalMeetingId;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getClass_teacher() {
        return class_teacher;
    }

    public void setClass_teacher(String class_teacher) {
        this.class_teacher = class_teacher;
    }

    public int getClass_duration() {
        return class_duration;
    }

    public void setClass_duration(int class_duration) {
        this.class_duration = class_duration;
    }
}
