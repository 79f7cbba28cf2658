package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Cell saying the app is resting (the content server deactivated it, see
 * DataManager.isAppDeactivate), for the lists that show it as a header (the pinterest photo list)
 * rather than through GoneFishingAdapter; it has the look of the section's cells.
 */
public class GoneFishingCell extends CommonCell2 {

	public GoneFishingCell(Context context) {
		super(context);
	}

	public GoneFishingCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoneFishingCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param pBackgroundColor cell colour (with the list's opacity)
	 */
	public void initUI(Context pContext, int pBackgroundColor, int pBorderColor, String pSectionId) {
		// The separator is PLAIN with colour 0. CommonCell2 takes the section id before the
		// background colour.
		super.initUI(pContext, pBorderColor, SettingsConstants.SeparatorType.PLAIN, 0, pSectionId, pBackgroundColor);
		// These are AbsListView params because the cell sits in a list as a header: full width,
		// its own height.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		TextView message = new TextView(pContext);
		message.setText(R.string.gone_fishing_text);
		message.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
		// With common_padding at 8 px, this gives 16 px at the sides and 24 px above and below.
		message.setPadding(padding * 2, padding * 3, padding * 2, padding * 3);
		message.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId)));
		int size = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		// Positive setting sizes are sp; 0 or below falls back to the dimension resource, in
		// pixels.
		if (size > 0) {
			message.setTextSize(size);
		} else {
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.gone_fishing_text_size));
		}
		int color = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		// A colour of 0 counts as unset and becomes opaque dark grey. A fully transparent black
		// setting falls back the same way.
		message.setTextColor(color != 0 ? color : 0xFF333333);
		// Clearing first keeps a repeated initUI from stacking messages.
		mContent.removeAllViews();
		mContent.addView(message, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}
}
