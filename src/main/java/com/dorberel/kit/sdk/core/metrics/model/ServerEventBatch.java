/*
 * Wraps the events of one business upload, which the event store builds from the events it posts.
 */
package com.dorberel.kit.sdk.core.metrics.model;

import java.util.List;

/**
 * The body of a business metrics upload.
 */
public final class ServerEventBatch {
    public final List<ServerEvent> server_events;

    ServerEventBatch(Builder builder) {
        // The list is kept by reference, without a copy.
        this.server_events = builder.server_events;
    }

    public static final class Builder {
        private List<ServerEvent> server_events;

        public Builder server_events(List<ServerEvent> server_events) {
            this.server_events = server_events;
            return this;
        }

        public ServerEventBatch build() {
            return new ServerEventBatch(this);
        }
    }
}
