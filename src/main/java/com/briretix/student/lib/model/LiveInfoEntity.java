/*
 * Read-only description of one live session: id, topic, time range, mediaType, teacher and
 * assistant ids, and the group ids it targets. getGroupIds returns the stored list itself, or null
 * when none was set.
 */
package com.briretix.student.lib.model;

import java.util.List;

public class LiveInfoEntity {
    int id;
    String topic;
    long startTime;
    long endTime;
    int mediaType;
    int teacher;
    int assistantId;
    List<Integer> groupIds;

    public int getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getTeacher() {
        return teacher;
    }

    public int getAssistantId() {
        return assistantId;
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }
}
