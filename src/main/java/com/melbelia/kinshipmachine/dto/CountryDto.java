/*
 * Holds one country record with getters and setters. It is Serializable, and all its fields are
 * strings, so it serialises with no extra work.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;

/**
 * One entry of assets/country.json: name, dial code (e.g. "+86") and index letter.
 */
public class CountryDto implements Serializable {

    private String name;
    /**
     * The dial code is a string with its leading "+" kept, not a number.
     */
    private String code;
    private String letter;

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

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
