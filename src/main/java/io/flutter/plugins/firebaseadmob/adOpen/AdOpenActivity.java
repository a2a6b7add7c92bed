/*
 * A full-screen activity that shows the app-open ad prepared by AdOpenAds and reports its
 * lifecycle over the method channel that AdOpenAds holds. On creation it takes the pending ad and
 * finishes at once if there is none. Otherwise it shows the ad. Once the ad appears, it sets the
 * shared isShowingAd flag and sends onAdOpened. When the ad is dismissed or fails to show, it
 * clears the flag, sends onAdClosed and finishes. The isClose flag keeps onAdClosed to a single
 * send, even though both the ad callbacks and onDestroy request it.
 */
package io.flutter.plugins.firebaseadmob.adOpen;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import io.flutter.plugins.firebaseadmob.R;

public class AdOpenActivity extends Activity {
    private static String TAG = "AdOpenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_open);
        hideActionBar();

        // getAppOpenAd clears the stored ad, so it cannot be shown a second time.
        AppOpenAd ad = AdOpenAds.getAppOpenAd();
        // With no ad the activity closes straight away, and onDestroy still sends onAdClosed if a
        // channel exists.
        if(ad == null) finish();
        else {
            ad.show(this, new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    AdOpenAds.isShowingAd = false;
                    invokeClose();
                    finish();

                    Log.d(TAG, "onAdDismissedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    AdOpenAds.isShowingAd = false;
                    invokeClose();
                    finish();
                    Log.d(TAG, "onAdFailedToShowFullScreenContent");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    AdOpenAds.isShowingAd = true;
                    // The arguments map carries only the id of the most recently constructed
                    // AdOpenAds.
                    AdOpenAds.getChannel().invokeMethod("onAdOpened", AdOpenAds.getArgumentsMap());
                    Log.d(TAG, "onAdShowedFullScreenContent");

                }
            });
        }
    }

    private void hideActionBar() {
        // Hide the status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Hide the ActionBar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private boolean isClose = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        invokeClose();
        isClose = false;
    }

    void invokeClose() {
        // Skipped when no AdOpenAds has been constructed yet, because the channel is only set in
        // its constructor.
        if(isClose) return;
        if(AdOpenAds.getChannel() == null) return;

        isClose = true;
        AdOpenAds.getChannel().invokeMethod("onAdClosed", AdOpenAds.getArgumentsMap());
    }
}
