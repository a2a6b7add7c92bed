/*
 * Variables map for the config query, holding the kitVersion entry that the query's $kitVersion
 * variable requires.
 */
package com.dorberel.kit.sdk.config;

import java.util.HashMap;

final class KitVersionParams extends HashMap<String, Object> {
    KitVersionParams(SkateConfigManager manager) {
        this.put("kitVersion", "1.6.7");
    }
}
