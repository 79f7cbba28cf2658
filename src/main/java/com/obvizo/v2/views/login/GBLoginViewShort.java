/*
 * Builds the short login screen inside this view group: initUI inflates login_view_short into the
 * view itself and styles each child from Settings values, with fonts and bitmaps looked up through
 * DataManager. The log-in and sign-up buttons only launch LoginOrSignupActivity with a flag that
 * picks its mode, so no credentials are handled here. The baseline, logo or title, skip button,
 * sign-up button and terms link are made visible only when their settings call for them. The
 * constructors pass straight to the base class, so the content appears only once initUI has run.
 */
package com.obvizo.v2.views.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.LoginOrSignupActivity;
import com.obvizo.v2.activities.TermsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

/**
 * Login view proposing a shortcut button to log in and another one to sign up.
 * Social connections are not handled by this view.
 */
public class GBLoginViewShort extends GBCommonLoginView {

	public GBLoginViewShort(Context context) {
		super(context);
	}

	public GBLoginViewShort(Context context, AttributeSet aset) {
		super(context, aset);
	}

	public GBLoginViewShort(Context context, AttributeSet aset, int defstyle) {
		super(context, aset, defstyle);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initUI(final Activity activity, boolean fromProfile, boolean mNavbarAbove) {
		// Passing this as the root attaches the inflated layout directly to this view, and every
		// child below is looked up in the returned view.
		View rootView = inflate(getContext(), R.layout.login_view_short, this);
		// login
		Button loginButton = (Button) rootView.findViewById(R.id.login_login_button);
		loginButton.setTextSize(Settings.getGbsettingsLoginLoginButtontextfontSize());
		loginButton.setTextColor(Settings.getGbsettingsLoginLoginButtontextfontColor());
		loginButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginLoginButtontextfontUrl()));
		loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext().toUpperCase());
		loginButton.setSelected(true);
		// UiUtils.addOpacity turns the configured colour and its separate opacity setting into the
		// single int handed to the pressed-state background builder.
		int loginButtonBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsLoginLoginbuttonbackgroundcolor(), Settings.getGbsettingsLoginLoginbuttonbackgroundopacity());
		// setBackground exists only from API 16, so older devices take the deprecated
		// setBackgroundDrawable with the same drawable. The same split recurs for every background
		// in this method.
		if (Utils.hasJellyBean_API16()) {
			loginButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), loginButtonBackgroundColor, true));
		} else {
			loginButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), loginButtonBackgroundColor, true));
		}
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// false opens LoginOrSignupActivity in its log-in mode; the sign-up button below
				// passes true.
				LoginOrSignupActivity.startActivity(activity, false);
			}
		});

		// background image
		ImageView bgImageView = (ImageView) rootView.findViewById(R.id.login_background);
		String backgroundImage = Settings.getGbsettingsLoginEffectbackgroundimageImageurl();
		// Without a valid image URL the image view gets no bitmap, and only the background colour
		// set below shows.
		if (Utils.isStringValid(backgroundImage)) {
			Bitmap bmp = DataManager.instance().getSettingsBitmap(backgroundImage);
			bgImageView.setImageBitmap(bmp);
		}
		int bgColor = Settings.getGbsettingsLoginBackgroundcolor();
		// A colour of 0 counts as unset: the login colour falls back to the app-wide background
		// colour, and if that is also 0 the view uses white. For example, a login colour of 0 with
		// a non-zero global colour gives the global colour.
		if (bgColor == 0)
			bgColor = Settings.getGbsettingsBackgroundcolor();
		if (bgColor == 0)
			bgColor = Color.WHITE;
		bgImageView.setBackgroundColor(bgColor);

		// baseline
		String baseline = Settings.getGbsettingsLoginBaseline();
		if (Utils.isStringValid(baseline)) {
			TextView baselineTextView = (TextView) rootView.findViewById(R.id.login_baseline);
			baselineTextView.setVisibility(VISIBLE);
			baselineTextView.setTextSize(Settings.getGbsettingsLoginBaselinefontSize());
			baselineTextView.setTextColor(Settings.getGbsettingsLoginBaselinefontColor());
			baselineTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginBaselinefontUrl()));
			baselineTextView.setText(baseline);
		}

		// logo / title
		String logoUrl = Settings.getGbsettingsLoginLogoImageurl();
		String title = Settings.getGbsettingsLoginTitle();
		// The logo takes precedence, and the title is shown only when the logo URL is not valid.
		// With neither, this method makes neither view visible.
		if (Utils.isStringValid(logoUrl)) {
			ImageView logoImageView = (ImageView) rootView.findViewById(R.id.login_logo);
			logoImageView.setVisibility(VISIBLE);
			Bitmap bmp = DataManager.instance().getSettingsBitmap(logoUrl);
			logoImageView.setImageBitmap(bmp);
		} else if (Utils.isStringValid(title)) {
			TextView titleTextView = (TextView) rootView.findViewById(R.id.login_title);
			titleTextView.setVisibility(VISIBLE);
			titleTextView.setTextSize(Settings.getGbsettingsLoginTitlefontSize());
			titleTextView.setTextColor(Settings.getGbsettingsLoginTitlefontColor());
			titleTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTitlefontUrl()));
			titleTextView.setText(title);
		}

		// skip
		if (Settings.getGbsettingsLoginSkipenabled() && !fromProfile) {
			final TextView skipButton = (TextView) rootView.findViewById(R.id.login_skip_button);
			skipButton.setVisibility(VISIBLE);
			skipButton.setTextSize(Settings.getGbsettingsLoginSkipButtontextfontSize());
			skipButton.setTextColor(Settings.getGbsettingsLoginSkipButtontextfontColor());
			skipButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginSkipButtontextfontUrl()));
			skipButton.setText(Languages.getSkip());

			if (Utils.hasJellyBean_API16()) {
				skipButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), Settings.getGbsettingsLoginSkipbuttonbackgroundcolor(), true));
			} else {
				skipButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), Settings.getGbsettingsLoginSkipbuttonbackgroundcolor(), true));
			}

			skipButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The skip flag is stored before checkLoginViewState runs, so that check
					// already sees the user as having skipped.
					GBApiUserManager.instance().setHasSkipped(true);
					checkLoginViewState();
				}
			});
			
			// With a navigation bar drawn above, the skip button's top margin becomes the navbar
			// height plus the common padding, so the bar does not cover it. The cast requires the
			// button's parent to be a RelativeLayout.
			if(mNavbarAbove) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
				params.topMargin = getResources().getDimensionPixelOffset(R.dimen.navbar_height) + getResources().getDimensionPixelOffset(R.dimen.common_padding);
				skipButton.setLayoutParams(params);
			}
		}

		// sign up
		if (Settings.getGbsettingsLoginSignupenabled()) {
			Button signupButton = (Button) rootView.findViewById(R.id.login_signup_button);
			signupButton.setVisibility(VISIBLE);
			signupButton.setTextSize(Settings.getGbsettingsLoginSigninButtontextfontSize());
			signupButton.setTextColor(Settings.getGbsettingsLoginSigninButtontextfontColor());
			signupButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginSigninButtontextfontUrl()));
			signupButton.setText(Settings.getGbsettingsLoginSigninbuttontext().toUpperCase());
			signupButton.setSelected(true);
			int signupButtonBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsLoginSigninbuttonbackgroundcolor(), Settings.getGbsettingsLoginSigninbuttonbackgroundopacity());
			if (Utils.hasJellyBean_API16()) {
				signupButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), signupButtonBackgroundColor, true));
			} else {
				signupButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), signupButtonBackgroundColor, true));
			}
			signupButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LoginOrSignupActivity.startActivity(activity, true);
				}
			});

			// terms of service
			if (Utils.isStringValid(Settings.getGbsettingsLoginTerms())) {
				final TextView tos = (TextView) rootView.findViewById(R.id.login_terms_of_service);
				tos.setVisibility(VISIBLE);
				tos.setTextColor(Settings.getGbsettingsLoginTextfontColor());
				tos.setText(Languages.getAgreeWithTermsOfSerfice());
				tos.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TermsDetailClassicActivity.startActivity(activity);
					}
				});
			}
		}
		// A clickable view consumes touches that land outside its buttons, so they do not fall
		// through to views beneath it.
		setClickable(true);
	}
}
