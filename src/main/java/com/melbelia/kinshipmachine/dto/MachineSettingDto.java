/*
 * Carries the settings of one device: top-level options as strings, plus three nested groups for
 * cue lights, for ring and vibration, and for device info such as avatar, birthday, name, phone
 * and sex. The outer class and every nested bean implement Serializable, so the whole tree can go
 * through Java serialization, for example as a Bundle or Intent extra. A nested type without
 * Serializable would make that throw NotSerializableException. Gson maps JSON keys onto the fields
 * by name.
 */
package com.melbelia.kinshipmachine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MachineSettingDto implements Serializable {

    /**
     * Nested object that is null when the reply has no cueLight key, so read its fields only after
     * a null check.
     */
    private CueLightBean cueLight;
    /**
     * Settings in this class are strings, not booleans or ints, so comparisons must match the
     * exact text the server sends.
     */
    private String timeFormat;
    /**
     * Nested group of five strings; null when the key is absent.
     */
    private RingAndVibBean ringAndVib;
    private String fixedPhone;
    private String language;
    private String theme;
    /**
     * Profile data nested under deviceInfo; like the other nested beans, it stays null if the key
     * is missing.
     */
    private DeviceInfoBean deviceInfo;
    private String notDisturb;
    private String brightnessCtl;
    private String refusStrangers;
    private String recordBroadcast;

    public String getRecordBroadcast() {
        return recordBroadcast;
    }

    public void setRecordBroadcast(String recordBroadcast) {
        this.recordBroadcast = recordBroadcast;
    }

    public CueLightBean getCueLight() {
        return cueLight;
    }

    public void setCueLight(CueLightBean cueLight) {
        this.cueLight = cueLight;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public RingAndVibBean getRingAndVib() {
        return ringAndVib;
    }

    public void setRingAndVib(RingAndVibBean ringAndVib) {
        this.ringAndVib = ringAndVib;
    }

    public String getFixedPhone() {
        return fixedPhone;
    }

    public void setFixedPhone(String fixedPhone) {
        this.fixedPhone = fixedPhone;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public DeviceInfoBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfoBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getNotDisturb() {
        return notDisturb;
    }

    public void setNotDisturb(String notDisturb) {
        this.notDisturb = notDisturb;
    }

    public String getBrightnessCtl() {
        return brightnessCtl;
    }

    public void setBrightnessCtl(String brightnessCtl) {
        this.brightnessCtl = brightnessCtl;
    }

    public String getRefusStrangers() {
        return refusStrangers;
    }

    public void setRefusStrangers(String refusStrangers) {
        this.refusStrangers = refusStrangers;
    }

    /**
     * Three cue-light options, each a string value: one for missed calls, one for timed reminders
     * and one for voice messages.
     */
    public static class CueLightBean implements Serializable {

        private String missedCalls;
        private String timedRemind;
        private String voiceMsg;

        public String getVoiceMsg() {
            return voiceMsg;
        }

        public void setVoiceMsg(String voiceMsg) {
            this.voiceMsg = voiceMsg;
        }

        public String getTimedRemind() {
            return timedRemind;
        }

        public void setTimedRemind(String timedRemind) {
            this.timedRemind = timedRemind;
        }

        public String getMissedCalls() {
            return missedCalls;
        }

        public void setMissedCalls(String missedCalls) {
            this.missedCalls = missedCalls;
        }
    }

    /**
     * Five sound and vibration options, all strings, each read and written through its own
     * accessors.
     */
    public static class RingAndVibBean implements Serializable {

        private String keyPressSound;
        private String noticeSound;
        private String ringtone;
        private String vibration;
        private String voiceMsgNotice;

        public String getNoticeSound() {
            return noticeSound;
        }

        public void setNoticeSound(String noticeSound) {
            this.noticeSound = noticeSound;
        }

        public String getRingtone() {
            return ringtone;
        }

        public void setRingtone(String ringtone) {
            this.ringtone = ringtone;
        }


        public String getVoiceMsgNotice() {
            return voiceMsgNotice;
        }

        public void setVoiceMsgNotice(String voiceMsgNotice) {
            this.voiceMsgNotice = voiceMsgNotice;
        }

        public String getVibration() {
            return vibration;
        }

        public void setVibration(String vibration) {
            this.vibration = vibration;
        }

        public String getKeyPressSound() {
            return keyPressSound;
        }

        public void setKeyPressSound(String keyPressSound) {
            this.keyPressSound = keyPressSound;
        }
    }

    /**
     * Profile of the device user. It is Serializable like the outer class, because Java
     * serialization walks into it through the deviceInfo field.
     */
    public static class DeviceInfoBean implements Serializable {

        private String avatar;
        /**
         * Birthday stays a raw string; no date parsing happens in this class.
         */
        private String birthday;
        /**
         * "class" is a Java keyword, so the annotation maps that JSON key onto classX.
         */
        @SerializedName("class")
        private String classX;
        /**
         * An int here, so a JSON id beyond the int range fails to parse instead of fitting.
         */
        private int deviceId;
        private String elderName;
        private String location;
        private String phone;
        /**
         * Primitive int; an absent sex key leaves 0.
         */
        private int sex;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getClassX() {
            return classX;
        }

        public void setClassX(String classX) {
            this.classX = classX;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public String getElderName() {
            return elderName;
        }

        public void setElderName(String elderName) {
            this.elderName = elderName;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
