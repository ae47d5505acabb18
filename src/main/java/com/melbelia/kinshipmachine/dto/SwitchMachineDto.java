/*
 * Single checked flag that stays false until setChecked is called.
 */
package com.melbelia.kinshipmachine.dto;

public class SwitchMachineDto {
    private boolean isChecked;

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
