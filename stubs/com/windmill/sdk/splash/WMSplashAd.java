// Stand-in for the WindMill ad SDK's splash ad (an ad service, not rebuilt): a loaded splash is a
// plain block with the word "Ad" and a Skip control, put into the container that showAd is given.
package com.windmill.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.windmill.sdk.WindMillInventory;
import com.windmill.sdk.models.AdInfo;

public class WMSplashAd {
    private final Activity activity;
    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;
    private AdInfo loaded;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAdOnly() {
        String placementId = request.getPlacementId();
        WindMillInventory.load(placementId, adInfo -> {
            loaded = adInfo;
            listener.onSplashAdSuccessLoad(placementId);
        }, error -> listener.onSplashAdFailToLoad(error, placementId));
    }

    public void showAd(ViewGroup container) {
        AdInfo adInfo = loaded;
        if (adInfo == null) {
            return;
        }
        loaded = null;
        container.addView(WindMillInventory.adView(activity, Color.rgb(46, 125, 50), "Skip",
                v -> listener.onSplashAdClicked(adInfo),
                v -> listener.onSplashClosed(adInfo, null)), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onSplashAdSuccessPresent(adInfo);
    }
}
