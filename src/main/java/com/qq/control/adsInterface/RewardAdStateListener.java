package com.qq.control.adsInterface;

/**
 * What the app hears of its rewarded video. onClose is a video closed before its end, with no
 * reward; onComplete is one closed after the reward was earned.
 */
public interface RewardAdStateListener {
    void onLoaded();

    void onLoadFailed(String msg);

    void onOpen();

    void onPlayFailed(String msg);

    void onClick();

    void onClose();

    void onComplete();
}
