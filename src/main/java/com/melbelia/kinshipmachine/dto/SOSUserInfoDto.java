/*
 * Maps the same SOS reply shape as SOSListDto: an explanation text, a profile id, a profile-exists
 * flag and a contact list. The two classes share no code, so a field added to one must be added to
 * the other by hand to keep both parsing alike.
 */
package com.melbelia.kinshipmachine.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SOSUserInfoDto {

    private String sosExplain;
    /**
     * A long, so ids above the int range parse; it is 0 when the key is absent.
     */
    private long profileId;
    private boolean isExitProfile;
    /**
     * Null when the reply has no sosContactList key.
     */
    private List<SosContactListBean> sosContactList;

    public String getSosExplain() {
        return sosExplain;
    }

    public void setSosExplain(String sosExplain) {
        this.sosExplain = sosExplain;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public boolean isIsExitProfile() {
        return isExitProfile;
    }

    public void setIsExitProfile(boolean isExitProfile) {
        this.isExitProfile = isExitProfile;
    }

    public List<SosContactListBean> getSosContactList() {
        return sosContactList;
    }

    public void setSosContactList(List<SosContactListBean> sosContactList) {
        this.sosContactList = sosContactList;
    }

    /**
     * Its own nested type, distinct from SOSListDto.SosContactListBean even though the fields
     * match.
     */
    public static class SosContactListBean {

        private long sosId;
        private String phone;
        /**
         * "class" cannot be a Java field name, so the annotation maps it onto classX.
         */
        @SerializedName("class")
        private String classX;
        private long fid;

        public String getClassX() {
            return classX;
        }

        public void setClassX(String classX) {
            this.classX = classX;
        }

        public long getFid() {
            return fid;
        }

        public void setFid(long fid) {
            this.fid = fid;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public long getSosId() {
            return sosId;
        }

        public void setSosId(long sosId) {
            this.sosId = sosId;
        }
    }
}
