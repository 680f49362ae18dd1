/*
 * Robolectric tests of the home screen's banner and its messages badge, each run against a fresh
 * app and the StubServer returned by AppTestSupport.freshApp. The banner tests launch home once so
 * the app fetches the banner list and pictures into the BannerImageUtils cache, and wait for that.
 * They then launch again and compare the ImageSwitcher's bitmaps with pictures read straight from
 * the server. Tests that change the server's store do it inside a block synchronized on the store
 * and put the old data back in finally.
 */
package com.wellebex.hospitalcloudclient.activity;

import static com.wellebex.hospitalcloudclient.activity.HomeScreens.assertOpens;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.data;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.launchHome;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.swipeLeft;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.tap;
import static com.wellebex.hospitalcloudclient.activity.HomeScreens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.google.gson.JsonObject;
import com.wellebex.hospitalcloudclient.llyc.R;
import com.wellebex.lib.activity.BannerActivity;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.util.BannerImageUtils;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.testsupport.AppTestSupport;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import stubserver.Json;
import stubserver.StubServer;

/**
 * The home banner: the server's banners are fetched at a start and shown from the next one, a tap
 * opens the banner's page; the messages tile marks hospital news the user has not seen. Native
 * graphics, to tell the pictures apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeBannerTest {

	/**
	 * Set by setUp for each test; its port forms the base of every banner picture and page link
	 * the tests expect.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
	}

	/**
	 * Whether the banner shows this picture. (Robolectric's stand-in for the switcher's ViewAnimator
	 * keeps its own displayed child, so the picture is looked for in both of the switcher's views.)
	 */
	static boolean shows(MainActivity home, Bitmap picture) {
		ImageSwitcher banner = home.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_imageswitcher);
		for (int i = 0; i < banner.getChildCount(); i++) {
			Drawable d = ((ImageView) banner.getChildAt(i)).getDrawable();
			// sameAs compares size, configuration and pixels, so a bitmap decoded separately from
			// the same served file still matches; a child holding any other kind of drawable never
			// matches.
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(picture)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decodes the picture straight from the stub server over HTTP, giving a reference bitmap for
	 * shows; try-with-resources closes the stream.
	 */
	static Bitmap serverPicture(String link) throws Exception {
		try (InputStream in = new URL(link).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void theServersBannersShowFromTheNextStartAndOpenTheirPages() throws Exception {
		MainActivity first = launchHome();
		// On the first start nothing is cached yet, so the switcher shows the app's bundled
		// mui_banner drawable.
		assertTrue("the built-in picture", shows(first, BitmapFactory.decodeResource(first.getResources(), R.drawable.mui_banner)));
		// the list and its pictures are fetched now, for the next start
		BannerImageUtils cache = new BannerImageUtils();
		// Polls until getNewBanner with 4 returns non-null and showBannerImages returns a picture
		// for each slot 0 to 3; launching earlier could still show the bundled picture.
		AppTestSupport.await(() -> UserManager.getNewBanner(first, 4) != null
				&& IntStream.range(0, 4).allMatch(slot -> cache.showBannerImages(slot) != null));
		String base = "http://127.0.0.1:" + server.port() + "/";

		// This start reads the cache filled by the first one, so slot 0 shows B1's served picture.
		MainActivity home = launchHome();
		assertTrue(shows(home, serverPicture(base + "img/gen/banner/B1.png")));
		touch(home.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_imageswitcher));
		BannerActivity page = assertOpens(home, BannerActivity.class, "…");
		assertEquals(base + "banner/B1", data(page));
		// The banner page receives B1's link as its data and loads that same URL into its WebView.
		assertEquals(base + "banner/B1", shadowOf((WebView) page.findViewById(com.wellebex.lib.R.id.banner_webview)).getLastLoadedUrl());

		// A left swipe moves the switcher to the next slot, whose picture and page are B2's.
		swipeLeft(home.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_imageswitcher));
		assertTrue(shows(home, serverPicture(base + "img/gen/banner/B2.png")));
		touch(home.findViewById(com.wellebex.medclientuikit.R.id.mui_banner_imageswitcher));
		assertEquals(base + "banner/B2", data(assertOpens(home, BannerActivity.class, "…")));
	}

	@Test
	public void aBannerTheServerUpdatedIsDownloadedAgainAndShownFromTheStartAfter() throws Exception {
		String base = "http://127.0.0.1:" + server.port() + "/";
		BannerImageUtils cache = new BannerImageUtils();
		launchHome();
		// Waits until the first start has cached slot 0, so the change below counts as an update
		// of a banner already cached.
		AppTestSupport.await(() -> cache.showBannerImages(0) != null);
		JsonObject b1;
		// The store is locked while B1 gets a later updated time and a new image path, so a server
		// reply never sees only half the change.
		synchronized (server.store()) {
			b1 = server.store().byId("banners", "B1");
			b1.addProperty("updated", "2026-12-01 08:00:00");
			b1.add("image", Json.obj("url", "/img/gen/banner/B1-winter.png"));
		}
		try {
			Bitmap updated = serverPicture(base + "img/gen/banner/B1-winter.png");
			MainActivity second = launchHome();
			// The second start still shows the old cached picture while the new one downloads.
			assertTrue("the cached picture until then", shows(second, serverPicture(base + "img/gen/banner/B1.png")));
			// The null check must come first because showBannerImages returns null until slot 0
			// has something cached.
			AppTestSupport.await(() -> cache.showBannerImages(0) != null && cache.showBannerImages(0).sameAs(updated));
			// A start made only after the download finishes shows the new picture.
			assertTrue(shows(launchHome(), updated));
		} finally {
			synchronized (server.store()) {
				// Puts back B1's earlier time and original picture path so the store is as before,
				// even when an assertion failed.
				b1.addProperty("updated", "2026-11-01 08:00:00");
				b1.add("image", Json.obj("url", "/img/gen/banner/B1.png"));
			}
		}
	}

	@Test
	public void theMessagesTileMarksHospitalNewsNotYetSeen() throws Exception {
		MainActivity home = launchHome();
		View mark = home.findViewById(com.wellebex.medclientuikit.R.id.mui_msg_badge);
		// No last-seen news time has been stored yet, so any hospital news counts as unseen.
		assertEquals("nothing seen yet", View.VISIBLE, mark.getVisibility());

		// the newest news was read (the news list keeps its time): no mark
		AppConfig.setHospitalDynamicNewData(home, "2026-11-24 08:00:00");
		HomeScreens.comeBack();
		// The badge is polled rather than checked at once, since it changes only after home has
		// rechecked.
		AppTestSupport.await(() -> mark.getVisibility() == View.GONE);

		// A hospital news item updated after the stored last-seen time, which should bring the
		// mark back.
		JsonObject news = Json.obj("id", "M199", "hid", "H001", "channel", "hospitalnews", "format", 0, "title", "春节门诊安排",
				"summary", "春节期间门诊照常。", "content", "春节期间门诊照常开放。", "updated", "2026-12-20 08:00:00");
		synchronized (server.store()) {
			server.store().add("media", "M", news);
		}
		try {
			HomeScreens.comeBack();
			AppTestSupport.await(() -> mark.getVisibility() == View.VISIBLE);
			tap(home.findViewById(com.wellebex.medclientuikit.R.id.mui_messages));
			DynamicMessageActivity hub = assertOpens(home, DynamicMessageActivity.class, "动态消息");
			// The messages hub flags the unseen item with the text New.
			assertTrue(AppTestSupport.texts(hub).contains("New"));
		} finally {
			synchronized (server.store()) {
				// Removed in finally so the media list is as before, even when an assertion
				// failed.
				server.store().all("media").remove(news);
			}
		}
	}

	@Test
	public void withNoHospitalNewsTheMessagesTileHasNoMark() throws Exception {
		// Copies the media list before any removal; finally clears the live list and refills it
		// from this copy in the original order.
		List<JsonObject> media = new ArrayList<>(server.store().all("media"));
		synchronized (server.store()) {
			// Removes every hospitalnews item, so with a stored last-seen time there is nothing
			// newer and the badge must stay hidden.
			server.store().all("media").removeAll(server.store().where("media", "channel", "hospitalnews"));
		}
		try {
			MainActivity home = launchHome();
			View mark = home.findViewById(com.wellebex.medclientuikit.R.id.mui_msg_badge);
			AppConfig.setHospitalDynamicNewData(home, "2026-11-24 08:00:00");
			HomeScreens.comeBack();
			AppTestSupport.await(() -> mark.getVisibility() == View.GONE);
		} finally {
			synchronized (server.store()) {
				server.store().all("media").clear();
				server.store().all("media").addAll(media);
			}
		}
	}
}
