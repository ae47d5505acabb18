/*
 * Plain holder for one search result, filled through setters and read through getters; a caller
 * tells a miss apart only by checking destUid, since the other fields may be left unset.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;

/**
 * A user found by phone or QR code; destUid -1 means none. Serializable, since it is passed to
 * AgreeActivity in a Bundle.
 */
public class SearchDto implements Serializable {

    /**
     * A long, so the -1 marker fits; a new object holds 0, not -1, until set.
     */
    private long destUid;
    /**
     * type is an int code not interpreted here.
     */
    private int type;
    /**
     * Read through isIsFriends and written through setIsFriends; false by default.
     */
    private boolean isFriends;
    private String userName;
    private String avatar;
    private String phone;
    private int sex;
    private String location;
    /**
     * The remark stays a string and is null until setRemark runs.
     */
    private String remark;

    public long getDestUid() {
        return destUid;
    }

    public void setDestUid(long destUid) {
        this.destUid = destUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isIsFriends() {
        return isFriends;
    }

    public void setIsFriends(boolean isFriends) {
        this.isFriends = isFriends;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
