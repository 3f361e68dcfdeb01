/*
 * Shows one banner ad through the WindMill SDK in a shared container and reports its lifecycle to
 * a listener, the callback center and analytics. Callers run init first to store the activity and
 * banner id. showBanner(Activity, boolean) then builds a FrameLayout, attaches it at the top or
 * bottom when AdsCallbackCenter.isUnity() is true, and hands it to showBanner(Activity,
 * ViewGroup), which creates or reuses the WMBannerView on the main thread and loads it. The
 * listener places a loaded banner into the container, while load errors reopen the mIsLoadAd gate
 * and schedule a delayed retry through onTimeLoadBanner. hideBanner empties the container and
 * destroys the view, so the next load builds a new one.
 */
package com.qq.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.adsInterface.BannerAdStateListener;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerManager {
    /**
     * Gate for showBanner(Activity, boolean). It starts true; a call that finds it true sets it
     * false and proceeds, and later calls return silently. It becomes true again only after a load
     * error, an exception while attaching, onAdClosed or hideBanner, so a successful load leaves
     * it false.
     */
    private AtomicBoolean mIsLoadAd = new AtomicBoolean(true);
    /**
     * Read from preferences by init. Both showBanner overloads log and return while it is null or
     * empty, so nothing loads before init.
     */
    private String mBannerId;
    /**
     * Parent the loaded banner is added to. showBanner(Activity, boolean) creates it lazily, and
     * the ViewGroup overload replaces it with the view it receives. hideBanner clears its children
     * but keeps it.
     */
    private ViewGroup bannerContainer;
    /**
     * Reused while non-null, so its listener is set only once. hideBanner destroys and nulls it,
     * which makes the next load build a new view and listener.
     */
    private WMBannerView mBannerView;
    private BannerAdStateListener mBannerAdStateListener;
    //banner 刷新次数
    private int mCurrentRequestCount;
    /**
     * Weak, so this singleton does not keep the activity alive. init and each showBanner call
     * replace it.
     */
    private WeakReference<Activity> mRefAct;

    /**
     * Position from the last showBanner(Activity, boolean) call, reused when a retry calls that
     * method again.
     */
    private boolean mIsTop;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private final static class OmHolder {
        private final static BannerManager INSTANCE = new BannerManager();
    }

    public static BannerManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public void setBannerAdStateListener(BannerAdStateListener bannerAdStateListener) {
        this.mBannerAdStateListener = bannerAdStateListener;
    }

    /**
     * Must run before showing, because it stores the activity and reads the banner id that both
     * showBanner overloads require.
     */
    public void init(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        mBannerId = CommPrefersUtils.getAdBannerId();
    }

    /**
     * Retries loading the banner after 5 seconds, at most 10 times in a row.
     */
    void onTimeLoadBanner() {
        log("延迟5秒加载banner广告中...");
        // Trace: a count of 0 schedules a retry and becomes 1 when the task runs. After the tenth
        // run the count is 10, so the next failure returns here. A successful load resets the
        // count to 0.
        if (mCurrentRequestCount >= 10) {
            return;
        }
        WorkExecutor.execute(new Runnable() {
            public void run() {
                mCurrentRequestCount++;
                // hideBanner queues its destroy on the main looper before showBanner queues its
                // load, so the reload finds mBannerView null and builds a fresh view.
                hideBanner();
                // An activity collected during the delay gets no retry.
                Activity activity = mRefAct.get();
                if (activity != null) {
                    showBanner(activity, mIsTop);
                }
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * Only the first call after the gate opens does anything. It records the activity and position
     * for retries, prepares the container and continues on the UI thread.
     */
    protected void showBanner(Activity activity, boolean isTop) {
        mRefAct = new WeakReference<>(activity);
        mIsTop = isTop;
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        if (mIsLoadAd.get()) {
            mIsLoadAd.set(false);
            // The container is created once and reused across calls, with full width and content
            // height.
            if (bannerContainer == null) {
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                bannerContainer = new FrameLayout(mRefAct.get());
                bannerContainer.setLayoutParams(params);
            }
            // These parameters place the container itself in the activity content, centered
            // horizontally at the top or bottom edge depending on isTop.
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            if (isTop) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            mRefAct.get().runOnUiThread(() -> {
                // Only in this branch is the container attached to the activity. It is first
                // detached from any old parent, since adding a view that already has a parent
                // throws; otherwise it is not added anywhere here.
                if (AdsCallbackCenter.isUnity()) {
                    if (bannerContainer.getParent()!=null) {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }
                    mRefAct.get().addContentView(bannerContainer, params);
                }
                showBanner(mRefAct.get(), bannerContainer);
            });

        }
    }

    /**
     * Entry point for callers that supply their own container. It skips the mIsLoadAd gate, and
     * all SDK work is posted to the main thread.
     */
    protected void showBanner(Activity activity, ViewGroup view) {
        mRefAct = new WeakReference<>(activity);
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        // Replacing the field here means the success callback adds the banner to the container
        // from the most recent call.
        bannerContainer = view;
        log("banner  加载中...");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An existing view keeps the listener from its first creation, so only a new load
                // request is issued.
                if (mBannerView != null) {
                    mBannerView.loadAd(new WMBannerAdRequest(mBannerId, null, null));
                } else {
                    mBannerView = new WMBannerView(mRefAct.get());
                    // Every callback below reads the shared fields when it fires, not when the
                    // listener was made, so a container swapped in by a later call is the one
                    // used.
                    mBannerView.setAdListener(new WMBannerAdListener() {
                        @Override
                        public void onAdLoadSuccess(String s) {
                            log("banner 广告加载成功...");
                            if (mBannerAdStateListener != null) {
                                mBannerAdStateListener.onLoaded();
                            }
                            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                    "BANNER_LOADED");
                            QQSDKAnalytics.instance().logTaskEventWithPage("ad",
                                    "content", "result",
                                    true, thinkingTaskParams("banner",
                                            "", "1"));
                            // A success ends the retry chain, so a later failure again allows ten
                            // retries.
                            mCurrentRequestCount = 0;
                            try {
                                // The view is detached from any earlier parent, such as a previous
                                // container, because a view that has a parent cannot be added
                                // again.
                                if (mBannerView.getParent() != null) {
                                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                                }
                                // With no container, the loaded banner is simply not placed.
                                if (bannerContainer != null) {
                                    bannerContainer.removeAllViews();
                                    FrameLayout.LayoutParams params =
                                            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                                    params.gravity = Gravity.CENTER_HORIZONTAL;
                                    mBannerView.setLayoutParams(params);
                                    mBannerView.setBackgroundColor(Color.parseColor("#ffffff"));
                                    bannerContainer.addView(mBannerView);
                                }
                            } catch (Exception e) {
                                // A failure to place the view is reported like a load failure and
                                // reopens the gate, but unlike onAdLoadError it schedules no
                                // retry.
                                mIsLoadAd.set(true);
                                log("banner" + e.getLocalizedMessage());
                                log("banner加载失败" + e.getMessage());
                                if (mBannerAdStateListener != null){
                                    mBannerAdStateListener.onFailed(e.getMessage());
                                }
                                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                        "BANNER_FAILED");
                                QQSDKAnalytics.instance().logTaskEventWithPage("ad",
                                        "content", "result",
                                        false, thinkingTaskParams("banner",
                                                e.getMessage(), "1"));
                            }
                        }

                        @Override
                        public void onAdLoadError(WindMillError windMillError, String s) {
                            log("banner" +
                                    "加载失败error code = " + windMillError.getErrorCode() +
                                    " msg = " + windMillError.getMessage());
                            if (mBannerAdStateListener != null) {
                                mBannerAdStateListener.onFailed("error code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage());
                            }
                            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                    "BANNER_FAILED");
                            QQSDKAnalytics.instance().logTaskEventWithPage("ad",
                                    "content", "result",
                                    false, thinkingTaskParams("banner",
                                            "error code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage(), "1"));
                            // The gate must reopen before onTimeLoadBanner, because the retry goes
                            // through showBanner(Activity, boolean), which returns while the gate
                            // is closed.
                            mIsLoadAd.set(true);
                            onTimeLoadBanner();
                        }

                        @Override
                        public void onAdShown(AdInfo adInfo) {
                            mBannerView.setBackgroundColor(Color.parseColor("#ffffff"));
                            if (mBannerAdStateListener != null) {
                                mBannerAdStateListener.onImpression();
                            }
                            AdsCallbackCenter.sendMessageComm(
                                    AdsCallbackCenter.MethodName.Callback.toString(),
                                    "BANNER_IMPRESSION");
                            QQSDKAnalytics.instance().logShowEventWithPage("ad",
                                    "content",
                                    "impression", thinkingTaskParams("banner",
                                            "", ""));
                            log("banner 广告展示...");
                            //thinkingData托管事件添加
                            if (adInfo != null) {
                                // Each later line overrides the name only when its own id matches,
                                // so an id outside these seven leaves the name empty.
                                String networkName = adInfo.getNetworkId() == 13 ? "pangle" : "";
                                networkName = adInfo.getNetworkId() == 19 ? "ks" : networkName;
                                networkName = adInfo.getNetworkId() == 9 ? "sigmob" : networkName;
                                networkName = adInfo.getNetworkId() == 21 ? "baidu" : networkName;
                                networkName = adInfo.getNetworkId() == 16 ? "gdt" : networkName;
                                networkName = adInfo.getNetworkId() == 1 ? "mintegral" : networkName;
                                networkName = adInfo.getNetworkId() == 29 ? "taptap" : networkName;
                                String adUnitId = adInfo.getNetworkPlacementId();
                                String eCPM = adInfo.geteCPM();
                                // geteCPM must return a numeric string, or parseDouble throws and
                                // the report below is skipped. The value divided by 100 goes
                                // through CommonUtils.div, and revenue is that result divided by
                                // 1000. For "1500", 15.0 goes to div; if div returns 15.0, revenue
                                // is 0.015.
                                double eCpm = CommonUtils.div((BigDecimal.valueOf(Double.parseDouble(eCPM)).doubleValue() / 100));
                                double revenue = eCpm / 1000;
                                String scene = adInfo.getScene();
                                // The placement id doubles as the creative id.
                                String creativeId = adUnitId;
                                AdsManager.instance().ThinkingTaskEvent(networkName,
                                        adUnitId,
                                        "banner",
                                        "banner",
                                        creativeId,
                                        revenue,
                                        scene,
                                        eCpm,
                                        "0.00");
                                log("banner广告价值 networkName = " + networkName + "adUnitId  = " + adUnitId + "ecpm = " + eCpm +
                                        " revenue = " + revenue);

                            }
                        }

                        @Override
                        public void onAdClicked(AdInfo adInfo) {
                            log("banner 广告点击...");
                            log("banner点击");
                            if (mBannerAdStateListener != null) {
                                mBannerAdStateListener.onClick();
                            }
                            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                                    "BANNER_CLICK");
                            QQSDKAnalytics.instance().logClickEventWithPage("ad",
                                    "content",
                                    "adclick", thinkingTaskParams("banner",
                                            "", ""));
                        }

                        @Override
                        public void onAdClosed(AdInfo adInfo) {
                            log("banner 广告关闭...");
                            // Closing reopens the gate so the next showBanner(Activity, boolean)
                            // can load again. The white background set on success and impression
                            // becomes transparent.
                            mIsLoadAd.set(true);
                            mBannerView.setBackgroundColor(Color.parseColor("#00000000"));
                        }

                        // Auto-refresh success is not reported.
                        @Override
                        public void onAdAutoRefreshed(AdInfo adInfo) {

                        }

                        @Override
                        public void onAdAutoRefreshFail(WindMillError error, String placementId) {
                            log("banner onAdAutoRefreshFail...msg = " + error.getMessage());
                        }
                    });
                    mBannerView.loadAd(new WMBannerAdRequest(mBannerId, null, null));
                }
            }
        });
    }

    /**
     * Posted to the main thread, so it takes effect after work already queued there. The container
     * stays attached with no children, and the reopened gate lets showBanner load a new view.
     */
    public void hideBanner() {
        Handler hand = new Handler(Looper.getMainLooper());
        hand.post(() -> {
            mIsLoadAd.set(true);
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if (mBannerView != null) {
                mBannerView.destroy();
                mBannerView = null;
            }
        });
    }

    /**
     * Returns a one-element JSON array string, leaving out an errorcode or tech that is null or
     * empty. For ("banner", "", "1") it yields [{"tech":"1","ad_type":"banner"}]. If a put fails,
     * the failure is logged and the object built so far is still returned.
     */
    private String thinkingTaskParams(String ad_type, String errorcode, String tech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorcode)) {
                jsonObject.put("errorcode", errorcode);
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }
            jsonObject.put("ad_type", ad_type);
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    private void log(Object o) {
        Loggers.LogE(o.toString());
    }
}
