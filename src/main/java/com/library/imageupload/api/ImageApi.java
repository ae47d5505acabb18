/*
 * Declares the upload call for Http.createApi. The path is relative, so it resolves under the base
 * URL and carries the session header like every other request.
 */
package com.library.imageupload.api;

import com.library.http.JsonResult;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Image upload: the file is the raw request body; the data is the URL the file is served at.
 */
public interface ImageApi {
    @POST("api/common/fileUpload.json")
    Observable<JsonResult<String>> upLoadFile(@Body RequestBody file);
}
