/*
 * Runs a two-sided login or sign-up form, driven by the flag mIsSignup. onCreate reads the flag
 * from the saved state or the launch intent, and forces it off when sign-up is disabled. It then
 * builds the navbar, background and views before refreshUI paints the side in use. The switch
 * button flips the flag and repaints; validate checks the fields of the current side and sends a
 * sign-up or login request to the user manager, with this activity as the listener. onStart and
 * onStop keep a shared application counter and the stats tracking in step with the screen.
 */
package com.obvizo.v2.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.login.LoginUtils;

/**
 * The login and sign-up form opened by the login views (GBLoginViewLong, Short and Social). Its
 * login side asks for a login (user name or e-mail) and a password; its sign-up side for a name,
 * an e-mail and a password, with the terms of service when the settings have some. Either side
 * can switch to the other when sign-up is enabled. The request goes through GBApiUserManager;
 * on success the screen closes with RESULT_OK and the logged-in state is in the manager, which the
 * screen underneath reads when it resumes. On failure the manager has shown why and the form
 * stays.
 */
public class LoginOrSignupActivity extends Activity implements GBApiUserManager.GBApiUserListener {

	/**
	 * Key for the side in the launch intent and in the saved state, so a recreated screen reopens
	 * on the side the user last chose.
	 */
	private static final String EXTRA_IS_SIGNUP = "isSignup";
	/**
	 * Grey border for the fields at rest; validate passes the same white fill and border to the
	 * error animation that initField used to build each field background.
	 */
	private static final int FIELD_BORDER_COLOR = Color.parseColor("#dbdbdb");
	/** The login settings are not a section: navbar and margins are read under this key. */
	private static final String SECTION_ID = "none";

	/**
	 * True while the sign-up side is shown. It is flipped by the switch button and read by
	 * refreshUI, validate, onRequestSuccess and onResume to pick texts, checks and stats labels.
	 */
	private boolean mIsSignup;

	/**
	 * Views are looked up once in initViews; refreshUI only changes their text, style and
	 * visibility, so it must not run before initViews.
	 */
	private EditText mNameField;
	private EditText mLoginField;
	private EditText mPasswordField;
	private Button mValidateButton;
	private Button mForgotPasswordButton;
	private Button mSwitchButton;
	private TextView mTermsTextView;
	private TextView mTitleTextView;

	/**
	 * Opens the form sliding up from the bottom.
	 *
	 * @param isSignup true for the sign-up side, false for the login side
	 */
	public static void startActivity(Activity activity, boolean isSignup) {
		Intent intent = new Intent(activity, LoginOrSignupActivity.class);
		intent.putExtra(EXTRA_IS_SIGNUP, isSignup);
		activity.startActivity(intent);
		// The slide-up entry is set right after starting; finish plays the matching slide-down
		// exit.
		activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_or_signup_activity);
		// The keyboard stays hidden until a field is tapped, and the layout is resized rather than
		// covered when the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// A saved state wins over the intent, so after a rotation the side the user switched to is
		// kept, not the one the screen was opened with. The intent default is the login side.
		mIsSignup = (savedInstanceState != null) ? savedInstanceState.getBoolean(EXTRA_IS_SIGNUP)
				: getIntent().getBooleanExtra(EXTRA_IS_SIGNUP, false);
		// Sign-up can only be reached when the settings allow it.
		if (!Settings.getGbsettingsLoginSignupenabled()) {
			mIsSignup = false;
		}

