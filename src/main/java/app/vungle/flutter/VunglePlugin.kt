/*
 * Bridges a Flutter method channel named flutter_vungle to the Vungle ads SDK. Attaching to the
 * engine only stores the binding; the channel, context and activity are set up when an activity
 * attaches, so calls can only arrive after that. onMethodCall routes each method name to a handler
 * that checks its argument, calls the SDK and replies. Load and playback outcomes come back later
 * as channel events sent through emitEvent. adStates records the last state seen for each ad unit
 * id.
 */
package app.vungle.flutter

import android.app.Activity
import android.content.Context
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.HashMap

class VunglePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Held from engine attach to engine detach; its context and messenger are read whenever an
     * activity attaches.
     */
    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    /**
     * Only setUpChannel sets this, and handleInitialize dereferences it with !!, so initialize
     * needs an activity to have attached first.
     */
    private var appContext: Context? = null
    private var activity: Activity? = null
    /**
     * Recreated on every activity attach or reattach; emitEvent sends nothing while this is null.
     */
    private var channel: MethodChannel? = null

    /**
     * Holds AdState values keyed by ad unit id. Only the LOADING check in handleLoadInterstitialAd
     * reads it; isAdLoaded and showAd ask the SDK instead.
     */
    private val adStates = HashMap<String, Any>()

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        pluginBinding = binding
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        pluginBinding = null
    }

    /**
     * Unknown method names get notImplemented. Every handler except initialize replies before it
     * returns; initialize may reply later from the SDK callback.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "initialize" -> handleInitialize(call, result)
            "isInitializeSDK" -> handleIsInitializeSDK(call, result)
            "loadInterstitialAd" -> handleLoadInterstitialAd(call, result)
            "disposeAd" -> handleDisposeAd(call, result)
            "isAdLoaded" -> handleIsAdLoaded(call, result)
            "showAd" -> handleShowAd(call, result)
            else -> result.notImplemented()
        }
    }

    private fun handleIsInitializeSDK(call: MethodCall, result: Result) {
        result.success(Vungle.isInitialized())
    }


    private fun handleInitialize(call: MethodCall, result: Result) {
        val appId: String? = call.argument<String>("appId")
        if (appId.isNullOrEmpty()) {
            result.error("no_app_id", "a null or empty AdMob appId was provided", null)
            return
        }

        // Initialize the Vungle SDK if necessary.
        val successResult = MainThreadSuccessResult(result)
        // When the SDK is already initialized no callback runs, so the reply is true at once.
        if (!Vungle.isInitialized()) {
            Vungle.init(appId, appContext!!, VungleInitCallback(successResult))
        } else {
            successResult.success(true)
        }
    }


    /**
     * Replies false if the SDK is not initialized; otherwise replies true once loading has been
     * requested, not when it finishes.
     */
    private fun handleLoadInterstitialAd(call: MethodCall, result: Result) {
        if (Vungle.isInitialized()) {
            val adUnitId: String? = call.argument<String>("adUnitId")
            if (adUnitId.isNullOrEmpty()) {
                result.error("no_adUnit_id", "a null or empty Ad adUnitId was provided", null)
                return
            }
            // A duplicate load while one is in flight starts nothing; its outcome arrives with the
            // first load's event.
            if (adStates[adUnitId] == AdState.LOADING) {
                result.success(true)
                return
            }
            // Set before the SDK call, so a second request that comes in before a callback is
            // caught by the LOADING check above.
            adStates[adUnitId] = AdState.LOADING
            Vungle.loadAd(adUnitId, object : LoadAdCallback {
                override fun onAdLoad(id: String) {
                    // Both load callbacks use the requested adUnitId, not the id the SDK passes,
                    // as the map key and the event payload.
                    adStates[adUnitId] = AdState.LOADED
                    emitEvent("onAdLoaded", adUnitId)
                }

                override fun onError(id: String, vungleException: VungleException) {
                    adStates[adUnitId] = AdState.FAILED
                    emitEvent("onAdFailedToLoad", adUnitId)
                }
            })
            result.success(true)
        } else {
            result.success(false)
        }
    }

    private fun handleDisposeAd(call: MethodCall, result: Result) {
        val adUnitId: String? = call.argument<String>("adUnitId")
        if (adUnitId.isNullOrEmpty()) {
            result.error("no_adUnit_id", "a null or empty Ad adUnitId was provided", null)
            return
        }
        // Only forgets the stored state and calls nothing on the SDK; an unknown id still gets
        // true.
        adStates.remove(adUnitId)
        result.success(true)
    }

    private fun handleIsAdLoaded(call: MethodCall, result: Result) {
        val adUnitId: String? = call.argument<String>("adUnitId")
        if (adUnitId.isNullOrEmpty()) {
            result.error("no_adUnit_id", "a null or empty Ad adUnitId was provided", null)
            return
        }
        // The answer comes from the SDK's canPlayAd, not from adStates.
        if (Vungle.canPlayAd(adUnitId)) {
            result.success(true)
        } else {
            result.success(false)
        }
    }

    private fun handleShowAd(call: MethodCall, result: Result) {
        val adUnitId: String? = call.argument<String>("adUnitId")
        if (adUnitId.isNullOrEmpty()) {
            result.error("no_adUnit_id", "a null or empty Ad adUnitId was provided", null)
            return
        }

        // If the SDK cannot play the ad, nothing is shown and the reply is false. Otherwise true
        // is sent right after playback is requested.
        if (Vungle.canPlayAd(adUnitId)) {
            // The start, completed-end and error callbacks each store a state and emit an event,
            // and both end paths store PLAYEND. A new default AdConfig is used each time.
            Vungle.playAd(adUnitId, AdConfig(), object : PlayAdCallback {
                override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) {
                    adStates[adUnitId] = AdState.PLAYEND
                    emitEvent("onAdPlayEnd", adUnitId)
                }

                // This single-argument end callback is empty, so only the three-argument form
                // emits onAdPlayEnd.
                override fun onAdEnd(id: String) {}
                override fun onAdStart(id: String) {
                    adStates[adUnitId] = AdState.PLAYSTART
                    emitEvent("onAdPlayStart", adUnitId)
                }

                override fun onAdRewarded(id: String) {}
                override fun onAdClick(id: String) {}
                override fun onAdLeftApplication(id: String) {}
                override fun onError(id: String, vungleException: VungleException) {
                    adStates[adUnitId] = AdState.PLAYEND
                    emitEvent("onAdPlayError", adUnitId)
                }
            })
            result.success(true)
        } else {
            result.success(false)
        }
    }

    /**
     * Sets up the message channel.
     */
    private fun setUpChannel(
        appContext: Context?, activity: Activity?, messenger: BinaryMessenger?
    ) {
        this.activity = activity
        this.appContext = appContext
        // The name must match the Dart side's channel. Each call replaces the previous channel
        // object and sets this plugin as its handler.
        channel = MethodChannel(messenger!!, "flutter_vungle")
        channel!!.setMethodCallHandler(this)
    }

    /**
     * The event payload is a map holding only the key adUnitId, for example onAdLoaded with
     * adUnitId set to the id; no SDK error details are sent.
     */
    private fun emitEvent(eventName: String, adUnitId: String) {
        val map = HashMap<String, Any>()
        map["adUnitId"] = adUnitId
        channel?.invokeMethod(eventName, map)
    }

    /**
     * Passes the engine's application context, not the activity, as appContext. If the engine
     * binding is missing, the messenger is null and the !! in setUpChannel throws.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        setUpChannel(
            pluginBinding?.applicationContext, binding.activity, pluginBinding?.binaryMessenger
        )
    }

    /**
     * A detach for a config change keeps the channel and activity; the reattach below rebuilds the
     * channel with the new activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        setUpChannel(
            pluginBinding?.applicationContext, binding.activity, pluginBinding?.binaryMessenger
        )
    }

    /**
     * A final detach leaves the channel, activity and context as they were.
     */
    override fun onDetachedFromActivity() {}
}
