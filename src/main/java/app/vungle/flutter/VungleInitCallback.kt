/*
 * Turns the SDK's initialization outcome into one boolean reply on the main looper: true on
 * success, false on any error. Error details and auto-cache notices are dropped.
 */
package app.vungle.flutter

import com.vungle.warren.InitCallback
import com.vungle.warren.error.VungleException

class VungleInitCallback(private val successResult: MainThreadSuccessResult) : InitCallback {
    override fun onSuccess() {
        successResult.success(true) // 初始化成功
    }

    override fun onError(vungleException: VungleException) {
        successResult.success(false) // 初始化失败
    }

    override fun onAutoCacheAdAvailable(placementId: String?) {

    }
}
