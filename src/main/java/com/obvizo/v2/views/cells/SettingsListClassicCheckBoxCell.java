/*
 * A settings row with a text, a checkbox and, for a social network, that service's icon. The
 * constructor inflates the layout and sizes the row. Then one of the initUI methods styles it, and
 * a toggle callback is attached for a social network or for push. setOnToggleListener wires both
 * the row and the checkbox to that one callback, which gets the checkbox's state after the tap.
 * mActivity is handed to the sharers' login and logout calls and, for push, supplies the
 * application context.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;

/**
 * A row of the settings list: a text and its checkbox, and for an extern service also the
 * service's icon. The row and its checkbox do the same thing when tapped.
 */
public class SettingsListClassicCheckBoxCell extends RelativeLayout {

	/**
	 * Shown as the row text and matched with equals to choose the icon and the sharer. A name that
	 * matches none of them gets a visible icon with no image set here and a toggle that does
	 * nothing.
	 */
	public static final String FACEBOOK_STRING = "Facebook";
	public static final String TWITTER_STRING = "Twitter";
	public static final String LINKEDIN_STRING = "LinkedIn";
	public static final String TUMBLR_STRING = "Tumblr";

	private final Activity mActivity;
	private final TextView mText;
	private final ImageView mIcon;
	private final CheckBox mCheckBox;

	public SettingsListClassicCheckBoxCell(Context context, Activity activity) {
		super(context);
		mActivity = activity;
		LayoutInflater.from(context).inflate(R.layout.settings_list_classic_checkbox_cell, this, true);
		mText = (TextView) findViewById(R.id.settings_checkbox_cell_text);
		mIcon = (ImageView) findViewById(R.id.settings_checkbox_cell_icon);
		mCheckBox = (CheckBox) findViewById(R.id.settings_checkbox_cell_checkbox);
		// The layout parameters are for a LinearLayout parent: full width, with the height taken
		// from the settings_list_classic_cell_height dimension.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.settings_list_classic_cell_height)));
		int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
		setPadding(padding, 0, padding, 0);
	}

	/**
	 * Lets callers read or set the checkbox's state directly, for example its initial state,
	 * without the toggle callback running.
	 */
	public CheckBox getServiceCheckBox() {
		return mCheckBox;
	}

	/**
	 * Sets only the look. It attaches no click handling and leaves the icon as the layout has it.
	 * The size is in sp, as given.
	 */
	public void initUIForSimpleCheckBoxes(String text, int textColor, Typeface typeface, int textSize, int backgroundColor) {
		setBackgroundColor(backgroundColor);
		mText.setText(text);
		mText.setTextColor(textColor);
		mText.setTypeface(typeface);
		mText.setTextSize(textSize);
	}

	/**
	 * A row for a social network (one of the *_STRING names): checked while the user is connected
	 * to it; tapping it disconnects, or connects when unchecked.
	 */
	public void initUIForExternServicesAndSetOnClickListener(final String service, int textColor, Typeface typeface, int textSize, int backgroundColor) {
		// The service name itself is the row text.
		initUIForSimpleCheckBoxes(service, textColor, typeface, textSize, backgroundColor);
		mIcon.setVisibility(View.VISIBLE);
		if (FACEBOOK_STRING.equals(service))
			mIcon.setImageResource(R.drawable.sharer_icon_facebook_on);
		else if (TWITTER_STRING.equals(service))
			mIcon.setImageResource(R.drawable.sharer_icon_twitter_on);
		else if (LINKEDIN_STRING.equals(service))
			mIcon.setImageResource(R.drawable.sharer_icon_linkedin_on);
		else if (TUMBLR_STRING.equals(service))
			mIcon.setImageResource(R.drawable.sharer_icon_tumblr_on);

		// connect is the checkbox's state after the tap: true asks to log in, false to log out.
		setOnToggleListener(new OnToggleListener() {
			@Override
			public void onToggle(boolean connect) {
				if (FACEBOOK_STRING.equals(service)) {
					if (connect)
						FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(mActivity, new FacebookSharer.FacebookSharerListener() {
							@Override
							public void updateUIAfterFacebookLogin() {
								// After a Facebook login, the checkbox shows the real login state,
								// so a login that did not succeed unchecks it again.
								mCheckBox.setChecked(FacebookSharer.getInstance().isLoggedOnFacebook());
							}
						});
					else
						FacebookSharer.getInstance().doLogoutFacebook(mActivity);
				} else if (TWITTER_STRING.equals(service)) {
					// Twitter and LinkedIn get no callback here, so the checkbox keeps the tapped
					// state whatever the login does.
					if (connect)
						TwitterSharer.getInstance().doLoginToTwitter(mActivity);
					else
						TwitterSharer.getInstance().doLogoutFromTwitter(mActivity);
				} else if (LINKEDIN_STRING.equals(service)) {
					if (connect)
						LinkedinSharer.getInstance().doLoginToLinkedin(mActivity);
					else
						LinkedinSharer.getInstance().doLogoutFromLinkedin(mActivity);
				} else if (TUMBLR_STRING.equals(service)) {
					// For Tumblr, the callback checks the box when login ends and unchecks it on
					// error. The success callback does nothing.
					if (connect)
						TumblrSharer.getInstance().doLoginToTumblr(mActivity, new TumblrSharer.TumblrSharerListener() {
							@Override
							public void updateUIAfterTumblrLogin() {
								mCheckBox.setChecked(true);
							}

							@Override
							public void tumblrError() {
								mCheckBox.setChecked(false);
							}

							@Override
							public void tumblrSuccessfull() {
							}
						});
					else
						TumblrSharer.getInstance().doLogoutFromTumblr(mActivity);
				}
			}
		});
	}

	/**
	 * Checking registers the device with the push service, unchecking unregisters it; the service's
	 * answer reaches GCMIntentService, which stores the device token (or clears it).
	 */
	public void setOnPressPushButtonListener() {
		setOnToggleListener(new OnToggleListener() {
			@Override
			public void onToggle(boolean on) {
				Context ctx = mActivity.getApplicationContext();
				// on is the checkbox's new state. The sender id comes from the gcm_sender_id
				// string resource.
				if (on)
					GCMRegistrar.register(ctx, ctx.getString(R.string.gcm_sender_id));
				else
					GCMRegistrar.unregister(ctx);
			}
		});
	}

	/**
	 * Receives the checkbox's state after the click that caused it.
	 */
	private interface OnToggleListener {
		void onToggle(boolean checked);
	}

	/** The row flips the checkbox; the checkbox flips itself; either way the new state is reported. */
	private void setOnToggleListener(final OnToggleListener listener) {
		// The row flips the checkbox first and then reports, because the callback reads the new
		// state. Calling this again replaces both click handlers.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCheckBox.setChecked(!mCheckBox.isChecked());
				listener.onToggle(mCheckBox.isChecked());
			}
		});
		// A CheckBox toggles itself before its click listener runs, so this handler only reports.
		// Flipping it here as well would undo the user's tap.
		mCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onToggle(mCheckBox.isChecked());
			}
		});
	}
}
