/*
 * Declares the events one interstitial goes through, from request and trigger to its load result,
 * its shown AdInfo, a play failure, a click and its close; both failure events carry the
 * WindMillError and the placement id.
 */
package com.qq.ads.interstitialad;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * What IsInstance reports of its interstitial; IsManager implements it.
 */
public interface IsManagerListener {
    void onInterstitialRequest();

    void onInterstitialTrigger();

    void onInterstitialLoaded();

    void onInterstitialLoadedFailed(WindMillError windMillError, String placementId);

    void onInterstitialShow(AdInfo adInfo);

    void onInterstitialPlayFailed(WindMillError windMillError, String placementId);

    void onInterstitialClick();

    void onInterstitialClose();
}
