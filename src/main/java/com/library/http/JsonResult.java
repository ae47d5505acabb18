/*
 * Gson fills these fields by reflection, since there are no setters. A missing code stays 0 and
 * therefore counts as a failure.
 */
package com.library.http;

/**
 * The envelope of every backend response: a code (SUCCESS when the call worked), a message and
 * the data.
 */
public class JsonResult<T> {

    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
