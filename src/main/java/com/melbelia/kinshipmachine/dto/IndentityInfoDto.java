/*
 * Plain holder for a form of eleven text fields, filled through setters and read back through
 * getters without validation or conversion.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * The machine holder's identity and health form, every value as the text entered.
 */
public class IndentityInfoDto {

    private String relname;
    /**
     * Age, stature and weight are strings, not numbers, so no parsing happens here and text such
     * as an empty entry is kept unchanged; callers that need arithmetic must convert them
     * themselves.
     */
    private String age;
    private String stature;
    private String weight;
    /**
     * Blood, health, allergy and medical entries are free text with no fixed set of values
     * enforced here.
     */
    private String blood;
    private String health;
    private String allergy;
    private String contact;
    private String address;
    private String medical;
    /**
     * Every field is null until its setter runs, so a partly filled form yields nulls for the
     * untouched fields.
     */
    private String idcard;

    public String getRelname() {
        return relname;
    }

    public void setRelname(String relname) {
        this.relname = relname;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getStature() {
        return stature;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBlood() {
        return blood;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getAllergy() {
        return allergy;
    }

    public void setAllergy(String allergy) {
        this.allergy = allergy;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMedical() {
        return medical;
    }

    public void setMedical(String medical) {
        this.medical = medical;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}
