package com.qq.control.adsInterface;

/**
 * What the app hears of its banner.
 */
public interface BannerAdStateListener {
    void onLoaded();

    void onFailed(String msg);

    void onImpression();

    void onClick();
}
