/*
 * Serializable teacher account record: id, login name, contact details, location, school, profile,
 * avatar, org id, access_token and sex. Every field has a setter, but country, state, city,
 * profile and sex have no getter here. TUserTypeReturn, which is Serializable too, has a field of
 * this type, so this class must stay serializable for that object to serialize.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;

public class TTeacher implements Serializable {
    /**
     * myid and org_id are ints, and both default to 0 when unset.
     */
    int myid;
    String loginName;
    String email;
    String mobile;
    String name;
    String country;
    String state;
    String city;
    String school;
    String profile;
    String avatarUrl;
    int org_id;
    String access_token;
    /**
     * sex is a byte, so setSex needs a cast when called with an int value.
     */
    byte sex;

    public int getMyid() {
        return myid;
    }

    public void setMyid(int myid) {
        this.myid = myid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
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

    public void setOrg_id(int org_id) {
        this.org_id = org_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }
}
