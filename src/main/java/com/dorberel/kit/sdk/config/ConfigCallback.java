/*
 * Retrofit callback that settles the SkateConfigManager's pending config fetch. A sample rate is
 * accepted only when all of these hold: the call got an HTTP success code, the body parsed, every
 * level from data down to skateConfig.sampleRate is present, and the value lies in [0, 1]. Then
 * saveAndNotify stores the rate and answers the waiting listeners. Every other outcome calls
 * resetState, so listeners get onFailure and the next request fetches again.
 */
package com.dorberel.kit.sdk.config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ConfigCallback implements Callback<GraphQlResponse<ConfigResponse>> {
    private final SkateConfigManager manager;

    @Override
    public final void onFailure(Call<GraphQlResponse<ConfigResponse>> call, Throwable t) {
        // A transport failure ends the same way as a bad response.
        this.manager.resetState();
    }

    @Override
    public final void onResponse(Call<GraphQlResponse<ConfigResponse>> call, Response<GraphQlResponse<ConfigResponse>> response) {
        if (response == null) {
            this.manager.resetState();
        } else if (!response.isSuccessful()) {
            this.manager.resetState();
        } else {
            GraphQlResponse<ConfigResponse> skateConfigResponse = response.body();
            if (skateConfigResponse == null) {
                this.manager.resetState();
            } else {
                Double sampleRate = null;
                // Each level of the parsed JSON may be null when the server omits it, so the chain
                // is checked one step at a time before the value is unboxed.
                if (skateConfigResponse.getData() != null && skateConfigResponse.getData().config != null && skateConfigResponse.getData().config.skateConfig != null && skateConfigResponse.getData().config.skateConfig.sampleRate != null) {
                    double rate = skateConfigResponse.getData().config.skateConfig.sampleRate;
                    // An out-of-range value is treated as missing. A rate of 1.5 leaves sampleRate
                    // null and ends in resetState.
                    if (SkateConfigManager.isValidSampleRate(rate)) {
                        sampleRate = rate;
                    }
                }

                if (sampleRate == null) {
                    this.manager.resetState();
                } else {
                    this.manager.saveAndNotify(sampleRate);
                }

            }
        }
    }

    ConfigCallback(SkateConfigManager manager) {
        this.manager = manager;
    }
}
