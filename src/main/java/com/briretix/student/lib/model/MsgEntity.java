/*
 * One message with id, content, sender and creation time; content and from have getters only,
 * while id and createTime can also be set.
 */
package com.briretix.student.lib.model;

public class MsgEntity {
    long id;
    String content;
    String from;
    long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
