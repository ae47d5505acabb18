/*
 * Plain holder for one row of the member list, with identity fields and two independent role
 * flags.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * One member of the machine's family: manager, or authorised (auth) or not.
 */
public class ManagerListDto {

    /**
     * A long identifier, 0 until set.
     */
    private long destUid;
    private String userName;
    private String avatar;
    private String phone;
    /**
     * Two separate booleans, both false by default; nothing here keeps them consistent with each
     * other, so any of the four combinations can be stored.
     */
    private boolean manager;
    private boolean auth;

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

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }
}
