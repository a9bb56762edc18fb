/*
 * Schedule response: a code and a list of ObjBean meetings, each with meetingId, topic, start and
 * end times and a teacher. Only teacherId and teacherName have setters, so the teacher is the one
 * part of an entry callers can replace.
 */
package com.briretix.student.lib.model;

import java.util.List;

public class ScheduleEntity {
    int code;
    List<ObjBean> obj;

    public int getCode() {
        return code;
    }

    public List<ObjBean> getObj() {
        return obj;
    }

    public static class ObjBean {
        int meetingId;
        String topic;
        long startTime;
        long endTime;
        /**
         * teacherId is a long, wider than the int meetingId beside it.
         */
        long teacherId;
        String teacherName;

        public int getMeetingId() {
            return meetingId;
        }

        public String getTopic() {
            return topic;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(long teacherId) {
            this.teacherId = teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public void setTeacherName(String teacherName) {
            this.teacherName = teacherName;
        }
    }
}
