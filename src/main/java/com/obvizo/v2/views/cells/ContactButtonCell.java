/*
 * Contact cell with the contact_button layout and its own button selector. It draws no dividers,
 * so setDividers ignores its arguments.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.lifeinsideuk2.R;

public class ContactButtonCell extends ContactBaseCell {
	
	@Override
	protected int getStateSelectorId() {
		return R.drawable.contact_button_selector;
	}
	
	/**
	 * Called from the base constructors before this subclass is initialised, so it returns only a
	 * constant resource id.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.contact_button;
	}
	
	@Override
	public void setDividers(ContactClassicCell.DividerPosition opt, int color) {
		// none
	}
	
	@TargetApi(11)
	public ContactButtonCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContactButtonCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactButtonCell(Context context) {
		super(context);
	}

}
