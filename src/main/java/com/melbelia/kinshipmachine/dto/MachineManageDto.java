/*
 * Plain holder for one snapshot of the current machine, filled through setters and read through
 * getters; nothing is recomputed, so every value is only as fresh as the response that filled it.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * State of the current machine: binding, power, position (rank is the accuracy radius in metres)
 * and badge counts.
 */
public class MachineManageDto {

    /**
     * Read through isIsBindingDevice and written through setIsBindingDevice; both this flag and
     * manager default to false.
     */
    private boolean isBindingDevice;
    private boolean manager;
    /**
     * Power is an int whose scale is not fixed here; it is 0 until set.
     */
    private int power;
    private String address;
    /**
     * The three counts default to 0, so an object never filled reports no badges.
     */
    private int messageCount;
    private int applyCount;
    private int contactCount;
    private String avatar;
    /**
     * Latitude and longitude are doubles defaulting to 0.0, so an unset position reads as 0,0
     * rather than as missing.
     */
    private double loc_lat;
    private double loc_lng;
    /**
     * A float, so fractional radii are kept.
     */
    private float rank;
    private String locationType;
    /**
     * Update time and location type stay as strings with no parsing or format check.
     */
    private String updateTime;

    public boolean isIsBindingDevice() {
        return isBindingDevice;
    }

    public void setIsBindingDevice(boolean isBindingDevice) {
        this.isBindingDevice = isBindingDevice;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public int getContactCount() {
        return contactCount;
    }

    public void setContactCount(int contactCount) {
        this.contactCount = contactCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getLoc_lat() {
        return loc_lat;
    }

    public void setLoc_lat(double loc_lat) {
        this.loc_lat = loc_lat;
    }

    public double getLoc_lng() {
        return loc_lng;
    }

    public void setLoc_lng(double loc_lng) {
        this.loc_lng = loc_lng;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
