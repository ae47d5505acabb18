/*
 * Groups two nested parts, a profile and a step count, each reached through its own getter and
 * each null until its setter runs, so callers check both before reading inner fields.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;

/**
 * The user's profile and today's steps. Serializable, since it is passed to PersonInfoActivity in
 * a Bundle.
 */
public class MeDto implements Serializable {

    private UserInfoBean userInfo;
    private StepsBean steps;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public StepsBean getSteps() {
        return steps;
    }

    public void setSteps(StepsBean steps) {
        this.steps = steps;
    }

    /**
     * Must be Serializable as well, since serialising MeDto writes this object too and a
     * non-serializable member would make that throw.
     */
    public static class UserInfoBean implements Serializable {

        private String avatar;
        private String userName;
        /**
         * Sex is an int code; birthday and location stay as strings.
         */
        private int sex;
        private String phone;
        private String birthday;
        private String location;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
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
    }

    /**
     * Wraps a single int, so steps are read as getSteps().getSteps(); also Serializable for the
     * same reason as the profile part.
     */
    public static class StepsBean implements Serializable {

        /**
         * 0 until set, so an unfilled object reads as no steps.
         */
        private int steps;

        public int getSteps() {
            return steps;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }
    }
}
