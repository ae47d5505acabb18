/*
 * Declares the Retrofit endpoints for the device side of the app: device management, friend
 * relations, SOS contacts and profile, do-not-disturb periods, shortcut keys, feedback and
 * uploads. Each method maps to one POST path and returns an RxJava 1 Observable of JsonResult
 * around the response type, so the request goes out only when something subscribes. Parameters
 * travel as named form fields, as a caller-built field map, or as one multipart part, and methods
 * without parameters post an empty body.
 */
package com.melbelia.kinshipmachine.api;

import com.melbelia.kinshipmachine.dto.ContactListDto;
import com.melbelia.kinshipmachine.dto.DeviceListDto;
import com.melbelia.kinshipmachine.dto.FriendDetailInfoDto;
import com.melbelia.kinshipmachine.dto.FriendListDto;
import com.melbelia.kinshipmachine.dto.ImgUpLoadDto;
import com.melbelia.kinshipmachine.dto.IndentityInfoDto;
import com.melbelia.kinshipmachine.dto.KeyListDto;
import com.melbelia.kinshipmachine.dto.MachineManageDto;
import com.melbelia.kinshipmachine.dto.MachineSettingDto;
import com.melbelia.kinshipmachine.dto.ManagerListDto;
import com.melbelia.kinshipmachine.dto.NotDisturbDto;
import com.melbelia.kinshipmachine.dto.RedPointDto;
import com.melbelia.kinshipmachine.dto.RequestlistDto;
import com.melbelia.kinshipmachine.dto.SOSListDto;
import com.melbelia.kinshipmachine.dto.SOSUserInfoDto;
import com.melbelia.kinshipmachine.dto.SearchDto;
import com.melbelia.kinshipmachine.dto.ZoomMapDto;
import com.library.dto.EmptyDto;
import com.library.http.JsonResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Retrofit builds the implementation of this interface at runtime from the annotations, so no
 * method here has a body. The paths have no leading slash, so Retrofit resolves them relative to
 * the base URL's path.
 */
public interface MachineApi {

    @POST("api/index/device.json")
    Observable<JsonResult<MachineManageDto>> getMachine();

    @POST("api/index/showRed.json")
    Observable<JsonResult<RedPointDto>> getRedPoint();

    /**
     * Reads the profile that formInfo writes. Both are under api/sos, but the read returns
     * IndentityInfoDto while the save returns SOSUserInfoDto.
     */
    @POST("api/sos/getProfile.json")
    Observable<JsonResult<IndentityInfoDto>> getFormInfo();

    //表单维护
    @FormUrlEncoded
    @POST("api/sos/saveOrUpdateProfile.json")
    Observable<JsonResult<SOSUserInfoDto>> formInfo(@FieldMap HashMap<String, Object> map);


    @POST("api/udevice/deviceList.json")
    Observable<JsonResult<List<DeviceListDto>>> getDeviceList();

    /**
     * deviceId is a primitive long, so the field is always in the body. Retrofit cannot drop it
     * the way it drops a null String field, and the reply is typed only as EmptyDto.
     */
    @FormUrlEncoded
    @POST("api/udevice/changeDevice.json")
    Observable<JsonResult<EmptyDto>> selectNewDevice(@Field("deviceId") long deviceId);

    /**
     * type goes with destUid here and in every api/releation call below that takes destUid, so
     * each of those calls names a relation by the pair, not by destUid alone.
     */
    @FormUrlEncoded
    @POST("api/releation/releationDetail.json")
    Observable<JsonResult<FriendDetailInfoDto>> getFriendDetailInfo(@Field("destUid") long destUid, @Field("type") int type);

    /**
     * giveAuth, removeAuth and setAsManager share one shape: a single destUid field posted under
     * api/udevice with no type field, unlike the api/releation calls.
     */
    @FormUrlEncoded
    @POST("api/udevice/giveAuth.json")
    Observable<JsonResult<EmptyDto>> giveAuth(@Field("destUid") long destUid);

    @FormUrlEncoded
    @POST("api/udevice/removeAuth.json")
    Observable<JsonResult<EmptyDto>> removeAuth(@Field("destUid") long destUid);

