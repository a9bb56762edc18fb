/*
 * Read-only record of a task's taskId, taskGen and begin and end times; each field has only a
 * getter and defaults to 0.
 */
package com.briretix.student.lib.model;

public class LiveClassEntity {
    int taskId;
    int taskGen;
    long beginTime;
    long endTime;

    public int getTaskId() {
        return taskId;
    }

    public int getTaskGen() {
        return taskGen;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
