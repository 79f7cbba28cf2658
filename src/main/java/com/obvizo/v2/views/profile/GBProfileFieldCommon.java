package com.obvizo.v2.views.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.Utils;

/**
 * One row of the profile: the title of a field of the profile section's "fields" settings and its
 * value, shown (profile screen) or editable (edit screen). GBProfileUtils picks the subclass from
 * the field type.
 */
public abstract class GBProfileFieldCommon extends LinearLayout {

	protected String mSectionId;
	protected int mIndex;
	/**
	 * UNKNOWN until initField reads the type from the settings.
	 */
	protected SettingsConstants.ProfileFieldType mFieldType = SettingsConstants.ProfileFieldType.UNKNOWN;
	protected String mFieldId;
	protected boolean mEditable;
	protected TextView mTitleView;

	public GBProfileFieldCommon(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public GBProfileFieldCommon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Reads the field at index of the section's fields and builds its views.
	 *
	 * @param editable true for the edit screen (the value can be typed or chosen)
	 */
	public void initField(String sectionId, int index, boolean editable) {
		mSectionId = sectionId;
		mIndex = index;
		mEditable = editable;
		// Type and id must be read before the title is built, since getFieldTitle falls back on
		// the type.
		mFieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype(sectionId, index);
		mFieldId = Settings.getGbsettingsSectionsProfileFieldsId(sectionId, index);

		// The same common padding on all four sides.
		int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
		setPadding(padding, padding, padding, padding);

		mTitleView = new TextView(getContext());
		mTitleView.setText(getFieldTitle());
		mTitleView.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(sectionId));
		mTitleView.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(sectionId));
		mTitleView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId)));
		addView(mTitleView);

		// Last, so the value views sit under the title and can use mSectionId, mIndex and
		// mEditable set above.
		buildValueView();
	}

	/** The settings title, else a name made from the field type. */
	public String getFieldTitle() {
		String title = Settings.getGbsettingsSectionsProfileFieldsTitle(mSectionId, mIndex);
		// A title that Utils.isStringValid rejects falls back on the type.
		if (Utils.isStringValid(title))
			return title;
		switch (mFieldType) {
		case MAIL:
			return Languages.getEmail();
		case NAME:
			return Languages.getUsername();
		default:
			// The enum name with only its first letter capitalised, for example PARAGRAPH gives
			// "Paragraph".
			String name = mFieldType.name().toLowerCase();
			return Character.toUpperCase(name.charAt(0)) + name.substring(1);
		}
	}

	public SettingsConstants.ProfileFieldType getFieldType() {
		return mFieldType;
	}

	/** Key of the value in the user's intern attributes. */
	public String getFieldId() {
		return mFieldId;
	}

	/**
	 * Shows a value in the field.
	 *
	 * @param editable false keeps the value read only even on the edit screen
	 */
	public abstract void initFieldWithData(String value, boolean editable);

	/** The value shown, typed or chosen; "" when none. */
	public abstract String getValue();

	/** Adds the views of the value below the title. */
	protected abstract void buildValueView();
}
