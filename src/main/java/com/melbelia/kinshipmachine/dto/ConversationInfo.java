/*
 * A data holder that mirrors the chat JSON with one field per key, the nested content object being
 * a ContentBean.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * An MQTT chat message, in the JSON ConversationActivity publishes:
 * {"type":102,"content":{"content":"<url>","length":3},"nickname":"..","from":"<topic>",
 * "time":"yyyy-MM-dd HH:mm","id":".."}. Types 90 (SOS) and 100 (notice) carry their text in
 * message instead.
 */
public class ConversationInfo {

    private String id;
    /**
     * Decides which of message or content carries the payload, so readers must check type first;
     * the other field may be null.
     */
    private int type;
    private String from;
    private String nickname;
    /**
     * Kept as the "yyyy-MM-dd HH:mm" string and never parsed, so any ordering by it compares text.
     */
    private String time;
    private String message;
    private ContentBean content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * The recording URL or meme name, and the recording length in seconds (0 for memes).
     */
    public static class ContentBean {

        private String content;
        /**
         * Whole seconds; an int keeps no fractions.
         */
        private int length;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }
}
