/*
 * Builds a full login screen: username-or-email and password fields, a forgot-password link,
 * optional social buttons, and optional sign-up, skip and terms controls, all styled from Settings
 * values. initUI inflates login_view_social into this view and keeps the two fields in members.
 * The log-in button's listener reads those fields at click time and then calls the inherited
 * doLogin. The Facebook button finishes its login inside a callback, while the Twitter button only
 * sets mSignUpWithTwitter and starts the external flow; checkSocialConnectionState must be called
 * afterwards to hand that result to GBApiUserManager.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.LoginOrSignupActivity;
import com.obvizo.v2.activities.TermsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

/**
 * Login view containing a login and password field, and buttons to connect using facebook or twitter.
 * As this view proposes to log in, its second button is "Sign up" and not "Log in".
 */
public class GBLoginViewSocial extends GBCommonLoginView {

	/**
	 * Set when the Twitter button is tapped and cleared by checkSocialConnectionState, so a
	 * Twitter login is completed at most once per tap.
	 */
	private boolean mSignUpWithTwitter = false;
	/**
	 * Both field members are assigned in initUI and read by the log-in listener; they are null
	 * until initUI has run.
	 */
	private EditText mEmailOrUsernameField;
	private EditText mPasswordField;

	public GBLoginViewSocial(Context context) {
		super(context);
	}

