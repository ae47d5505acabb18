/*
 * Holds the list of incoming requests; each element carries the requester's id, type, status and
 * profile fields plus the remark sent with the request.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Friend requests. The spelling of appplyList is the JSON key.
 */
public class RequestlistDto {

    /**
     * Null until setAppplyList runs, so callers check it before iterating. Only the elements
     * implement Serializable, so single requests can be placed in a Bundle but this outer object
     * cannot.
     */
    private List<AppplyListBean> appplyList;

    public List<AppplyListBean> getAppplyList() {
        return appplyList;
    }

    public void setAppplyList(List<AppplyListBean> appplyList) {
        this.appplyList = appplyList;
    }

    /**
     * One friend request. status is 1 once agreed; any other value (0) means waiting for
     * verification.
     */
    public static class AppplyListBean implements Serializable {

        /**
         * The request id is a string while destUid is a long, so the two identifiers are not
         * interchangeable.
         */
        private String applyId;
        private long destUid;
        /**
         * Type and status are int codes defaulting to 0, so an unfilled request reads as waiting
         * for verification.
         */
        private int type;
        private int status;
        private String userName;
        private String avatar;
        private String phone;
        /**
         * Sex is an int code; location and the remark stay as strings.
         */
        private int sex;
        private String location;
        /**
         * The remark the requester attached, kept exactly as received, null if never set.
         */
        private String applyRemark;

        public String getApplyId() {
            return applyId;
        }

        public void setApplyId(String applyId) {
            this.applyId = applyId;
        }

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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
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

        public String getApplyRemark() {
            return applyRemark;
        }

        public void setApplyRemark(String applyRemark) {
            this.applyRemark = applyRemark;
        }
    }
}
