/*
 * Runs interstitials through IsManager against the WindMill stub inventory: a filled placement
 * from auto-load through show, tap and close to its reload; the ready codes a manual instance logs
 * before and after a failed load; and the growing wait between requests for a placement that never
 * fills.
 */
package com.qq.ads.interstitialad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.qq.ads.AdsManager;
import com.qq.ads.AdsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends AdsTestBase {

    @Test
    public void interstitialIsLoadedShownClickedClosedAndReloaded() throws Exception {
        storeIds("", "", "inter-ok", "");
        IsManager.getInstance().setInterAdLoadListener(app);
        IsManager.getInstance().setInterstitialAdStateListener(app);
        AdsManager.instance().init(activity, true);
        // The stub inventory answers a load by posting to the main looper, so pass(0) lets the
        // fill arrive before the check.
        pass(0);
        assertTrue(IsManager.getInstance().hasInterstitial(activity));

        IsManager.getInstance().showInterstitial(activity, "level_end");
        pass(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ad = dialog.getWindow().getDecorView();
        click(ad, "Ad");
        // Close in the stub dismisses the dialog, then reports play end and close.
        click(ad, "Close");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("onLoaded", "onOpen", "onClick", "onClose"), app.heard);
        assertEquals(Arrays.asList("INTERSTITIAL_LOADED", "INTERSTITIAL_OPEN", "INTERSTITIAL_CLICK",
                "INTERSTITIAL_CLOSE"), engine());
        JSONObject impression = analytics("impression").get(0).getJSONArray("params").getJSONObject(0);
        assertEquals("gdt", impression.getString("network"));
        // Revenue is the eCPM per thousand: 15.0 / 1000 = 0.015.
        assertEquals(15.0, impression.getDouble("ecpm"), 0);
        assertEquals(0.015, analytics("revenue").get(0).getJSONArray("params").getJSONObject(0)
                .getDouble("revenue"), 1e-12);

        // The stub drops its loaded ad on show, so this onLoaded comes from a fresh load within
        // three passes.
        pass(3);
        assertEquals("onLoaded", app.heard.get(4));
    }

    @Test
    public void readyCodesOfAManualInstanceBeforeAnyRequestAndAfterAFailedLoad() throws Exception {
        storeIds("", "", "inter-none", "");
        IsManager manager = new IsManager();
        manager.setInterAdLoadListener(app);
        // init(false) makes no request of its own, so only the loadInterstitial below is counted.
        manager.init(false);
        assertFalse(manager.hasInterstitial(activity));
        manager.loadInterstitial(activity);
        pass(0);
        assertFalse(manager.hasInterstitial(activity));
        pass(60);

        assertEquals(1, analytics("request").size());
        JSONObject before = analytics("ready").get(0).getJSONArray("params").getJSONObject(0);
        JSONObject failed = analytics("ready").get(1).getJSONArray("params").getJSONObject(0);
        assertEquals(3202, before.getInt("code"));
        assertEquals(3250, failed.getInt("code"));
        // 204 is WindMillInventory.ERROR_NO_FILL, and the tail is the stub's no-fill message for
        // the id.
        assertEquals("code = 204codeno fill for placement inter-none", failed.getString("msg"));
        assertEquals(Arrays.asList("onLoadFailed code = 204codeno fill for placement inter-none"), app.heard);
    }

    @Test
    public void anAutoLoadedPlacementThatDoesNotFillIsRetriedWithAGrowingDelay() {
        storeIds("", "", "inter-none", "");
        AdsManager.instance().init(activity, true);
        // Totals of 1, 2, 2, 3 after 5, 6, 14, 15 passes put the second request by pass 6 and the
        // third after pass 14, so the second wait (at least 8) exceeds the first (at most 6).
        pass(5);
        assertEquals(1, analytics("request").size());
        pass(1);
        assertEquals(2, analytics("request").size());
        pass(8);
        assertEquals(2, analytics("request").size());
        pass(1);
        assertEquals(3, analytics("request").size());
    }
}
