/*
 * Each test gets a fresh resumed activity, bound preferences and a WindMill inventory holding four
 * filled placements; ids ending in "-none" have no entry and so fail to fill. pass drives time
 * forward; engine, analytics and logged read back what the library wrote to the Android log; click
 * and find locate views by their text. Events records every listener callback the app receives as
 * a string.
 */
package com.qq.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.control.adsInterface.BannerAdStateListener;
import com.qq.control.adsInterface.InterAdLoadListener;
import com.qq.control.adsInterface.InterstitialAdStateListener;
import com.qq.control.adsInterface.RewardAdStateListener;
import com.qq.control.adsInterface.SplashStateListener;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillInventory;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An app's side of the tests: an activity, stored placement ids, an inventory entry for each
 * filled placement, and a listener that records what the app hears.
 */
public abstract class AdsTestBase {
    /**
     * Rebuilt before every test by startApp.
     */
    protected Activity activity;
    /**
     * One recorder per test instance, registered by subclasses on whichever manager they exercise.
     */
    protected final Events app = new Events();

    @Before
    public void startApp() {
        // setup drives the activity through create, start and resume, so its content view exists
        // for banners and splashes.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run before storeIds, since the setters use the preferences bound here.
        CommPrefersUtils.init(activity);
        // Cleared first so entries from an earlier test cannot fill a placement in this one.
        WindMillInventory.clear();
        // The tests read this entry back as ecpm 2.5 and network "pangle" for ad unit "pangle-b1";
        // the splash entry's "1234" comes back as ecpm 12.34.
        WindMillInventory.put("banner-ok", 13, "pangle-b1", "250");
        WindMillInventory.put("splash-ok", 9, "sigmob-s1", "1234");
        WindMillInventory.put("inter-ok", 16, "gdt-i1", "1500");
        WindMillInventory.put("reward-ok", 19, "ks-r1", "3000");
    }

    /**
     * Empty strings stand for ad kinds a test does not use; CommPrefersUtils then holds "" for
     * them.
     */
    protected static void storeIds(String banner, String splash, String inter, String reward) {
        CommPrefersUtils.setAdBannerId(banner);
        CommPrefersUtils.setAdSplashId(splash);
        CommPrefersUtils.setAdInterstitialId(inter);
        CommPrefersUtils.setAdRewardId(reward);
    }

    /** Lets the given seconds pass on the clock, running main and background work as it falls due. */
    protected static void pass(int seconds) {
        // Runs seconds + 1 rounds: round 0 only drains work already due, so pass(0) never moves
        // the clock; each later round moves the main clock one second, then drains every looper,
        // including the background HandlerThread that WorkExecutor creates, so delayed retries run
        // at their due second.
        for (int i = 0; i <= seconds; i++) {
            if (i > 0) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            // The main looper is drained again last, so work that background tasks post to the
            // main thread runs in the same round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Fails loudly when the text is missing, so a vanished view shows up as an assertion
        // rather than a null pointer.
        view.performClick();
    }

    protected static View find(View root, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first in child order; the first match wins, and the root itself is checked before
        // its children.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The engine messages the Unity player received, in order. */
    protected static List<String> engine() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Keeps only the last space-separated word of each line logged under the tag
            // "UnityPlayer", e.g. "BANNER_LOADED".
            out.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
        }
        return out;
    }

    /** The analytics events of the log whose action is given, in order. */
    protected static List<JSONObject> analytics(String action) {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Loggers.TAG)) {
            // Only lines starting with "{" count as analytics events; any other line under the
            // library tag is skipped, but a "{" line that is not valid JSON or lacks "action"
            // fails the test.
            if (item.msg.startsWith("{")) {
                try {
                    JSONObject event = new JSONObject(item.msg);
                    if (action.equals(event.getString("action"))) {
                        out.add(event);
                    }
                } catch (Exception e) {
                    throw new AssertionError(item.msg, e);
                }
            }
        }
        return out;
    }

    /**
     * Matches the whole message exactly, not a substring.
     */
    protected static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Loggers.TAG)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One object serves as all five listener kinds, so callbacks with the same name, such as
     * onLoaded or onClick, are recorded alike whichever manager sends them.
     */
    protected static class Events implements BannerAdStateListener, SplashStateListener, InterAdLoadListener,
            InterstitialAdStateListener, RewardAdStateListener {
        public final List<String> heard = new ArrayList<>();

        @Override public void onLoaded() { heard.add("onLoaded"); }
        /**
         * The message is appended after one space, e.g. "onFailed no fill for placement
         * splash-none204".
         */
        @Override public void onFailed(String msg) { heard.add("onFailed " + msg); }
        @Override public void onImpression() { heard.add("onImpression"); }
        @Override public void onClick() { heard.add("onClick"); }
        @Override public void onAdLoad() { heard.add("onAdLoad"); }
        @Override public void onSplashImpression() { heard.add("onSplashImpression"); }
        @Override public void onClose() { heard.add("onClose"); }
        @Override public void onLoadFailed(String msg) { heard.add("onLoadFailed " + msg); }
        @Override public void onOpen() { heard.add("onOpen"); }
        @Override public void onPlayFailed(String msg) { heard.add("onPlayFailed " + msg); }
        @Override public void onComplete() { heard.add("onComplete"); }
    }
}
