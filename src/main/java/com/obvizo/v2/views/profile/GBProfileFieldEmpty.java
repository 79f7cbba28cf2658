package com.obvizo.v2.views.profile;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A field of a type this version does not know: it takes no room and has no value.
 */
public class GBProfileFieldEmpty extends GBProfileFieldCommon {

	public GBProfileFieldEmpty(Context context) {
		super(context);
	}

	public GBProfileFieldEmpty(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initField(String sectionId, int index, boolean editable) {
		// super still builds the title view; GONE hides it along with the rest of the field, so it
		// takes no room.
		super.initField(sectionId, index, editable);
		setVisibility(GONE);
	}

	@Override
	protected void buildValueView() {
	}

	@Override
	public void initFieldWithData(String value, boolean editable) {
	}

	@Override
	public String getValue() {
		// Always "", never null, as the getValue contract asks.
		return "";
	}
}
