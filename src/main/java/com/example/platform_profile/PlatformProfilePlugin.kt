/*
 * Opens a method channel named "platform_profile" when the engine attaches. While a host activity
 * is attached, an AppLifecycleOwner built from the application context and that channel observes
 * the activity's lifecycle. Activity attachment needs the channel, so the engine must attach
 * first. Config-change detach and reattach reuse the plain paths, so each new activity gets a
 * fresh observer and the old one is removed.
 */
package com.example.platform_profile

import androidx.lifecycle.LifecycleOwner
import com.example.platform_profile.base.AppLifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

/**
 * Start of the "platform_profile" plugin: observes the host activity's lifecycle so the Dart side
 * hears appEnterForeground. The channel has no methods of its own; calls answer not implemented.
 */
class PlatformProfilePlugin : FlutterPlugin, ActivityAware {
    private var channel: MethodChannel? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var observer: AppLifecycleOwner? = null

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "platform_profile")
        channel!!.setMethodCallHandler { _, result -> result.notImplemented() }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The cast throws if the host activity is not a LifecycleOwner.
        val owner = binding.activity as LifecycleOwner
        // channel!! throws if no engine is attached, for example after onDetachedFromEngine has
        // run.
        val observer = AppLifecycleOwner(binding.activity.applicationContext, channel!!)
        owner.lifecycle.addObserver(observer)
        this.lifecycleOwner = owner
        this.observer = observer
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // The observer is removed here and a new one is built on reattach, bound to the new
        // activity.
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        // Removal needs both fields; a second detach finds them null and does nothing.
        observer?.let { lifecycleOwner?.lifecycle?.removeObserver(it) }
        lifecycleOwner = null
        observer = null
    }
}
