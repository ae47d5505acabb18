/*
 * Retrofit endpoints for map data: historical track points between two time strings, the fence
 * list, and saving a fence from a field map.
 */
package com.melbelia.kinshipmachine.api;

import com.melbelia.kinshipmachine.dto.FriendLocationDto;
import com.melbelia.kinshipmachine.dto.trackListDto;
import com.library.dto.EmptyDto;
import com.library.http.JsonResult;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface MapApi {
    @FormUrlEncoded
    @POST("api/index/historicalTrack.json")
    Observable<JsonResult<FriendLocationDto>> getTrackList(@Field("startTime") String startTime, @Field("endTime") String endTime);

    /**
     * A no-argument overload of getTrackList that posts to fenceList.json, not
     * historicalTrack.json.
     */
    @POST("api/index/fenceList.json")
    Observable<JsonResult<trackListDto>> getTrackList();

    @FormUrlEncoded
    @POST("api/index/saveOrUpdateFence.json")
    Observable<JsonResult<EmptyDto>> saveOrUpdateFence(@FieldMap Map<String, Object> params);
}
