/*
 * Dagger factory that builds a SkateConfigManager from a provided ConfigService and
 * SharedPreferences. Its constructor is private, so create is the only way to obtain one.
 */
package com.dorberel.kit.sdk.config;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SkateConfigManagerFactory implements Factory<SkateConfigManager> {
    private final Provider<ConfigService> configServiceProvider;
    private final Provider<SharedPreferences> preferencesProvider;

    private SkateConfigManagerFactory(Provider<ConfigService> configServiceProvider, Provider<SharedPreferences> preferencesProvider) {
        this.configServiceProvider = configServiceProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public static Factory<SkateConfigManager> create(Provider<ConfigService> configServiceProvider, Provider<SharedPreferences> preferencesProvider) {
        return new SkateConfigManagerFactory(configServiceProvider, preferencesProvider);
    }

    @Override
    public final SkateConfigManager get() {
        // Each get call constructs a new manager with its own state and listener queue. Fetch
        // sharing holds only among callers that reuse one instance.
        return new SkateConfigManager(configServiceProvider.get(), preferencesProvider.get());
    }
}
