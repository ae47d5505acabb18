/*
 * Uploads a local image file and hands the string the server returns to a caller callback. init
 * stores one shared instance holding the activity, and the static upLoad and uploads methods go
 * through it, so init must run before them. doSubmit posts the file on the activity's schedulers
 * and dismisses its loading dialog on success or failure.
 */
package com.library.imageupload;

import android.content.Context;

import com.library.activity.BaseActivity;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.imageupload.api.ImageApi;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UpLoadImageUtils {
    private BaseActivity activity;
    private static UpLoadImageUtils imageUtils;
    public UpLoadImageUtils(Context context) {
        // The context passed in must be a BaseActivity, or this cast fails.
        this.activity = (BaseActivity) context;
    }
    public static void init(Context context){
        // Each call replaces the shared instance, so the activity given last is used.
        imageUtils = new UpLoadImageUtils(context);
    }



    public interface CallBack {
        void complete(String path);
    }

    public static void upLoad(String path,CallBack callBack) {
        File file = new File(path);
        if (!file.exists()) {
            // A missing file reports null at once, without sending any request.
            callBack.complete(null);
        } else {
            imageUtils.doSubmit(file, callBack);
        }
    }

    private void doSubmit(File file, CallBack callBack) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        Http.http.createApi(ImageApi.class).upLoadFile(fileBody)
                .compose(activity.<String>applySchedulers())
                .subscribe(new RequestCallBack<String>() {
                    @Override
                    public void success(String path) {
                        activity.dismissLoadingDialog();
                        callBack.complete(path);
                    }

                    @Override
                    public void fail(int code, String msg) {
                        activity.dismissLoadingDialog();
                        // On failure the callback is never called; the user sees the message
                        // instead.
                        BaseActivity.showMessage(msg);
                    }
                });
    }

    public interface ListBack {
        void complete(List<String> paths);
    }

    public static void uploads(List<String> files,ListBack callBack){
        imageUtils.doSubmitList(files, callBack);
    }
    private void doSubmitList(List<String> files,ListBack callBack){
    }
}
