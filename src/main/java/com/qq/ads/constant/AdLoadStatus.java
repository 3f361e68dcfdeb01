package com.qq.ads.constant;

/**
 * The phase an ad is in: nothing requested yet, requesting, loaded, failed to fill, playing or
 * closed.
 */
public enum AdLoadStatus {
    AD_DEFAULT,
    AD_REQUESTING,
    AD_LOADED,
    AD_NO_FILL,
    AD_PLAYING,
    AD_CLOSE
}
