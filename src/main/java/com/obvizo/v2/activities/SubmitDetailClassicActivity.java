/*
 * Form screen for posting text, and optionally a picture, to a section, built on
 * AbstractSubmitDetailActivity, which holds the shared state (section id, service index, submit
 * type, author, content, chosen image). onCreate builds the navbar and applies the section's
 * colours, margins and placeholders; it hides the media area for article posts and disables Send
 * when the section requires sign-in. In sign-in mode initViewToConnectToService covers the form
 * with a connect overlay. connectWithFacebook or connectWithTwitter then either fills the author
 * from the stored social user and unlocks the form, or starts a login that onStart later retries.
 * Send runs prepareAndCheckFieldsForSubmission before doSubmission.
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class SubmitDetailClassicActivity extends AbstractSubmitDetailActivity {

	private EditText emailEditText;
	private EditText messageEditText;
	private ImageView mediaImageView;

	/**
	 * Overlay drawn over the form until sign-in; both setup hooks assign it, so the connect
	 * methods can hide it.
	 */
	private RelativeLayout obstrusiveConnectionView;
	private Button fbConnectionButton;
	private Button twConnectionButton;

	/**
	 * Background behind the author field; it is animated when the check fails and made transparent
	 * after sign-in.
	 */
	private RelativeLayout mEmailEdittextBackground;

	private CommonNavbarButton returnButton;
	private CommonNavbarButton sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Inflating before super.onCreate means any view lookup made during the parent's onCreate,
		// including the hooks overridden below, finds the views.
		setContentView(R.layout.submit_classic_detail_activity);

		super.onCreate(savedInstanceState);
		// Cleared after the parent's setup so that onStart retries a connection only after a
		// connect method in this instance has started a login.
		mSocialService = null;

		CommonNavbar nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);

		boolean isRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		// Return button
		returnButton = CommonNavbarButton.createBackButton(this, mSectionId);
		nb.addLeftButton(returnButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitDetailClassicActivity.this.finish();
			}
		});

		String buttonBackgroundUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
		int buttonBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
		// The opacity is merged into the colour before it reaches the send button.
		buttonBackgroundColor = UiUtils.addOpacity(buttonBackgroundColor, opacity);

		// Send button
		sendButton = new CommonNavbarButton(this);

		sendButton.initUI(this, Settings.getGbsettingsSectionsPostbuttontitle(mSectionId),
				Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance()
						.getSettingsBitmap(buttonBackgroundUrl), buttonBackgroundColor, null,
				CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, -2, false, true);

		// Tapping Send submits only when the author check below passes.
		nb.addRightButton(sendButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prepareAndCheckFieldsForSubmission()) {
					doSubmission();
				}
			}
		});

		// Set background
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(
				Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		// Get margins
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		// Format the padding for each cell
		RelativeLayout submitLayoutContainer = (RelativeLayout) findViewById(R.id.submit_detail_classic_container);
		// Section margins are applied as padding on the outer container.
		submitLayoutContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);

		// Format Edittext
		LinearLayout submitLayoutContainer2 = (LinearLayout) findViewById(R.id.submit_detail_classic_container_2);
		int containerPadding = getResources().getDimensionPixelOffset(R.dimen.submit_detail_classic_container_padding);
		// The inner card gets a fixed padding from resources and the section's list background
		// colour with its opacity.
		submitLayoutContainer2.setPadding(containerPadding, containerPadding, containerPadding, containerPadding);

		float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		submitLayoutContainer2.setBackgroundColor(UiUtils.addOpacity(Settings
				.getGbsettingsSectionsListbackgroundcolor(mSectionId), backgroundOpacity));

		// Dynamic form
		// Get the layouts
		emailEditText = (EditText) findViewById(R.id.submit_detail_classic_email_edittext);
		emailEditText.setHint(Settings.getGbsettingsSectionsServicesAuthorplaceholder(mSectionId, mServiceIndex));
		mEmailEdittextBackground = (RelativeLayout) findViewById(R.id.submit_detail_classic_edittext_background);

		messageEditText = (EditText) findViewById(R.id.submit_detail_classic_text_edittext);
		messageEditText.setHint(Settings.getGbsettingsSectionsServicesYourtextplaceholder(mSectionId, mServiceIndex));

		// Right-to-left sections align both inputs to the right.
		if (isRtl) {
			emailEditText.setGravity(Gravity.RIGHT);
			messageEditText.setGravity(Gravity.RIGHT);
		}
		mediaImageView = (ImageView) findViewById(R.id.submit_detail_classic_media);

		RelativeLayout mediaContainer = (RelativeLayout) findViewById(R.id.submit_detail_classic_media_container);
		RelativeLayout messageContainer = (RelativeLayout) findViewById(R.id.submit_detail_classic_text_edittext_container);

		// For a post of type article, the media input is hidden to provide more
		// space
		// for the user to type text
		if (mSubmitType.contentEquals("article")) {

			// Zero height with weight 9 lets the message area take the vertical space freed by
			// hiding the media container.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 9);
			lp.setMargins(0, marginTop, 0, 0);

			mediaContainer.setVisibility(View.GONE);

			messageContainer.setLayoutParams(lp);
			// Without a media input the add-description placeholder is swapped for the enter-text
			// prompt; any other placeholder is kept.
			if (messageEditText.getHint().toString().contains(Languages.getAddDescription()))
				messageEditText.setHint(Languages.getEnterText());
		}

		// The button is enabled if the connexion is not required
		// or disabled if authentification is required
		if (Settings.getGbsettingsSectionsAuth(mSectionId)) {
			// Re-enabled only by connectWithFacebook or connectWithTwitter once a stored social
			// user is found.
			sendButton.setEnabled(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Set only after a connect method started a login; returning here then runs the connect
		// method again if that service reports the user logged in.
		if (mSocialService != null) {
			if (mSocialService.contentEquals(GBSocialUser.SERVICE_TYPE_FACEBOOK)) {
				// If valid connection, but not disconnected, we don't ask him
				// again about its connection
				if (FacebookSharer.getInstance().isLoggedOnFacebook())
					connectWithFacebook();
			}

			if (mSocialService.contentEquals(GBSocialUser.SERVICE_TYPE_TWITTER)) {
				// If valid connection, but not disconnected, we don't ask him
				// again about its connection
				if (TwitterSharer.getInstance().isLoggedOnTwitter())
					connectWithTwitter();
			}
		}
	}

	/*********************************************
	 * UI Related Code
	 *********************************************/

	@Override
	protected boolean prepareAndCheckFieldsForSubmission() {

		boolean ret = false;
		mPostAuthor = emailEditText.getText().toString();
		
		// The author must be non-empty. When the section's email-regex setting is on, it must also
		// match the pattern, whatever the case of the address (isRegexValid ignores case).
		// mPostContent is only updated when this check passes.
		if (Utils.isStringValid(mPostAuthor) && (! Settings.getGbsettingsSectionsEmailregex(mSectionId) || 
				Utils.isRegexValid(mPostAuthor, "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$")) ) {
			mPostContent = messageEditText.getText().toString();
			ret = true;
		} else {
			// Example: with the regex setting on, "name@host" has no dot suffix and lands here;
			// with it off, any non-empty author passes.
			animateFieldError(mEmailEdittextBackground, Color.parseColor("#DADADA"));
		}
		return ret;
	}

	@Override
	protected void connectWithFacebook() {
		// A stored social user means login already finished: the overlay goes, the author field
		// shows the account name styled as plain text, and Send is enabled. Otherwise the service
		// is remembered for onStart and login starts with the inherited callback.
		GBSocialUser fbSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
		if (fbSocialUser != null) {
			obstrusiveConnectionView.setVisibility(View.GONE);
			messageEditText.setEnabled(true);
			emailEditText.setText(fbSocialUser.mName);
			emailEditText.setGravity(Gravity.CENTER_HORIZONTAL);
			emailEditText.setBackgroundColor(Color.TRANSPARENT);
			emailEditText.setTextColor(Color.DKGRAY);
			mEmailEdittextBackground.setBackgroundColor(Color.TRANSPARENT);
			sendButton.setEnabled(true);
		} else {
			mSocialService = GBSocialUser.SERVICE_TYPE_FACEBOOK;
			FacebookSharer.getInstance().doLoginFacebook(this, statusCallback);
		}
	}

	@Override
	protected void connectWithTwitter() {
		// Same flow as connectWithFacebook, except the author field gets the account username
		// rather than the display name.
		GBSocialUser twSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
		if (twSocialUser != null) {
			obstrusiveConnectionView.setVisibility(View.GONE);
			messageEditText.setEnabled(true);
			emailEditText.setText(twSocialUser.mUsername);
			emailEditText.setGravity(Gravity.CENTER_HORIZONTAL);
			emailEditText.setBackgroundColor(Color.TRANSPARENT);
			emailEditText.setTextColor(Color.DKGRAY);
			mEmailEdittextBackground.setBackgroundColor(Color.TRANSPARENT);

			sendButton.setEnabled(true);
		} else {
			mSocialService = GBSocialUser.SERVICE_TYPE_TWITTER;
			TwitterSharer.getInstance().doLoginToTwitter(this);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void takeBitmapAndSetItInImageView() {
		// An image decoded earlier is reused; otherwise the file is decoded downsampled to the
		// view's size.
		if (mSelectedImage == null) {
			// Get the dimensions of the View
			int targetW = mediaImageView.getWidth();
			int targetH = mediaImageView.getHeight();
			// Before layout the view reports 0 by 0; nothing is decoded then, which also keeps the
			// divisions below away from zero.
			if (targetW != 0 && targetH != 0) {
				BitmapFactory.Options dbo = new BitmapFactory.Options();
				dbo.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mOutputFileUri.getPath(), dbo);
				int imageWidth = dbo.outWidth;
				int imageHeigth = dbo.outHeight;
				// Integer ratio of image to view, taking the smaller of the two. Example: a
				// 4000x3000 photo in an 800x500 view gives min(5, 6) = 5. An image smaller than
				// the view gives 0, which BitmapFactory treats as 1.
				int scaleFactor = Math.min(imageWidth / targetW, imageHeigth / targetH);
				dbo.inJustDecodeBounds = false;
				dbo.inSampleSize = scaleFactor;
				dbo.inPurgeable = true;
				// Falls back to the capture output path when no file path was set.
				if (mFilePath == null)
					mFilePath = mOutputFileUri.getPath();

				mSelectedImage = BitmapFactory.decodeFile(mFilePath, dbo);
				mediaImageView.setImageBitmap(mSelectedImage);
			}

		} else
			mediaImageView.setImageBitmap(mSelectedImage);
	}

	@Override
	protected void initViewToConnectToService() {

		// Sign-in mode: the overlay is shown and both inputs stay disabled until a connect method
		// succeeds.
		TextView connectTextView = (TextView) findViewById(R.id.submit_connect_to_submit_textview);
		connectTextView.setText(Languages.getConnectToSubmit());

		obstrusiveConnectionView = (RelativeLayout) findViewById(R.id.submit_detail_obstusive_view);
		obstrusiveConnectionView.setVisibility(View.VISIBLE);

		fbConnectionButton = (Button) findViewById(R.id.submit_connect_to_submit_fb_button);

		// The EditTextViews are disabled to avoid the user to write when it's
		// not connected
		emailEditText = (EditText) findViewById(R.id.submit_detail_classic_email_edittext);
		emailEditText.setEnabled(false);
		messageEditText = (EditText) findViewById(R.id.submit_detail_classic_text_edittext);
		messageEditText.setEnabled(false);

		// Each login button is shown only when its service has valid credentials and sign-in
		// enabled; otherwise it is removed from the layout.
		if (FacebookSharer.hasValidCredentialsAndAuthEnabled()) {
			fbConnectionButton.setBackgroundResource(R.drawable.login_facebook);
			fbConnectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					connectWithFacebook();
				}
			});
		} else {
			fbConnectionButton.setVisibility(View.GONE);
		}

		twConnectionButton = (Button) findViewById(R.id.submit_connect_to_submit_tw_button);
		if (TwitterSharer.hasValidCredentialsAndAuthEnabled()) {
			twConnectionButton.setBackgroundResource(R.drawable.login_twitter);
			twConnectionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					connectWithTwitter();
				}
			});
		} else {
			twConnectionButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViewWithoutServiceConnection() {
		// The overlay is still looked up here so the field is set whichever setup hook runs.
		obstrusiveConnectionView = (RelativeLayout) findViewById(R.id.submit_detail_obstusive_view);
		obstrusiveConnectionView.setVisibility(View.GONE);
	}
}
