package com.telmetia.celebritycam.network;

import com.telmetia.celebritycam.model.AnimojiCategory;
import com.telmetia.celebritycam.model.EntityResponse;
import com.telmetia.celebritycam.model.EntityResult;
import com.telmetia.celebritycam.model.SubSuccessInfo;
import com.telmetia.celebritycam.model.SubUpdateInfo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The catalogue and subscription part of the app's backend. Java, so that Kotlin reads getAll()
 * also as the property all.
 */
public interface AnimojiApi {
    @GET("animoji/version")
    Observable<EntityResponse<EntityResult>> checkVersion();

    @GET("animoji/all")
    Observable<EntityResponse<List<AnimojiCategory>>> getAll();

    @POST
    Call<SubSuccessInfo> update_check_async(@Body SubUpdateInfo info, @Url String url);
}
