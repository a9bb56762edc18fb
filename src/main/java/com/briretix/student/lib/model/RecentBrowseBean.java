/*
 * Holds one recently browsed file entry, with plain getters and setters and no logic. Most string
 * fields start as "", so their getters return non-null unless a setter stores null; className and
 * teacher have no initializer and start as null. Unlike its Serializable siblings, this class
 * cannot go into an Intent as a Serializable extra.
 */
package com.briretix.student.lib.model;

public class RecentBrowseBean {
    String _id="";
    String userId="";
    String userType="";
    String fileId="";
    int validState;
    long createTime;
    int sourceWay;
    /**
     * expireTime is an int while createTime is a long; this class does not fix the unit of either.
     */
    int expireTime;
    String externalXfgId="";
    String externalDirId="";
    String externalMeetingId="";
    int __v;
    /**
     * className and teacher stay null until their setters run, so callers must handle null for
     * these two fields.
     */
    String className;
    String teacher;

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int get__v() {
        return __v;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    /**
     * Setters take any value, including null, which replaces the "" default.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setValidState(int validState) {
        this.validState = validState;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public void setExternalDirId(String externalDirId) {
        this.externalDirId = externalDirId;
    }

    public void setExternalMeetingId(String externalMeetingId) {
        this.externalMeetingId = externalMeetingId;
    }

    public String get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getFileId() {
        return fileId;
    }

    public int getValidState() {
        return validState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSourceWay() {
        return sourceWay;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getExternalXfgId() {
        return externalXfgId;
    }

    public String getExternalDirId() {
        return externalDirId;
    }

    public String getExternalMeetingId() {
        return externalMeetingId;
    }
}
