/*
 * Shows a native ad inside a Flutter platform view and reports the outcome to Dart on a channel
 * named after the view id. Construction registers the channel handler, inflates the ad layout and
 * starts loading. The ad comes either from AdCacheLoader, which shows it at once, or from a new
 * AdLoader request, which shows it in its callback. The ad's assets are then bound into the
 * layout, and a one-shot layout listener sends "loaded" or "loadError". Disposal clears the view
 * and destroys the ad unless it is kept in the cache for reuse.
 */
package io.flutter.plugins.firebaseadmob.adView

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugins.firebaseadmob.R
import io.flutter.plugins.firebaseadmob.cache.AdCacheLoader
import io.flutter.plugins.firebaseadmob.customView.CircleDrawable

/**
 * Settings come from the params map under the keys type, adUnitId, adKey, isReuse and
 * primaryGradientColor, and each is read lazily on first use.
 */
class AdDialogView(
    val activity: Activity? = null,
    val messenger: BinaryMessenger? = null,
    val id: Int,
    private val params: Map<String, Any?>
) : PlatformView, MethodChannel.MethodCallHandler {
    private val methodChannel: MethodChannel by lazy {
        // Including id gives each view instance its own channel, so several ad views can report to
        // Dart separately.
        MethodChannel(messenger, "plugins.flutter.io/firebase_admob_$id")
    }

    private val type: Any? by lazy {
        params["type"] ?: "DIALOG_VIEW"
    }

    /**
     * The value goes through a string template, so a missing key gives the text "null" and not a
     * Kotlin null.
     */
    private val adUnitId: String by lazy {
        "${params["adUnitId"]}"
    }

    /**
     * A missing key gives an empty string, which turns off caching both in loadAd and in dispose.
     */
    private val adKey:String by lazy {
        "${params["adKey"]?:""}"
    }

    private val isReuse:Boolean by lazy {
        // A missing key means false, so by default the ad is neither cached nor kept after
        // dispose.
        if (params["isReuse"] == null) false else params["isReuse"] as Boolean
    }

    private val primaryGradientColor: List<Any> by lazy {
        if (params["primaryGradientColor"] == null) arrayListOf<Any>() else params["primaryGradientColor"] as List<Any>
    }

    private var adView: UnifiedNativeAdView? = null


    private val TAG = "AdDialogView"

    private var nativeAd: UnifiedNativeAd? = null

    init {
        methodChannel.setMethodCallHandler(this)
        // The cast needs the root of the layout to be a UnifiedNativeAdView, and getView returns
        // this instance.
        adView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_bot_ad, null) as UnifiedNativeAdView
        // This must run after adView is assigned, because on a cache hit displayNativeAd runs
        // right away and reads adView.
        loadAd()
    }

    /**
     * 原生广告展示
     */
    private fun displayNativeAd() {

        /* 控制广告主图的格式 */
        val mediaView = adView?.findViewById<MediaView>(R.id.media_view)
        // The media view is shown here first, but the icon branch below hides it again when an
        // icon exists, so the icon takes priority.
        nativeAd?.mediaContent?.run {
            mediaView?.setVisibility(View.VISIBLE)
            mediaView?.setMediaContent(this)
        }

        val ivIcon = adView?.findViewById<ImageView>(R.id.iv_icon)
        nativeAd?.icon?.run {
            mediaView?.setVisibility(View.GONE)
            drawable?.run {
                ivIcon?.setVisibility(View.VISIBLE)
                // The cast only works when the icon drawable is a BitmapDrawable, which is then
                // drawn as a circle with 4f passed to CircleDrawable.
                var bitmap: Bitmap = (this as BitmapDrawable).bitmap
                bitmap.run {
                    ivIcon?.setImageDrawable(CircleDrawable(bitmap, 4f))
                }

            }
        }



        /* 标题*/
        val tvAd = adView?.findViewById<TextView>(R.id.tv_ad)
        nativeAd?.headline?.run {
            tvAd?.setVisibility(View.VISIBLE)
            tvAd?.setText(this)
        }


        /* 显示跳转广告的点击*/
        val tvDetail = adView?.findViewById<TextView>(R.id.tv_detail)
        nativeAd?.callToAction?.run {
            tvDetail?.setVisibility(View.VISIBLE)
            // For example, a call to action of "Install" is shown as "Install >>".
            tvDetail?.setText("$this >>")

        }



        /* 添加点击事件 */
        adView?.run {

            /* 理件点的添加 */
            tvAd?.run {
                headlineView = this
            }

            // This repeats the icon check above: when it is non-null, the icon is registered and
            // the media view stays hidden; otherwise the media view is registered with center crop
            // and the icon is hidden.
            if (nativeAd?.icon != null) {
                mediaView?.setVisibility(View.GONE)

                iconView = ivIcon
            } else {
                ivIcon?.run {
                    setVisibility(View.GONE)
                }

                this.mediaView = mediaView
                this.mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            }
            tvDetail?.run {
                callToActionView = this
            }

            /* 设置nativeAd */
            setNativeAd(nativeAd)



            this@AdDialogView.adView?.findViewById<TextView>(R.id.tv_ad_tag)?.run {
                setVisibility(View.VISIBLE)
            }

            // The listener removes itself on its first callback, so the result is reported once. A
            // measured width or height of zero counts as a failure.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    Log.d(TAG, "displayNativeAd--OnGlobalLayout width : ${this@AdDialogView.adView?.measuredWidth} height : ${this@AdDialogView.adView?.measuredHeight} visible ： ${this@AdDialogView.adView?.visibility}");
                    this@AdDialogView.adView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    if (this@AdDialogView.adView?.measuredHeight == 0 || this@AdDialogView.adView?.measuredWidth == 0) {
                        /* 获取失败情况 */
                        methodChannel.invokeMethod("loadError", null)
                        return
                    }
                    methodChannel.invokeMethod("loaded", null)
                    this@AdDialogView.adView?.setVisibility(View.VISIBLE)


                }
            })

        }


    }

    /**
     * 原生广告的加载
     */
    private fun loadAd() {
        Log.d(TAG,"Native_cache")

        /* 存在有效ad */
        var adCacheLoader = AdCacheLoader.getInstance()
        // On a cache hit the ad is shown at once, without a network request or listener.
        if (adCacheLoader.existEffectiveCacheAd(adUnitId, isReuse, adKey)) {
            adCacheLoader.getCacheNativeAd(adUnitId, isReuse, adKey)?.run {
                nativeAd = this
                nativeAd?.run {
                    displayNativeAd()
                }
            }
        } else {
            AdLoader.Builder(activity, adUnitId).run {
                forUnifiedNativeAd { unifiedNativeAd ->
                    nativeAd = unifiedNativeAd
                    // The ad is cached only when adKey is non-empty and isReuse is true. This is
                    // the same condition under which dispose skips destroy.
                    if (adKey.length>0 && isReuse)
                        adCacheLoader.cacheNativeUsedAd(adUnitId,adKey,unifiedNativeAd)
                    displayNativeAd()
                }
                // Set ad options.
                withNativeAdOptions(
                    NativeAdOptions.Builder().run {
                        setVideoOptions(VideoOptions.Builder().run {
                            setStartMuted(true)
                            build()
                        })
                        setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                        setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT)
                        build()
                    }
                ).run {
                    // A load failure sends the same "loadError" event as a zero-sized layout, so
                    // Dart cannot tell the two cases apart.
                    withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: Int) {
                            // Handle the failure
                            Log.e(TAG, "onAdFailedToLoad_________:" + errorCode);
                            methodChannel.invokeMethod("loadError", null)
                            return
                        }
                    })
                    build()
                }.loadAd(AdRequest.Builder().build())
            }
        }
    }

    override fun getView(): View {
        // adView is assigned in init, so it is non-null once construction has finished.
        return adView!!
    }

    /**
     * Calls from Dart are not handled here. The channel is used only to send events out to Dart.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {

    }

    override fun dispose() {
        // Removing the child views detaches the inflated layout before the handler is cleared and
        // the ad is possibly destroyed.
        adView?.removeAllViews()
        methodChannel.setMethodCallHandler(null)
        // When isReuse is true and adKey is set the ad is held by AdCacheLoader, so destroy() is
        // called on it only for the other views.
        if(!isReuse || adKey.isEmpty()){
            nativeAd?.run {
                destroy()
            }
            Log.d(TAG,"destroy")
        }

    }
}
