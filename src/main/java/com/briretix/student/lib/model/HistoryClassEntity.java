/*
 * Nested read model for a list of past classes. It holds a result code plus rs, a list of RsBean
 * entries. Each entry carries a teacher, a summary, a duration, a time, two flags, a meeting id
 * and a FileCommonBean. Only FileCommonBean implements Serializable, so it is the one part here
 * that Java serialization, such as a Serializable extra, can carry; the outer class and RsBean
 * can't be serialized that way.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;
import java.util.List;

public class HistoryClassEntity {
    int code;
    /**
     * getRs returns this list itself, or null when it was never set, so callers need a null check
     * before iterating.
     */
    List<RsBean> rs;

    public int getCode() {
        return code;
    }

    public List<RsBean> getRs() {
        return rs;
    }

    public static class RsBean {
        String teacherName;
        String shortDesc;
        int duration;
        long createTime;
        boolean existClassExam;
        /**
         * This is the only RsBean field with a setter, so it is the one value in an entry that can
         * change after the entry is built.
         */
        boolean collection;
        /**
         * A String here, whereas ScheduleEntity.ObjBean holds its meetingId as an int.
         */
        String meetingId;
        FileCommonBean fileCommon;

        public String getTeacherName() {
            return teacherName;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public int getDuration() {
            return duration;
        }

        public long getCreateTime() {
            return createTime;
        }

        public boolean isExistClassExam() {
            return existClassExam;
        }

        public boolean isCollection() {
            return collection;
        }

        public void setCollection(boolean collection) {
            this.collection = collection;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public FileCommonBean getFileCommon() {
            return fileCommon;
        }

        /**
         * Static nested and Serializable, so it can be serialized without an RsBean or outer
         * instance. Its files list serializes only if the list object behind it is itself
         * serializable.
         */
        public static class FileCommonBean implements Serializable {
            String _id;
            String cover;
            String name;
            long size;
            long createTime;
            int type;
            int userId;
            int userType;
            int orgId;
            int genFrom;
            String createdBy;
            String locationPath;
            String location;
            int duration;
            int ref;
            int __v;
            String originId;
            /**
             * getFiles hands out this list itself, not a copy, so changes made through it show up
             * in the bean.
             */
            List<String> files;
            String tag;
            int attachment;

            public String get_id() {
                return _id;
            }

            public String getCover() {
                return cover;
            }

            public String getName() {
                return name;
            }

            public long getSize() {
                return size;
            }

            public long getCreateTime() {
                return createTime;
            }

            public int getType() {
                return type;
            }

            public int getUserId() {
                return userId;
            }

            public int getUserType() {
                return userType;
            }

            public int getOrgId() {
                return orgId;
            }

            public int getGenFrom() {
                return genFrom;
            }

            public String getCreatedBy() {
                return createdBy;
            }

            public String getLocationPath() {
                return locationPath;
            }

            public String getLocation() {
                return location;
            }

            public int getDuration() {
                return duration;
            }

            public int getRef() {
                return ref;
            }

            public int get__v() {
                return __v;
            }

            public String getOriginId() {
                return originId;
            }

            public List<String> getFiles() {
                return files;
            }

            public String getTag() {
                return tag;
            }

            public int getAttachment() {
                return attachment;
            }
        }
    }
}
