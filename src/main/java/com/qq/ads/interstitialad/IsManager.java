/*
 * Process-wide singleton that owns one IsInstance and turns its callbacks into state, app-facing
 * listener calls, string messages to AdsCallbackCenter and analytics events. init reads the
 * interstitial id from CommPrefersUtils and must run before showInterstitial, which calls into the
 * instance without a null check. The embedded listener moves mCurrentInterStatus from requesting
 * to loaded or no-fill, then to playing and close. mAdLastInterStatus records only the outcome of
 * the last finished load. hasInterstitial combines both fields to log a numeric reason code
 * whenever no ad is ready.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.ads.constant.AdLastStatus;
import com.qq.ads.constant.AdLoadStatus;
import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.adsInterface.InterAdLoadListener;
import com.qq.control.adsInterface.InterstitialAdStateListener;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsManager {

    private InterstitialAdStateListener mInterstitialAdStateListener;
    private InterAdLoadListener mInterAdLoadListener;
    private IsInstance mIsInstance;
    private boolean mAdAutoLoaded = true;
    private boolean mInitSigMobAdStates;
    /**
     * Starts as AD_DEFAULT and is changed afterwards only by the listener below.
     */
    private AdLoadStatus mCurrentInterStatus = AdLoadStatus.AD_DEFAULT;
    /**
     * Outcome of the most recent finished load. Unlike mCurrentInterStatus, it survives a new
     * request, which lets hasInterstitial tell a first request apart from a retry after a failure.
     */
    private AdLastStatus mAdLastInterStatus = AdLastStatus.LAST_DEFAULT;
    /**
     * Error text of the last failed load. A successful load sets it to an empty string.
     */
    private String mAdLastInterMsg;
    private String mScenes;
    /**
     * Handed to the IsInstance in init. Calls to the app's state and load listeners are skipped
     * when those listeners are unset.
     */
    IsManagerListener listener = new IsManagerListener() {

        @Override
        public void onInterstitialRequest() {
            log("onInterstitialRequest");
            mCurrentInterStatus = AdLoadStatus.AD_REQUESTING;
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("", "", "1"));
        }

        @Override
        public void onInterstitialTrigger() {
            log("onInterstitialTrigger");
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "trigger", true, thinkingTaskParams("", "", "1"));
        }

        @Override
        public void onInterstitialLoaded() {
            log("onInterstitialLoaded");
            mCurrentInterStatus = AdLoadStatus.AD_LOADED;
            mAdLastInterStatus = AdLastStatus.LAST_LOADED;
            mAdLastInterMsg = "";
            if (mInterAdLoadListener != null)
                mInterAdLoadListener.onLoaded();
            // The status fields are set before the app listener and the callback center hear of
            // the load, so code they run synchronously already sees the loaded state.
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_LOADED");
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("", "", "1"));
        }

        @Override
        public void onInterstitialLoadedFailed(WindMillError windMillError, String placementId) {
            log("onInterstitialLoadedFailed " + windMillError.getErrorCode() + windMillError.getMessage());
            mCurrentInterStatus = AdLoadStatus.AD_NO_FILL;
            mAdLastInterStatus = AdLastStatus.LAST_NO_FILL;
            // This text is passed to onLoadFailed and is also reused by hasInterstitial for codes
            // 3211 and 3250.
            mAdLastInterMsg = "code = " + windMillError.getErrorCode() + "code" + windMillError.getMessage();
            if (mInterAdLoadListener != null)
                mInterAdLoadListener.onLoadFailed(mAdLastInterMsg);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_FAILED");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // The object is added to the array inside the try, so if a put throws, the failure
            // event is sent with an empty array.
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("placement_id", placementId);
                jsonObject.put("code", windMillError.getErrorCode());
                jsonObject.put("msg", windMillError.getMessage());
                jsonObject.put("duration", 0);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, jsonArray.toString());
        }

        @Override
        public void onInterstitialShow(AdInfo adInfo) {
            log("onInterstitialShow");
            // The status stays AD_PLAYING through play errors, and turns AD_CLOSE on close, until
            // the next request sets AD_REQUESTING.
            mCurrentInterStatus = AdLoadStatus.AD_PLAYING;
            if (mInterstitialAdStateListener != null)
                mInterstitialAdStateListener.onOpen();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_OPEN");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                String channelName = "";
                // adInfo is read inside the try, and every put comes after the eCPM parse. A null
                // adInfo or an unparseable eCPM string therefore leaves the object empty. Because
                // the object is added after the catch, the impression is still logged, just
                // without those fields.
                int networkId = adInfo.getNetworkId();
                if (networkId == 9) {
                    channelName = "sigmob";
                } else if (networkId == 13) {
                    channelName = "pangle";
                } else if (networkId == 16) {
                    channelName = "gdt";
                } else if (networkId == 19) {
                    channelName = "ks";
                } else if (networkId == 1) {
                    channelName = "mintegral";
                } else if (networkId == 21) {
                    channelName = "baidu";
                } else if (networkId == 29) {
                    channelName = "taptap";
                }
                String adPlacementId = adInfo.getNetworkPlacementId();
                // Uses the same scaling as the revenue event in IsInstance: divide by 100, then
                // CommonUtils.div. No revenue is derived here.
                double ecpm = BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100;
                ecpm = CommonUtils.div(ecpm);
                jsonObject.put("ad_type", "inter");
                jsonObject.put("network", channelName);
                jsonObject.put("network_id", adPlacementId);
                jsonObject.put("ecpm", ecpm);
            } catch (Exception e) {
            }
            jsonArray.put(jsonObject);
            QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", "impression", jsonArray.toString());
        }

        @Override
        public void onInterstitialPlayFailed(WindMillError windMillError, String placementId) {
            // mAdLastInterStatus and mAdLastInterMsg also stay as they were. Only the state
            // listener, the callback center and an "error" analytics event learn of the failure.
            String error = " code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage();
            log("onInterstitialPlayFailed" + error);
            if (mInterstitialAdStateListener != null)
                mInterstitialAdStateListener.onPlayFailed(error);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_PLAY_ERROR");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("errorcode", windMillError.getErrorCode());
                jsonObject.put("placement_id", placementId);
                jsonObject.put("msg", windMillError.getMessage());
                jsonObject.put("duration", 0);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "error", false, jsonArray.toString());
        }

        @Override
        public void onInterstitialClick() {
            log("onInterstitialClick");
            if (mInterstitialAdStateListener != null)
                mInterstitialAdStateListener.onClick();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLICK");
            QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", "", ""));
        }

        @Override
        public void onInterstitialClose() {
            log("onInterstitialClose");
            mCurrentInterStatus = AdLoadStatus.AD_CLOSE;
            if (mInterstitialAdStateListener != null)
                mInterstitialAdStateListener.onClose();
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", "", ""));
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLOSE");
        }
    };

    /**
     * Holder idiom: INSTANCE is created on the first call, and class initialisation guarantees
     * that happens once, even across threads.
     */
    public static IsManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public void setInterAdLoadListener(InterAdLoadListener interAdLoadListener) {
        mInterAdLoadListener = interAdLoadListener;
    }

    public void setInterstitialAdStateListener(InterstitialAdStateListener listener) {
        mInterstitialAdStateListener = listener;
    }

    /**
     * Each call replaces the IsInstance with a fresh one that has no loaded ads and an open load
     * gate. Callbacks still arriving for an earlier instance use the same listener and keep
     * updating this manager's state.
     */
    public void init(boolean isAutoLoaded) {
        String interstitialId = CommPrefersUtils.getAdInterstitialId();
        mAdAutoLoaded = isAutoLoaded;
        mInitSigMobAdStates = true;
        mIsInstance = new IsInstance(interstitialId, isAutoLoaded);
        mIsInstance.setIsManagerListener(listener);
    }

    /**
     * Does nothing before init. After init, the instance applies its own gate, so a call made
     * while a load is in flight is ignored.
     */
    public void loadInterstitial(Activity activity) {
        log("加载插屏广告...");
        if (mIsInstance != null)
            mIsInstance.loadIs(activity);
    }

    /**
     * Throws a NullPointerException if init has not run. The scene is stored before the instance
     * is asked to show.
     */
    public void showInterstitial(Activity activity, String scenes) {
        this.mScenes = scenes;
        log("插屏广告触发...");
        mIsInstance.showIs(activity);
    }

    /**
     * Returns true only when the instance holds a loaded ad under its id, and logs a positive
     * "ready" event in that case. Otherwise it logs a "ready" failure whose code reflects the two
     * status fields. For example, AD_REQUESTING with LAST_NO_FILL gives 3211 along with the last
     * error text. hasIs may also schedule a delayed load as a side effect.
     */
    public boolean hasInterstitial(Activity activity) {
        if (mIsInstance != null && mIsInstance.hasIs(activity)) {
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "ready", true, thinkingTaskParams("", "", ""));
            return true;
        }

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_type", "inter");
            jsonObject.put("tech", "1");
            // AD_DEFAULT means no request has been reported yet. The code then depends on the load
            // mode.
            if (mCurrentInterStatus == AdLoadStatus.AD_DEFAULT) {
                if (mAdAutoLoaded) {
                    jsonObject.put("code", 3201);
                    log("自动模式下，聚合尚未初始化完成");
                } else {
                    if (mInitSigMobAdStates) {
                        jsonObject.put("code", 3202);
                        log("非自动模式下，插屏没有调用手动请求");
                    } else {
                        jsonObject.put("code", 3203);
                        log("非自动模式下，聚合尚未初始化完成");
                    }
                }
            } else if (mCurrentInterStatus == AdLoadStatus.AD_REQUESTING) {
                // mAdLastInterStatus stays LAST_DEFAULT only until the first load finishes, so
                // 3210 marks the very first request.
                if (mAdLastInterStatus == AdLastStatus.LAST_DEFAULT) {
                    jsonObject.put("code", 3210);
                    log("首次插屏广告请求中");
                } else {
                    if (mAdLastInterStatus == AdLastStatus.LAST_NO_FILL) {
                        jsonObject.put("code", 3211);
                        jsonObject.put("msg", mAdLastInterMsg);
                        log("上一次插屏广告加载失败 msg = " + mAdLastInterMsg);
                    } else if (mAdLastInterStatus == AdLastStatus.LAST_LOADED) {
                        jsonObject.put("code", 3212);
                        log("插屏广告请求中");
                    } else {
                        jsonObject.put("code", 3213);
                        jsonObject.put("msg", "当前状态异常 = " + mCurrentInterStatus + " 上一次状态 = " + mAdLastInterStatus);
                    }
                }
            } else if (mCurrentInterStatus == AdLoadStatus.AD_PLAYING) {
                jsonObject.put("code", 3220);
                log("插屏广告正在播放中");
            } else if (mCurrentInterStatus == AdLoadStatus.AD_CLOSE) {
                if (mAdAutoLoaded) {
                    jsonObject.put("code", 3230);
                    log("请求过于频繁，插屏广告间隔小于延迟时间");
                } else {
                    jsonObject.put("code", 3231);
                    log("非自动请求广告模式下，插屏没有请求下一个广告");
                }
            } else if (mCurrentInterStatus == AdLoadStatus.AD_LOADED) {
                jsonObject.put("code", 3240);
                log("聚合广告加载成功，实际isReady是false");
            } else if (mCurrentInterStatus == AdLoadStatus.AD_NO_FILL) {
                jsonObject.put("code", 3250);
                jsonObject.put("msg", mAdLastInterMsg);
                log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
            } else {
                jsonObject.put("code", 3290);
                jsonObject.put("msg", "当前状态异常");
            }
            jsonArray.put(jsonObject);
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "ready", false, jsonArray.toString());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds a one-element JSON array string for analytics events. Empty or null arguments are
     * left out, and ad_type is always "inter". For example, ("", "", "1") gives one object holding
     * tech "1" and ad_type "inter", while ("", "", "") gives one holding only ad_type.
     */
    public String thinkingTaskParams(String errorcode, String network_errorcode, String tech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorcode)) {
                jsonObject.put("errorcode", errorcode);
            }
            if (!TextUtils.isEmpty(network_errorcode)) {
                jsonObject.put("network_errorcode", network_errorcode);
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }
            jsonObject.put("ad_type", "inter");
        } catch (Exception e) {
            log("thinkingTaskParams == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * Sends every message at error level through Loggers.LogE, the same way IsInstance does.
     */
    private void log(Object object) {
        Loggers.LogE(object.toString());
    }

    private static final class OmHolder {
        private static final IsManager INSTANCE = new IsManager();
    }

}
