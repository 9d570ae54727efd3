package com.evretro.unitysplashscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchStartsGameInFrontWithoutTransition() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent game = shadowOf(a).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, game.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertEquals(0, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void closeSplashScreenFinishesActivity() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.closeSplashScreen();
		assertTrue(a.isFinishing());
	}
}
