/*
 * Holds a name and a phone number with getters and setters only; unlike ContactListBean it is not
 * Serializable.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * One contact of the phone's address book.
 */
public class ContanctInfoDto {

    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
