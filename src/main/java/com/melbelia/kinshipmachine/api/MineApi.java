/*
 * Retrofit endpoints for alarms, messages and phone contacts, plus one media upload. Alarms and
 * contacts are listed, deleted by id, and saved from a caller-built field map, and Retrofit sends
 * each map entry as a form field, failing on a null key or value. Every call returns an RxJava 1
 * Observable of JsonResult.
 */
package com.melbelia.kinshipmachine.api;

import com.melbelia.kinshipmachine.dto.AlarmDto;
import com.melbelia.kinshipmachine.dto.MediaUploadDto;
import com.melbelia.kinshipmachine.dto.MessageDto;
import com.library.dto.EmptyDto;
import com.library.http.JsonResult;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface MineApi {
    //alarm
    @POST("api/alarm/listAlarm.json")
    Observable<JsonResult<AlarmDto>> listAlarm();

    /**
     * alarmId is a String here, while messages and contacts are deleted by long ids.
     */
    @FormUrlEncoded
    @POST("api/alarm/deleteAlarm.json")
    Observable<JsonResult<EmptyDto>> deleteAlarm(@Field("alarmId") String alarmId);

    //alarm开启关闭设置
    @FormUrlEncoded
    @POST("api/alarm/setEnable.json")
    Observable<JsonResult<EmptyDto>> setEnable(@Field("alarmId") String alarmId, @Field("enable") int enable);

    //alarm新增或修改
    @FormUrlEncoded
    @POST("api/alarm/saveOrUpdateAlarm.json")
    Observable<JsonResult<EmptyDto>> saveOrUpdateAlarm(@FieldMap Map<String, Object> params);

    /********************************message********************************/
    @POST("api/fmMsg/listMessage.json")
    Observable<JsonResult<MessageDto>> listMessage();

    @FormUrlEncoded
    @POST("api/fmMsg/deleteMsg.json")
    Observable<JsonResult<EmptyDto>> deleteMessage(@Field("msgId") long msgId);

    @POST("api/fmMsg/sendFareMsg.json")
    Observable<JsonResult<EmptyDto>> sendFareMsg();

    @Multipart
    @POST("api/common/mediaUpload.json")
    Observable<JsonResult<MediaUploadDto>> mediaUpload(@Part MultipartBody.Part file);

    /********************************phone********************************/
    @FormUrlEncoded
    @POST("api/contact/deleteContact.json")
    Observable<JsonResult<EmptyDto>> deletePhone(@Field("contactId") long contactId);

    /**
     * savePhone and updatePhone take the same map shape; the only difference the method makes is
     * which path is posted.
     */
    @FormUrlEncoded
    @POST("api/contact/saveContact.json")
    Observable<JsonResult<EmptyDto>> savePhone(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/contact/updateContact.json")
    Observable<JsonResult<EmptyDto>> updatePhone(@FieldMap Map<String, Object> params);
}