		// refreshUI comes last because it sets text and visibility on the views that initViews
		// finds.
		initNavbar();
		initBackground();
		initViews();
		refreshUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(EXTRA_IS_SIGNUP, mIsSignup);
	}

	private void initNavbar() {
		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(SECTION_ID, -1);

		// The cancel button uses the navbar button texture and background colour read under the
		// same "none" key, with the opacity folded into the colour by addOpacity.
		String backUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(SECTION_ID);
		int backColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(SECTION_ID),
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(SECTION_ID));
		CommonNavbarButton cancelButton = new CommonNavbarButton(this);
		cancelButton.initUI(this, Languages.getCancel(), Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(backUrl), backColor, null,
				CommonNavbarButton.CommonNavbarButtonType.ROUNDED, SECTION_ID, -2, true, false);
		navbar.addLeftButton(cancelButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_CANCELED lets a caller waiting for a result tell a cancel from a
				// completed login.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Same background as the login views: the login image over the login colour, else the
	 * general background colour, else white.
	 */
	private void initBackground() {
		ImageView background = (ImageView) findViewById(R.id.login_background);
		String backgroundImage = Settings.getGbsettingsLoginEffectbackgroundimageImageurl();
		// Without a valid image URL, the view shows only the background colour set below.
		if (Utils.isStringValid(backgroundImage)) {
			background.setImageBitmap(DataManager.instance().getSettingsBitmap(backgroundImage));
		}
		// A colour of 0 counts as unset, so each fallback is tried in turn. For example, login
		// colour 0 and general colour 0 end on white; a configured fully transparent colour (also
		// 0) is treated the same way.
		int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		if (backgroundColor == 0)
			backgroundColor = Settings.getGbsettingsBackgroundcolor();
		if (backgroundColor == 0)
			backgroundColor = Color.WHITE;
		background.setBackgroundColor(backgroundColor);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void initViews() {
		// One text colour serves the title, forgot-password, switch and terms texts, so they all
		// follow the login text setting.
		int textColor = Settings.getGbsettingsLoginTextfontColor();

		mTitleTextView = (TextView) findViewById(R.id.login_or_signup_title);
		mTitleTextView.setTextColor(textColor);
		mTitleTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTextfontUrl()));

		mNameField = initField(R.id.login_or_signup_name);
		mNameField.setHint(Languages.getUsername());
		// The login field gets no hint here; refreshUI sets it per side: e-mail for sign-up, user
		// name or e-mail for login.
		mLoginField = initField(R.id.login_or_signup_login);
		mPasswordField = initField(R.id.login_or_signup_password);
		mPasswordField.setHint(Languages.getPassword());
		// The keyboard's Done action on the password field submits like the button; other actions
		// return false and keep their default handling.
		mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					validate();
					return true;
				}
				return false;
			}
		});

		mValidateButton = (Button) findViewById(R.id.login_or_signup_validate);
		mValidateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validate();
			}
		});

		mForgotPasswordButton = (Button) findViewById(R.id.login_or_signup_forgot_pass);
		mForgotPasswordButton.setTextColor(textColor);
		mForgotPasswordButton.setText(Languages.getForgotPassword());
		// setBackground exists from API 16 on, and older versions need the deprecated
		// setBackgroundDrawable, hence the annotations on this method. Null removes the button
		// frame so only its text shows.
		if (Utils.hasJellyBean_API16())
			mForgotPasswordButton.setBackground(null);
		else
			mForgotPasswordButton.setBackgroundDrawable(null);
		mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forgot-password flow is left to the user manager, which gets this activity
				// to show its dialog on.
				GBApiUserManager.instance().showAndManageForgotPasswordDialog(LoginOrSignupActivity.this);
			}
		});

		mSwitchButton = (Button) findViewById(R.id.login_or_signup_switch);
		mSwitchButton.setTextColor(textColor);
		mSwitchButton.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTextfontUrl()));
		if (Utils.hasJellyBean_API16())
			mSwitchButton.setBackground(null);
		else
			mSwitchButton.setBackgroundDrawable(null);
		mSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching keeps whatever is typed in the fields; only the layout, texts and
				// button style change.
				mIsSignup = !mIsSignup;
				refreshUI();
			}
		});

		mTermsTextView = (TextView) findViewById(R.id.login_or_signup_terms_of_service);
		mTermsTextView.setTextColor(textColor);
		mTermsTextView.setText(Languages.getAgreeWithTermsOfSerfice());
		mTermsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The terms screen opens on top, and this form stays underneath with its fields as
				// they were.
				TermsDetailClassicActivity.startActivity(LoginOrSignupActivity.this);
			}
		});
	}

	/** A text field with the login views' look. */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private EditText initField(int id) {
		EditText field = (EditText) findViewById(id);
		if (Utils.hasJellyBean_API16())
			field.setBackground(LoginUtils.createButtonBackground(this, Color.WHITE, FIELD_BORDER_COLOR, true));
		else
			field.setBackgroundDrawable(LoginUtils.createButtonBackground(this, Color.WHITE, FIELD_BORDER_COLOR, true));
		// The size from the settings is used as given, in the scaled-pixel unit that
		// setTextSize(float) takes.
		field.setTextSize(Settings.getGbsettingsLoginFieldtextfontSize());
		field.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginFieldtextfontUrl()));
		field.setTextColor(Color.BLACK);
		field.setHintTextColor(Color.GRAY);
		return field;
	}

	/**
	 * Shows the side in use: its fields, the validate button in that side's settings style and
	 * the way to the other side.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private void refreshUI() {
		String validateText;
		int buttonColor;
		int buttonTextColor;
		int buttonTextSize;
		String buttonFontUrl;
		// Each side has its own button text, colour and opacity, text colour, size and font in the
		// settings; the sign-up side reads the Signin keys.
		if (mIsSignup) {
			validateText = Settings.getGbsettingsLoginSigninbuttontext();
			buttonColor = UiUtils.addOpacity(Settings.getGbsettingsLoginSigninbuttonbackgroundcolor(), Settings.getGbsettingsLoginSigninbuttonbackgroundopacity());
			buttonTextColor = Settings.getGbsettingsLoginSigninButtontextfontColor();
			buttonTextSize = Settings.getGbsettingsLoginSigninButtontextfontSize();
			buttonFontUrl = Settings.getGbsettingsLoginSigninButtontextfontUrl();
		}
		else {
			validateText = Settings.getGbsettingsLoginLoginbuttontext();
			buttonColor = UiUtils.addOpacity(Settings.getGbsettingsLoginLoginbuttonbackgroundcolor(), Settings.getGbsettingsLoginLoginbuttonbackgroundopacity());
			buttonTextColor = Settings.getGbsettingsLoginLoginButtontextfontColor();
			buttonTextSize = Settings.getGbsettingsLoginLoginButtontextfontSize();
			buttonFontUrl = Settings.getGbsettingsLoginLoginButtontextfontUrl();
		}
		// A missing button text becomes empty so toUpperCase below cannot fail; the title then
		// shows nothing.
		if (validateText == null)
			validateText = "";

		// The same text serves as the title and, upper-cased with the default locale, as the
		// button label.
		mTitleTextView.setText(validateText);
		mValidateButton.setText(validateText.toUpperCase());
		mValidateButton.setTextColor(buttonTextColor);
		// A size of 0 or less keeps the text size from the layout.
		if (buttonTextSize > 0)
			mValidateButton.setTextSize(buttonTextSize);
		mValidateButton.setTypeface(DataManager.instance().getTypeface(buttonFontUrl));
		// The background is rebuilt on every refresh because its colour depends on the side shown.
		if (Utils.hasJellyBean_API16())
			mValidateButton.setBackground(LoginUtils.createButtonBackgroundWithPressedState(this, buttonColor, true));
		else
			mValidateButton.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(this, buttonColor, true));

		// Sign-up shows the name field and hides forgot-password. The terms line shows only on
		// sign-up, and only when the settings hold terms that isStringValid accepts.
		mNameField.setVisibility(mIsSignup ? View.VISIBLE : View.GONE);
		mLoginField.setHint(mIsSignup ? Languages.getEmail() : Languages.getUserNameOrEmail());
		mForgotPasswordButton.setVisibility(mIsSignup ? View.GONE : View.VISIBLE);
		mTermsTextView.setVisibility((mIsSignup && Utils.isStringValid(Settings.getGbsettingsLoginTerms())) ? View.VISIBLE : View.GONE);

		// The other side: sign-up from login only when it is enabled, login from sign-up always.
		if (mIsSignup) {
			mSwitchButton.setVisibility(View.VISIBLE);
			// From sign-up, the switch shows the login button text, the same text the login side
			// uses as its title.
			mSwitchButton.setText(Settings.getGbsettingsLoginLoginbuttontext());
		}
		else if (Settings.getGbsettingsLoginSignupenabled()) {
			mSwitchButton.setVisibility(View.VISIBLE);
			mSwitchButton.setText(Languages.getNotYetRegistred() + " " + Languages.getSignup());
		}
		else {
			mSwitchButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks the fields of the side in use; wrong ones are shown in error, otherwise the request
	 * is sent.
	 */
	private void validate() {
		// Name and login are trimmed but the password is not, so spaces around a password are kept
		// and sent.
		String name = mNameField.getText().toString().trim();
		String login = mLoginField.getText().toString().trim();
		String password = mPasswordField.getText().toString();

		// Every check runs before returning, so all wrong fields animate together rather than only
		// the first.
		boolean isValid = true;
		if (mIsSignup && !Utils.isStringValid(name)) {
			LoginUtils.animateFieldError(mNameField, Color.WHITE, FIELD_BORDER_COLOR, true);
			isValid = false;
		}
		boolean isLoginValid = mIsSignup ? Patterns.EMAIL_ADDRESS.matcher(login).matches() : Utils.isStringValid(login);
		if (!isLoginValid) {
			LoginUtils.animateFieldError(mLoginField, Color.WHITE, FIELD_BORDER_COLOR, true);
			isValid = false;
		}
		if (!Utils.isStringValid(password)) {
			LoginUtils.animateFieldError(mPasswordField, Color.WHITE, FIELD_BORDER_COLOR, true);
			isValid = false;
		}
		if (!isValid) {
			return;
		}

		// This activity is the listener, so the outcome arrives in onRequestSuccess or
		// onRequestFailed.
		if (mIsSignup)
			GBApiUserManager.instance().doInternCreate(this, name, login, password, this);
		else
			GBApiUserManager.instance().doInternLogin(this, login, password, this);
	}

	@Override
	public void onRequestSuccess() {
		// The stats event is named after the side shown at success time, with "intern" as its
		// label.
		StatsManager.getInstance().trackEvent("Login", mIsSignup ? "Signup" : "Login", "intern");
		// The result is set before finish, which also plays the slide-down exit.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The manager has already shown the reason; the form stays as it is for another try.
	 */
	@Override
	public void onRequestFailed() {
	}

	@Override
	public void onStart() {
		// The counter goes up here and down in onStop, so it reaches 0 only when every screen that
		// does the same has stopped. Tracking is started only if it is not already running.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		GBApplication.decrementCounter();
		// Stats stop only at a count of 0. Moving between two such screens keeps tracking on,
		// because the next screen's onStart runs before this onStop.
		if (GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A page view is logged on each resume, named after the side shown; after a switch, only
		// the next resume logs the new side.
		StatsManager.getInstance().trackPageView(mIsSignup ? "Signup" : "Login");
		// App events are activated only when the sharer reports valid credentials.
		if (FacebookSharer.hasValidCredentials())
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the slide-down exit replaces the default transition on every
		// close, whether cancel or success.
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}
}
