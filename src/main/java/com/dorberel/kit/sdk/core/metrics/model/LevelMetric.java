package com.dorberel.kit.sdk.core.metrics.model;

/**
 * A level metric. The SDK never builds one; it is only passed along when an OpMetric holds it.
 */
public final class LevelMetric {
}