    @FormUrlEncoded
    @POST("api/udevice/setAsManager.json")
    Observable<JsonResult<EmptyDto>> setAsManager(@Field("destUid") long destUid);

    @POST("api/udevice/unbindDevice.json")
    Observable<JsonResult<EmptyDto>> unBindMachine();

    @POST("api/udevice/authManager.json")
    Observable<JsonResult<List<ManagerListDto>>> getManagerList();

    /**
     * Returns the do-not-disturb periods that addMode, deleteMode and setModeEnable change; those
     * calls name a period by its ndisturbId.
     */
    @POST("api/ndisturb/ndisturbList.json")
    Observable<JsonResult<NotDisturbDto>> getNotMode();

    /**
     * Both times are sent as the strings the caller builds, with no parsing and no check that
     * startTime comes before endTime. A null String is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/ndisturb/addNdisturb.json")
    Observable<JsonResult<EmptyDto>> addMode(@Field("startTime") String startTime, @Field("endTime") String endTime);

    @FormUrlEncoded
    @POST("api/ndisturb/deleteNdisturb.json")
    Observable<JsonResult<EmptyDto>> deleteMode(@Field("ndisturbId") long ndisturbId);

    @FormUrlEncoded
    @POST("api/ndisturb/setNdisturbEnable.json")
    Observable<JsonResult<EmptyDto>> setModeEnable(@Field("ndisturbId") long ndisturbId, @Field("enable") int enable);

    /**
     * key is free text; if it is null, Retrofit leaves the key field out instead of sending an
     * empty value, while type is an int and is always sent.
     */
    @FormUrlEncoded
    @POST("api/releation/searchFriend.json")
    Observable<JsonResult<SearchDto>> searchFriend(@Field("key") String key, @Field("type") int type);


    @POST("api/contact/listContact.json")
    Observable<JsonResult<ContactListDto>> getContactList();

    /**
     * Posts to the same newSosContact.json endpoint as editSOSInfo. This variant sends only the
     * phone field.
     */
    @FormUrlEncoded
    @POST("api/sos/newSosContact.json")
    Observable<JsonResult<EmptyDto>> addSOSInfo(@Field("phone") String phone);

    /**
     * fbImg is a String field, not a file part, so this form request carries no image bytes;
     * upLoadImg is the multipart upload call in this interface.
     */
    @FormUrlEncoded
    @POST("api/user/feedback.json")
    Observable<JsonResult<EmptyDto>> sendFeedBack(@Field("content") String content, @Field("fbImg") String fbImg);

    @Multipart
    @POST("api/common/imageUpload.json")
    Observable<JsonResult<ImgUpLoadDto>> upLoadImg(@Part MultipartBody.Part file);

    @POST("api/index/interphone.json")//对讲列表
    Observable<JsonResult<FriendListDto>> interphone();

    @FormUrlEncoded
    @POST("api/index/markReaded.json")
    Observable<JsonResult<EmptyDto>> releaseMark(@Field("destToken") String destToken);

    @FormUrlEncoded
    @POST("api/index/msgRecivedBack.json")
    Observable<JsonResult<EmptyDto>> msgRecivedBack(@Field("messageId") String messageId);

    @FormUrlEncoded
    @POST("api/device/changSIM.json")
    Observable<JsonResult<EmptyDto>> resetSIM(@Field("phone") String phone);

    /*************************************************Machine***********************/
    //获取手表设置状态

    @POST("api/device/deviceSetting.json")
    Observable<JsonResult<MachineSettingDto>> getMachineSetting();

    //设置项
    @FormUrlEncoded
    @POST("api/device/settting.json")
    Observable<JsonResult<EmptyDto>> setMachineSetting(@Field("key") String key, @Field("value") String value);

    /**
     * Same multipart shape as upLoadImg but posted under api/device; PersonCenterApi has an
     * api/user updateAvatar with the same signature.
     */
    @Multipart
    @POST("api/device/updateAvatar.json")
    Observable<JsonResult<ImgUpLoadDto>> updateAvatar(@Part MultipartBody.Part file);

