package com.obvizo.v2.data.stats;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.GBLog;

import org.json.JSONObject;

/**
 * A user signed in on a social network (Facebook or Twitter), kept by StatsManager per service.
 * The fields are never null: a value the network did not give is an empty string.
 */
public class GBSocialUser {
	private static final String TAG = GBSocialUser.class.getSimpleName();

	/** Service names, also sent as "socialType" with comments and submissions. */
	public static final String SERVICE_TYPE_FACEBOOK = "facebook";
	public static final String SERVICE_TYPE_TWITTER = "twitter";

	/**
	 * Told when a user's profile starts loading and when it is done (loaded or failed). Both run
	 * on the UI thread.
	 */
	public interface OnCreateSocialUserListener {
		public void onCreateSocialUser();
		public void onFinishSocialUser();
	}

	public String mSocialServiceType = "";
	public String mUserId = "";
	public String mName = "";
	/** Network handle; Facebook has none, so it stays empty there. */
	public String mUsername = "";
	/** Only Facebook gives it, when the email permission was granted. */
	public String mEmail = "";

	/**
	 * volatile: set in the request callback and read through isComplete from any thread.
	 */
	private volatile boolean mIsComplete = false;

	/**
	 * Facebook user: the profile is fetched from the Graph API (/me) asynchronously. The listener
	 * (may be null) gets onCreateSocialUser now and onFinishSocialUser once the answer is in.
	 */
	public GBSocialUser(Session session, final OnCreateSocialUserListener listener) {
		mSocialServiceType = SERVICE_TYPE_FACEBOOK;

		// Called before any early return, so the listener always gets both calls, in this order.
		if (listener != null)
			listener.onCreateSocialUser();

		// No request is made; the user stays empty and isComplete stays false.
		if (session == null || !session.isOpened()) {
			GBLog.w(TAG, "No open Facebook session, the social user stays empty");
			if (listener != null)
				listener.onFinishSocialUser();
			return;
		}

		Bundle params = new Bundle();
		// Without the email permission the answer has no email, which leaves mEmail empty.
		params.putString("fields", "id,name,email");
		Request request = new Request(session, "/me", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject graphObject = response.getGraphObject();
				if (graphObject != null && graphObject.getInnerJSONObject() != null) {
					JSONObject user = graphObject.getInnerJSONObject();
					mUserId = user.optString("id", "");
					mName = user.optString("name", "");
					mEmail = user.optString("email", "");
					mIsComplete = true;
				} else {
					GBLog.w(TAG, "Facebook profile request failed: " + response.getError());
				}
				if (listener != null)
					listener.onFinishSocialUser();
			}
		});
		Request.executeBatchAsync(request);
	}

	/** Twitter user, built from the already loaded profile. */
	public GBSocialUser(TwitterSharer.TwitterPerson person) {
		mSocialServiceType = SERVICE_TYPE_TWITTER;
		// A null person gives an empty user that never becomes complete.
		if (person != null) {
			mUserId = notNull(person.getId());
			mName = notNull(person.getName());
			mUsername = notNull(person.getScreenName());
			mIsComplete = true;
		}
	}

	/** True once the profile data is loaded. */
	public boolean isComplete() {
		return mIsComplete;
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
