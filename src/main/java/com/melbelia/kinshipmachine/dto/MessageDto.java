/*
 * Holds a list of received messages, each with an id, the sender's phone, the text and a creation
 * time string.
 */
package com.melbelia.kinshipmachine.dto;

import java.util.List;

/**
 * SMS received by the machine.
 */
public class MessageDto {

    /**
     * Null until setMessageList runs, so check before iterating; order is kept exactly as stored.
     */
    private List<MessageListBean> messageList;

    public List<MessageListBean> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<MessageListBean> messageList) {
        this.messageList = messageList;
    }

    /**
     * Neither this class nor MessageDto implements Serializable, so they cannot be passed through
     * a Bundle as Serializable values.
     */
    public static class MessageListBean {

        /**
         * A long id, 0 until set.
         */
        private long msgId;
        private String phone;
        private String content;
        private String createTime;

        public long getMsgId() {
            return msgId;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
