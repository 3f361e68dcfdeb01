/*
 * Loads and shows one interstitial placement through the WindMill SDK, keeping at most one load in
 * flight and, when auto-loading is on, reloading after a close or an error with a growing delay.
 * loadIs claims the mIsLoadAd gate, builds a WMInterstitialAd on the main thread and attaches a
 * listener that forwards every event to the IsManagerListener and reopens the gate. A successful
 * load stores the ad in mIsAds under the placementId the SDK reports, while hasIs and showIs look
 * it up under mInterstitialId, so an ad is found only when the two match. setIsManagerListener
 * must be called before loadIs or showIs, because both call the listener without a null check.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.ads.WorkExecutor;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class IsInstance {

    private String mInterstitialId;
    /**
     * Load gate, where true means no load is in flight. loadIs flips it to false with
     * compareAndSet, so overlapping calls start only one load. A load success, a close and either
     * kind of error set it back to true.
     */
    private AtomicBoolean mIsLoadAd = new AtomicBoolean(true);
    private boolean mIsAutoLoaded = true;
    private IsManagerListener mListener;
    private ConcurrentMap<String, WMInterstitialAd> mIsAds;
    private WeakReference<Activity> mRefAct;
    /**
     * Each loadIs adds one to this count and a load success resets it to 1. For example, the first
     * loadIs raises it to 2, so a retry after that load fails waits 6 s. That retry raises it to
     * 3, so the next retry waits 9 s.
     */
    private int mLoadAdErrorCount = 1;

    public IsInstance(String interstitialId, boolean isAutoLoaded) {
        this.mInterstitialId = interstitialId;
        this.mIsAutoLoaded = isAutoLoaded;
        mIsAds = new ConcurrentHashMap<String, WMInterstitialAd>();
    }

    void setIsManagerListener(IsManagerListener listener) {
        mListener = listener;
    }

    void loadIs(Activity act) {
        // The activity is held weakly and replaced on every call. If the activity has been
        // collected by the time a delayed reload runs, the check below returns early without
        // touching the gate.
        mRefAct = new WeakReference<>(act);
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("插屏广告id不能为空....");
            return;
        }
        // The gate is claimed only after the id and activity checks pass, so an early return never
        // leaves it closed.
        if (mRefAct == null || mRefAct.get() == null || !mIsLoadAd.compareAndSet(true, false)) return;
        mLoadAdErrorCount++;
        mListener.onInterstitialRequest();
        Handler handler = new Handler(Looper.getMainLooper());
        // Ad creation and loadAd are posted to the main looper, so they run on the main thread
        // whatever thread called loadIs. mRefAct is read again when the post runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                log("插屏广告加载中...");
                final WMInterstitialAd wmInterstitialAd = new WMInterstitialAd(mRefAct.get(), new WMInterstitialAdRequest(mInterstitialId, null, null));
                wmInterstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoadSuccess(String placementId) {
                        log("插屏广告加载成功...placementId = " + placementId);
                        mIsLoadAd.set(true);
                        mLoadAdErrorCount = 1;
                        mIsAds.put(placementId, wmInterstitialAd);
                        mListener.onInterstitialLoaded();
                    }

                    @Override
                    public void onInterstitialAdPlayStart(AdInfo adInfo) {
                        log("插屏广告开始播放...");
                        mListener.onInterstitialShow(adInfo);
                        if (adInfo != null) {
                            int networkId = adInfo.getNetworkId();
                            String networkName = "";
                            // Turns the SDK's numeric network id into a name for the revenue
                            // event. Ids outside this chain leave the name empty.
                            if (networkId == 9) {
                                networkName = "sigmob";
                            } else if (networkId == 13) {
                                networkName = "pangle";
                            } else if (networkId == 16) {
                                networkName = "gdt";
                            } else if (networkId == 19) {
                                networkName = "ks";
                            } else if (networkId == 1) {
                                networkName = "mintegral";
                            } else if (networkId == 21) {
                                networkName = "baidu";
                            } else if (networkId == 29) {
                                networkName = "taptap";
                            }
                            String adUnitId = adInfo.getNetworkPlacementId();
                            // The eCPM string is parsed and divided by 100 before CommonUtils.div;
                            // for example, "250" becomes 2.5 at this step. Revenue is the adjusted
                            // value divided by 1000.
                            double ecpm = BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100;
                            ecpm = CommonUtils.div(ecpm);
                            double revenue = ecpm / 1000;
                            String scenes = adInfo.getScene();
                            AdsManager.instance().ThinkingTaskEvent(networkName, adUnitId, "inter", "inter", adUnitId, revenue, scenes, ecpm, "0.00");
                            log("插屏广告价值 networkName = " + networkName + "adUnitId  = " + adUnitId + "ecpm = " + ecpm + " revenue = " + revenue);
                        }
                    }

                    @Override
                    public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                        log("插屏广告播放完成");
                    }

                    @Override
                    public void onInterstitialAdClicked(AdInfo adInfo) {
                        log("插屏广告点击");
                        mListener.onInterstitialClick();
                    }

                    @Override
                    public void onInterstitialAdClosed(AdInfo adInfo) {
                        log("插屏广告关闭");
                        mListener.onInterstitialClose();
                        // The gate is reopened before the reload is scheduled so that the delayed
                        // loadIs can start. The closed ad is dropped from mIsAds.
                        onInterStatusClear();
                        if (mIsAutoLoaded) {
                            delayedLoadInter();
                        }
                    }

                    @Override
                    public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                        log("插屏广告加载失败 msg = " + windMillError.getErrorCode() + windMillError.getMessage());
                        mListener.onInterstitialLoadedFailed(windMillError, placementId);
                        // mLoadAdErrorCount is not reset on a failure, so each automatic retry
                        // waits 3 s longer than the one before.
                        onInterStatusClear();
                        if (mIsAutoLoaded) {
                            delayedLoadInter();
                        }
                    }

                    @Override
                    public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {
                        log("插屏广告播放失败 msg = " + windMillError.getErrorCode() + windMillError.getMessage());
                        mListener.onInterstitialPlayFailed(windMillError, placementId);
                        // A play error also discards the ad that failed to play, then follows the
                        // same clear-then-reload order as a close.
                        onInterStatusClear();
                        if (mIsAutoLoaded) {
                            delayedLoadInter();
                        }
                    }
                });
                wmInterstitialAd.loadAd();
            }
        });
    }

    private void onInterStatusClear() {
        mIsLoadAd.set(true);
        mIsAds.clear();
    }

    /**
     * Besides the lookup, this call refreshes the stored activity. When auto-loading is on and no
     * load is in flight, it also schedules a delayed load, but it still returns false for this
     * call.
     */
    boolean hasIs(Activity act) {
        if (mIsAds == null) return false;
        mRefAct = new WeakReference<>(act);
        if (!TextUtils.isEmpty(mInterstitialId) && mIsAds.get(mInterstitialId) != null) return true;
        if (mIsAutoLoaded && mIsLoadAd.get()) {
            log("插屏广告延迟加载...");
            delayedLoadInter();
        }
        return false;
    }

    /**
     * Runs loadIs on WorkExecutor after mLoadAdErrorCount × 3 seconds, using whatever activity
     * mRefAct refers to when the task runs.
     */
    void delayedLoadInter() {
        log("插屏广告延迟加载...");
        // The retry delay grows with the number of load attempts since the last success.
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadIs(mRefAct.get());
            }
        }, mLoadAdErrorCount * 3L, TimeUnit.SECONDS);
    }

    /**
     * The trigger event is sent before readiness is checked. If no ad is stored or isReady is
     * false, nothing is shown and no further callback follows.
     */
    void showIs(Activity act) {
        mListener.onInterstitialTrigger();
        act.runOnUiThread(() -> {
            WMInterstitialAd wmInterstitialAd = mIsAds.get(mInterstitialId);
            if (wmInterstitialAd != null && wmInterstitialAd.isReady())
                wmInterstitialAd.show(act, null);
        });
    }

    private void log(Object object) {
        Loggers.LogE(object.toString());
    }

}
