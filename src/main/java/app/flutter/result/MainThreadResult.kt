/*
 * Wraps a channel result so that its success or error reply is posted to the main looper,
 * whichever thread makes the call.
 */
package app.flutter.result

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel

class MainThreadResult(result: MethodChannel.Result?) {
    private var result: MethodChannel.Result?
    fun success(value: Any?) {
        val result = result
        // Clearing the field first makes the reply one-shot: a second success or error posts a
        // task holding a null result, and that task does nothing.
        this.result = null
        mainHandler.post(SuccessRunnable(result, value))
    }

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        val result = result
        this.result = null
        mainHandler.post(ErrorRunnable(result, errorCode, errorMessage, errorDetails))
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    init {
        this.result = result
    }
}
