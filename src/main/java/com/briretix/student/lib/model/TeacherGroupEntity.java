package com.briretix.student.lib.model;

import java.io.Serializable;

/**
 * A Serializable description of a teacher's group. It holds ids, names, question quota counters, a
 * member count, an active window in long milliseconds and two int flags. The fields are private
 * and have plain getters and setters, with no validation and no derived values.
 */
public class TeacherGroupEntity implements Serializable {
    /**
     * The int and long fields default to 0 and the String fields to null when the source data
     * leaves them out.
     */
    private int id;
    private int orgId;
    private int createrId;
    private String groupName;
    private String groupRemarks;
    private int teacherId;
    private int assistantId;
    /**
     * The per-day and total limits sit beside the asked counters, but this class never compares
     * them; any remaining quota has to be worked out by the caller.
     */
    private int questionPerDay;
    private int questionTotal;
    private int questionAskedToday;
    private int questionAskedTotal;
    /**
     * The accessors are getSCount and setSCount, so JavaBeans introspection names this property
     * "SCount", because a name whose first two letters are capitals is not lowercased.
     */
    private int sCount;
    /**
     * createAt and updateAt are strings, unlike the long millisecond fields below; this class does
     * not parse or compare them.
     */
    private String createAt;
    private String updateAt;

    private int siteId;
    /**
     * teacherName is stored separately from teacherId, and nothing here keeps the two consistent.
     */
    private String teacherName;

    /**
     * Nothing here checks that activeStartMs is at or before activeEndMs; both are 0 when not set.
     */
    private long activeStartMs;
    private long activeEndMs;
    /**
     * enableJoinNew and trialNew are ints rather than booleans, so any int value is accepted; each
     * is 0 when not set.
     */
    private int enableJoinNew;

    private int trialNew;

    public int getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(int assistantId) {
        this.assistantId = assistantId;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupRemarks() {
        return groupRemarks;
    }

    public void setGroupRemarks(String groupRemarks) {
        this.groupRemarks = groupRemarks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getQuestionPerDay() {
        return questionPerDay;
    }

    public void setQuestionPerDay(int questionPerDay) {
        this.questionPerDay = questionPerDay;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    public int getQuestionAskedToday() {
        return questionAskedToday;
    }

    public void setQuestionAskedToday(int questionAskedToday) {
        this.questionAskedToday = questionAskedToday;
    }

    public int getQuestionAskedTotal() {
        return questionAskedTotal;
    }

    public void setQuestionAskedTotal(int questionAskedTotal) {
        this.questionAskedTotal = questionAskedTotal;
    }

    public int getSCount() {
        return sCount;
    }

    public void setSCount(int sCount) {
        this.sCount = sCount;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public long getActiveStartMs() {
        return activeStartMs;
    }

    public void setActiveStartMs(long activeStartMs) {
        this.activeStartMs = activeStartMs;
    }

    public long getActiveEndMs() {
        return activeEndMs;
    }

    public void setActiveEndMs(long activeEndMs) {
        this.activeEndMs = activeEndMs;
    }

    public int getEnableJoinNew() {
        return enableJoinNew;
    }

    public void setEnableJoinNew(int enableJoinNew) {
        this.enableJoinNew = enableJoinNew;
    }

    public int getTrialNew() {
        return trialNew;
    }

    public void setTrialNew(int trialNew) {
        this.trialNew = trialNew;
    }
}
