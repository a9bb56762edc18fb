/*
 * An HttpResp whose payload obj is held as a string, with getter and setter.
 */
package com.briretix.student.lib.service;

public class TestAddr extends HttpResp {

    String obj ;

    TestAddr ( int code ){
        super(code);
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }
}
