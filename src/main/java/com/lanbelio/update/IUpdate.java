/*
 * Retrofit service for two Android update endpoints: each call sends package, version and channel
 * as query parameters, and returns an RxJava Single wrapping the raw HTTP Response.
 */
package com.lanbelio.update;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface IUpdate {
    @GET("v2/check?platform=android")
    Single<Response<ResponseCheckUpdate>> checkUpdate(@Query("package") String pkg,@Query("version") String version,@Query("channel") String channel);

    /**
     * Sends the same query as checkUpdate but to the install path, and parses the reply as the
     * same ResponseCheckUpdate type.
     */
    @GET("v2/install?platform=android")
    Single<Response<ResponseCheckUpdate>> installed(@Query("package") String pkg,@Query("version") String version,@Query("channel") String channe);
}
