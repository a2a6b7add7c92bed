/*
 * Wraps a channel result so that its single success reply is posted to the main looper. The result
 * is cleared first, so a repeated call posts a task that does nothing.
 */
package app.vungle.flutter

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

class MainThreadSuccessResult(result: MethodChannel.Result?) {
    private var result: MethodChannel.Result?
    fun success(value: Any?) {
        val result = result
        this.result = null
        mainHandler.post(SuccessRunnable(result, value))
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    init {
        this.result = result
    }
}
