/*
 * Builds the profile edit form from the section settings: navbar and colours, the avatar when
 * allowed, then one field view per configured field, filled from the current user. A tap on the
 * picture opens a content chooser; onActivityResult copies the chosen content into a cache file
 * and keeps its path in mPhotoPath. save walks the same field list and splits the values between
 * three fixed attributes and a JSON object of the rest. It sends everything in one manager call
 * with this activity as listener, and success closes the screen.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBProfileUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.profile.GBProfileFieldCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the logged-in user's profile: one editable row per field of the profile section's
 * settings, and the picture when the section allows an avatar. Saving sends the name,
 * description and location fields as the user's attributes, the other fields as its "intern"
 * attributes (keyed by field id) and the new picture, then closes the screen.
 */
public class ProfileListEditActivity extends Activity implements GBApiUserManager.GBApiUserListener {

	private static final String TAG = ProfileListEditActivity.class.getSimpleName();
	private static final String EXTRA_SECTION_ID = "sectionId";
	/**
	 * Request code that lets onActivityResult recognise the picker's answer.
	 */
	private static final int REQUEST_PICTURE = 300;

	private String mSectionId;
	/**
	 * Fields in settings order; save reads its values from these views, so every field built in
	 * onCreate is added here.
	 */
	private final List<GBProfileFieldCommon> mFields = new ArrayList<GBProfileFieldCommon>();
	private ImageView mPicture;
	/** Local copy of the picture chosen on this screen, null when it is unchanged. */
	private String mPhotoPath;

	public static void startActivity(Activity activity, String sectionId) {
		Intent intent = new Intent(activity, ProfileListEditActivity.class);
		intent.putExtra(EXTRA_SECTION_ID, sectionId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit_activity);
		mSectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);

		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(mSectionId, -1);
		navbar.overrideNavbarTextIfAny(Languages.getEditYourProfile());
		navbar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.profile_edit_container).setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		LinearLayout fieldsContainer = (LinearLayout) findViewById(R.id.profile_edit_fields_container);
		fieldsContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)));

		mPicture = (ImageView) findViewById(R.id.profile_edit_picture);
		// Without avatar permission, the picture is hidden and never clickable, so mPhotoPath
		// stays null.
		if (Settings.getGbsettingsSectionsAllowavatar(mSectionId)) {
			Bitmap placeholder = DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder);
			// The current picture URL is loaded with the placeholder passed along; without a valid
			// URL, only the placeholder is shown.
			if (Utils.isStringValid(GBAppApiUser.instance().getProfilePictureUrl()))
				DataManager.instance().loadItemImage(GBAppApiUser.instance().getProfilePictureUrl(), mPicture, placeholder);
			else
				mPicture.setImageBitmap(placeholder);
			mPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
					picker.setType("image/*");
					// The chooser lists the apps that can hand back an image for
					// ACTION_GET_CONTENT.
					startActivityForResult(Intent.createChooser(picker, Languages.getSelectOrTakePhoto()), REQUEST_PICTURE);
				}
			});
		} else {
			mPicture.setVisibility(View.GONE);
		}

		GBAppApiUser user = GBAppApiUser.instance();
		// Index i runs over the settings count, so the form matches the section's configured
		// fields one for one.
		for (int i = 0, count = Settings.getGbsettingsSectionsFieldsCount(mSectionId); i < count; ++i) {
			GBProfileFieldCommon field = GBProfileUtils.createEditProfileField(this, mSectionId, i);
			String value;
			switch (field.getFieldType()) {
			case NAME:
				value = user.getDisplayName();
				break;
			case DESCRIPTION:
				value = user.getDescription();
				break;
			case LOCATION:
				value = user.getLocation();
				break;
			default:
				// Every other type, UNKNOWN included, is filled from the intern attributes by
				// field id.
				value = user.getInternAttribWithId(field.getFieldId());
				break;
			}
			field.initFieldWithData(value, true);
			mFields.add(field);
			fieldsContainer.addView(field);
		}

		Button save = (Button) findViewById(R.id.profile_edit_save_button);
		save.setTextColor(Settings.getGbsettingsSectionsEditbuttontextcolor(mSectionId));
		save.setBackgroundColor(Settings.getGbsettingsSectionsEditbuttonbackgroundcolor(mSectionId));
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/** Sends the fields and the new picture; the screen closes once the server has them. */
	private void save() {
		// Each of these stays null when the section has no field of that type.
		String displayName = null, description = null, location = null;
		ObjectNode intern = JsonNodeFactory.instance.objectNode();
		for (GBProfileFieldCommon field : mFields) {
			switch (field.getFieldType()) {
			case NAME:
				displayName = field.getValue();
				break;
			case DESCRIPTION:
				description = field.getValue();
				break;
			case LOCATION:
				location = field.getValue();
				break;
			// UNKNOWN fields are shown and filled, but their values are not sent.
			case UNKNOWN:
				break;
			default:
				// Other values go into the JSON object under their field id; with a repeated id,
				// the last value wins, since put replaces.
				intern.put(field.getFieldId(), field.getValue());
				break;
			}
		}
		// null social accounts: the ones the user has are kept
		GBApiUserManager.instance().doUpdateUserAndUpdatePhoto(this, displayName, description, location, intern, null, mPhotoPath, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		// the picked picture is copied, since a content uri is no file path
		File copy = new File(getCacheDir(), "profile_picture");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) != -1; )
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			// The path and preview change only after a full copy; an error before this point
			// leaves the previous choice in place.
			mPhotoPath = copy.getAbsolutePath();
			mPicture.setImageBitmap(BitmapFactory.decodeFile(mPhotoPath));
		} catch (Exception e) {
			GBLog.e(TAG, "picture not readable", e);
		}
	}

	@Override
	public void onRequestSuccess() {
		// Closes only on success, so a failed save keeps the edited values on screen for another
		// try.
		finish();
	}

	@Override
	public void onRequestFailed() {
		// the manager has shown why; the form stays
	}
}
