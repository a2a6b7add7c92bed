package com.snap.kit.sdk.model;

/**
 * Story snap view metrics posted by MetricsApi; a type only, as nothing in the app builds one.
 */
public class SnapKitStorySnapViews {
}
