/*
 * Generic envelope for the JSON reply; getData returns the parsed data member, or null when it is
 * absent.
 */
package com.dorberel.kit.sdk.config;

import com.google.gson.annotations.SerializedName;

public final class GraphQlResponse<T> {
    @SerializedName("data")
    private T data;

    public final T getData() {
        return this.data;
    }
}
