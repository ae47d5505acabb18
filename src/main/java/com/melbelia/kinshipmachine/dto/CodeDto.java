/*
 * Holds a single phone number with a getter and a setter.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * The user's QR code content: the phone number it encodes.
 */
public class CodeDto {

    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
