/*
 * Offers four independent actions, each sending its own request to the user manager: change login,
 * change password, log out and delete the account. The login and password actions send only input
 * that isStringValid accepts, and report back through the inner Done listener. Done clears all
 * three fields, re-reads whether the account has a password and shows a confirmation. Logout
 * closes the screen at once; delete asks first and closes only when the manager reports success.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

/**
 * Account settings of the logged-in user: a new login (e-mail), a new password (the current one
 * is asked only when the account has one, social accounts have none), log out and deleting the
 * account. Logging out or deleting closes the screen.
 */
public class ProfileListSettingsClassicActivity extends Activity {

	private static final String EXTRA_SECTION_ID = "sectionId";

	private String mSectionId;
	private EditText mLoginField;
	private EditText mOldPasswordField;
	private EditText mNewPasswordField;

	public static void startActivity(Activity activity, String sectionId) {
		Intent intent = new Intent(activity, ProfileListSettingsClassicActivity.class);
		intent.putExtra(EXTRA_SECTION_ID, sectionId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_settings_activity);
		mSectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);

		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(mSectionId, -1);
		navbar.overrideNavbarTextIfAny(Languages.getMyAccount());
		navbar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.profile_settings_container).setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		// A single title colour from the section settings serves both titles.
		int textColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);

		TextView loginTitle = (TextView) findViewById(R.id.profile_settings_login_title);
		loginTitle.setText(Languages.getEmail());
		loginTitle.setTextColor(textColor);
		mLoginField = (EditText) findViewById(R.id.profile_settings_login_field);
		mLoginField.setHint(Languages.getUserNameOrEmail());
		findViewById(R.id.profile_settings_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login is trimmed before it is checked and sent.
				String login = mLoginField.getText().toString().trim();
				if (Utils.isStringValid(login))
					GBApiUserManager.instance().doUpdateLogin(ProfileListSettingsClassicActivity.this, login, new Done(getString(R.string.profile_login_changed)));
			}
		});

		TextView passwordTitle = (TextView) findViewById(R.id.profile_settings_password_title);
		passwordTitle.setText(Languages.getPassword());
		passwordTitle.setTextColor(textColor);
		mOldPasswordField = (EditText) findViewById(R.id.profile_settings_old_password_field);
		// The current-password field shows only when the account has one; when it is hidden, its
		// empty text is still passed to doUpdatePassword.
		mOldPasswordField.setVisibility(GBAppApiUser.instance().hasPassword() ? View.VISIBLE : View.GONE);
		mNewPasswordField = (EditText) findViewById(R.id.profile_settings_new_password_field);
		findViewById(R.id.profile_settings_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new password is not trimmed, unlike the login.
				String newPassword = mNewPasswordField.getText().toString();
				if (Utils.isStringValid(newPassword))
					GBApiUserManager.instance().doUpdatePassword(ProfileListSettingsClassicActivity.this, mOldPasswordField.getText().toString(), newPassword,
							new Done(getString(R.string.profile_password_changed)));
			}
		});

		Button logout = (Button) findViewById(R.id.profile_settings_logout_button);
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the manager logs out locally at once, so the screen can close without waiting
				GBApiUserManager.instance().doLogout(ProfileListSettingsClassicActivity.this, new Done(null));
				// finish runs right after the request is sent, so Done may answer on a finishing
				// screen; its null message means no dialog is shown then.
				finish();
			}
		});

		Button delete = (Button) findViewById(R.id.profile_settings_delete_button);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting needs a confirming Yes; No only closes the dialog.
				new AlertDialog.Builder(ProfileListSettingsClassicActivity.this)
						.setMessage(R.string.profile_delete_confirm)
						.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An anonymous listener instead of Done, because success here
								// closes the screen rather than clearing fields, and failure
								// leaves everything as it is.
								GBApiUserManager.instance().doDelete(ProfileListSettingsClassicActivity.this, new GBApiUserManager.GBApiUserListener() {
									@Override
									public void onRequestSuccess() {
										finish();
									}

									@Override
									public void onRequestFailed() {
									}
								});
							}
						})
						.setNegativeButton(Languages.getNo(), null)
						.show();
			}
		});
	}

	/** Tells the user that a change is done (when there is a text) and empties the fields. */
	private class Done implements GBApiUserManager.GBApiUserListener {
		/**
		 * Null means no confirmation dialog, as for logout.
		 */
		private final String mMessage;

		Done(String message) {
			mMessage = message;
		}

		@Override
		public void onRequestSuccess() {
			mLoginField.setText("");
			mOldPasswordField.setText("");
			mNewPasswordField.setText("");
			// Re-read after each success, so the current-password field follows the account's
			// state at that moment.
			mOldPasswordField.setVisibility(GBAppApiUser.instance().hasPassword() ? View.VISIBLE : View.GONE);
			// The dialog is skipped without a message, and also on a finishing screen, so none is
			// opened over a screen that is closing.
			if (mMessage != null && !isFinishing())
				new AlertDialog.Builder(ProfileListSettingsClassicActivity.this).setMessage(mMessage).setPositiveButton(Languages.getOk(), null).show();
		}

		@Override
		public void onRequestFailed() {
		}
	}
}
