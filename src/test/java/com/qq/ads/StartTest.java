/*
 * Starts with no placement ids, asks for a banner and a splash, and checks that each ad type logs
 * its empty-id message and that nothing is requested or sent to the engine.
 */
package com.qq.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AdsTestBase {

    @Test
    public void emptyPlacementIdsAreLoggedAndNothingIsRequested() {
        AdsManager.instance().init(activity, true);
        AdsManager.instance().showBanner(activity, false);
        SplashManager.getInstance().loadSplash(activity, false);
        // Thirty passes let any delayed load run, so the zero counts below mean none was made.
        pass(30);
        assertTrue(logged("banner id 不能为空"));
        assertTrue(logged("splash id 不能为空"));
        assertTrue(logged("插屏广告id不能为空...."));
        assertTrue(logged("激励广告id不能为空...."));
        assertEquals(0, analytics("request").size());
        assertEquals(0, engine().size());
    }
}
