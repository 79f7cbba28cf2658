/*
 * Builds the value view of a profile field typed as text, used through GBProfileFieldCommon:
 * initField adds the title and then calls buildValueView, so mValueView exists only after
 * initField, and initFieldWithData and getValue must come after it. The value uses the section's
 * title font, while the field's title above it uses the subtitle font.
 */
package com.obvizo.v2.views.profile;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

/**
 * A field typed as text: shown as a text, edited in an EditText whose keyboard follows the field
 * type (phone, number, e-mail, several lines for paragraphs and descriptions).
 */
public class GBProfileFieldBasic extends GBProfileFieldCommon {

	private TextView mValueView;

	public GBProfileFieldBasic(Context context) {
		super(context);
	}

	public GBProfileFieldBasic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void buildValueView() {
		// EditText extends TextView, so one field can hold either; mEditable is set by initField
		// before this method is called.
		mValueView = mEditable ? new EditText(getContext()) : new TextView(getContext());
		mValueView.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		mValueView.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
		mValueView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));
		if (mEditable) {
			// The hint is getFieldTitle(): the settings title, or a name made from the field type
			// when that title is not valid.
			mValueView.setHint(getFieldTitle());
			mValueView.setInputType(inputType());
		}
		addView(mValueView);
	}

	private int inputType() {
		switch (mFieldType) {
		case PHONE:
			return InputType.TYPE_CLASS_PHONE;
		case NUMBER:
			// The decimal flag lets a number such as "3.5" be typed, not only whole numbers.
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		case MAIL:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		case PARAGRAPH:
		case DESCRIPTION:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		case NAME:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		// Any other type, UNKNOWN included, gets a plain text keyboard.
		default:
			return InputType.TYPE_CLASS_TEXT;
		}
	}

	@Override
	public void initFieldWithData(String value, boolean editable) {
		// A null value is shown as empty, so getValue then returns "".
		mValueView.setText(value == null ? "" : value);
		// On the profile screen the view is a plain TextView and is left as it is; on the edit
		// screen, editable false disables the EditText so the value stays read only.
		if (mValueView instanceof EditText)
			mValueView.setEnabled(editable);
	}

	@Override
	public String getValue() {
		// The text is trimmed, so "  Ann " is returned as "Ann" and spaces alone give "".
		return mValueView.getText().toString().trim();
	}
}
