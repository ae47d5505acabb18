/*
 * Carries one event over EventBus. The code picks the case in onEventComing, and data holds any
 * payload (null with the one-argument constructor); both are fixed at construction.
 */
package com.library.activity;

/**
 * EventBus message: a code telling what happened and optional data.
 */
public class EventCenter {

    private int code;
    private Object data;

    public EventCenter(int code) {
        this(code, null);
    }

    public EventCenter(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
