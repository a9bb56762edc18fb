/*
 * Wraps one student's profile in obj. In ObjBean, name, mobile, email, school, city, profile and
 * avatarUrl can be set, while id, loginName, org_id, score, formalFlag, expire_date and myOrg are
 * read-only. MyOrgBean holds service_phone, shortName and formal_limitaccount, also read-only.
 * getObj and getMyOrg return null when those parts are absent.
 */
package com.briretix.student.lib.model;

public class StudentInfoEntity {
    ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    /**
     * TeacherInfoEntity.ObjBean reuses MyOrgBean as a field type, so changes to MyOrgBean reach
     * both entities.
     */
    public static class ObjBean {
        int id;
        String loginName;
        String name;
        String mobile;
        String email;
        String school;
        String city;
        String profile;
        String avatarUrl;
        /**
         * org_id is an int here but a String in TeacherInfoEntity.ObjBean.
         */
        int org_id;
        /**
         * score and expire_date are longs and the other numbers ints; nothing in this class
         * interprets formalFlag or expire_date.
         */
        long score;
        int formalFlag;
        long expire_date;
        MyOrgBean myOrg;

        public int getId() {
            return id;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getSchool() {
            return school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getProfile() {
            return profile;
        }

        public void setProfile(String profile) {
            this.profile = profile;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getOrg_id() {
            return org_id;
        }

        public long getScore() {
            return score;
        }

        public int getFormalFlag() {
            return formalFlag;
        }

        public long getExpire_date() {
            return expire_date;
        }

        public MyOrgBean getMyOrg() {
            return myOrg;
        }

        public static class MyOrgBean {
            String service_phone;
            String shortName;
            int formal_limitaccount;

            public String getService_phone() {
                return service_phone;
            }

            public String getShortName() {
                return shortName;
            }

            public int getFormal_limitaccount() {
                return formal_limitaccount;
            }
        }
    }
}
