/*
 * Wraps one teacher's profile in obj. In ObjBean, name, mobile, email, school and avatarUrl can be
 * set, org_id and userType are read-only, and myOrg has no accessor at all. getObj returns null
 * when obj is absent.
 */
package com.briretix.student.lib.model;

public class TeacherInfoEntity {
    ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        String name;
        String mobile;
        String email;
        String school;
        String avatarUrl;
        /**
         * A String here, unlike the int org_id in StudentInfoEntity.ObjBean, so comparing the two
         * needs a conversion.
         */
        String org_id;
        int userType;
        // kept so that saving the entity back keeps the org, which the phone screen reads
        StudentInfoEntity.ObjBean.MyOrgBean myOrg;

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

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public String getOrg_id() {
            return org_id;
        }

        public int getUserType() {
            return userType;
        }
    }
}
