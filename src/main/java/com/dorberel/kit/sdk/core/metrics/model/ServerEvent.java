/*
 * Holds one business event, built through the nested Builder. ADAPTER is what the event store
 * passes to the serializer when it loads pending events.
 */
package com.dorberel.kit.sdk.core.metrics.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * One business event, named by event_name.
 */
public final class ServerEvent {
    /**
     * Reads a ServerEvent back from its JSON form.
     */
    public static final TypeAdapter<ServerEvent> ADAPTER = new Gson().getAdapter(ServerEvent.class);

    /**
     * This stays null when the builder's event_name was never called.
     */
    public final String event_name;

    ServerEvent(Builder builder) {
        this.event_name = builder.event_name;
    }

    public static final class Builder {
        private String event_name;

        public Builder event_name(String event_name) {
            this.event_name = event_name;
            return this;
        }

        public ServerEvent build() {
            return new ServerEvent(this);
        }
    }
}
