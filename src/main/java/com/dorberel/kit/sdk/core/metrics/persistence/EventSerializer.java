/*
 * Stores retryable event lists as text: serialize writes the list through Gson, and deserialize
 * rebuilds it. For each entry, deserialize decodes the payload with the given adapter and reads
 * the retry count.
 */
package com.dorberel.kit.sdk.core.metrics.persistence;

import com.dorberel.kit.sdk.metrics.RetryableEvent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list of {@link RetryableEvent} into a JSON string and back.
 */
public class EventSerializer {
    private final Gson gson = new Gson();

    public <T> String serialize(List<RetryableEvent<T>> events) {
        // Gson writes each RetryableEvent by reflection, so the stored form follows that class's
        // field names.
        return this.gson.toJson(events);
    }

    /**
     * A missing or unreadable string gives an empty list.
     */
    public <T> List<RetryableEvent<T>> deserialize(TypeAdapter<T> adapter, String serialized) {
        List<RetryableEvent<T>> events = new ArrayList<>();
        if (serialized == null) {
            return events;
        }
        try {
            // The top level must be a JSON array, and each entry must be an object with an "event"
            // member and an int "retry_count".
            for (JsonElement element : JsonParser.parseString(serialized).getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                // A missing "retry_count" makes get() return null, and the NullPointerException
                // below catches that.
                events.add(new RetryableEvent<>(adapter.fromJsonTree(object.get("event")), object.get("retry_count").getAsInt()));
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            // One bad entry drops the whole list, not just that entry, so no partial list is
            // returned.
            return new ArrayList<>();
        }
        return events;
    }
}
