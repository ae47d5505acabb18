/*
 * A plain data holder for a list of reminders, each a set of fields with matching getters and
 * setters and no logic.
 */
package com.melbelia.kinshipmachine.dto;

import java.util.List;

/**
 * Timed reminders of the machine.
 */
public class AlarmDto {

    /**
     * Null until set, so callers must check it before iterating.
     */
    private List<AlarmListBean> alarmList;

    public List<AlarmListBean> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(List<AlarmListBean> alarmList) {
        this.alarmList = alarmList;
    }

    /**
     * One reminder. alarmStr is the URL of its recording (sent as rawUrl when saved), remark its
     * text; enable is 1 on, 2 off.
     */
    public static class AlarmListBean {

        private String alarmId;
        /**
         * Hour and minute of the reminder as plain ints; nothing here checks their range.
         */
        private int hour;
        private int min;
        /**
         * Both kept as the strings that were set; nothing here parses them.
         */
        private String repeatTime;
        private String specifyTime;
        private String remark;
        private String alarmStr;
        private int duration;
        /**
         * A raw int flag; nothing here checks that it holds one of the two values the class
         * comment gives.
         */
        private int enable;

        public String getAlarmId() {
            return alarmId;
        }

        public void setAlarmId(String alarmId) {
            this.alarmId = alarmId;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public String getRepeatTime() {
            return repeatTime;
        }

        public void setRepeatTime(String repeatTime) {
            this.repeatTime = repeatTime;
        }

        public String getSpecifyTime() {
            return specifyTime;
        }

        public void setSpecifyTime(String specifyTime) {
            this.specifyTime = specifyTime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getAlarmStr() {
            return alarmStr;
        }

        public void setAlarmStr(String alarmStr) {
            this.alarmStr = alarmStr;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }
    }
}
