package com.qq.control.adsInterface;

/**
 * What the app hears of a shown interstitial.
 */
public interface InterstitialAdStateListener {
    void onOpen();

    void onPlayFailed(String msg);

    void onClick();

    void onClose();
}
