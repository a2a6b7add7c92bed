/*
 * Gson model holding the nullable sample rate; null makes ConfigCallback treat the reply as a
 * failure.
 */
package com.dorberel.kit.sdk.config;

import com.google.gson.annotations.SerializedName;

public final class SkateConfig {
    @SerializedName("sampleRate")
    Double sampleRate;
}
