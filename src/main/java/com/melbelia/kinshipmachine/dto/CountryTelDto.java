/*
 * Holds only a country name and its dial code: a narrower form of CountryDto without the index
 * letter, and not Serializable.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * A country name with its dial code, read from assets/country.json.
 */
public class CountryTelDto {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
