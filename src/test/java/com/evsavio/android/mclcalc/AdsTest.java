/*
 * Checks the ad banner and the usage log. The banner shows an image on the main menu and on a
 * sub-menu, and a tap hands its redirect link to a view intent. A main menu paused before the feed
 * arrives keeps no refresh timer queued, and each screen opened writes an info line tagged
 * ScreenInfo. Background loading is awaited by polling, with idle between sleeps.
 */
package com.evsavio.android.mclcalc;

import static com.evsavio.android.mclcalc.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/*
 * The ad banner and the usage record. The banner's feed comes from the stand-in that .ci/run
 * starts, stubs/AdServer.java.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void feedLoadsAndEveryScreenShowsAnAd() {
        Activity main = open();
        assertAdShown(main);
        // The feed must hold more than one ad.
        assertTrue(AdRequestHelper.adList.size() > 1);
        assertAdShown(open(main, "Waveguides"));
    }

    @Test
    public void tapOpensTheAdsLinkInTheBrowser() {
        Activity main = open();
        assertAdShown(main);
        main.findViewById(R.id.adview).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // clickAd tracks the click, then starts ACTION_VIEW on the current ad's redirect_url; the
        // shadow records that intent without launching anything.
        assertEquals(AdRequestHelper.currentAd.redirect_url, browser.getDataString());
    }

    @Test
    public void mainMenuLeftBeforeTheFeedCameLeavesNoTimerRunning() {
        List<Runnable> fetches = new ArrayList<>();
        // Background tasks are collected instead of run, so the feed can only arrive after the
        // pause.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        Robolectric.buildActivity(MenuActivityMain.class).setup().pause();
        AdRequestHelper.ads_ok = false;
        fetches.forEach(Runnable::run);
        idle();
        assertTrue(AdRequestHelper.ads_ok);
        // The late feed must set ads_ok, yet it must not restart the timer of a paused main menu.
        assertFalse(MenuActivityMain.timerHandler.hasCallbacks(MenuActivityMain.timerRunnable));
    }

    @Test
    public void everyScreenShownIsRecorded() {
        open("Conversions", "Temperature");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScreenInfo")) {
            assertEquals(Log.INFO, item.type);
            lines.add(item.msg);
        }
        assertTrue(lines.get(0), lines.get(0).startsWith("screen 0.0 "));
        assertTrue(lines.get(1), lines.get(1).startsWith("screen 6.0 "));
        // Lines come in the order the screens resumed: the main menu, the Conversions sub-menu,
        // and then TemperatureActivity's "6.6" sent from onResume.
        assertTrue(lines.get(2), lines.get(2).startsWith("screen 6.6 "));
    }

    /* Waits for the feed and the image, loaded in the background, and runs what they hand back. */
    private static void assertAdShown(Activity screen) {
        ImageView banner = screen.findViewById(R.id.adview);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        assertNotNull(banner.getDrawable());
    }

    /* Runs what the background hands back until the condition holds, for up to ten seconds. */
    private static void waitUntil(BooleanSupplier condition) {
        // 200 rounds of 50 ms give the ten-second limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // idle runs what the background posted to the main thread, so its results take effect.
            idle();
        }
        // This check runs once more after the last idle, so a timeout fails the test here.
        assertTrue(condition.getAsBoolean());
    }
}