	public GBLoginViewSocial(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GBLoginViewSocial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initUI(final Activity activity, boolean fromProfile, boolean navbarAbove) {
		View rootView = inflate(getContext(), R.layout.login_view_social, this);

		// login
		Button loginButton = (Button) rootView.findViewById(R.id.login_login_button);
		loginButton.setTextSize(Settings.getGbsettingsLoginLoginButtontextfontSize());
		loginButton.setTextColor(Settings.getGbsettingsLoginLoginButtontextfontColor());
		loginButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginLoginButtontextfontUrl()));
		loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext().toUpperCase());
		int loginButtonBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsLoginLoginbuttonbackgroundcolor(), Settings.getGbsettingsLoginLoginbuttonbackgroundopacity());
		// setBackground exists only from API 16, so older devices take the deprecated
		// setBackgroundDrawable; every background in this method follows the same split.
		if (Utils.hasJellyBean_API16()) {
			loginButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), loginButtonBackgroundColor, true));
		} else {
			loginButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), loginButtonBackgroundColor, true));
		}
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read on every click, not captured here. The listener is created
				// before the fields are assigned further down, which works only because onClick
				// runs after initUI has returned.
				String username = mEmailOrUsernameField.getText().toString();
				String password = mPasswordField.getText().toString();
				// Both values must pass isStringValid before doLogin is tried. Otherwise each
				// failing field is animated on its own and a single toast is shown. For example, a
				// filled username with an empty password animates only the password field and
				// never calls doLogin.
				if (Utils.isStringValid(username) && Utils.isStringValid(password)) {
					doLogin(username, password);
				} else {
					if (!Utils.isStringValid(username)) {
						// The error animation gets the same white fill and EDITTEXT_BORDER_COLOR
						// that the fields are given below.
						LoginUtils.animateFieldError(mEmailOrUsernameField, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
					}
					if (!Utils.isStringValid(password)) {
						LoginUtils.animateFieldError(mPasswordField, Color.WHITE, EDITTEXT_BORDER_COLOR, true);
					}
					Toast.makeText(v.getContext(), "Please enter a login and a password", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// With a navigation bar above, the top padding goes on the log-in button's parent rather
		// than on the button, shifting that whole container down by the navbar height plus the
		// common padding.
		if(navbarAbove) {
			ViewGroup buttonParent = (ViewGroup) loginButton.getParent();
			buttonParent.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_height) + getResources().getDimensionPixelOffset(R.dimen.common_padding), 0, 0);
		}

		// background image & color
		ImageView bgImageView = (ImageView) rootView.findViewById(R.id.login_background);
		String backgroundImage = Settings.getGbsettingsLoginEffectbackgroundimageImageurl();
		if (Utils.isStringValid(backgroundImage)) {
			Bitmap bmp = DataManager.instance().getSettingsBitmap(backgroundImage);
			bgImageView.setImageBitmap(bmp);
		}
		int bgColor = Settings.getGbsettingsLoginBackgroundcolor();
		// A colour of 0 counts as unset, so the chain runs from the login colour to the app-wide
		// background colour and then to white.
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
		// The logo wins; the title appears only when the logo URL is not valid, and with neither,
		// both stay as the layout left them.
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

		// fields
		mEmailOrUsernameField = (EditText) rootView.findViewById(R.id.login_username_edit);
		if (Utils.hasJellyBean_API16()) {
			// Both fields share a white fill with an EDITTEXT_BORDER_COLOR border, plus the same
			// font size, typeface and gray hint colour.
			mEmailOrUsernameField.setBackground(LoginUtils.createButtonBackground(getContext(), Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		} else {
			mEmailOrUsernameField.setBackgroundDrawable(LoginUtils.createButtonBackground(getContext(), Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		}
		mEmailOrUsernameField.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mEmailOrUsernameField.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mEmailOrUsernameField.setHintTextColor(Color.GRAY);
		mEmailOrUsernameField.setHint(Languages.getUserNameOrEmail());

		mPasswordField = (EditText) rootView.findViewById(R.id.login_password_edit);
		if (Utils.hasJellyBean_API16()) {
			mPasswordField.setBackground(LoginUtils.createButtonBackground(getContext(), Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		} else {
			mPasswordField.setBackgroundDrawable(LoginUtils.createButtonBackground(getContext(), Color.WHITE, EDITTEXT_BORDER_COLOR, true));
		}
		mPasswordField.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		mPasswordField.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		mPasswordField.setHintTextColor(Color.GRAY);
		mPasswordField.setHint(Languages.getPassword());

		// or --- social button - "forgot"
		Button forgotPassButton = (Button) rootView.findViewById(R.id.login_forgot_pass_button);
		forgotPassButton.setTextColor(Settings.getGbsettingsLoginTextfontColor());
		if (Utils.hasJellyBean_API16()) {
			// Removing the background leaves the forgot-password button drawn as plain text in the
			// login text colour.
			forgotPassButton.setBackground(null);
		} else {
			forgotPassButton.setBackgroundDrawable(null);
		}
		forgotPassButton.setText(Languages.getForgotPassword());
		forgotPassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GBApiUserManager.instance().showAndManageForgotPasswordDialog(v.getContext());
			}
		});

		// or
		View leftLine = rootView.findViewById(R.id.login_left_line);
		// The two lines and the "or" text share the login text colour;
		// checkOrAndSocialContainerVisibility may later hide their container.
		leftLine.setBackgroundColor(Settings.getGbsettingsLoginTextfontColor());

		View rightLine = rootView.findViewById(R.id.login_right_line);
		rightLine.setBackgroundColor(Settings.getGbsettingsLoginTextfontColor());

		TextView orText = (TextView) rootView.findViewById(R.id.login_or_text);
		orText.setTextColor(Settings.getGbsettingsLoginTextfontColor());
		orText.setText(Languages.getOr());

		// facebook
		if (FacebookSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginFacebookenabled()) {
			LinearLayout fbBtn = (LinearLayout) rootView.findViewById(R.id.login_facebook_button);
			fbBtn.setVisibility(View.VISIBLE);
			if (Utils.hasJellyBean_API16()) {
				fbBtn.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), Color.parseColor("#425A8B"), true));
			} else {
				fbBtn.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), Color.parseColor("#425A8B"), true)); // facebook blue
			}
			fbBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login runs in two steps: the sharer signs in first, and only its callback
					// calls GBApiUserManager.doFacebookLogin, passing this view along.
					FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(activity, new FacebookSharer.FacebookSharerListener() {
						@Override
						public void updateUIAfterFacebookLogin() {
							GBApiUserManager.instance().doFacebookLogin(activity, GBLoginViewSocial.this);
						}
					});

				}
			});
		}

		// twitter
		if (TwitterSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginTwitterenabled()) {
			LinearLayout twBtn = (LinearLayout) rootView.findViewById(R.id.login_twitter_button);
			twBtn.setVisibility(View.VISIBLE);
			if (Utils.hasJellyBean_API16()) {
				twBtn.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getContext(), Color.parseColor("#5DD3F9"), true));
			} else {
				twBtn.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getContext(), Color.parseColor("#5DD3F9"), true)); // twitter blue
			}
			twBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is set before the external flow starts; the result is not handled
					// here but in checkSocialConnectionState once that is called on this view.
					mSignUpWithTwitter = true;
					TwitterSharer.getInstance().doLoginToTwitter(v.getContext());
				}
			});
		}

		// hide the "or" break and the social buttons if no social network is available
		checkOrAndSocialContainerVisibility();

		// "not yet registered" --- signup
		if (Settings.getGbsettingsLoginSignupenabled()) {
			Button signupButton = (Button) rootView.findViewById(R.id.login_signup_button);
			signupButton.setVisibility(VISIBLE);
			signupButton.setTextColor(Settings.getGbsettingsLoginTextfontColor());
			signupButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTextfontUrl()));
			signupButton.setText(Languages.getNotYetRegistred() + " " + Languages.getSignup());

			if (Utils.hasJellyBean_API16()) {
				signupButton.setBackground(null);
			} else {
				signupButton.setBackgroundDrawable(null);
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

		// makes the keyboard not open automatically
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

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
		}

		// A clickable view consumes touches that miss its controls, so they do not fall through to
		// views beneath it.
		setClickable(true);
	}

	/**
	 * Repeats the two conditions used to show the social buttons, so both places must change
	 * together. The break and social containers are hidden only when neither network qualifies; if
	 * just one does, both containers stay visible.
	 */
	private void checkOrAndSocialContainerVisibility() {
		if (!(FacebookSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginFacebookenabled()) && !(TwitterSharer.hasValidCredentialsAndAuthEnabled() && Settings.getGbsettingsLoginTwitterenabled())) {
			findViewById(R.id.login_break_container).setVisibility(View.GONE);
			findViewById(R.id.login_social_button_container).setVisibility(View.GONE);
		}
	}

	// completes the login started from the twitter button
	public void checkSocialConnectionState() {
		// Clearing the flag before doTwitterLogin means a second call without a new tap does
		// nothing.
		if (mSignUpWithTwitter) {
			mSignUpWithTwitter = false;
			GBApiUserManager.instance().doTwitterLogin(getContext(), this);
		}
	}

}
