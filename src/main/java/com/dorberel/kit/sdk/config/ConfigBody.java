/*
 * Gson model for the config object; ConfigCallback reads its skateConfig field directly.
 */
package com.dorberel.kit.sdk.config;

import com.google.gson.annotations.SerializedName;

public final class ConfigBody {
    @SerializedName("skateConfig")
    SkateConfig skateConfig;
}
