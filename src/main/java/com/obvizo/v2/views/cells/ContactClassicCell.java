/*
 * Borderless contact cell with optional top and bottom dividers. Which ones show is chosen by a
 * DividerPosition, and both share one colour.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvizo.lifeinsideuk2.R;

public class ContactClassicCell extends ContactBaseCell {
	
	@Override
	protected int getLayoutId() {
		return R.layout.contact_button_borderless;
	}
	
	@Override
	public void setDividers(DividerPosition opt, int color) {
		View top = findViewById(R.id.top_divider);
		View bottom = findViewById(R.id.bottom_divider);
		// A null opt makes the switch throw NullPointerException. The switch only sets dividers
		// visible; a divider the value does not name keeps whatever visibility the layout or an
		// earlier call gave it.
		switch(opt) {
		case TOP:
			// displayed top
			top.setVisibility(VISIBLE);
			break;
		case BOTH:
			// displayed top bottom
			top.setVisibility(VISIBLE);
			bottom.setVisibility(VISIBLE);
			break;
		default:
			break;
		}
		// Both dividers are coloured whatever the position, so a divider shown later already has
		// the colour.
		top.setBackgroundColor(color);
		bottom.setBackgroundColor(color);
	}
	
	@Override
	protected int getStateSelectorId() {
		return R.drawable.contact_button_borderless_selector;
	}
	
	@TargetApi(11)
	public ContactClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContactClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactClassicCell(Context context) {
		super(context);
	}
	
	/**
	 * TOP shows the top divider and BOTH shows top and bottom; no value shows the bottom divider
	 * alone.
	 */
	public enum DividerPosition {
		TOP, BOTH
	}

}
