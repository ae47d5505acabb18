/*
 * Holds a list of contact entries. The entries are Serializable and so can travel in a Bundle; the
 * wrapper itself is not.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The machine's phone book.
 */
public class ContactListDto {

    /**
     * Null until set, so callers must check it before iterating.
     */
    private List<ContactListBean> contactList;

    public List<ContactListBean> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactListBean> contactList) {
        this.contactList = contactList;
    }

    /**
     * One phone book entry. raw is the URL of the recorded name (sent as rawUrl when saved),
     * duration in seconds.
     */
    public static class ContactListBean implements Serializable {

        /**
         * A long id; an entry that never had one set holds 0.
         */
        private long contactId;
        private String name;
        private String phone;
        private String raw;
        /**
         * Seconds kept as a long; nothing here checks that the value is positive.
         */
        private long duration;

        public long getContactId() {
            return contactId;
        }

        public void setContactId(long contactId) {
            this.contactId = contactId;
        }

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

        public String getRaw() {
            return raw;
        }

        public void setRaw(String raw) {
            this.raw = raw;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }
}
