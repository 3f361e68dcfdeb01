/*
 * Rewarded videos pass through here to the app, the game engine and analytics. init reads the
 * stored reward placement id, builds an RvInstance and gives it the single listener field, whose
 * handlers fan each event out to the optional app listener, an AdsCallbackCenter message and a
 * QQSDKAnalytics event. loadRewardVideo, hasRewardVideo and showRewardVideo forward to that
 * instance. Request and trigger reach analytics only, and the user-rewarded event only the log.
 */
package com.qq.ads.rewardad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.adsInterface.RewardAdStateListener;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide entry point for rewarded videos. It owns one RvInstance and turns its events into
 * app callbacks, AdsCallbackCenter messages and analytics events.
 */
public class RvManager {

    /**
     * The app's own listener. It may be null, and every handler checks it; a second
     * setRewardAdStateListener call replaces the first.
     */
    private RewardAdStateListener mRewardAdStateListener;
    /**
     * Null until init runs. loadRewardVideo then does nothing and hasRewardVideo reports false.
     */
    private RvInstance mRvInstance;
    /**
     * The one listener that each RvInstance built by init reports to; keeping it in a field lets a
     * re-init reuse the same routing.
     */
    RvManagerListener listener = new RvManagerListener() {

        @Override
        public void onRewardVideoRequest() {
            log("onRewardVideoRequest");
            // Request and trigger events carry tech "1" and reach analytics only; neither the app
            // listener nor the engine hears them.
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("", "1"));
        }

        @Override
        public void onRewardVideoTrigger() {
            log("onRewardVideoTrigger");
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "trigger", true, thinkingTaskParams("", "1"));
        }

        @Override
        public void onRewardVideoLoaded() {
            log("onRewardVideoLoaded");
            if (mRewardAdStateListener != null)
                mRewardAdStateListener.onLoaded();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("", "1"));
        }

        @Override
        public void onRewardVideoLoadedFailed(WindMillError windMillError, String placementId) {
            // Flattens the error for the app, e.g. error code 204 with message "no fill" gives
            // "code = 204 msg = no fill".
            String error = "code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage();
            log("onRewardVideoLoadedFailed " + error);
            if (mRewardAdStateListener != null)
                mRewardAdStateListener.onLoadFailed(error);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");
            // A load success and a load failure share the action "result" and differ only in the
            // success flag; the failure's params come from errorParams, not thinkingTaskParams.
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, errorParams(windMillError, placementId));
        }

        @Override
        public void onRewardVideoShow(AdInfo adInfo) {
            log("onRewardVideoShow");
            if (mRewardAdStateListener != null)
                mRewardAdStateListener.onOpen();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");
            // A show event, so its analytics line carries no success flag; params here are
            // [{"ad_type":"reward"}].
            QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", "impression", thinkingTaskParams("", ""));
        }

        @Override
        public void onRewardVideoPlayFailed(WindMillError windMillError, String placementId) {
            String error = "code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage();
            log("onRewardVideoPlayFailed " + error);
            if (mRewardAdStateListener != null)
                mRewardAdStateListener.onPlayFailed(error);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");
            // A play failure is logged under the action "error", apart from load failures under
            // "result".
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "error", false, errorParams(windMillError, placementId));
        }

        @Override
        public void onRewardVideoClick() {
            log("onRewardVideoClick");
            if (mRewardAdStateListener != null)
                mRewardAdStateListener.onClick();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
            QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", ""));
        }

        @Override
        public void onUserRewarded() {
            // Only logged: no app callback, engine message or analytics event follows.
            log("onUserRewarded");
        }

        @Override
        public void onRewardVideoComplete() {
            log("onRewardVideoComplete");
            if (mRewardAdStateListener != null)
                mRewardAdStateListener.onComplete();
            // Both complete and close log "adclose" with success true, so analytics alone cannot
            // tell them apart; only the engine message differs. In these two handlers the
            // analytics event goes out before the engine message.
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", ""));
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_COMPLETE");
        }

        @Override
        public void onRewardVideoClose() {
            log("onRewardVideoClose");
            if (mRewardAdStateListener != null)
                mRewardAdStateListener.onClose();
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", ""));
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
        }
    };

    /**
     * The holder class is loaded on the first call, so the single RvManager is built lazily, and
     * the JVM's class initialization makes that thread-safe.
     */
    public static RvManager getInstance() {
        return OmHolder.INSTANCE;
    }

    public void setRewardAdStateListener(RewardAdStateListener listener) {
        mRewardAdStateListener = listener;
    }

    /**
     * Must run before showRewardVideo. Calling it again creates a fresh RvInstance.
     */
    public void init(boolean isAutoLoaded) {
        // The id is read now, so a later setAdRewardId takes effect only when init runs again; the
        // previous instance is replaced.
        mRvInstance = new RvInstance(CommPrefersUtils.getAdRewardId(), isAutoLoaded);
        mRvInstance.setRvManagerListener(listener);
    }

    public void loadRewardVideo(Activity activity) {
        log("加载激励视频...");
        // Without init this returns silently; the log line above still appears.
        if (mRvInstance != null)
            mRvInstance.loadRv(activity);
    }

    public boolean hasRewardVideo(Activity activity) {
        // Each call logs a "ready" event: when ready its params are [{"ad_type":"reward"}],
        // otherwise [{"tech":"1","ad_type":"reward"}].
        if (mRvInstance != null && mRvInstance.hasRv(activity)) {
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "ready", true, thinkingTaskParams("", ""));
            return true;
        }
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "ready", false, thinkingTaskParams("", "1"));
        return false;
    }

    public void showRewardVideo(Activity activity, String scenes) {
        log("激励视频触发... scenes = " + scenes);
        // scenes only goes into the log line above. mRvInstance is used unchecked here, unlike in
        // loadRewardVideo and hasRewardVideo.
        mRvInstance.showRV(activity);
    }

    /**
     * Failure events carry a one-element JSON array, and duration is always 0.
     */
    private String errorParams(WindMillError windMillError, String placementId) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike thinkingTaskParams, every key is written, whatever its value, and tech is
            // fixed at "1".
            jsonObject.put("ad_type", "reward");
            jsonObject.put("tech", "1");
            jsonObject.put("placement_id", placementId);
            jsonObject.put("code", windMillError.getErrorCode());
            jsonObject.put("msg", windMillError.getMessage());
            jsonObject.put("duration", 0);
        } catch (Exception e) {
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * Empty arguments are left out and ad_type is always "reward". ("", "1") gives
     * [{"tech":"1","ad_type":"reward"}].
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
            // Written on every call, so the object is never empty even when both arguments are
            // empty.
            jsonObject.put("ad_type", "reward");
        } catch (Exception e) {
            log("thinkingTaskParams == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    private void log(Object object) {
        Loggers.LogE(object.toString());
    }

    /**
     * Holds the lazily created instance for getInstance.
     */
    private static final class OmHolder {
        private static final RvManager INSTANCE = new RvManager();
    }
}
