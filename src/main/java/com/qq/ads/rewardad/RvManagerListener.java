/*
 * Declares everything one rewarded video reports, from request to close; the two failures carry
 * the WindMillError and placement id, and the show event the AdInfo of what was shown.
 */
package com.qq.ads.rewardad;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * What RvInstance reports of its rewarded video; RvManager implements it.
 */
public interface RvManagerListener {
    void onRewardVideoRequest();

    void onRewardVideoTrigger();

    void onRewardVideoLoaded();

    void onRewardVideoLoadedFailed(WindMillError windMillError, String placementId);

    void onRewardVideoShow(AdInfo adInfo);

    void onRewardVideoPlayFailed(WindMillError windMillError, String placementId);

    void onRewardVideoClick();

    /**
     * RvManager only logs this; the app's listener learns of a finished video through
     * onRewardVideoComplete instead.
     */
    void onUserRewarded();

    void onRewardVideoComplete();

    void onRewardVideoClose();
}
