package com.obvizo.v2.events;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.obvizo.v2.AppTest;
import com.obvizo.v2.StartApp;
import com.obvizo.v2.TestServer;
import com.obvizo.v2.data.GBGeolocManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the event and map jobs' tests: the user's position, the maps' markers and info windows, screens. */
public abstract class EventsTest {

	@Before
	public void setUp() throws Exception {
		// A new geolocation manager and the location permissions are set before init, so the app
		// can read the position set by userAt.
		TestServer.reset(GBGeolocManager.class, "sInstance");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		AppTest.init();
	}

	@After
	public void tearDown() throws Exception {
		AppTest.restoreSettings();
	}

	/** The device is at lat,lng (a GPS fix now). */
	static Location userAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the fix is pushed, and the fix is stamped with the
		// current time.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		return l;
	}

	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// A fixed 480 by 800 screen. Lists create their rows only on layout, so getChildAt and the
		// screen text need this pass; the looper run lets posted work finish.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a) {
		layout(a);
		return StartApp.screenText(a.getWindow().getDecorView());
	}

	/** A map fragment among the fragments (and their children) of the manager, waited for. */
	static <T extends SupportMapFragment> T map(Activity a, Class<T> c) {
		Object[] found = new Object[1];
		// Searches nested child fragments too, as the map can sit inside a section's fragment.
		TestServer.await(() -> (found[0] = find(((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments(), c)) != null);
		return c.cast(found[0]);
	}

	private static Object find(List<Fragment> fragments, Class<?> c) {
		for (Fragment f : fragments) {
			if (c.isInstance(f) && f.getView() != null) {
				return f;
			}
			// getChildFragmentManager throws on a fragment not attached to a host, so those
			// fragments are skipped.
			Object in = f.getHost() != null ? find(f.getChildFragmentManager().getFragments(), c) : null;
			if (in != null) {
				return in;
			}
		}
		return null;
	}

	/** The marker views of a map (their content description is the marker's title). */
	static List<View> markers(SupportMapFragment map) {
		List<View> out = new ArrayList<View>();
		ViewGroup surface = (ViewGroup) map.getView();
		for (int i = 0; i < surface.getChildCount(); i++) {
			// Markers are told apart from the map's other views by their content description.
			if (surface.getChildAt(i).getContentDescription() != null) {
				out.add(surface.getChildAt(i));
			}
		}
		return out;
	}

	/** Taps the marker of that title, then its info window; the intent started. */
	static Intent tapInfoWindow(Activity a, SupportMapFragment map, String title) {
		View marker = null;
		for (View m : markers(map)) {
			// With two markers of the same title, the last one is tapped.
			if (title.contentEquals(m.getContentDescription())) {
				marker = m;
			}
		}
		assertNotNull(title, marker);
		marker.performClick();
		ViewGroup surface = (ViewGroup) map.getView();
		// the info window is the view without a title, over the markers
		View window = surface.getChildAt(surface.getChildCount() - 1);
		window.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clears the screens started so far (the sections' interstitial ad). */
	static void clearStarted(Activity a) {
		// Empties the queue, so the next getNextStartedActivity returns only what the test's own
		// tap starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}
}
