/*
 * Uploads a single file or a list of files as multipart requests and reports the resulting image
 * URLs through UploadCallback. Each path-based entry point wraps the path in a File and checks
 * that it exists, then passes a one-element list to one of three request methods. Those methods
 * differ in endpoint, form field name and side effects. Each request method uses the size of the
 * URL list as the index of the next file to send, so the URL list and the file list grow in step.
 * Only uploadRequest calls itself after a success, and uploadPaths and uploadFiles send multi-file
 * lists through it. A missing file, a null path list or a failed request reports null instead of a
 * list.
 */
package com.melbelia.kinshipmachine.utils;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.api.PersonCenterApi;
import com.melbelia.kinshipmachine.dto.ImgUpLoadDto;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Uploads each file as a multipart request, one after the other, and reports the returned image
 * URLs through UploadCallback. Every request path dismisses the activity's loading dialog when it
 * finishes.
 */
public class UploadUtil {

    /**
     * complete receives the URLs in file order on success, or null when a file is missing, the
     * path list is null, or a request fails.
     */
    public interface UploadCallback {
        void complete(List<String> keys);
    }

    /**
     * 客户端异步上传至服务器,回调keys
     *
     * @param filePath 上传文件路径
     */
    public static void uploadPath(final BaseActivity context, String filePath, final UploadCallback callback) {
        // No existence check happens here; uploadFile does it, so a path to nothing reports null
        // rather than throwing.
        File file = new File(filePath);
        uploadFile(context, file, callback);
    }

    /**
     * 客户端异步上传至服务器,回调keys
     *
     * @param filePath 上传文件路径
     */
    public static void uploadImgPath(final BaseActivity context, String filePath, final UploadCallback callback) {
        // Sends through the MachineApi avatar endpoint, by way of uploadImgFile.
        File file = new File(filePath);
        uploadImgFile(context, file, callback);
    }


    /**
     * 客户端异步上传至服务器,回调keys
     *
     * @param filePath 上传文件路径
     */
    public static void upLoadImg(final BaseActivity context, String filePath, final UploadCallback callback) {
        // Sends through MachineApi.upLoadImg under the "image" field, by way of upLoadImgCom.
        File file = new File(filePath);
        upLoadImgCom(context, file, callback);
    }

    /**
     * Goes to the PersonCenterApi avatar endpoint through uploadRequest, which also stores the URL
     * under "avatar".
     */
    public static void uploadFile(final BaseActivity context, File file, final UploadCallback callback) {
        if (!file.exists()) {
            callback.complete(null);
            return;
        }
        // An empty URL list against one file makes the request method start at index 0.
        List<String> keyData = new ArrayList<>();
        List<File> fileData = new ArrayList<>();
        fileData.add(file);
        uploadRequest(context, keyData, fileData, callback);
    }

    /**
     * Same shape as uploadFile, but uploadImgRequest stores the URL under "machine_avatar" and
     * posts a different event.
     */
    public static void uploadImgFile(final BaseActivity context, File file, final UploadCallback callback) {
        if (!file.exists()) {
            callback.complete(null);
            return;
        }
        List<String> keyData = new ArrayList<>();
        List<File> fileData = new ArrayList<>();
        fileData.add(file);
        uploadImgRequest(context, keyData, fileData, callback);
    }


    /**
     * The only entry point that leaves Hawk and EventBus untouched.
     */
    public static void upLoadImgCom(final BaseActivity context, File file, final UploadCallback callback) {
        if (!file.exists()) {
            callback.complete(null);
            return;
        }
        List<String> keyData = new ArrayList<>();
        List<File> fileData = new ArrayList<>();
        fileData.add(file);
        upLoadImgComm(context, keyData, fileData, callback);
    }

