/*
 * When run, this task reports the stored error code, message and details to a channel result, and
 * does nothing if that result is null.
 */
package app.flutter.result

import io.flutter.plugin.common.MethodChannel

internal class ErrorRunnable
    (private val result: MethodChannel.Result?, private val errorCode: String, private val errorMessage: String?, private val errorDetails: Any?) : Runnable {
    override fun run() {
        if (result != null) {
            result.error(errorCode, errorMessage, errorDetails)
        }
    }
}
