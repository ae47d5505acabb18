/*
 * Three notification switches held as ints rather than booleans, so they expect numeric JSON
 * values; a missing key reads as 0.
 */
package com.melbelia.kinshipmachine.dto;

public class SettingDto {

    private int isSound;
    private int isVibration;
    private int isNotification;

    public int getIsSound() {
        return isSound;
    }

    public void setIsSound(int isSound) {
        this.isSound = isSound;
    }

    public int getIsVibration() {
        return isVibration;
    }

    public void setIsVibration(int isVibration) {
        this.isVibration = isVibration;
    }

    public int getIsNotification() {
        return isNotification;
    }

    public void setIsNotification(int isNotification) {
        this.isNotification = isNotification;
    }
}