    /**
     * Reports the list right after the first success with no follow-up call, which completes the
     * run because upLoadImgCom always passes exactly one file.
     */
    private static void upLoadImgComm(final BaseActivity context, final List<String> keyData, final List<File> fileData, final UploadCallback callback) {
        // Equal sizes mean every file already has a URL, so the run ends here. An empty file list
        // reports an empty list without sending anything.
        if (keyData.size() == fileData.size()) {
            callback.complete(keyData);
            return;
        }
        // Example: with 2 of 3 URLs collected, the index is 2, so the third file is sent next.
        int index = keyData.size();
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), fileData.get(index));
        // MultipartBody.Part is used to send also the actual filename
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", fileData.get(index).getName(), requestFile);
        Http.http.createApi(MachineApi.class).upLoadImg(body)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<ImgUpLoadDto>() {
                    @Override
                    public void success(ImgUpLoadDto response) {
                        // The dialog is dismissed before the null check, so a null response closes
                        // it but calls complete with nothing.
                        context.dismissLoadingDialog();
                        if (response != null) {
                            keyData.add(response.getImageUrl());
                            callback.complete(keyData);
                        }
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        context.dismissLoadingDialog();
                        callback.complete(null);
                    }
                });
    }

    /**
     * The only request method that walks a whole list: each success appends a URL and calls back
     * into this method for the next index, until the guard reports the full list.
     */
    private static void uploadRequest(final BaseActivity context, final List<String> keyData, final List<File> fileData, final UploadCallback callback) {
        if (keyData.size() == fileData.size()) {
            callback.complete(keyData);
            return;
        }
        int index = keyData.size();
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), fileData.get(index));
        // MultipartBody.Part is used to send also the actual filename
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("avatar", fileData.get(index).getName(), requestFile);
        Http.http.createApi(PersonCenterApi.class).updateAvatar(body)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<ImgUpLoadDto>() {
                    @Override
                    public void success(ImgUpLoadDto response) {
                        context.dismissLoadingDialog();
                        if (response != null) {
                            keyData.add(response.getImageUrl());
                            // The next file is sent, or the full list is reported, before the URL
                            // is stored. Hawk "avatar" and the UPDATEAVATAR event therefore fire
                            // once per file, and the last file's URL is the one that remains.
                            uploadRequest(context, keyData, fileData, callback);
                            Hawk.put("avatar", response.getImageUrl());
                            EventBus.getDefault().post(new EventCenter(Contanst.UPDATEAVATAR));

                        }
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        context.dismissLoadingDialog();
                        // A failure part way through a list discards the URLs already collected
                        // and reports null.
                        callback.complete(null);
                    }
                });
    }


    /**
     * Uses the same index scheme as uploadRequest but reports after one success, since it is only
     * reached with a single file.
     */
    private static void uploadImgRequest(final BaseActivity context, final List<String> keyData, final List<File> fileData, final UploadCallback callback) {
        if (keyData.size() == fileData.size()) {
            callback.complete(keyData);
            return;
        }
        int index = keyData.size();
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), fileData.get(index));
        // MultipartBody.Part is used to send also the actual filename
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("avatar", fileData.get(index).getName(), requestFile);
        Http.http.createApi(MachineApi.class).updateAvatar(body)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<ImgUpLoadDto>() {
                    @Override
                    public void success(ImgUpLoadDto response) {
                        context.dismissLoadingDialog();
                        if (response != null) {
                            keyData.add(response.getImageUrl());
                            // Callers get the list before "machine_avatar" is written and
                            // UPDATEMACINEAVATAR is posted.
                            callback.complete(keyData);
                            Hawk.put("machine_avatar", response.getImageUrl());
                            EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMACINEAVATAR));

                        }
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        context.dismissLoadingDialog();
                        callback.complete(null);
                    }
                });
    }

    /**
     * 客户端异步上传多个文件,回调多个keys
     */
    public static void uploadPaths(final BaseActivity context, final List<String> filePaths, final UploadCallback callback) {
        // All or nothing: one missing path reports null and nothing is uploaded.
        if (filePaths == null) {
            callback.complete(null);
            return;
        }
        List<File> files = new ArrayList<>();
        for (String filepath : filePaths) {
            File file = new File(filepath);
            if (!file.exists()) {
                callback.complete(null);
                return;
            }
            files.add(file);
        }
        uploadFiles(context, files, callback);
    }

    /**
     * Unlike uploadPaths, this does not check that the files exist; the list goes straight to
     * uploadRequest.
     */
    public static void uploadFiles(final BaseActivity context, final List<File> files, final UploadCallback callback) {
        if (files == null) {
            callback.complete(null);
            return;
        }
        List<String> keyData = new ArrayList<>();
        uploadRequest(context, keyData, files, callback);
    }

}
