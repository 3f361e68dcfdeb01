// Stand-in for the WindMill ad SDK's splash eye ad (an ad service, not rebuilt); the stand-in
// splash has none and hands null.
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
