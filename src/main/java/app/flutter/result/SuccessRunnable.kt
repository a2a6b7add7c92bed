/*
 * When run, this task passes the stored value to the channel result's success, and does nothing if
 * the result is null.
 */
package app.flutter.result

import io.flutter.plugin.common.MethodChannel

internal class SuccessRunnable
    (private val result: MethodChannel.Result?, private val value: Any?) : Runnable {
    override fun run() {
        if (result != null) {
            result.success(value)
        }
    }
}
