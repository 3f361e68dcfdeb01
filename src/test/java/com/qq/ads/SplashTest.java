/*
 * Drives SplashManager both with its own full-screen layout, found in the activity by sp_container
 * and iv_logo, and with a container the app supplies. It checks the order of app callbacks, engine
 * messages and analytics, what happens to the logo and container when the splash ends, and the
 * null-container and no-fill paths.
 */
package com.qq.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.openmediation.sdk.mobileads.sigmobbid.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AdsTestBase {

    @Before
    public void listen() {
        // Registered before each test; the splash manager is shared, so this replaces the previous
        // test's recorder.
        SplashManager.getInstance().setSplashStateListener(app);
    }

    @Test
    public void fullScreenSplashIsLoadedShownClickedAndClosed() throws Exception {
        storeIds("", "splash-ok", "", "");
        AdsManager.instance().init(activity, false);
        // The boolean overload on SplashManager, which uses the library's own layout instead of an
        // app container.
        SplashManager.getInstance().loadSplash(activity, false);
        pass(0);
        ViewGroup container = activity.findViewById(R.id.sp_container);
        View logo = activity.findViewById(R.id.iv_logo);
        // The logo is visible once loaded and before the splash is shown.
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(Arrays.asList("onAdLoad"), app.heard);

        AdsManager.instance().showSplash();
        pass(0);
        click(container, "Ad");
        click(container, "Skip");
        pass(0);
        // After Skip the app hears onClose; the container ends empty and the logo is gone.
        assertEquals(Arrays.asList("onAdLoad", "onSplashImpression", "onClick", "onClose"), app.heard);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, logo.getVisibility());
        // The engine list is exact: SPLASH_CLICK arrives before SPLASH_IMPRESSION and no close
        // message is sent.
        assertEquals(Arrays.asList("SPLASH_LOADED", "SPLASH_CLICK", "SPLASH_IMPRESSION"), engine());

        JSONObject revenue = analytics("revenue").get(0).getJSONArray("params").getJSONObject(0);
        assertEquals("sigmob", revenue.getString("network"));
        // The inventory's "1234" is reported as an ecpm of 12.34.
        assertEquals(12.34, revenue.getDouble("ecpm"), 0);
        assertEquals(1, analytics("adclose").size());
    }

    @Test
    public void splashInTheAppsContainer() {
        storeIds("", "splash-ok", "", "");
        AdsManager.instance().init(activity, false);
        FrameLayout own = new FrameLayout(activity);
        AdsManager.instance().loadSplash(activity, own);
        pass(0);
        AdsManager.instance().showSplash();
        pass(0);
        assertNotNull(find(own, "Ad"));
        assertEquals(Arrays.asList("onAdLoad", "onSplashImpression"), app.heard);
    }

    @Test
    public void nullContainerRequestsNothingAndAFailedLoadClearsTheViews() {
        storeIds("", "splash-none", "", "");
        AdsManager.instance().init(activity, false);
        // A null container only writes the log line checked below, and no "request" event is
        // logged.
        AdsManager.instance().loadSplash(activity, null);
        pass(0);
        assertTrue(logged("splashView 父view不能为空"));
        assertEquals(0, analytics("request").size());

        // With the unfilled id, the failure hides the logo; the app's message is the error text
        // followed directly by code 204.
        SplashManager.getInstance().loadSplash(activity, false);
        pass(0);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_logo).getVisibility());
        assertEquals(Arrays.asList("onFailed no fill for placement splash-none204"), app.heard);
        assertEquals(Arrays.asList("SPLASH_FAILED"), engine());
    }
}
