/*
 * Response body decoded by Gson: a result code plus an optional student list and group fields, all
 * read through getters.
 */
package com.briretix.student.lib.service;

import com.briretix.student.lib.model.Student;

import java.io.Serializable;
import java.util.List;

/**
 * 通用的接口返回, 由 Gson 解析后随广播传递
 */
public class HttpResp implements Serializable {

    int code;
    List<Student> students;
    String groupCode;
    String teacherName;
    String groupName;

    /**
     * Gson can build the object through this no-argument constructor; every field stays null or
     * zero until parsed values are set.
     */
    HttpResp() {
    }

    /**
     * Builds a response carrying only a code, with the other fields null.
     */
    public HttpResp(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public List<Student> getStudents() {
        return students;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getGroupName() {
        return groupName;
    }
}
