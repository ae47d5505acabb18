/*
 * Declares the login, registration, password, device binding and friend lookup calls as a Retrofit
 * interface. Each method sends a form-encoded POST to the relative path in its annotation and
 * returns an RxJava 1 Observable of JsonResult wrapping the reply type, and no request is made
 * until something subscribes. The strings in @Field are the wire names, so Java parameter names
 * can change freely while those strings must match what the server expects.
 */
package com.melbelia.kinshipmachine.api;

import com.melbelia.kinshipmachine.dto.LoginDto;
import com.melbelia.kinshipmachine.dto.SearchDto;
import com.library.dto.EmptyDto;
import com.library.http.JsonResult;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface AuthApi {
    @FormUrlEncoded
    @POST("api/auth/login.json")
    Observable<JsonResult<LoginDto>> login(@Field("phone") String phone, @Field("password")
                                                   String password
            , @Field("machineType") String machineType,
                                           @Field( "langtype") int langtype,
                                           @Field( "national") String national
    );

    @FormUrlEncoded
    @POST("api/auth/register.json")
    Observable<JsonResult<LoginDto>> register(@Field("phone") String phone,
                                                 @Field("password") String password,
                                                 @Field("code") String code,
                                                    @Field("machineType") String machineType,
                                                 @Field("national") String national);

    @FormUrlEncoded
    @POST("api/user/changePass.json")
    Observable<JsonResult<EmptyDto>> resetPsw(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/auth/perfecting.json")
    Observable<JsonResult<EmptyDto>> perfecting(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/device/perfecting.json")
    Observable<JsonResult<EmptyDto>> perfectingMachine(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/common/msg.json")
    Observable<JsonResult<EmptyDto>> getCode(@Field("phone") String phone,
                                                    @Field("msgType") int msgType,
                                             @Field("national") String national);

    @FormUrlEncoded
    @POST("api/common/validMsg.json")
    Observable<JsonResult<EmptyDto>> getVaildMsg(@Field("phone") String phone,
                                             @Field("code") String code);


    /**
     * The newPsw argument is sent under the field name password.
     */
    @FormUrlEncoded
    @POST("api/auth/forgetPass.json")
    Observable<JsonResult<EmptyDto>> forgetPass(@Field("phone") String phone,
                                                    @Field("code") String code,
                                                 @Field("password") String newPsw,
                                                    @Field("langtype") int langtype);

    @FormUrlEncoded
    @POST("api/device/checkPhone.json")
    Observable<JsonResult<EmptyDto>> checkPhone(@Field("phone") String phone) ;

    @FormUrlEncoded
    @POST("api/device/binding.json")
    Observable<JsonResult<EmptyDto>> binding(@Field("deviceNo") String deviceNo) ;

    /**
     * Sends the new number as newPhone together with a verification code, unlike login and
     * register, which use phone.
     */
    @FormUrlEncoded
    @POST("api/user/changePhone.json")
    Observable<JsonResult<EmptyDto>> setNewPhone(@Field("newPhone") String newPhone,
                                                @Field("code") String code) ;

    @FormUrlEncoded
    @POST("api/device/agreeCopyData.json")
    Observable<JsonResult<EmptyDto>> agreeCopyData(@Field("agree") int agree) ;

    @FormUrlEncoded
    @POST("api/common/msgByCall.json")
    Observable<JsonResult<EmptyDto>> getMsgByCall(@Field("phone") String phone,
                                                     @Field("msgType") int msgType) ;

    /**
     * Posts the search key to the searchFriend path and returns the match as a SearchDto;
     * addFriendByCode does the same for a scanned phone plus an int type.
     */
    @FormUrlEncoded
    @POST("api/releation/searchFriend.json")
    Observable<JsonResult<SearchDto>> addFriend(@Field("key") String key) ;

    @FormUrlEncoded
    @POST("api/releation/addFriendByScan.json")
    Observable<JsonResult<SearchDto>> addFriendByCode(@Field("phone") String phone,
                                                  @Field("type") int type) ;

    /**
     * Sends the same deviceNo field as binding, but to a different path.
     */
    @FormUrlEncoded
    @POST("api/device/changBinding.json")
    Observable<JsonResult<EmptyDto>> changBinding(@Field("deviceNo") String deviceNo) ;

}
