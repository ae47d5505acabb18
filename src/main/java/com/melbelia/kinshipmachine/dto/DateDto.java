/*
 * Two flags for one cell, set and read through plain accessors with no logic; both are false until
 * a setter runs, so a new cell starts unchecked and disabled.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * State of one calendar cell.
 */
public class DateDto {

    private boolean checked;
    private boolean enabled;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
