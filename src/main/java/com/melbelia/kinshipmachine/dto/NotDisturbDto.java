/*
 * Maps a reply that lists do-not-disturb entries. Each entry has an id, an enable flag held as an
 * int, a time string and a class field.
 */
package com.melbelia.kinshipmachine.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotDisturbDto {


    private List<NdisturbListBean> ndisturbList;

    public List<NdisturbListBean> getNdisturbList() {
        return ndisturbList;
    }

    public void setNdisturbList(List<NdisturbListBean> ndisturbList) {
        this.ndisturbList = ndisturbList;
    }

    /**
     * One entry of ndisturbList; the primitive fields enable and ndisturbId are 0 when the JSON
     * omits them.
     */
    public static class NdisturbListBean {

        /**
         * Maps the JSON key "class", a Java keyword, onto classX.
         */
        @SerializedName("class")
        private String classX;
        private int enable;
        private long ndisturbId;
        /**
         * Kept as the raw string the server sends; no time parsing is done here.
         */
        private String ndisturbTime;

        public String getClassX() {
            return classX;
        }

        public void setClassX(String classX) {
            this.classX = classX;
        }

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public long getNdisturbId() {
            return ndisturbId;
        }

        public void setNdisturbId(long ndisturbId) {
            this.ndisturbId = ndisturbId;
        }

        public String getNdisturbTime() {
            return ndisturbTime;
        }

        public void setNdisturbTime(String ndisturbTime) {
            this.ndisturbTime = ndisturbTime;
        }
    }
}
