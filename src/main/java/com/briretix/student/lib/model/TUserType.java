/*
 * An enum of user roles with codes 0–3. findByValue scans values() in order and returns the first
 * match: 1 gives STUDENT, and 4 or -1 give null.
 */
package com.briretix.student.lib.model;

public enum TUserType {
    TEACHER(0), STUDENT(1), ADMIN(2), UNKNOWN(3);

    private final int value;

    TUserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TUserType findByValue(int value) {
        for (TUserType userType : TUserType.values()) {
            if (userType.getValue() == value) {
                return userType;
            }
        }
        return null;
    }
}
