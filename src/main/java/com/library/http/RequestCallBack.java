/*
 * Splits each JsonResult by its code, so callers write only success and fail; onCompleted does
 * nothing.
 */
package com.library.http;

import rx.Subscriber;

/**
 * Subscriber of a backend call: success(data) for JsonResult.SUCCESS, fail(code, msg) for any
 * other code, and fail(-1, message) for network or parse errors.
 */
public abstract class RequestCallBack<T> extends Subscriber<JsonResult<T>> {

    public abstract void success(T response);

    public abstract void fail(int errCode, String errStr);

    @Override
    public void onNext(JsonResult<T> result) {
        if (result.getCode() == JsonResult.SUCCESS) {
            success(result.getData());
        } else {
            fail(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        // The code -1 marks a failure that never produced an envelope; getMessage may return null.
        fail(-1, e.getMessage());
    }

    @Override
    public void onCompleted() {
    }
}
