/*
 * Plain holder for one entry of the bound-machine list, filled through its setters and read back
 * through its getters, with no checks of its own.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * One machine bound to the account. isCurent is 1 for the current machine.
 */
public class DeviceListDto {

    /**
     * Kept as a long, so identifiers past the int range are not cut off.
     */
    private long deviceId;
    private String deviceNo;
    private String elderName;
    private String avatar;
    /**
     * An int flag rather than a boolean, so it is tested by comparing with 1; it is 0 until set.
     */
    private int isCurent;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getElderName() {
        return elderName;
    }

    public void setElderName(String elderName) {
        this.elderName = elderName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsCurent() {
        return isCurent;
    }

    public void setIsCurent(int isCurent) {
        this.isCurent = isCurent;
    }
}
