/*
 * Loads a splash ad with the WindMill SDK into a FrameLayout and shows it later on request,
 * reporting each step to a listener, analytics and the callback center. loadSplash(Activity,
 * boolean) inflates a layout holding a container and a logo, adds it to the activity and calls
 * requestSplash; the ViewGroup overload uses a container the caller supplies instead.
 * requestSplash stores the container in splashContainer, builds a WMSplashAd with its listener and
 * calls loadAdOnly, so nothing appears until showSplash calls showAd on that container from the
 * main thread. The fail and close callbacks hide the logo and empty the container.
 */
package com.qq.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.openmediation.sdk.mobileads.sigmobbid.R;
import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.adsInterface.SplashStateListener;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashManager {
    /**
     * Set by init, but requestSplash reads it again from preferences before each request. The
     * emptiness check in loadSplash(Activity, boolean) therefore uses the stored value, while the
     * request uses the current one; the ViewGroup overload does not check it.
     */
    private String mSplashId;
    public SplashStateListener mSplashStateListener;
    /**
     * Only loadSplash(Activity, boolean) sets it. The fail and close callbacks hide it when it is
     * non-null.
     */
    private ImageView splashImage;
    /**
     * Container of the latest request. showSplash shows the ad into it, and the callbacks clear
     * it.
     */
    private FrameLayout splashContainer;
    /**
     * Replaced by each requestSplash, so showSplash shows the ad from the most recent request.
     */
    private WMSplashAd mWMSplashAd;

    /**
     * Holder idiom: INSTANCE is created once, on the first getInstance call.
     */
    private final static class OmHolder {
        private final static SplashManager INSTANCE = new SplashManager();
    }

    public static SplashManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public void setSplashStateListener(SplashStateListener mSplashStateListener) {
        this.mSplashStateListener = mSplashStateListener;
    }

    public void init(Activity activity) {
        mSplashId = CommPrefersUtils.getAdSplashId();
    }

    /**
     * Runs on the UI thread because it inflates and adds views. An empty id stops it before any
     * view is added.
     */
    public void loadSplash(Activity activity, boolean hideLogo) {
        if (TextUtils.isEmpty(mSplashId)) {
            log("splash id 不能为空");
            return;
        }
        activity.runOnUiThread(() -> {
            // With a null root the attach flag has no effect, and the inflated root comes back
            // unattached, ready for addContentView.
            View adsView = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            FrameLayout splashView = adsView.findViewById(R.id.sp_container);
            splashImage = adsView.findViewById(R.id.iv_logo);
            // Children of the previous request's container are removed before requestSplash makes
            // the newly inflated container the current one.
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            // With hideLogo true, the logo keeps whatever visibility the layout gives it.
            if (!hideLogo) {
                splashImage.setVisibility(View.VISIBLE);
            }
            activity.addContentView(adsView, params);
            requestSplash(activity, splashView);
        });
    }

    /**
     * The container must be a FrameLayout. Otherwise the cast in requestSplash fails inside its
     * try, no ad is requested and the failure is reported as a failed load.
     */
    protected void loadSplash(Activity activity, ViewGroup splashView) {
        if (splashView == null) {
            log("splashView 父view不能为空");
            return;
        }
        requestSplash(activity, splashView);
    }

    /**
     * Depends on a prior requestSplash for mWMSplashAd and splashContainer. With a null container
     * it only logs, because the posted task checks again and shows nothing.
     */
    protected void showSplash() {
        if (splashContainer == null) {
            log("开屏 === showSplash  splashContainer 不能为空");
        }
        Handler hand = new Handler(Looper.getMainLooper());
        hand.post(() -> {
            if (splashContainer != null) {
                log("开屏展示 showSplash");
                mWMSplashAd.showAd(splashContainer);
            }
        });

    }

    private void requestSplash(Activity activity, ViewGroup splashView) {
        log("请求开屏广告");
        // The request event is logged before anything can fail, so a request that fails on the
        // cast still counts as a request.
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                "request", true,
                thinkingTaskParams("", "1"));
        try {
            splashContainer = (FrameLayout) splashView;
            // Reading the id again here means a value changed since init is used; an empty id is
            // passed on without a check.
            mSplashId = CommPrefersUtils.getAdSplashId();
            WMSplashAdRequest splashAdRequest = new WMSplashAdRequest(mSplashId, null, null);
            // A new listener is made per request, and its callbacks read splashContainer and
            // splashImage when they fire, so the views of the newest request are the ones cleared.
            mWMSplashAd = new WMSplashAd(activity, splashAdRequest, new WMSplashAdListener() {

                /**
                 * 曝光
                 * @param adInfo 广告信息
                 */
                @Override
                public void onSplashAdSuccessPresent(AdInfo adInfo) {
                    log("splash 展示...");
                    if (mSplashStateListener != null) {
                        mSplashStateListener.onSplashImpression();
                    }
                    QQSDKAnalytics.instance().logShowEventWithPage("ad",
                            "content",
                            "impression", thinkingTaskParams("",
                                    ""));
                    //thinkingData托管事件添加
                    if (adInfo != null) {
                        // Later lines override the name only when their own id matches, so an
                        // unlisted id leaves it empty.
                        String networkName = adInfo.getNetworkId() == 13 ? "pangle" : "";
                        networkName = adInfo.getNetworkId() == 19 ? "ks" : networkName;
                        networkName = adInfo.getNetworkId() == 9 ? "sigmob" : networkName;
                        networkName = adInfo.getNetworkId() == 21 ? "baidu" : networkName;
                        networkName = adInfo.getNetworkId() == 16 ? "gdt" : networkName;
                        networkName = adInfo.getNetworkId() == 1 ? "mintegral" : networkName;
                        networkName = adInfo.getNetworkId() == 29 ? "taptap" : networkName;
                        String adUnitId = adInfo.getNetworkPlacementId();
                        String eCPM = adInfo.geteCPM();
                        // Same valuation as the banner: geteCPM must be numeric or parseDouble
                        // throws. The value divided by 100 goes through CommonUtils.div, and
                        // revenue is that result divided by 1000, so "1500" passes 15.0 to div.
                        double eCpm = CommonUtils.div((BigDecimal.valueOf(Double.parseDouble(eCPM)).doubleValue() / 100));
                        double revenue = eCpm / 1000;
                        String scene = adInfo.getScene();
                        String creativeId = adUnitId;
                        AdsManager.instance().ThinkingTaskEvent(networkName,
                                adUnitId,
                                "splash",
                                "splash",
                                creativeId,
                                revenue,
                                scene,
                                eCpm,
                                "0.00");
                        log("splash广告价值 networkName = " + networkName + "adUnitId  = " + adUnitId + "ecpm = " + eCpm +
                                " revenue = " + revenue);

                    }
                }

                /**
                 * SDK 服务器广告拉取成功，可判断是否有广告可以进行展示。
                 */
                @Override
                public void onSplashAdSuccessLoad(String s) {
                    log("splash 加载成功...");
                    QQSDKAnalytics.instance().logTaskEventWithPage("ad",
                            "content", "result",
                            true, thinkingTaskParams("",
                                    "1"));
                    if (mSplashStateListener != null){
                        mSplashStateListener.onAdLoad();
                    }
                    AdsCallbackCenter.sendMessageComm(
                            AdsCallbackCenter.MethodName.Callback.toString(),
                            "SPLASH_LOADED");
                }

                /**
                 * 加载失败
                 */
                @Override
                public void onSplashAdFailToLoad(WindMillError adError, String s) {
                    log("开屏加载失败 msg = " + adError.getMessage());
                    // View cleanup is posted to the main thread, while the listener, analytics and
                    // callback message below run at once, so they can run before the views are
                    // cleared.
                    Handler hand = new Handler(Looper.getMainLooper());
                    hand.post(() -> {
                        if (splashImage != null) {
                            splashImage.setVisibility(View.GONE);
                        }
                        if (splashContainer != null) {
                            splashContainer.removeAllViews();
                        }
                    });
                    if (mSplashStateListener != null) {
                        // Message and code are joined with no separator, so the message "no fill"
                        // with code 5 gives "no fill5".
                        mSplashStateListener.onFailed(adError.getMessage() + adError.getErrorCode());
                    }
                    // Analytics receives the error's toString as errorcode, not the text passed to
                    // the listener.
                    QQSDKAnalytics.instance().logTaskEventWithPage("ad",
                            "content", "result",
                            false, thinkingTaskParams(adError.toString(),
                                    "1"));
                    AdsCallbackCenter.sendMessageComm(
                            AdsCallbackCenter.MethodName.Callback.toString(),
                            "SPLASH_FAILED");
                }

                /**
                 * 点击
                 * @param adInfo 广告信息
                 */
                @Override
                public void onSplashAdClicked(AdInfo adInfo) {
                    log("点击开屏广告");
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                            "SPLASH_CLICK");
                    if (mSplashStateListener != null) {
                        mSplashStateListener.onClick();
                    }
                    QQSDKAnalytics.instance().logClickEventWithPage("ad",
                            "content",
                            "adclick", thinkingTaskParams("",
                                    ""));
                }

                /**
                 * 关闭
                 * @param adInfo 广告信息
                 */
                @Override
                public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
                    log("开屏广告结束..");
                    // onSplashAdSuccessPresent sends nothing to the callback center, so
                    // SPLASH_IMPRESSION is sent only here, when the splash closes.
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                            "SPLASH_IMPRESSION");
                    QQSDKAnalytics.instance().logTaskEventWithPage("ad",
                            "content", "adclose",
                            true, thinkingTaskParams("",
                                    ""));
                    // Cleanup is posted to the main thread, so onClose below may run before the
                    // logo is hidden and the container emptied.
                    Handler hand = new Handler(Looper.getMainLooper());
                    hand.post(() -> {
                        if (splashImage != null) {
                            splashImage.setVisibility(View.GONE);
                        }
                        if (splashContainer != null) {
                            splashContainer.removeAllViews();
                        }
                    });
                    if (mSplashStateListener != null) {
                        mSplashStateListener.onClose();
                    }
                }
            });
            // Loads without showing; showSplash displays the ad later.
            mWMSplashAd.loadAdOnly();
        } catch (Exception e) {
            // Any exception while building or starting the request, including the failed cast, is
            // reported like an SDK load failure, but the views are not cleared here.
            log("开屏加载失败 msg = " + e.getMessage());
            if (mSplashStateListener != null) {
                mSplashStateListener.onFailed(e.getMessage());
            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad",
                    "content", "result",
                    false, thinkingTaskParams(e.toString(),
                            "1"));
            AdsCallbackCenter.sendMessageComm(
                    AdsCallbackCenter.MethodName.Callback.toString(),
                    "SPLASH_FAILED");
        }
    }

    /**
     * Same shape as the banner helper, with ad_type fixed to "splash". For ("", "1") it yields
     * [{"tech":"1","ad_type":"splash"}].
     */
    private String thinkingTaskParams(String errorcode, String tech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorcode)) {
                jsonObject.put("errorcode", errorcode);
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }
            jsonObject.put("ad_type", "splash");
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
