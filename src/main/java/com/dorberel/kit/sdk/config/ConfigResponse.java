/*
 * Gson model of the response data; ConfigCallback reads its config field directly.
 */
package com.dorberel.kit.sdk.config;

import com.google.gson.annotations.SerializedName;

public final class ConfigResponse {
    @SerializedName("config")
    ConfigBody config;
}