    // 我的设备修改用户名
    @FormUrlEncoded
    @POST("api/device/updateUserName.json")
    Observable<JsonResult<EmptyDto>> updateUserName(@Field("userName") String userName);

    //修改性别
    @FormUrlEncoded
    @POST("api/device/updateSex.json")
    Observable<JsonResult<EmptyDto>> updateSex(@Field("sex") int sex);

    //修改生日
    @FormUrlEncoded
    @POST("api/device/updateBirthDay.json")
    Observable<JsonResult<EmptyDto>> updateBirthDay(@Field("birthDay") String birthDay);


    //快捷拨号设置
    @POST("api/fast/fastKeySettingList.json")
    Observable<JsonResult<KeyListDto>> getKeyList();

    /**
     * phone and fastKey are both always sent, and no id field is included, so one request shape
     * serves every key slot.
     */
    @FormUrlEncoded
    @POST("api/fast/saveFastKeySetting.json")
    Observable<JsonResult<EmptyDto>> addKey(@Field("phone") String phone, @Field("fastKey") int fastKey);

    @FormUrlEncoded
    @POST("api/sos/deleteSos.json")
    Observable<JsonResult<EmptyDto>> deleteSOSInfo(@Field("sosId") long sosId);

    //添加sos联系人
    @FormUrlEncoded
    @POST("api/sos/newSosContact.json")
    Observable<JsonResult<EmptyDto>> editSOSInfo(@FieldMap Map<String, Object> params);
    //糖果

    @FormUrlEncoded
    @POST("api/egg/buryEgg.json")
    Observable<JsonResult<EmptyDto>> buryEggs(@FieldMap Map<String, Object> buryEgg);

    @POST("api/index/zoomInMap.json")
    Observable<JsonResult<ZoomMapDto>> getLatLng();

    @POST("api/sos/sosContactList.json")
    Observable<JsonResult<SOSListDto>> getSOSList();


    /************************************亲友关系************************************************/

    //申请添加好友
    @FormUrlEncoded
    @POST("api/releation/apply.json")
    Observable<JsonResult<EmptyDto>> apply(@Field("destUid") long destUid, @Field("remark") String remark, @Field("type") int type);

    //同意添加好友
    @FormUrlEncoded
    @POST("api/releation/agreeApply.json")
    Observable<JsonResult<EmptyDto>> agreeApply(@Field("destUid") long destUid, @Field("remark") String remark, @Field("type") int type);


    //设置备注
    @FormUrlEncoded
    @POST("api/releation/setRemark.json")
    Observable<JsonResult<EmptyDto>> setRemark(@Field("destUid") long destUid, @Field("remark") String remark, @Field("type") int type);

    //设置提醒
    @FormUrlEncoded
    @POST("api/releation/setNotifation.json")
    Observable<JsonResult<EmptyDto>> setNotifation(@Field("destUid") long destUid, @Field("notifation") int notifation, @Field("type") int type);


    //置顶
    @FormUrlEncoded
    @POST("api/releation/setTop.json")
    Observable<JsonResult<EmptyDto>> setTop(@Field("destUid") long destUid, @Field("top") int top, @Field("type") int type);


    //删除好友
    @FormUrlEncoded
    @POST("api/releation/removeFriends.json")
    Observable<JsonResult<EmptyDto>> removeFriends(@Field("destUid") long destUid, @Field("type") int type);


    @POST("api/releation/releationManager.json")
    Observable<JsonResult<FriendListDto>> getFriendsList();


    /**
     * A paged request. pageNumber and pageSize are sent as given with no bounds check here, so a
     * zero or negative pageSize reaches the server unchanged.
     */
    @FormUrlEncoded
    @POST("api/releation/appplyFriendsList.json")
    Observable<JsonResult<RequestlistDto>> appplyFriendsList(@Field("pageNumber") int pageNumber, @Field("pageSize") int pageSize, @Field("type") int type);

    @FormUrlEncoded
    @POST("api/user/saveSteps.json")
    Observable<JsonResult<EmptyDto>> saveSteps(@Field("steps") int steps);

}
