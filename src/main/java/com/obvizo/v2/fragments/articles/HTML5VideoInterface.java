/*
 * Lets page JavaScript open a video URL in a full-screen video activity, handing the URL over as
 * the player_url extra.
 */
package com.obvizo.v2.fragments.articles;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.HTML5VideoFullScreenActivity;

public class HTML5VideoInterface {
	Activity mActivity;

	public HTML5VideoInterface(Activity act) {
		this.mActivity = act;
	}

	@JavascriptInterface
	public void viewVideo(final String url) {
		final String videoURL = url;

		// WebView calls JavascriptInterface methods on a background thread, so the activity launch
		// and its transition are posted to the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.startActivity(new Intent(mActivity, HTML5VideoFullScreenActivity.class).putExtra("player_url", videoURL));
				mActivity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
			}
		});
	}
}
