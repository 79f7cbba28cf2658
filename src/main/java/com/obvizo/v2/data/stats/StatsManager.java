package com.obvizo.v2.data.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the app's usage (page views, events, item views/favourites/shares/comments, visible
 * time per app visit and per screen) and sends it to the content server as a POST to
 * /apiv3/stats. The pending batch is kept in the stats preferences, so nothing is lost when the
 * process dies; it is sent from a background thread when the app goes to the background, when it
 * reaches MAX_BATCH entries, at launch (leftovers) and when the push token changes.
 *
 * Form fields: appId, udid, pushToken, platform ("android"), lg, latitude/longitude (only when
 * known), timeSpent (ms visible), pageViews ({"name": count}), screens ({"Activity": ms}),
 * events ([{"category","action","label","date"}]), items ([{"action": view|favorite|share|comment,
 * "itemId","sectionId","title","imageUrl","date"}]); json values are strings, dates epoch ms.
 */
public class StatsManager {
	private static final String TAG = StatsManager.class.getSimpleName();

	/**
	 * Count of events plus items at which a send is started; see append.
	 */
	private static final int MAX_BATCH = 50;
	/** Per list, what an unreachable server lets pile up before the oldest entries go. */
	private static final int MAX_KEPT = 1000;

	private static final String PREF_UDID = "UDID";
	private static final String PREF_DEVICE_TOKEN = "deviceToken";
	private static final String PREF_APP_WAS_KILLED = "AppWasKilled";
	private static final String PREF_PENDING = "pendingStats";

	private static StatsManager mInstance = null;

	/** Signed-in social users by service name (GBSocialUser.SERVICE_TYPE_*). */
	private static final Map<String, GBSocialUser> mSocialUsers = new HashMap<String, GBSocialUser>();

