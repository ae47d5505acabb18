/*
 * Holds a friend list reply mapped by Gson. The outer object carries avatar, id, phone, topic,
 * apply count, manager and new-message fields, and friendList holds one FriendListBean per entry.
 * Gson fills the private fields directly by name, so the accessors only serve app code. Two
 * accessor pairs, isManager/setManager and isIsManager/setIsManager, read and write the same
 * isManager field.
 */
package com.melbelia.kinshipmachine.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FriendListDto {

    /**
     * With Gson's default naming, this capital-U field matches a JSON key "UserAvatar", not
     * "userAvatar"; appUserAvatar is a separate key.
     */
    private String UserAvatar;

    /**
     * Returns the boxed Boolean, which is null when the key was absent; unboxing that null into a
     * boolean throws NullPointerException.
     */
    public Boolean getHasNewMsg() {
        return hasNewMsg;
    }

    public void setHasNewMsg(Boolean hasNewMsg) {
        this.hasNewMsg = hasNewMsg;
    }

    private Boolean hasNewMsg;
    private String appUserAvatar;
    private String appUserId;
    private String appUserPhone;
    /**
     * Primitive int, so a missing key leaves 0 rather than null.
     */
    private int applyCount;
    private String appTopic;

    public String getUserAvatar() {

        return UserAvatar;
    }

    public void setUserAvatar(String UserAvatar) {

        this.UserAvatar = UserAvatar;
    }


    public String getAppUserAvatar() {
        return appUserAvatar;
    }

    public void setAppUserAvatar(String appUserAvatar) {
        this.appUserAvatar = appUserAvatar;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getAppUserPhone() {
        return appUserPhone;
    }

    public void setAppUserPhone(String appUserPhone) {
        this.appUserPhone = appUserPhone;
    }

    public String getAppTopic() {
        return appTopic;
    }

    public void setAppTopic(String appTopic) {
        this.appTopic = appTopic;
    }

    /**
     * Same field as isIsManager below; either pair may be used, and a change made through one
     * shows in the other.
     */
    public boolean isManager() {
        return isManager;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    private boolean isManager;
    /**
     * Null when the reply has no friendList key, so callers iterating it should check for null
     * first.
     */
    private List<FriendListBean> friendList;

    public boolean isIsManager() {
        return isManager;
    }

    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    public List<FriendListBean> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<FriendListBean> friendList) {
        this.friendList = friendList;
    }

    /**
     * One entry in friendList. The int fields such as status, top, notifation, sex and type, and
     * the long destUid, default to 0 when absent, while the strings default to null.
     */
    public static class FriendListBean {

        private String phone;
        private String remark;
        private int status;
        private int top;
        private String userTopic;
        private String location;
        /**
         * The spelling notifation is both the Java name and, under default naming, the JSON key
         * the parser looks for.
         */
        private int notifation;
        private String userName;
        private String destToken;
        /**
         * The JSON key is "class", which cannot be a Java field name, so the annotation maps it
         * onto classX.
         */
        @SerializedName("class")
        private String classX;
        private String lastMsgTime;
        /**
         * Held as a long, so ids above Integer.MAX_VALUE still parse.
         */
        private long destUid;
        /**
         * Being an int, it reads as 0 rather than null when the server sends no count.
         */
        private int msgNum;
        private int sex;
        private String avatar;
        private int type;
        private String deviceTopic;
        private String deviceNo;

        public int getMsgNum() {
            return msgNum;
        }

        public void setMsgNum(int msgNum) {
            this.msgNum = msgNum;
        }

        public String getDestToken() {
            return destToken;
        }

        public void setDestToken(String destToken) {
            this.destToken = destToken;
        }

        public String getLastMsgTime() {
            return lastMsgTime;
        }

        public void setLastMsgTime(String lastMsgTime) {
            this.lastMsgTime = lastMsgTime;
        }


        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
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

        public String getDeviceNo() {
            return deviceNo;
        }

        public void setDeviceNo(String deviceNo) {
            this.deviceNo = deviceNo;
        }


        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getClassX() {
            return classX;
        }

        public void setClassX(String classX) {
            this.classX = classX;
        }

        public long getDestUid() {
            return destUid;
        }

        public void setDestUid(long destUid) {
            this.destUid = destUid;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public int getNotifation() {
            return notifation;
        }

        public void setNotifation(int notifation) {
            this.notifation = notifation;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
