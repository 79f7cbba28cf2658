/*
 * Shows a profile field whose value is chosen from a fixed list: on the edit screen buildValueView
 * builds a spinner over mChoices, and otherwise a text view. mChoices is shared by
 * initFieldWithData and getValue, so a spinner position maps back to the value string. Both of
 * these need initField to have run first.
 */
package com.obvizo.v2.views.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A field whose value is one of the settings' "values": shown as a text, chosen in a spinner
 * whose first entry (empty) means no value.
 */
public class GBProfileFieldDropdown extends GBProfileFieldCommon {

	private TextView mValueView;
	private Spinner mSpinner;
	private List<String> mChoices;

	public GBProfileFieldDropdown(Context context) {
		super(context);
	}

	public GBProfileFieldDropdown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void buildValueView() {
		if (mEditable) {
			mChoices = new ArrayList<String>();
			// The empty entry at position 0 shifts the settings' values by one: values {"A", "B"}
			// give choices ["", "A", "B"].
			mChoices.add("");
			mChoices.addAll(Arrays.asList(Settings.getGbsettingsSectionsProfileFieldsValues(mSectionId, mIndex)));
			mSpinner = new Spinner(getContext());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, mChoices);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapter);
			addView(mSpinner);
		} else {
			mValueView = new TextView(getContext());
			mValueView.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
			mValueView.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
			addView(mValueView);
		}
	}

	@Override
	public void initFieldWithData(String value, boolean editable) {
		if (mSpinner != null) {
			// a value that is no longer among the choices is dropped
			int position = value == null ? 0 : mChoices.indexOf(value);
			// A null value goes to position 0. A value not in the list gives an indexOf of -1,
			// which is clamped to 0: with "C" and ["", "A", "B"], the empty entry is selected.
			mSpinner.setSelection(Math.max(position, 0));
			// editable false keeps the value shown but locks the spinner.
			mSpinner.setEnabled(editable);
		} else {
			mValueView.setText(value == null ? "" : value);
		}
	}

	@Override
	public String getValue() {
		// With no selection the spinner reports -1, and the clamp maps it to the empty entry, so
		// "" is returned.
		if (mSpinner != null)
			return mChoices.get(Math.max(mSpinner.getSelectedItemPosition(), 0));
		return mValueView.getText().toString();
	}
}
