// Stand-in for the WindMill ad SDK's interstitial ad (an ad service, not rebuilt): a loaded ad is
// shown once, as a full-screen dialog with the word "Ad" and a Close control.
package com.windmill.sdk.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillInventory;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd {
    private final WMInterstitialAdRequest request;
    private WMInterstitialAdListener listener;
    private AdInfo loaded;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placementId = request.getPlacementId();
        WindMillInventory.load(placementId, adInfo -> {
            loaded = adInfo;
            listener.onInterstitialAdLoadSuccess(placementId);
        }, error -> listener.onInterstitialAdLoadError(error, placementId));
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (loaded == null) {
            listener.onInterstitialAdPlayError(new WindMillError(WindMillInventory.ERROR_NOT_READY,
                    "ad not ready"), request.getPlacementId());
            return;
        }
        AdInfo adInfo = WindMillInventory.shownFor(loaded, options);
        loaded = null;
        Dialog[] dialog = new Dialog[1];
        dialog[0] = WindMillInventory.fullScreen(activity, WindMillInventory.adView(activity,
                Color.rgb(106, 27, 154), "Close",
                v -> listener.onInterstitialAdClicked(adInfo),
                v -> {
                    dialog[0].dismiss();
                    listener.onInterstitialAdPlayEnd(adInfo);
                    listener.onInterstitialAdClosed(adInfo);
                }));
        listener.onInterstitialAdPlayStart(adInfo);
    }
}
