/*
 * Maps a reply holding an explanation text and a list of fast-key entries. Each entry has a key, a
 * binding flag, a phone and a class field. The nested bean can also be built directly through its
 * three-argument constructor.
 */
package com.melbelia.kinshipmachine.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeyListDto {

    private String fastExplain;
    private List<FastKeyDtoListBean> fastKeyDtoList;

    public String getFastExplain() {
        return fastExplain;
    }

    public void setFastExplain(String fastExplain) {
        this.fastExplain = fastExplain;
    }

    public List<FastKeyDtoListBean> getFastKeyDtoList() {
        return fastKeyDtoList;
    }

    public void setFastKeyDtoList(List<FastKeyDtoListBean> fastKeyDtoList) {
        this.fastKeyDtoList = fastKeyDtoList;
    }

    public static class FastKeyDtoListBean {
        /**
         * Maps the JSON key "class", a Java keyword, onto classX; the constructor leaves it null.
         */
        @SerializedName("class")
        private String classX;
        private String fastKey;
        private boolean isBinding;
        private String phone;

        /**
         * There is no no-argument constructor, so Gson creates instances without running this one
         * and then sets the fields from the JSON.
         */
        public FastKeyDtoListBean(String fastKey, boolean isBinding, String phone) {
            this.fastKey = fastKey;
            this.isBinding = isBinding;
            this.phone = phone;
        }

        public String getClassX() {
            return classX;
        }

        public void setClassX(String classX) {
            this.classX = classX;
        }

        public String getFastKey() {
            return fastKey;
        }

        public void setFastKey(String fastKey) {
            this.fastKey = fastKey;
        }

        /**
         * The accessors follow the isIsBinding pattern, but Gson reads the field, so the JSON key
         * is "isBinding".
         */
        public boolean isIsBinding() {
            return isBinding;
        }

        public void setIsBinding(boolean isBinding) {
            this.isBinding = isBinding;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
