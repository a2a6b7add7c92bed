package com.dorberel.kit.sdk.metrics;

import com.snap.kit.sdk.model.SnapKitStorySnapViews;
import com.dorberel.kit.sdk.core.metrics.model.Metrics;
import com.dorberel.kit.sdk.core.metrics.model.ServerEventBatch;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Represents the possible APIs for Metrics
 */
public interface MetricsApi {
    /**
     * Post story snap view metrics over the aether
     * @param storyViews The story snap views {@link SnapKitStorySnapViews}
     */
    @POST("/v1/stories/app/view")
    Call<Void> postStoryViews(@Body SnapKitStorySnapViews storyViews);

    /**
     * Post operational metrics over the aether
     * @param metrics The metrics {@link Metrics}
     */
    @POST("/v1/sdk/metrics/operational")
    Call<Void> postOperationalMetrics(@Body Metrics metrics);

    /**
     * Post business metrics over the aether
     * @param businessMetrics The business metrics {@link ServerEventBatch}
     */
    @POST("/v1/sdk/metrics/business")
    Call<Void> postBusinessMetrics(@Body ServerEventBatch businessMetrics);
}
