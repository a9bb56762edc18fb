/*
 * Holds a user's score as a long, readable through its getter only.
 */
package com.briretix.student.lib.model;

public class UserInfoStuEntity {
    long score;

    public long getScore() {
        return score;
    }
}
