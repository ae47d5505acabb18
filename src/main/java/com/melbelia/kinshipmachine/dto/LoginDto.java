/*
 * Plain holder for the account fields returned after signing in, filled through setters and read
 * through getters, with nothing computed or checked.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * The account returned by login and register.
 */
public class LoginDto {

    /**
     * Stored exactly as received; nothing here refreshes or clears it, so its lifetime depends on
     * who keeps the object.
     */
    private String sessionId;
    /**
     * A single topic string, kept apart from the profile fields that follow.
     */
    private String topic;
    private String userName;
    private String avatar;
    private String phone;
    private String birthday;
    private String location;
    /**
     * An int code defaulting to 0 when never set.
     */
    private int sex;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
