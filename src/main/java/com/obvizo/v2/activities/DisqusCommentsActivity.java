package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

/**
 * Comments of an item kept by Disqus (sections with Disqus enabled): Disqus's own comment page
 * for the item's url, in a web view under the section's navbar.
 */
public class DisqusCommentsActivity extends Activity {

	/**
	 * @param pShortname the site's Disqus name (the section's "disqusshortname")
	 * @param pUrl page of the item, the Disqus thread's key
	 */
	public static void startActivity(Activity from, String pSectionId, String pShortname, String pUrl, String pTitle) {
		Intent intent = new Intent(from, DisqusCommentsActivity.class);
		intent.putExtra("sectionId", pSectionId);
		intent.putExtra("shortname", pShortname);
		intent.putExtra("url", pUrl);
		intent.putExtra("title", pTitle);
		from.startActivity(intent);
		// The comments slide up from the bottom, and onBackPressed slides them back down.
		from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}

	/**
	 * @return the address of Disqus's comment page of the thread
	 */
	static String getThreadUrl(String pShortname, String pUrl, String pTitle) {
		// Uri.Builder encodes each query value, so an item url or title containing "&" or spaces
		// stays in its own parameter. For example, the title "A & B" becomes t_d=A%20%26%20B.
		return new Uri.Builder().scheme("https").authority("disqus.com").path("embed/comments/")
				.appendQueryParameter("base", "default")
				.appendQueryParameter("f", pShortname)
				.appendQueryParameter("t_u", pUrl)
				.appendQueryParameter("t_d", pTitle != null ? pTitle : "")
				.build().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disqus_comments_activity);
		Bundle extras = getIntent().getExtras();
		String sectionId = extras.getString("sectionId");

		CommonNavbar nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(sectionId, -1);
		nb.overrideNavbarTextIfAny(Languages.getCommentsTitle());
		nb.addLeftButton(CommonNavbarButton.createBackButton(this, sectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		WebView webView = (WebView) findViewById(R.id.disqus_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a client set, links followed in the comments stay in this view instead of going to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getThreadUrl(extras.getString("shortname"), extras.getString("url"), extras.getString("title")));
	}

	@Override
	public void onBackPressed() {
		finish();
		// The back button in the navbar also goes through here, so it plays the same slide down.
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}
}
