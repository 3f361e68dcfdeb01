/*
 * Wraps one reward-video placement of the WindMill SDK. loadRv builds a WMRewardAd on the main
 * thread and caches it by placement id once loaded, and hasRv and showRV read that cache. One
 * AtomicBoolean gate allows a single load in flight, and it reopens on load success, on load or
 * play failure, and on close. Every SDK callback goes to the RvManagerListener, so
 * setRvManagerListener must be called before loadRv or showRV. With auto-loading on, failures and
 * closes schedule a reload whose delay grows with the attempt count.
 */
package com.qq.ads.rewardad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.ads.WorkExecutor;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RvInstance {
    private String mRewardAdId;
    //是否开启自动加载
    private boolean mIsAutoLoaded;


    /**
     * True means a new load may start; loadRv takes it with compareAndSet, so two concurrent
     * callers cannot both start a load.
     */
    private AtomicBoolean mIsLoadRvAd = new AtomicBoolean(true);
    /**
     * Held weakly so the activity can still be collected; delayed reloads use whichever activity
     * was stored last, and loadRv gives up if it is gone.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Counts load attempts since the last success: starts at 1, is incremented before each load,
     * and is reset to 1 on success; times 3 it gives the retry delay in seconds.
     */
    private int mLoadAdErrorCount = 1;
    private RvManagerListener mListener;
    /**
     * Keyed by the placement id the SDK reports on success, while hasRv and showRV look up
     * mRewardAdId; emptied on every status clear.
     */
    private ConcurrentMap<String, WMRewardAd> mRvAds;
    /**
     * Reset when play starts and set when the reward is granted; at close it picks complete or
     * close for the listener.
     */
    private boolean isCompleteRewardVideo;


    public RvInstance(String posId, boolean isAutoLoaded) {
        this.mRewardAdId = posId;
        this.mIsAutoLoaded = isAutoLoaded;
        mRvAds = new ConcurrentHashMap<>();
    }


    void setRvManagerListener(RvManagerListener listener) {
        this.mListener = listener;
    }

    void loadRv(Activity activity) {
        mRefAct =  new WeakReference<>(activity);
        if (TextUtils.isEmpty(mRewardAdId)) {
            log("激励广告id不能为空....");
            return;
        }
        // The gate is tried last, so a null or collected activity returns without taking it.
        if (mRefAct == null || mRefAct.get() == null || !mIsLoadRvAd.compareAndSet(true, false)) return;
        // Trace: after construction the first load raises the count to 2, and a failure retries in
        // 6 s; the next load makes it 3, and a second failure waits 9 s.
        mLoadAdErrorCount++;
        mListener.onRewardVideoRequest();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                log("激励广告加载中...");
                WMRewardAd windMillRewardVideoAd = new WMRewardAd(mRefAct.get(), new WMRewardAdRequest(mRewardAdId, null, null));
                windMillRewardVideoAd.setRewardedAdListener(new WMRewardAdListener() {
                    @Override
                    public void onVideoAdLoadSuccess(String placementid) {
                        log("激励广告加载成功...placementId = " + placementid);
                        mLoadAdErrorCount = 1;
                        mIsLoadRvAd.set(true);
                        // Cached before the listener is told, so a hasRv call from that callback
                        // already returns true.
                        mRvAds.put(placementid, windMillRewardVideoAd);
                        mListener.onRewardVideoLoaded();
                    }

                    @Override
                    public void onVideoAdLoadError(WindMillError windMillError, String placementId) {
                        log("激励广告加载失败..." + windMillError.getErrorCode() + windMillError.getMessage());
                        mListener.onRewardVideoLoadedFailed(windMillError, placementId);
                        // Clearing reopens the gate; without it the scheduled reload would be
                        // rejected by compareAndSet.
                        onRewardStatusClear();
                        if (mIsAutoLoaded) {
                            delayedLoadRv();
                        }
                    }

                    @Override
                    public void onVideoAdPlayStart(AdInfo advertInfo) {
                        log("激励广告开始播放...");
                        // Prevents a reward from an earlier play from counting as completion of
                        // this one.
                        isCompleteRewardVideo = false;
                        mListener.onRewardVideoShow(advertInfo);
                        if (advertInfo != null) {
                            try {
                                String networkName = "";
                                int id = advertInfo.getNetworkId();
                                // Known numeric network ids map to the labels below; any other id
                                // leaves the name empty.
                                if (id == 9) {
                                    networkName = "sigmob";
                                } else if (id == 13) {
                                    networkName = "pangle";
                                } else if (id == 16) {
                                    networkName = "gdt";
                                } else if (id == 19) {
                                    networkName = "ks";
                                } else if (id == 1) {
                                    networkName = "mintegral";
                                } else if (id == 21) {
                                    networkName = "baidu";
                                } else if (id == 29) {
                                    networkName = "taptap";
                                }

                                String placementId = advertInfo.getNetworkPlacementId();
                                String eCPMStr = advertInfo.geteCPM();

                                // A null or non-numeric eCPM throws here, and the empty catch
                                // skips the revenue event; onRewardVideoShow has already been
                                // sent.
                                BigDecimal bigDecimal = BigDecimal.valueOf(Double.parseDouble(eCPMStr));

                                // The eCPM is divided by 100 before CommonUtils.div, and revenue
                                // is that price divided by 1000; for example, "1500" passes 15.0
                                // in.
                                double price = CommonUtils.div(bigDecimal.doubleValue() / 100);


                                double revenue = price / 1000;

                                String scene = advertInfo.getScene();
                                AdsManager.instance().ThinkingTaskEvent(networkName, placementId, "reward", "reward", placementId, revenue, scene, price, "0.00");

                                log("激励广告价值 networkName = " + networkName + "adUnitId  = " + placementId + "ecpm = " + price + " revenue = " + revenue);

                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onVideoAdPlayError(WindMillError windMillError, String placementId) {
                        log("激励广告播放失败..." + windMillError.getErrorCode() + windMillError.getMessage());
                        onRewardStatusClear();
                        mListener.onRewardVideoPlayFailed(windMillError, placementId);
                        if (mIsAutoLoaded) {
                            delayedLoadRv();
                        }
                    }

                    @Override
                    public void onVideoAdPlayEnd(AdInfo advertInfo) {
                        log("激励广告播放完成");
                    }

                    @Override
                    public void onVideoAdClicked(AdInfo advertInfo) {
                        log("激励广告点击");
                        mListener.onRewardVideoClick();
                    }

                    @Override
                    public void onVideoAdClosed(AdInfo advertInfo) {
                        log("激励广告关闭");
                        // Only a granted reward turns a close into onRewardVideoComplete; skipping
                        // early reports plain close.
                        if (isCompleteRewardVideo) {
                            mListener.onRewardVideoComplete();
                        } else {
                            mListener.onRewardVideoClose();
                        }
                        // The shown ad is dropped, so each cached ad is shown at most once and a
                        // fresh load is needed.
                        onRewardStatusClear();
                        if (mIsAutoLoaded) {
                            delayedLoadRv();
                        }
                    }

                    @Override
                    public void onVideoRewarded(AdInfo advertInfo, WMRewardInfo windMillRewardInfo) {
                        log("onVideoRewarded");
                        isCompleteRewardVideo = true;
                        mListener.onUserRewarded();
                    }
                });
                windMillRewardVideoAd.loadAd();
            }
        });

    }
    private void onRewardStatusClear(){
        mIsLoadRvAd.set(true);
        mRvAds.clear();
    }
    /**
     * 延迟加载
     */
    void delayedLoadRv() {
        log("激励广告延迟加载...");
        // The delay is fixed from the count when scheduled. The activity is read when the task
        // runs, and loadRv's gate merges overlapping schedules into one load.
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadRv(mRefAct.get());
            }
        }, (long) mLoadAdErrorCount * 3, TimeUnit.SECONDS);
    }

    /**
     * 是否有激励视频缓存
     */
    boolean hasRv(Activity activity) {
        // Checking for an ad also refreshes the activity used by later reloads.
        mRefAct = new WeakReference<>(activity);
        if (!TextUtils.isEmpty(mRewardAdId)&&mRvAds.get(mRewardAdId) != null) {
            return true;
        }
        // Reloads only when no load is in flight, and even then after count × 3 seconds rather
        // than immediately.
        if (mIsLoadRvAd.get()) {
            delayedLoadRv();
        }
        return false;
    }

    /**
     * 展示激励视频
     */
    void showRV(Activity activity) {
        // The trigger is reported even when no ready ad exists; in that case show is skipped
        // silently.
        mListener.onRewardVideoTrigger();
        activity.runOnUiThread(() -> {
            // Looked up on the UI thread, so an ad cleared after showRV was called counts as
            // missing.
            WMRewardAd rv = mRvAds.get(mRewardAdId);
            if (rv != null && rv.isReady()) {
                rv.show(activity, null);
            }
        });
    }


    private void log(Object obj) {
        // Every message is logged through Loggers.LogE, and obj must not be null.
        Loggers.LogE(obj.toString());
    }


}