	/**
	 * One thread runs the posts one at a time, in order. It is a daemon so it never keeps the
	 * process alive on its own.
	 */
	private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "stats-sender");
			t.setDaemon(true);
			return t;
		}
	});

	private JSONObject mBatch;
	private boolean mIsTracking = false;
	private long mTrackingStart = 0;
	private long mTimeInBackground = 0;
	private final Set<String> mViewedItems = new HashSet<String>();
	/**
	 * Weak keys, so an activity destroyed without a stop call is not kept in memory.
	 */
	private final Map<Activity, Long> mScreenStarts = new WeakHashMap<Activity, Long>();

	public static synchronized StatsManager getInstance() {
		if (mInstance == null) {
			mInstance = new StatsManager();
		}
		return mInstance;
	}

	private StatsManager() {
		SharedPreferences prefs = getPrefs();
		// Made once per install and kept in the preferences, so the server sees the same udid
		// across launches.
		if (prefs.getString(PREF_UDID, null) == null) {
			prefs.edit().putString(PREF_UDID, UUID.randomUUID().toString()).apply();
		}
		try {
			// Reloads what was pending when the process last ended. Unreadable JSON is dropped so
			// it cannot break every later record.
			mBatch = new JSONObject(prefs.getString(PREF_PENDING, "{}"));
		} catch (JSONException e) {
			GBLog.e(TAG, "Unreadable pending stats, dropped", e);
			mBatch = new JSONObject();
		}
	}

	private static SharedPreferences getPrefs() {
		return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/*************************
	 * LAUNCH & VISIBLE TIME
	 *************************/

	/** A new launch of the app: forgets the last background time and sends what a killed run left. */
	public synchronized void initStats(Context context) {
		mTimeInBackground = 0;
		mViewedItems.clear();
		getPrefs().edit().putBoolean(PREF_APP_WAS_KILLED, false).apply();
		// Leftovers are sent only when some exist, so a launch with nothing pending makes no
		// request.
		if (mBatch.length() > 0)
			sendStats();
	}

	/** The app became visible (first started activity). */
	public synchronized void startTracking() {
		mIsTracking = true;
		// elapsedRealtime, so changes to the wall clock do not skew durations; deep sleep still
		// counts.
		mTrackingStart = SystemClock.elapsedRealtime();
		getPrefs().edit().putBoolean(PREF_APP_WAS_KILLED, false).apply();
	}

	/**
	 * The app went to the background (last activity stopped): the visit's time is added and the
	 * batch sent. Until the next launch the process may be killed, hence the AppWasKilled flag.
	 */
	public synchronized void stopTracking() {
		// A second stop without a start adds nothing, so a visit is never counted twice.
		if (!mIsTracking)
			return;
		mIsTracking = false;
		// E.g. started at 100 000 and stopped at 160 000 (elapsed ms): 60 000 is added to what is
		// pending.
		addLong(mBatch, "timeSpent", SystemClock.elapsedRealtime() - mTrackingStart);
		// Wall clock, unlike the durations, since it is handed out as a point in time.
		mTimeInBackground = System.currentTimeMillis();
		// The next visit counts item views afresh.
		mViewedItems.clear();
		getPrefs().edit().putBoolean(PREF_APP_WAS_KILLED, true).apply();
		sendStats();
	}

	public synchronized boolean getIfStatManagerIsTracking() {
		return mIsTracking;
	}

	/** Wall clock time (ms) at which the app last went to the background, 0 since launch. */
	public synchronized long getTimeInBackground() {
		return mTimeInBackground;
	}

	/** One screen became visible. */
	public synchronized void startTrackingExternStats(Activity activity) {
		mScreenStarts.put(activity, SystemClock.elapsedRealtime());
	}

	/** One screen was hidden: its visible time goes to the batch under its class name. */
	public synchronized void stopTrackingExternStats(Activity activity) {
		// remove(), so a stop with no matching start, or a second stop, records nothing.
		Long start = mScreenStarts.remove(activity);
		if (start == null)
			return;
		try {
			JSONObject screens = mBatch.optJSONObject("screens");
			if (screens == null) {
				screens = new JSONObject();
				mBatch.put("screens", screens);
			}
			// Keyed by simple class name: time on the same screen adds up, and two classes with
			// the same simple name share one entry.
			addLong(screens, activity.getClass().getSimpleName(), SystemClock.elapsedRealtime() - start);
		} catch (JSONException e) {
			GBLog.e(TAG, "Impossible to record screen time", e);
		}
		saveBatch();
	}

	/*************************
	 * RECORDING
	 *************************/

	public synchronized void trackPageView(String pageName) {
		try {
			JSONObject pageViews = mBatch.optJSONObject("pageViews");
			if (pageViews == null) {
				pageViews = new JSONObject();
				mBatch.put("pageViews", pageViews);
			}
			// A null page name is skipped by addLong.
			addLong(pageViews, pageName, 1);
		} catch (JSONException e) {
			GBLog.e(TAG, "Impossible to record page view", e);
		}
		saveBatch();
	}

	public synchronized void trackEvent(String category, String action, String label) {
		try {
			JSONObject event = new JSONObject();
			event.put("category", category);
			event.put("action", action);
			event.put("label", label);
			event.put("date", System.currentTimeMillis());
			append("events", event);
		} catch (JSONException e) {
			GBLog.e(TAG, "Impossible to record event", e);
		}
	}

	/** Records one view of an item, only the first time it is seen during the app visit. */
	public synchronized void checkListAndAddItemForStats(GBItem item, String imageUrl, String sectionId) {
		// Set.add is false for an id already seen, which skips the view. The set is cleared at
		// launch and when the app goes to the background.
		if (item == null || item.getId() == null || !mViewedItems.add(item.getId()))
			return;
		trackItem("view", item.getId(), sectionId, item.getTitle(), imageUrl);
	}

	public synchronized void trackItemFavorite(GBItem item, String sectionId, String imageUrl) {
		if (item == null)
			return;
		trackItem("favorite", item.getId(), sectionId, item.getTitle(), imageUrl);
	}

	public synchronized void trackItemShared(String itemId, String sectionId, String title) {
		trackItem("share", itemId, sectionId, title, null);
	}

	public synchronized void trackItemCommented(String itemId, String sectionId, String title) {
		trackItem("comment", itemId, sectionId, title, null);
	}

	private void trackItem(String action, String itemId, String sectionId, String title, String imageUrl) {
		try {
			JSONObject entry = new JSONObject();
			entry.put("action", action);
			entry.put("itemId", itemId);
			entry.put("sectionId", sectionId);
			entry.put("title", title);
			// org.json removes the key for a null value, so share and comment entries carry no
			// imageUrl.
			entry.put("imageUrl", imageUrl);
			entry.put("date", System.currentTimeMillis());
			append("items", entry);
		} catch (JSONException e) {
			GBLog.e(TAG, "Impossible to record item " + action, e);
		}
	}

	/** Adds an entry to a list of the batch; a full batch is sent at once. */
	private void append(String listName, JSONObject entry) throws JSONException {
		JSONArray list = mBatch.optJSONArray(listName);
		if (list == null) {
			list = new JSONArray();
			mBatch.put(listName, list);
		}
		list.put(entry);
		saveBatch();

		int size = list.length();
		JSONArray other = mBatch.optJSONArray("events".equals(listName) ? "items" : "events");
		if (other != null)
			size += other.length();
		// Every MAX_BATCH entries, so an unreachable server is not retried at each new entry.
		if (size % MAX_BATCH == 0)
			sendStats();
	}

	private static void addLong(JSONObject o, String key, long value) {
		if (key == null)
			return;
		try {
			// A missing or non-numeric value counts as 0, e.g. 3 page views plus 1 gives 4.
			o.put(key, o.optLong(key, 0) + value);
		} catch (JSONException e) {
			GBLog.e(TAG, "Impossible to add to " + key, e);
		}
	}

	private void saveBatch() {
		// apply() writes asynchronously; the whole batch is rewritten as one JSON string on each
		// change.
		getPrefs().edit().putString(PREF_PENDING, mBatch.toString()).apply();
	}

	/*************************
	 * SENDING
	 *************************/

	/**
	 * Takes the pending batch and posts it from the sender thread. On failure it is merged back
	 * into the pending batch for the next send.
	 */
	private synchronized void sendStats() {
		// Swapped under the lock, so entries recorded during the post go to a fresh batch and are
		// neither lost nor sent twice.
		final JSONObject batch = mBatch;
		mBatch = new JSONObject();
		saveBatch();

		mSender.execute(new Runnable() {
			@Override
			public void run() {
				boolean sent = false;
				try {
					// Runs on the sender thread without the lock, so recording is not held up by
					// the network.
					HttpResult r = HttpClient2.instance().post(GBApplication.getAppBaseUrl() + "/apiv3/stats", new UrlEncodedFormEntity(getFormFields(batch), "UTF-8"));
					// A null result or a non-2xx status counts as a failure and is merged back for
					// the next send.
					sent = r != null && r.is2XX();
					if (!sent)
						GBLog.w(TAG, "Stats not accepted by the server");
				} catch (Exception e) {
					GBLog.e(TAG, "Error while sending stats", e);
				}
				if (!sent)
					restoreBatch(batch);
				else
					GBLog.d(TAG, "Stats sent");
			}
		});
	}

	private static List<NameValuePair> getFormFields(JSONObject batch) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences prefs = getPrefs();
		params.add(new BasicNameValuePair("appId", Settings.getWebzineid()));
		params.add(new BasicNameValuePair("udid", prefs.getString(PREF_UDID, "")));
		params.add(new BasicNameValuePair("pushToken", prefs.getString(PREF_DEVICE_TOKEN, "")));
		params.add(new BasicNameValuePair("platform", "android"));
		params.add(new BasicNameValuePair("lg", Locale.getDefault().toString()));
		Location location = GBGeolocManager.getInstance().getLastLocation();
		if (location != null) {
			params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
			params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
		}
		params.add(new BasicNameValuePair("timeSpent", String.valueOf(batch.optLong("timeSpent", 0))));
		for (String key : new String[] { "pageViews", "screens" }) {
			JSONObject o = batch.optJSONObject(key);
			// An absent part is sent as {} or [], so every field is always present.
			params.add(new BasicNameValuePair(key, o != null ? o.toString() : "{}"));
		}
		for (String key : new String[] { "events", "items" }) {
			JSONArray a = batch.optJSONArray(key);
			params.add(new BasicNameValuePair(key, a != null ? a.toString() : "[]"));
		}
		return params;
	}

	/** Puts an unsent batch back in front of what was recorded since. */
	private synchronized void restoreBatch(JSONObject old) {
		try {
			// Counters are summed: 60 000 ms unsent plus 5 000 recorded since gives 65 000.
			addLong(mBatch, "timeSpent", old.optLong("timeSpent", 0));
			for (String key : new String[] { "pageViews", "screens" }) {
				JSONObject from = old.optJSONObject(key);
				if (from == null)
					continue;
				JSONObject to = mBatch.optJSONObject(key);
				if (to == null) {
					to = new JSONObject();
					mBatch.put(key, to);
				}
				for (Iterator<String> it = from.keys(); it.hasNext(); ) {
					String name = it.next();
					addLong(to, name, from.optLong(name, 0));
				}
			}
			for (String key : new String[] { "events", "items" }) {
				JSONArray from = old.optJSONArray(key);
				if (from == null)
					continue;
				JSONArray since = mBatch.optJSONArray(key);
				// The unsent entries come first, then those recorded since, so the lists stay in
				// recording order.
				if (since != null)
					for (int i = 0; i < since.length(); i++)
						from.put(since.get(i));
				JSONArray kept = new JSONArray();
				// Only the newest MAX_KEPT stay: of 1 200 entries, indices 200 to 1 199 are kept
				// and the oldest 200 dropped.
				for (int i = Math.max(0, from.length() - MAX_KEPT); i < from.length(); i++)
					kept.put(from.get(i));
				mBatch.put(key, kept);
			}
		} catch (JSONException e) {
			GBLog.e(TAG, "Impossible to restore unsent stats", e);
		}
		saveBatch();
	}

	/*************************
	 * DEVICE & LOCATION
	 *************************/

	/** Push registration id ("" when unregistered); the server learns a change right away. */
	public void setDeviceToken(String token) {
		String value = token == null ? "" : token;
		synchronized (this) {
			// An unchanged token sends nothing; null is treated as the empty token.
			if (value.equals(getPrefs().getString(PREF_DEVICE_TOKEN, "")))
				return;
			getPrefs().edit().putString(PREF_DEVICE_TOKEN, value).apply();
			// Sent even when the batch is empty, since the post always carries pushToken.
			sendStats();
		}
	}

	/** Last known latitude, 0 when no position is known. */
	public double getLatitude() {
		Location location = GBGeolocManager.getInstance().getLastLocation();
		return location != null ? location.getLatitude() : 0;
	}

	/** Last known longitude, 0 when no position is known. */
	public double getLongitude() {
		Location location = GBGeolocManager.getInstance().getLastLocation();
		return location != null ? location.getLongitude() : 0;
	}

	/*************************
	 * SOCIAL USERS
	 *************************/

	public static GBSocialUser getSocialUserWithServiceName(String serviceName) {
		synchronized (mSocialUsers) {
			return mSocialUsers.get(serviceName);
		}
	}

	public static void setSocialUserWithServiceName(String serviceName, GBSocialUser user) {
		synchronized (mSocialUsers) {
			mSocialUsers.put(serviceName, user);
		}
	}

	/** True when a Facebook user is stored and its profile has finished loading. */
	public boolean isFbSocialUserComplete() {
		GBSocialUser user = getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
		// A stored user whose profile is still loading, or failed to load, gives false.
		return user != null && user.isComplete();
	}
}
