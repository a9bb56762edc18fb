/*
 * Result code plus the list of collected CommonFileEntity items; getObj returns null when the list
 * is absent.
 */
package com.briretix.student.lib.model;

import java.util.List;

public class MyCollectionEntity {
    int code;
    List<CommonFileEntity> obj;

    public int getCode() {
        return code;
    }

    public List<CommonFileEntity> getObj() {
        return obj;
    }
}
