/*
 * Bundles a user type with a student record and a teacher record, each public and also behind an
 * accessor. Nothing here ties mytype to which of student or teacher is filled; all three are set
 * and read on their own and may be null.
 */
package com.briretix.student.lib.model;

import java.io.Serializable;

public class TUserTypeReturn implements Serializable {
    public TUserType mytype;
    public TStudent student;
    public TTeacher teacher;

    public TUserType getMytype() {
        return mytype;
    }

    public void setMytype(TUserType mytype) {
        this.mytype = mytype;
    }

    public TStudent getStudent() {
        return student;
    }

    public void setStudent(TStudent student) {
        this.student = student;
    }

    public TTeacher getTeacher() {
        return teacher;
    }

    public void setTeacher(TTeacher teacher) {
        this.teacher = teacher;
    }
}
