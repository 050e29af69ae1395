/*
 * Robolectric tests of the splash screen. After 3000 ms of idling it starts MainActivity and
 * finishes, and a MainActivity built from that intent opens on Home with its four buttons shown. A
 * splash left before the delay starts nothing.
 */
package com.brilalio.lakabe.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void splashOpensHomeAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so Home is reached as a real start would reach it.
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(0);
        assertTrue(shown() instanceof HomeFragment);
        for (int id : new int[]{R.id.btnOnePlayer, R.id.btnTwoPlayers, R.id.btnPaika, R.id.btnAbout}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void aSplashLeftBeforeThreeSecondsOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed and the activity destroyed before the delay runs out, so no activity may
        // start once the clock is advanced.
        splash.get().getOnBackPressedDispatcher().onBackPressed();
        splash.pause().stop().destroy();
        idle(3000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
