package com.dorberel.kit.sdk.core.networking;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services that read and write JSON through Gson.
 */
public class ClientFactory {
    /**
     * When this system property is set (for instance to a server on loopback), it replaces the
     * base URL that callers give.
     */
    public static final String BASE_URL_PROPERTY = "com.dorberel.kit.sdk.baseUrl";

    private final Gson gson = new Gson();

    public <T> T create(String baseUrl, Class<T> service) {
        // Read on every call, so the property only affects services created after it is set.
        String override = System.getProperty(BASE_URL_PROPERTY);
        // Retrofit throws IllegalArgumentException for a base URL whose path does not end in '/',
        // whichever of the two URLs is used.
        return new Retrofit.Builder()
                .baseUrl(override != null ? override : baseUrl)
                .addConverterFactory(GsonConverterFactory.create(this.gson))
                .build()
                .create(service);
    }
}
