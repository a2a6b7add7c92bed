/*
 * Observes lifecycle events, logs each one under a single tag, and tells Flutter over the given
 * channel when the app comes back to the foreground. Only ON_RESUME does more than log: every
 * resume after the first invokes appEnterForeground with no arguments.
 */
package com.example.platform_profile.base

import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.flutter.plugin.common.MethodChannel

class AppLifecycleOwner(appContext: Context, private val channel: MethodChannel) :
    LifecycleObserver {
    companion object {
        private const val TAG = "AppLifecycleOwner"
    }

    /**
     * Starts as true so that the first ON_RESUME only clears it and sends no event.
     */
    private var firstResume = true

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        Log.d(TAG, "onCreate")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.d(TAG, "onStart")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(owner: LifecycleOwner) {
        Log.d(TAG, "onResume")
        // For example, the first resume sends nothing and sets the flag to false; the second and
        // each later resume sends appEnterForeground.
        if (!firstResume) {
            channel.invokeMethod("appEnterForeground", null)
        }
        firstResume = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(owner: LifecycleOwner) {
        Log.d(TAG, "onPause")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(owner: LifecycleOwner) {
        Log.d(TAG, "onStop")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        Log.d(TAG, "onDestroy")
    }

}
