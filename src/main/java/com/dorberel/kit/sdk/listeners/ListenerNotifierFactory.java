/*
 * Dagger factory that builds a ListenerNotifier around a provided Handler; its private constructor
 * leaves create as the only way to get the factory.
 */
package com.dorberel.kit.sdk.listeners;

import android.os.Handler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ListenerNotifierFactory implements Factory<ListenerNotifier> {
    private final Provider<Handler> handlerProvider;

    private ListenerNotifierFactory(Provider<Handler> handlerProvider) {
        this.handlerProvider = handlerProvider;
    }

    public static Factory<ListenerNotifier> create(Provider<Handler> handlerProvider) {
        return new ListenerNotifierFactory(handlerProvider);
    }

    @Override
    public final ListenerNotifier get() {
        // Each get makes a new notifier with its own empty listener set.
        return new ListenerNotifier(handlerProvider.get());
    }
}
