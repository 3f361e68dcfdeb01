/*
 * Drives BannerManager through AdsManager as an app would, with a stored banner id, then checks
 * placement in the view tree, the app callbacks, engine messages and analytics events. Filled,
 * unfilled, app-container and destroyed-activity cases are covered.
 */
package com.qq.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends AdsTestBase {

    @Before
    public void clearBanner() {
        // BannerManager is a process-wide singleton, so a banner left by an earlier test is hidden
        // and its pending main-thread work drained first.
        BannerManager.getInstance().hideBanner();
        pass(0);
        // Each test gets its own Events, so heard starts empty.
        BannerManager.getInstance().setBannerAdStateListener(app);
    }

    @Test
    public void bottomBannerIsShownClickedAndClosedWithItsRevenue() throws Exception {
        storeIds("banner-ok", "", "", "");
        // false keeps interstitial and rewarded loads from starting, so only banner events appear.
        AdsManager.instance().init(activity, false);
        AdsManager.instance().showBanner(activity, false);
        pass(0);

        ViewGroup content = activity.findViewById(android.R.id.content);
        View ad = find(content, "Ad");
        // The FrameLayout three levels above the "Ad" text is the one added to the activity's
        // content; for isTop false it must sit at bottom centre.
        FrameLayout container = (FrameLayout) ad.getParent().getParent().getParent();
        assertSame(content, container.getParent());
        assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertEquals(Arrays.asList("onLoaded", "onImpression"), app.heard);

        JSONObject revenue = analytics("revenue").get(0).getJSONArray("params").getJSONObject(0);
        assertEquals("pangle", revenue.getString("network"));
        assertEquals("pangle-b1", revenue.getString("ad_unit_id"));
        assertEquals(2.5, revenue.getDouble("ecpm"), 0);
        // 0.0025 is the ecpm of 2.5 divided by 1000, the value of a single impression.
        assertEquals(0.0025, revenue.getDouble("revenue"), 1e-12);

        click(content, "Ad");
        click(content, "Close");
        assertNull(find(content, "Ad"));
        // The exact list shows that closing the banner sends no engine message.
        assertEquals(Arrays.asList("BANNER_LOADED", "BANNER_IMPRESSION", "BANNER_CLICK"), engine());
        assertEquals(1, analytics("adclick").size());
    }

    @Test
    public void bannerInTheAppsContainer() {
        storeIds("banner-ok", "", "", "");
        AdsManager.instance().init(activity, false);
        FrameLayout own = new FrameLayout(activity);
        AdsManager.instance().showBanner(activity, own);
        pass(0);
        assertTrue(find(own, "Ad") != null);
        assertEquals(Arrays.asList("onLoaded", "onImpression"), app.heard);
    }

    @Test
    public void noFillBannerFailsAndIsRequestedElevenTimesInAll() {
        // "banner-none" has no inventory entry, so the load fails with code 204.
        storeIds("banner-none", "", "", "");
        AdsManager.instance().init(activity, false);
        AdsManager.instance().showBanner(activity, true);
        pass(0);
        assertEquals("onFailed error code = 204 msg = no fill for placement banner-none", app.heard.get(0));
        assertEquals("BANNER_FAILED", engine().get(0));

        // Within 90 more seconds the banner is requested and fails 10 more times, giving 11
        // failure callbacks and 11 "result" events in all.
        pass(90);
        assertEquals(11, app.heard.size());
        assertEquals(11, analytics("result").size());
    }

    @Test
    public void aRetryDueAfterTheActivityIsGoneRequestsNothing() {
        storeIds("banner-none", "", "", "");
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        WeakReference<Activity> gone = new WeakReference<>(screen.get());
        AdsManager.instance().init(screen.get(), false);
        // The cast makes the ViewGroup overload run with a null container.
        AdsManager.instance().showBanner(screen.get(), (ViewGroup) null);
        pass(0);
        // The banner is hidden and the activity destroyed and dropped; the weak reference must
        // then clear after GC, showing nothing else keeps the activity alive.
        BannerManager.getInstance().hideBanner();
        screen.pause().stop().destroy();
        screen = null;
        pass(0);
        for (int i = 0; i < 20 && gone.get() != null; i++) {
            System.gc();
        }
        assertNull(gone.get());

        // A retry falling due in these seconds must not request again, so the app still has heard
        // only the first failure.
        pass(5);
        assertEquals(1, app.heard.size());
    }
}
