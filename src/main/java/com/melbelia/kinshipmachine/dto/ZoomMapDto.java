/*
 * Plain holder for one position: coordinates, accuracy radius, address text and location type
 * text, set and read through accessors.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * The machine's latest position; rank is the accuracy radius in metres.
 */
public class ZoomMapDto {

    /**
     * Doubles defaulting to 0.0, so an unset position reads as 0,0.
     */
    private double loc_lat;
    private double loc_lng;
    /**
     * A float, so fractional radii are kept.
     */
    private float rank;
    private String address;
    /**
     * A free string; its values are not checked here.
     */
    private String locationType;

    public double getLoc_lat() {
        return loc_lat;
    }

    public void setLoc_lat(double loc_lat) {
        this.loc_lat = loc_lat;
    }

    public double getLoc_lng() {
        return loc_lng;
    }

    public void setLoc_lng(double loc_lng) {
        this.loc_lng = loc_lng;
    }

    public float getRank() {
        return rank;
    }

    public void setRank(float rank) {
        this.rank = rank;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
}
