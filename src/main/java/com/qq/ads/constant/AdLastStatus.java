package com.qq.ads.constant;

/**
 * The outcome of the latest finished load: none yet, loaded or failed to fill.
 */
public enum AdLastStatus {
    LAST_DEFAULT,
    LAST_LOADED,
    LAST_NO_FILL
}
