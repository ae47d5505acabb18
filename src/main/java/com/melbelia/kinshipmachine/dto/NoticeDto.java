/*
 * Plain holder for one notice: id, title, text, a link string and a creation time string, set and
 * read through accessors with no checks.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;

/**
 * One system notice. Serializable, since it is passed to NotificationDetailActivity in a Bundle.
 */
public class NoticeDto implements Serializable {

    /**
     * A long id, 0 until set.
     */
    private long msgId;
    private String title;
    private String content;
    /**
     * The url is a plain string; nothing here checks that it is well formed or not empty.
     */
    private String url;
    private String createTime;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
