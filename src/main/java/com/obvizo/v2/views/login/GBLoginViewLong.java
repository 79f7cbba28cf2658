/*
 * Builds the long login screen entirely from Settings values, inflating login_view_long into this
 * view. It styles a login button, then the background, an optional baseline, a logo or a title, an
 * optional skip button, and an optional sign-up button with a terms link. The login and sign-up
 * buttons both open LoginOrSignupActivity, passing false and true. Skip records the choice through
 * GBApiUserManager, then calls the inherited checkLoginViewState, which hides this view when
 * showLoginView returns false. Each optional element becomes visible only when its setting is a
 * valid string or an enabled flag; otherwise it keeps the visibility set in the layout.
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

public class GBLoginViewLong extends GBCommonLoginView {

	public GBLoginViewLong(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public GBLoginViewLong(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public GBLoginViewLong(Context context) 
	{
		super(context);
	}
	
	/**
	 * TargetApi only tells lint that setBackground is allowed; the runtime hasJellyBean_API16
	 * checks decide which setter actually runs.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initUI(final Activity activity, final boolean isProfileSection, final boolean hasParentNavBar)
	{
		// With this view passed as the root, inflate attaches the layout to it and returns this
		// view, so v.findViewById searches this view's own children.
		final View v = inflate(getContext(), R.layout.login_view_long, this);
		
		// Login Button
		final Button loginButton = (Button) v.findViewById(R.id.login_login_button);
		loginButton.setTextSize(Settings.getGbsettingsLoginLoginButtontextfontSize());
		loginButton.setTextColor(Settings.getGbsettingsLoginLoginButtontextfontColor());
		loginButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginLoginButtontextfontUrl()));
		// toUpperCase with no argument uses the device's default locale.
		loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext().toUpperCase());
		// The button colour combines the configured background colour with its configured opacity
		// setting.
		int loginButtonBackgroundColorWithOpacity = UiUtils.addOpacity(Settings.getGbsettingsLoginLoginbuttonbackgroundcolor(), Settings.getGbsettingsLoginLoginbuttonbackgroundopacity());
		// setBackground exists only from API 16 on, so older devices use the deprecated
		// setBackgroundDrawable with the same pressed-state drawable.
		if(Utils.hasJellyBean_API16())
			loginButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), loginButtonBackgroundColorWithOpacity, true));
		else
			loginButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), loginButtonBackgroundColorWithOpacity, true));
		
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				LoginOrSignupActivity.startActivity(activity, false);
			}
		});

		// Background
		final String backgroundImage = Settings.getGbsettingsLoginEffectbackgroundimageImageurl();
		final ImageView backgroundImageView = (ImageView) v.findViewById(R.id.login_background);
		// The image is loaded only when its setting is valid, but the background colour below is
		// always applied behind it.
		if(Utils.isStringValid(backgroundImage))
		{
			final Bitmap backgroundBitmap = DataManager.instance().getSettingsBitmap(backgroundImage);
			backgroundImageView.setImageBitmap(backgroundBitmap);
		}
		// Each lookup falls back when the value is 0: first the login colour, then the general
		// background colour, then white. A configured 0, which is fully transparent, therefore
		// counts as unset.
		int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		if(backgroundColor == 0)
			backgroundColor = Settings.getGbsettingsBackgroundcolor();
		if(backgroundColor == 0)
			backgroundColor = Color.WHITE;
		backgroundImageView.setBackgroundColor(backgroundColor);
		
		final String baseline = Settings.getGbsettingsLoginBaseline();
		if(Utils.isStringValid(baseline))
		{
			final TextView baselineTextView = (TextView) v.findViewById(R.id.login_baseline);
			baselineTextView.setVisibility(View.VISIBLE);
			baselineTextView.setTextSize(Settings.getGbsettingsLoginBaselinefontSize());
			baselineTextView.setTextColor(Settings.getGbsettingsLoginBaselinefontColor());
			baselineTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginBaselinefontUrl()));
			baselineTextView.setText(baseline);
		}
		
		// Logo (or) Title
		final String logo = Settings.getGbsettingsLoginLogoImageurl();
		final String title = Settings.getGbsettingsLoginTitle();
		
		// A valid logo takes priority, and the title is shown only when no valid logo is
		// configured.
		if(Utils.isStringValid(logo))
		{
			final ImageView logoImageView = (ImageView) v.findViewById(R.id.login_logo);
			logoImageView.setVisibility(View.VISIBLE);
			logoImageView.setImageBitmap( DataManager.instance().getSettingsBitmap(logo ));
		}
		else if (Utils.isStringValid(title))
		{
			final TextView titleTextView = (TextView) v.findViewById(R.id.login_title);
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setTextSize(Settings.getGbsettingsLoginTitlefontSize());
			titleTextView.setTextColor(Settings.getGbsettingsLoginTitlefontColor());
			titleTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTitlefontUrl()));
			titleTextView.setText(title);
		}

		// Skip Button
		if(Settings.getGbsettingsLoginSkipenabled() && !isProfileSection)
		{
			// The skip button appears only when skipping is enabled and the view is not in a
			// profile section.
			final TextView skipButton = (TextView) v.findViewById(R.id.login_skip_button);
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setTextSize(Settings.getGbsettingsLoginSkipButtontextfontSize());
			skipButton.setTextColor(Settings.getGbsettingsLoginSkipButtontextfontColor());
			skipButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginSkipButtontextfontUrl()));
			skipButton.setText(Languages.getSkip());
			// Unlike the login and sign-up buttons, the skip button's colour is passed on without
			// an opacity setting applied.
			if(Utils.hasJellyBean_API16())
				skipButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), Settings.getGbsettingsLoginSkipbuttonbackgroundcolor(), true));
			else
				skipButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), Settings.getGbsettingsLoginSkipbuttonbackgroundcolor(), true));
			skipButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					// The skip flag must be stored before checkLoginViewState runs, so that the
					// same tap can hide the view.
					GBApiUserManager.instance().setHasSkipped(true);
					checkLoginViewState();
				}
			});

	    	// When a nav bar sits above this view, the skip button's top margin becomes the nav
	    	// bar height plus the common padding, which places it below the bar.
	    	if(hasParentNavBar)
	    	{
	    		// The cast requires the skip button's parent in login_view_long to be a
	    		// RelativeLayout.
	    		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
	    		params.topMargin = getResources().getDimensionPixelOffset(R.dimen.navbar_height) + getResources().getDimensionPixelOffset(R.dimen.common_padding);
	    		skipButton.setLayoutParams(params);
	    	}
		}
		
		// Sign up button
		if(Settings.getGbsettingsLoginSignupenabled())
		{
			final Button signupButton = (Button) v.findViewById(R.id.login_signup_button);
			signupButton.setVisibility(View.VISIBLE);
			signupButton.setTextSize(Settings.getGbsettingsLoginSigninButtontextfontSize());
			signupButton.setTextColor(Settings.getGbsettingsLoginSigninButtontextfontColor());
			signupButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginSigninButtontextfontUrl()));
			signupButton.setText(Settings.getGbsettingsLoginSigninbuttontext().toUpperCase());
			int signupButtonBackgroundColorWithOpacity = UiUtils.addOpacity(Settings.getGbsettingsLoginSigninbuttonbackgroundcolor(), Settings.getGbsettingsLoginSigninbuttonbackgroundopacity());
			if(Utils.hasJellyBean_API16())
				signupButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), signupButtonBackgroundColorWithOpacity, true));
			else
				signupButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), signupButtonBackgroundColorWithOpacity, true));
			
			signupButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					LoginOrSignupActivity.startActivity(activity, true);
				}
			});
			
			// Terms view
			final String terms = Settings.getGbsettingsLoginTerms();
			// The terms link sits inside the sign-up branch, so it stays hidden whenever sign-up
			// is disabled, even if terms are configured.
			if(Utils.isStringValid(terms))
			{
				final TextView termsTextView = (TextView) v.findViewById(R.id.login_terms_of_service);
				termsTextView.setVisibility(View.VISIBLE);
				termsTextView.setTextColor(Settings.getGbsettingsLoginTextfontColor());
				// The shown text comes from Languages; the terms setting only decides whether the
				// link appears.
				termsTextView.setText(Languages.getAgreeWithTermsOfSerfice());
				termsTextView.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						TermsDetailClassicActivity.startActivity(activity);
					}
				});
			}
		}
		
		// Making this view clickable lets it take taps on its empty areas, so they do not pass
		// through to views behind the login screen.
		setClickable(true);
	}
}
