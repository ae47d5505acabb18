/*
 * Holds one chat entry together with whether it was sent or received. The five-argument
 * constructor leaves id null, and every field can still be changed through the setters afterwards.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * One chat message as kept in the history (Hawk, under "<friendTopic>-<user topic>"). message is
 * the recording URL for type 102 and the meme name for type 103; duration is in whole seconds.
 */
public class ConversationDto {

    public enum MessageType {
        Send, Receive
    }

    private String id;
    private String message;
    private int type;
    /**
     * Kept as strings and shown as given; a duration of "3" means three seconds.
     */
    private String duration;
    private String time;
    private MessageType messageType;

    public ConversationDto(String id, String message, int type, String duration, String time, MessageType messageType) {
        this.id = id;
        this.message = message;
        this.type = type;
        this.duration = duration;
        this.time = time;
        this.messageType = messageType;
    }

    /**
     * For entries that have no id; it delegates, so every field is set in one constructor.
     */
    public ConversationDto(String message, int type, String duration, String time, MessageType messageType) {
        this(null, message, type, duration, time, messageType);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }
}
