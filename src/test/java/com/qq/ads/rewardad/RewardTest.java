/*
 * Plays rewarded videos through RvManager against the WindMill stub: a video watched past the
 * stub's 5000 ms PLAY_MILLIS earns the reward, one closed after two passes earns none, and a
 * placement missing from the inventory fails to load. Results are read from the listener's heard
 * list and the engine() list.
 */
package com.qq.ads.rewardad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.qq.ads.AdsManager;
import com.qq.ads.AdsTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RewardTest extends AdsTestBase {

    /**
     * Runs before each test, so the listener hears the auto-load that init starts.
     */
    @Before
    public void listen() {
        RvManager.getInstance().setRewardAdStateListener(app);
    }

    private View showLoadedVideo() {
        storeIds("", "", "", "reward-ok");
        AdsManager.instance().init(activity, true);
        pass(0);
        assertTrue(RvManager.getInstance().hasRewardVideo(activity));
        RvManager.getInstance().showRewardVideo(activity, "bonus");
        pass(0);
        // The decor view of the latest dialog holds the stub's Ad text and Close button that click
        // looks up.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void videoWatchedToItsEndEarnsTheReward() throws Exception {
        View ad = showLoadedVideo();
        click(ad, "Ad");
        // The stub posts the video end with its reward 5000 ms after show, and these passes let it
        // run before Close.
        pass(5);
        click(ad, "Close");
        assertEquals(Arrays.asList("onLoaded", "onOpen", "onClick", "onComplete"), app.heard);
        assertEquals(Arrays.asList("REWARD_LOADED", "REWARD_OPEN", "REWARD_CLICK", "REWARD_COMPLETE"), engine());
        assertEquals(0.03, analytics("revenue").get(0).getJSONArray("params").getJSONObject(0)
                .getDouble("revenue"), 1e-12);
    }

    @Test
    public void videoClosedEarlyEarnsNoReward() {
        View ad = showLoadedVideo();
        pass(2);
        click(ad, "Close");
        // These passes go beyond the play time after Close and show that the pending video end was
        // removed.
        pass(5);
        assertEquals(Arrays.asList("onLoaded", "onOpen", "onClose"), app.heard.subList(0, 3));
        assertEquals(Arrays.asList("REWARD_LOADED", "REWARD_OPEN", "REWARD_CLOSE"), engine().subList(0, 3));
        assertTrue(!app.heard.contains("onComplete"));
    }

    @Test
    public void placementThatDoesNotFillFailsToLoad() {
        storeIds("", "", "", "reward-none");
        AdsManager.instance().init(activity, true);
        pass(0);
        assertEquals(Arrays.asList("onLoadFailed code = 204 msg = no fill for placement reward-none"), app.heard);
        assertEquals(Arrays.asList("REWARD_FAILED"), engine());
    }
}
