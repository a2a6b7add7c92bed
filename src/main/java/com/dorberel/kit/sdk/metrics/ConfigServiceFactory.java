/*
 * Dagger factory that produces the config service by asking the provided ClientFactory for a
 * ConfigService client bound to a fixed API host.
 */
package com.dorberel.kit.sdk.metrics;

import com.dorberel.kit.sdk.config.ConfigService;
import com.dorberel.kit.sdk.core.networking.ClientFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfigServiceFactory implements Factory<ConfigService> {
    private final Provider<ClientFactory> clientProvider;

    private ConfigServiceFactory(Provider<ClientFactory> clientProvider) {
        this.clientProvider = clientProvider;
    }

    public static Factory<ConfigService> create(Provider<ClientFactory> clientProvider) {
        return new ConfigServiceFactory(clientProvider);
    }

    @Override
    public final ConfigService get() {
        // ClientFactory.create takes the base host and the interface class, and the service's
        // absolute path is resolved against this host.
        ConfigService instance = clientProvider.get().create("https://api.snapkit.com", ConfigService.class);
        // Throws NullPointerException with this message if the client factory returns null.
        Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");

        return instance;
    }
}
