/*
 * Tests the ad layer against settings whose campaigns list is rewritten per test, each campaign a
 * JSON object naming a network and its ids. freshProcess clears the ad strategy and stats
 * singletons and resets the application's background counter through reflection, so each case
 * behaves like a new launch. The shared listener collects banners and counts failures.
 * bannerOfASection opens section 2, asks an AdsBannerManager for a banner, then waits for an
 * answer and half a second more. Tests cover the splash interstitial, a network banner, an
 * internal banner's tap, fallback along the campaign order, each network in turn, and the single
 * failure when all fail.
 */
package com.obvizo.v2.data.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.activities.AdInterstitialActivity;
import com.obvizo.v2.data.stats.StatsManager;
import com.smartadserver.android.library.SASBannerView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/** The internal campaign of stubs/server/content/ads.json. */
	private static final String HOUSE = "{\"type\": \"internal\", \"idCamp\": \"house\"}";
	/**
	 * Each network campaign carries separate ids for the list banner and for the splash screen.
	 */
	private static final String ADMOB = "{\"type\": \"admob\", \"listAdUnitId\": \"ca-app-pub-1/list\", \"splashscreenAdUnitId\": \"ca-app-pub-1/splash\"}";
	private static final String SMARTAD = "{\"type\": \"smartad\", \"listSiteId\": \"1\", \"listPageId\": \"2\", \"listFormatId\": \"3\","
			+ " \"splashscreenSiteId\": \"1\", \"splashscreenPageId\": \"2\", \"splashscreenFormatId\": \"4\"}";
	private static final String SWELEN = "{\"type\": \"swelen\", \"listSlotId\": \"slot-list\", \"splashscreenSlotId\": \"slot-splash\"}";

	/**
	 * Written by the listener and read by the polling waits, hence the concurrent collections.
	 */
	private final List<View> banners = new CopyOnWriteArrayList<View>();
	private final AtomicInteger failures = new AtomicInteger();
	private final AdsManagerListener listener = new AdsManagerListener() {
		public void onAdExists(View view) {
			banners.add(view);
		}

		public void onAdFailed() {
			failures.incrementAndGet();
		}
	};

	@Before
	public void freshProcess() throws Exception {
		TestServer.reset(AdsStrategy.class, "sInstance");
		TestServer.reset(StatsManager.class, "mInstance");
		Field counter = GBApplication.class.getDeclaredField("mCounterForBackground");
		counter.setAccessible(true);
		// The field is static, so it is set with a null target.
		counter.setInt(null, 0);
	}

	@After
	public void tearDown() throws Exception {
		AppTest.restoreSettings();
	}

	/** The settings' ad strategy is the given campaigns, in order. */
	static void campaigns(String... campaigns) throws Exception {
		// Works only if the settings contain an empty campaigns array spelt exactly like this; the
		// campaigns are joined with commas inside it in call order, the order in which they are
		// tried.
		AppTest.useSettings(s -> s.replace("\"campaigns\": []", "\"campaigns\": [" + String.join(", ", campaigns) + "]"));
	}

	/** A section's screen asks for its banner, as the list fragments do; waits until the managers settle. */
	private Activity bannerOfASection() {
		Activity section = AppTest.openSection("2");
		// The manager reports through the shared listener; no reference to it is kept.
		new AdsBannerManager(section, listener, false);
		TestServer.await(() -> !banners.isEmpty() || failures.get() > 0);
		// later answers (a second banner, a failure) would come within this time
		long end = System.currentTimeMillis() + 500;
		// This wait only lets time pass, so a second banner or a failure is counted before the
		// asserts run.
		TestServer.await(() -> System.currentTimeMillis() > end);
		return section;
	}

	@Test
	public void theSplashAdShowsAtStartAndCloses() throws Exception {
		campaigns(HOUSE);
		// With the internal campaign, launch lands on the interstitial rather than the root
		// screen.
		Activity shown = StartApp.launch(null, null);
		assertTrue(shown instanceof AdInterstitialActivity);
		ViewGroup container = shown.findViewById(R.id.ad_interstitial_container);
		ImageView ad = (ImageView) container.getChildAt(0);
		// 64 pixels is the width of the internal campaign's image served by the stub.
		assertEquals(64, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.ad_interstitial_timer).getVisibility());
		shown.findViewById(R.id.ad_interstitial_close).performClick();
		// The close button finishes the interstitial.
		assertTrue(shown.isFinishing());
	}

	@Test
	public void theBannerOfASectionShowsTheNetworksAd() throws Exception {
		campaigns(ADMOB);
		AppTest.init();
		bannerOfASection();
		assertEquals(1, banners.size());
		// AdMob's AdView class shows that the banner came from that network's SDK.
		assertTrue(banners.get(0) instanceof com.google.android.gms.ads.AdView);
		assertEquals(0, failures.get());
	}

	@Test
	public void anInternalBannerShowsItsImageAndOpensItsLinkOnTap() throws Exception {
		campaigns(HOUSE);
		ContentServer server = AppTest.init();
		Activity section = bannerOfASection();
		ImageView ad = (ImageView) banners.get(0);
		assertNotNull(((BitmapDrawable) ad.getDrawable()).getBitmap());
		ad.performClick();
		Intent opened = shadowOf(section).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The tap opens the campaign's link on the content server with a view intent.
		assertEquals(server.baseUrl + "/content/files/scratch.html", opened.getDataString());
	}

	@Test
	public void aNetworkThatFailsHandsOverToTheNext() throws Exception {
		// the internal campaign cannot reach the content server, AdMob refuses an empty ad unit:
		// Smart AdServer, the next one, gives the banner, and Swelen after it is never asked
		campaigns(HOUSE, "{\"type\": \"admob\", \"listAdUnitId\": \"\"}", SMARTAD, SWELEN);
		AppTest.init();
		TestServer.stop();
		bannerOfASection();
		assertEquals(1, banners.size());
		// One banner and no failures: the fallback stopped at the first network that answered.
		assertTrue(banners.get(0) instanceof SASBannerView);
		assertEquals(0, failures.get());
	}
	@Test
	public void everyNetworkGivesItsBannerAndItsSplash() throws Exception {
		String[] networks = { HOUSE, ADMOB, ADMOB.replace("admob", "dfp"), SMARTAD, SWELEN,
				"{\"type\": \"smaato\", \"publisherId\": \"11\", \"listAdSpaceId\": \"12\", \"splashscreenAdSpaceId\": \"13\"}",
				"{\"type\": \"mobfox\", \"publisherId\": \"mf-1\"}", "{\"type\": \"mobpartner\", \"poolId\": \"pool-1\"}" };
		for (String network : networks) {
			// Each network gets a fresh process and an empty banner list; failures is not reset,
			// so a failure in any earlier network also fails the later asserts.
			freshProcess();
			banners.clear();
			campaigns(network);
			AppTest.init();
			Activity section = bannerOfASection();
			assertEquals(network, 1, banners.size());
			final AtomicInteger splashes = new AtomicInteger();
			// The splash manager runs on the section activity after its banner, and a splash or a
			// failure ends the wait.
			new AdsSplashManager(section, new AdsManagerListener.AdsSplashManagerListener() {
				public void onSplashExists(View splashView, boolean needCloseButton, boolean needTimer) {
					splashes.incrementAndGet();
				}

				public void onSplashFailed() {
					failures.incrementAndGet();
				}

				public void onClosedAd() {
				}
			});
			TestServer.await(() -> splashes.get() > 0 || failures.get() > 0);
			assertEquals(network, 0, failures.get());
		}
	}

	@Test
	public void whenEveryNetworkFailsTheScreenHearsItOnceAndTheSplashCloses() throws Exception {
		// Widespace gives no banner and has no splash here; an unknown network is a failed slot
		campaigns("{\"type\": \"widespace\", \"splashscreenAdSpaceId\": \"w-1\"}", "{\"type\": \"nope\"}");
		AppTest.init();
		bannerOfASection();
		assertEquals(0, banners.size());
		// No banner, and the listener heard exactly once although both campaigns failed.
		assertEquals(1, failures.get());
		// An interstitial with no splash to show must finish by itself.
		Activity splash = Robolectric.buildActivity(AdInterstitialActivity.class).setup().get();
		TestServer.await(splash::isFinishing);
	}
}
