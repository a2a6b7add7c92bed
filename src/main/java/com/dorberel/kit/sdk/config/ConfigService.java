/*
 * Retrofit interface that POSTs a ConfigRequest to the config path and parses the reply as a
 * GraphQlResponse wrapping a ConfigResponse.
 */
package com.dorberel.kit.sdk.config;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConfigService {
    @POST("/v1/config")
    Call<GraphQlResponse<ConfigResponse>> fetchConfig(@Body ConfigRequest configRequest);
}
