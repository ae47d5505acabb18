/*
 * Two boolean badge flags, one for the interphone area and one for management; both are false when
 * the JSON omits them.
 */
package com.melbelia.kinshipmachine.dto;

public class RedPointDto {
    private boolean interphoneRed;
    private boolean manageRed;

    public boolean isInterphoneRed() {
        return interphoneRed;
    }

    public void setInterphoneRed(boolean interphoneRed) {
        this.interphoneRed = interphoneRed;
    }

    public boolean isManageRed() {
        return manageRed;
    }

    public void setManageRed(boolean manageRed) {
        this.manageRed = manageRed;
    }
}
