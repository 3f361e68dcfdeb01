package com.qq.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.ads.interstitialad.IsManager;
import com.qq.ads.rewardad.RvManager;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.Loggers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The library's start and its doors to the managers. The app stores the placement ids with
 * CommPrefersUtils first, then calls init.
 */
public class AdsManager {
    private static final AdsManager INSTANCE = new AdsManager();

    public static AdsManager instance() {
        return INSTANCE;
    }

    /**
     * Every manager reads its placement id here. With isAutoLoaded the first interstitial and
     * rewarded video loads start at once, and each closed or failed one is reloaded.
     */
    public void init(Activity activity, boolean isAutoLoaded) {
        BannerManager.getInstance().init(activity);
        SplashManager.getInstance().init(activity);
        IsManager.getInstance().init(isAutoLoaded);
        RvManager.getInstance().init(isAutoLoaded);
        if (isAutoLoaded) {
            IsManager.getInstance().loadInterstitial(activity);
            RvManager.getInstance().loadRewardVideo(activity);
        }
    }

    /**
     * A banner at the top or bottom of the activity.
     */
    public void showBanner(Activity activity, boolean isTop) {
        BannerManager.getInstance().showBanner(activity, isTop);
    }

    /**
     * A banner in the app's own container.
     */
    public void showBanner(Activity activity, ViewGroup container) {
        BannerManager.getInstance().showBanner(activity, container);
    }

    /**
     * Loads a splash into the app's own container, which must be a FrameLayout; showSplash then
     * shows it.
     */
    public void loadSplash(Activity activity, ViewGroup container) {
        SplashManager.getInstance().loadSplash(activity, container);
    }

    public void showSplash() {
        SplashManager.getInstance().showSplash();
    }

    /**
     * Reports the revenue of one impression as an analytics task event. ecpm is per thousand
     * impressions and revenue the value of this one.
     */
    public void ThinkingTaskEvent(String network, String adUnitId, String adType, String adFormat,
                                  String creativeId, double revenue, String scene, double ecpm,
                                  String precision) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("network", network);
            jsonObject.put("ad_unit_id", adUnitId);
            jsonObject.put("ad_type", adType);
            jsonObject.put("ad_format", adFormat);
            jsonObject.put("creative_id", creativeId);
            jsonObject.put("revenue", revenue);
            jsonObject.put("scene", scene);
            jsonObject.put("ecpm", ecpm);
            jsonObject.put("precision", precision);
        } catch (Exception e) {
            Loggers.LogE("ThinkingTaskEvent == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "revenue", true, jsonArray.toString());
    }
}
