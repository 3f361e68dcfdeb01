package com.qq.control.adsInterface;

/**
 * What the app hears of its splash.
 */
public interface SplashStateListener {
    void onAdLoad();

    void onFailed(String msg);

    void onSplashImpression();

    void onClick();

    void onClose();
}
