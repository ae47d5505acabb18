/*
 * Carries a list of track points, each with coordinates, an address text and a residence time
 * text, all kept as delivered.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Historical track points. Serializable, since it is passed on in a Bundle.
 */
public class FriendLocationDto implements Serializable {

    /**
     * Null until setLocationList runs, so callers check it before iterating; an empty list is kept
     * as is.
     */
    private List<LocationListBean> locationList;

    public List<LocationListBean> getLocationList() {
        return locationList;
    }

    public void setLocationList(List<LocationListBean> locationList) {
        this.locationList = locationList;
    }

    /**
     * Also Serializable because serialising the outer object writes every element of the list, and
     * a non-serializable element would make that throw.
     */
    public static class LocationListBean implements Serializable {

        private double locLat;
        private double locLng;
        private String address;
        private String residenceTime;

        public double getLocLat() {
            return locLat;
        }

        public void setLocLat(double locLat) {
            this.locLat = locLat;
        }

        public double getLocLng() {
            return locLng;
        }

        public void setLocLng(double locLng) {
            this.locLng = locLng;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getResidenceTime() {
            return residenceTime;
        }

        public void setResidenceTime(String residenceTime) {
            this.residenceTime = residenceTime;
        }
    }
}
