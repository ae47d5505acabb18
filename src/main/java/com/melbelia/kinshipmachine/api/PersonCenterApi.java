/*
 * Retrofit endpoints for the user account: profile reads and edits, avatar upload, notification
 * settings, language, logout, system notices, QR code and step ranking. Each is one POST under
 * api/user returning an RxJava 1 Observable of JsonResult. In getSysNotice, device is a boxed
 * Integer, so passing null leaves that field out of the form.
 */
package com.melbelia.kinshipmachine.api;

import com.melbelia.kinshipmachine.dto.CodeDto;
import com.melbelia.kinshipmachine.dto.ImgUpLoadDto;
import com.melbelia.kinshipmachine.dto.MeDto;
import com.melbelia.kinshipmachine.dto.NoticeDto;
import com.melbelia.kinshipmachine.dto.SettingDto;
import com.melbelia.kinshipmachine.dto.StepListDto;
import com.library.dto.EmptyDto;
import com.library.http.JsonResult;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface PersonCenterApi {

    @POST("api/user/userInfo.json")
    Observable<JsonResult<MeDto>> userInfo();

    /**
     * Same signature as MachineApi.updateAvatar but under api/user, so the user avatar and the
     * device avatar are changed by separate calls.
     */
    @Multipart
    @POST("api/user/updateAvatar.json")
    Observable<JsonResult<ImgUpLoadDto>> updateAvatar(@Part MultipartBody.Part file);

    // 修改用户名
    @FormUrlEncoded
    @POST("api/user/updateUserName.json")
    Observable<JsonResult<EmptyDto>> updateUserName(@Field("userName") String userName);

    //修改性别
    @FormUrlEncoded
    @POST("api/user/updateSex.json")
    Observable<JsonResult<EmptyDto>> updateSex(@Field("sex") int sex);

    //修改生日
    @FormUrlEncoded
    @POST("api/user/updateBirthDay.json")
    Observable<JsonResult<EmptyDto>> updateBirthDay(@Field("birthDay") String birthDay);

    //修改地区
    @FormUrlEncoded
    @POST("api/user/updateLocation.json")
    Observable<JsonResult<EmptyDto>> updateLocation(@Field("location") String location);

    //获取信息设置
    @POST("api/user/getMsgInfon.json")
    Observable<JsonResult<SettingDto>> getMsgInfon();

    /**
     * All three switches are primitive ints and are always sent together, so a caller changing one
     * must also supply the other two, such as the values read by getMsgInfon.
     */
    @FormUrlEncoded
    @POST("api/user/setMsgInfon.json")
    Observable<JsonResult<EmptyDto>> setMsgInfon(@Field("isNotification") int isNotification, @Field("isSound") int isSound, @Field("isVibration") int isVibration);

    //切换语言
    @FormUrlEncoded
    @POST("api/user/changeLang.json")
    Observable<JsonResult<EmptyDto>> changeLang(@Field("langtype") int lang);

    //用户注销
    @POST("api/user/logout.json")
    Observable<JsonResult<EmptyDto>> logout();

    //消息
    @FormUrlEncoded
    @POST("api/user/sysNotice.json")
    Observable<JsonResult<List<NoticeDto>>> getSysNotice(@Field("version") String version,@Field("device")Integer device);

    /**
     * The method name delete is generic, but it removes one system notice, posting msgId to
     * api/user/deleteNotice.json.
     */
    @FormUrlEncoded
    @POST("api/user/deleteNotice.json")
    Observable<JsonResult<EmptyDto>> delete(@Field("msgId") long msgId);

    @POST("api/user/myQRCode.json")
    Observable<JsonResult<CodeDto>> myQRCode();

    @POST("api/user/listRanking.json")
    Observable<JsonResult<StepListDto>> getStepList();
}
