/*
 * Serializable pair of one ThreadBean and a list of DetailBean entries. ThreadBean keeps ids,
 * status, topic, names and creation time. Only groupId, studentId, teacherId, topic and tlname
 * have setters; the rest are read-only.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object reaches thread and every detail entry, so both nested classes
 * implement Serializable. A nested type without it would throw NotSerializableException as soon as
 * a non-null value of it was written.
 */
public class QAListEntity implements Serializable {
    ThreadBean thread;
    List<DetailBean> detail;

    public ThreadBean getThread() {
        return thread;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public static class ThreadBean implements Serializable {
        int id;
        int status;
        /**
         * dirid is a String, while the other ids in ThreadBean are ints.
         */
        String dirid;
        int groupId;
        int studentId;
        int teacherId;
        String topic;
        String tlname;
        String slname;
        String sav;
        String sname;
        String tav;
        String tname;
        long createTime;

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getDirid() {
            return dirid;
        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(int teacherId) {
            this.teacherId = teacherId;
        }

        public String getTopic() {
            return topic;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }

        public String getTlname() {
            return tlname;
        }

        public void setTlname(String tlname) {
            this.tlname = tlname;
        }

        public String getSlname() {
            return slname;
        }

        public String getSav() {
            return sav;
        }

        public String getSname() {
            return sname;
        }

        public String getTav() {
            return tav;
        }

        public String getTname() {
            return tname;
        }

        public long getCreateTime() {
            return createTime;
        }
    }

    /**
     * Holds the same fields as QADetailEntity minus genFrom and updateTime, plus createTime. The
     * two types share no supertype here, so moving values between them means copying field by
     * field.
     */
    public static class DetailBean implements Serializable {
        String _id;
        long createTime;
        String cover;
        String locationPath;

        public String get_id() {
            return _id;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCover() {
            return cover;
        }

        public String getLocationPath() {
            return locationPath;
        }
    }
}
