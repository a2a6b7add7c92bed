/*
 * Adds one new instance of each of seven plugins to the engine's plugin registry, in the order
 * written. The registry attaches each plugin to the engine as it is added, which is when
 * PlatformProfilePlugin and FirebaseAdMobPlugin open their channels.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers every plugin of the app with the engine.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new oss.flutter.AliOssPlugin());
    flutterEngine.getPlugins().add(new app.vungle.flutter.VunglePlugin());
    flutterEngine.getPlugins().add(new com.example.platform_profile.PlatformProfilePlugin());
    flutterEngine.getPlugins().add(new io.flutter.plugins.firebaseadmob.FirebaseAdMobPlugin());
    flutterEngine.getPlugins().add(new app.media.util.MediaUtilPlugin());
    flutterEngine.getPlugins().add(new mmkv.flutter.MmkvPlugin());
    flutterEngine.getPlugins().add(new social.share.plugin.SocialSharePlugin());
  }
}
