package com.qq.control.adsInterface;

/**
 * What the app hears of each interstitial load.
 */
public interface InterAdLoadListener {
    void onLoaded();

    void onLoadFailed(String msg);
}
