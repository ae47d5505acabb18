/*
 * Pairs a display name with a selection flag for one entry of a choice list.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * One brightness level of the light sheet.
 */
public class LigthtDto {

    private String name;
    private boolean check;

    /**
     * Sets only the name; check stays false until setCheck runs.
     */
    public LigthtDto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
