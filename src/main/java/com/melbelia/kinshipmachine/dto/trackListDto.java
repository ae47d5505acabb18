/*
 * Holds a list of fences, each with an id string, a name, a centre point and an int radius.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The machine's fences.
 */
public class trackListDto {

    /**
     * Null until setFenceList runs. Only the elements implement Serializable, so a single fence
     * can be placed in a Bundle but this outer object cannot.
     */
    private List<FenceListBean> fenceList;

    public List<FenceListBean> getFenceList() {
        return fenceList;
    }

    public void setFenceList(List<FenceListBean> fenceList) {
        this.fenceList = fenceList;
    }

    /**
     * One fence: name, centre and radius in metres. Serializable, since it is passed to
     * RemarkMapActivity in a Bundle.
     */
    public static class FenceListBean implements Serializable {

        /**
         * The id is a string, not a number, so it is compared as text.
         */
        private String id;
        private String fencename;
        /**
         * An int, so radii are whole metres.
         */
        private int radius;
        /**
         * Centre coordinates as doubles, 0.0 until set.
         */
        private double locLat;
        private double locLng;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFencename() {
            return fencename;
        }

        public void setFencename(String fencename) {
            this.fencename = fencename;
        }

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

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
    }
}
