/*
 * Read-only record of a teacher's login name, display name and avatar URL; each getter returns
 * null if the value was never set.
 */
package com.briretix.student.lib.model;

public class TeacherEntity {
    String loginName;
    String name;
    String avatarUrl;

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
