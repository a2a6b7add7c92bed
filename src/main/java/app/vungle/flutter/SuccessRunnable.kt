/*
 * When run, this task hands the stored value to the channel result's success, and does nothing if
 * the result is null.
 */
package app.vungle.flutter

import io.flutter.plugin.common.MethodChannel

internal class SuccessRunnable
    (private val result: MethodChannel.Result?, private val value: Any?) : Runnable {
    override fun run() {
        if (result != null) {
            result.success(value)
        }
    }
}
