// Stand-in for the WindMill ad SDK's rewarded video (an ad service, not rebuilt): a loaded ad is
// shown once, as a full-screen dialog with the word "Ad" and a Close control. The video plays for
// PLAY_MILLIS on the main looper's clock and then earns the reward; closed before, it earns none.
package com.windmill.sdk.reward;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillInventory;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd {
    public static final long PLAY_MILLIS = 5000;

    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    private AdInfo loaded;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        String placementId = request.getPlacementId();
        WindMillInventory.load(placementId, adInfo -> {
            loaded = adInfo;
            listener.onVideoAdLoadSuccess(placementId);
        }, error -> listener.onVideoAdLoadError(error, placementId));
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (loaded == null) {
            listener.onVideoAdPlayError(new WindMillError(WindMillInventory.ERROR_NOT_READY,
                    "ad not ready"), request.getPlacementId());
            return;
        }
        AdInfo adInfo = WindMillInventory.shownFor(loaded, options);
        loaded = null;
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable videoEnd = () -> {
            listener.onVideoAdPlayEnd(adInfo);
            listener.onVideoRewarded(adInfo, new WMRewardInfo());
        };
        Dialog[] dialog = new Dialog[1];
        dialog[0] = WindMillInventory.fullScreen(activity, WindMillInventory.adView(activity,
                Color.rgb(239, 108, 0), "Close",
                v -> listener.onVideoAdClicked(adInfo),
                v -> {
                    handler.removeCallbacks(videoEnd);
                    dialog[0].dismiss();
                    listener.onVideoAdClosed(adInfo);
                }));
        listener.onVideoAdPlayStart(adInfo);
        handler.postDelayed(videoEnd, PLAY_MILLIS);
    }
}
