/*
 * Robolectric tests for MainActivity: launching it brings GameActivity to the front, and an ad
 * banner is fetched and shown. launchWithAd runs a local HTTP server that serves ad JSON and a
 * logo PNG and records each requested path in asked. It then builds the activity and pumps the
 * main looper until the banner dialog shows. closeAtLaunch must be set before launchWithAd is
 * called, and @After stops the server.
 */
package com.evretro.unitysplashscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Null in tests that never call launchWithAd.
	 */
	HttpServer server;
	/**
	 * Paths in request order; tests check it to tell whether the logo was fetched.
	 */
	List<String> asked = new ArrayList<>();
	boolean closeAtLaunch;

	@After
	public void stopServer() {
		// stop(0) shuts down without waiting for open exchanges.
		if (server != null) server.stop(0);
	}

	// Plays the ad server: serves the given JSON and a 30x20 logo
	MainActivity launchWithAd(String json) throws Exception {
		// Binds loopback port 80; backlog 0 lets the system pick its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The 30-pixel width is what the banner test reads back from the shown bitmap.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		serve("/ads/index.html", json.getBytes());
		serve("/ads/logo.png", png.toByteArray());
		server.start();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Closes right after setup, before any looper idling lets the ad's results reach the main
		// thread.
		if (closeAtLaunch) MainActivity.closeSplashScreen();
		// The ad's tasks run on background threads: idle the main looper until the banner shows
		for (int i = 0; i < 50 && !a.dial.isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	void serve(String path, byte[] body) {
		server.createContext(path, x -> {
			// Recorded before replying, so a path counts as soon as it is requested.
			asked.add(path);
			x.getResponseHeaders().set("Content-Type", "application/octet-stream");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
	}

	@Test
	public void launchStartsGameInFrontWithoutTransition() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent game = shadowOf(a).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// Masks out other flags so only REORDER_TO_FRONT is compared.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, game.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertEquals(0, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void closeSplashScreenFinishesActivityAndBanner() throws Exception {
		MainActivity a = launchWithAd("{\"url\":\"http://shop.example/\"}");
		MainActivity.closeSplashScreen();
		assertTrue(a.isFinishing());
		assertFalse(a.dial.isShowing());
	}

	@Test
	public void closeBeforeLogoLoadsShowsNoBanner() throws Exception {
		closeAtLaunch = true;
		MainActivity a = launchWithAd("{\"url\":\"http://shop.example/\"}");
		assertFalse(a.dial.isShowing());
		// Both the JSON and the logo were still requested; the early close only kept the banner
		// hidden.
		assertEquals(2, asked.size());
	}

	@Test
	public void bannerShowsLogoAtBottomForTenSeconds() throws Exception {
		MainActivity a = launchWithAd("{\"url\":\"http://shop.example/\"}");
		assertTrue(a.dial.isShowing());
		assertEquals(Gravity.BOTTOM, a.dial.getWindow().getAttributes().gravity);
		assertEquals(30, ((BitmapDrawable) a.img.getDrawable()).getBitmap().getWidth());
		// Advancing the looper clock by 10 s dismisses the banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(a.dial.isShowing());
	}

	@Test
	public void bannerClickOpensAdUrl() throws Exception {
		MainActivity a = launchWithAd("{\"url\":\"http://shop.example/\"}");
		// Drops the GameActivity launch so the next intent is the click's.
		shadowOf(a).getNextStartedActivity();
		a.img.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://shop.example/", open.getDataString());
	}

	@Test
	public void adWithoutUrlShowsNoBanner() throws Exception {
		MainActivity a = launchWithAd("{}");
		assertFalse(a.dial.isShowing());
		// Without a url the logo is never requested.
		assertEquals(List.of("/ads/index.html"), asked);
	}
}
