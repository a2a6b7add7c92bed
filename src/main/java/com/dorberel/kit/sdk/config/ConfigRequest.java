/*
 * Request body for the config endpoint, written by Gson as a JSON object with a query string and a
 * variables map. SkateConfigManager fills these with its config query and a KitVersionParams.
 */
package com.dorberel.kit.sdk.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public final class ConfigRequest implements Serializable {
    @SerializedName("query")
    private final String query;
    @SerializedName("variables")
    private final Map<String, Object> variables;
    public ConfigRequest(String query, Map<String, Object> variables) {
        this.query = query;
        this.variables = variables;
    }
}
