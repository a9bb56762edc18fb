/*
 * A Serializable student profile. Six fields (loginname, avatarUrl, bz, profile, grouptype,
 * school) have getters but no setters, so outside this package they are filled only by field-level
 * means such as deserialization. Two getters turn null into a default value.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;

public class Student implements Serializable {

    /**
     * id, grouptype and joinTime are boxed types, so they can be null; getId and getJoinTime pass
     * null straight through.
     */
    Integer id;
    String name;
    String loginname;
    String avatarUrl;
    String bz;
    String profile;
    Integer grouptype;
    String createAt;
    String school;
    String lastLogin;
    Long joinTime;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBz() {
        return bz;
    }

    public String getProfile() {
        // A missing profile is returned as "", so this getter never returns null.
        return profile == null ? "" : profile;
    }

    public Integer getGroupType() {
        // A missing grouptype is returned as 0, so this getter never returns null even though the
        // field can be null.
        return grouptype == null ? 0 : grouptype;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getSchool() {
        return school;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public Long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(Long joinTime) {
        this.joinTime = joinTime;
    }
}
