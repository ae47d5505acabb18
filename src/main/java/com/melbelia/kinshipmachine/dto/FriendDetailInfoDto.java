/*
 * Plain holder for the detail view of one contact, filled field by field through setters; it keeps
 * no state beyond its fields and checks nothing, so any value, including null strings, is returned
 * exactly as stored.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * A friend's or machine's details. top and notifation are 1 when on.
 */
public class FriendDetailInfoDto {

    /**
     * A long identifier; a fresh object holds 0 until setDestUid runs.
     */
    private long destUid;
    private String userName;
    private String remark;
    private String avatar;
    private String phone;
    /**
     * Sex arrives as an int code; its values are not interpreted here.
     */
    private int sex;
    private String location;
    /**
     * Birthday and location stay as strings, so no date or place parsing happens in this class.
     */
    private String birthday;
    /**
     * Both flags are ints defaulting to 0, meaning off until a setter stores 1.
     */
    private int top;
    private int notifation;
    /**
     * Two separate topic strings, one for the user and one for the machine, are stored side by
     * side and never derived from each other.
     */
    private String userTopic;
    private String deviceTopic;

    public long getDestUid() {
        return destUid;
    }

    public void setDestUid(long destUid) {
        this.destUid = destUid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getNotifation() {
        return notifation;
    }

    public void setNotifation(int notifation) {
        this.notifation = notifation;
    }

    public String getUserTopic() {
        return userTopic;
    }

    public void setUserTopic(String userTopic) {
        this.userTopic = userTopic;
    }

    public String getDeviceTopic() {
        return deviceTopic;
    }

    public void setDeviceTopic(String deviceTopic) {
        this.deviceTopic = deviceTopic;
    }
}
