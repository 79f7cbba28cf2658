/*
 * Shows a section's subsections as a horizontal, scrollable row of CircleBandItem tabs separated
 * by one-pixel border views, all styled from the per-section values in Settings. Each constructor
 * inflates the band layout, and initUI must run after that and before anything else: it fills the
 * inflated container, builds mItems and stretches the row to the screen width when the row is
 * narrower. Selection is shared state kept in the items of mItems. It changes either through
 * selectSubsection from outside or through a tap, and a tap also passes the tapped index to the
 * SubsectionChangeListener.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CircleBand extends HorizontalScrollView {
	private final static String TAG = CircleBand.class.getSimpleName();

	/**
	 * Row inside the inflated layout that receives children in the order item, border, item, and
	 * so on, ending with an item.
	 */
	private LinearLayout container;
	/**
	 * One entry per subsection, in index order, so a subsection index is also a position in this
	 * list.
	 */
	private List<CircleBandItem> mItems;
	private Drawable drawableBackgroundOn;
	private Drawable drawableBackgroundOff;

	public CircleBand(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.circle_band, this, true);
	}

	public CircleBand(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.circle_band, this, true);
	}

	public CircleBand(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.circle_band, this, true);
	}

	@SuppressLint("NewApi")
	public void initUI(final Context context, final String sectionId, final RootActivity.SubsectionChangeListener listener) {
		container = (LinearLayout) findViewById(R.id.circle_band_container);
		setFadingEdgeLength(0);

		if(Utils.hasHoneycomb_API11())
			setLayerType(View.LAYER_TYPE_HARDWARE,null);

		// Get settings
		int borderColor = Settings.getGbsettingsSectionsCategoriesCircleBordercolor(sectionId);
		int backgroundColorOff = Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(sectionId);
		String backgroundImageOff = Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(sectionId);
		// Both backgrounds are built once here and handed to every item, which makes its own copy
		// of each.
		drawableBackgroundOff = DataManager.getDefaultDrawable(backgroundImageOff, backgroundColorOff);

		int backgroundColorOn = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(sectionId);
		// A selected colour of 0 is treated as unset, so selected items fall back to the normal
		// background colour.
		if(backgroundColorOn == 0)
			backgroundColorOn = backgroundColorOff;
		String backgroundImageOn = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundimageImageurl(sectionId);
		drawableBackgroundOn = DataManager.getDefaultDrawable(backgroundImageOn, backgroundColorOn);

		int titleColorOn = Settings.getGbsettingsSectionsCategoriesCircleTitleselectedcolor(sectionId);
		int titleColorOff = Settings.getGbsettingsSectionsCategoriesCircleTitlefontColor(sectionId);
		int titleSize = Settings.getGbsettingsSectionsCategoriesCircleTitlefontSize(sectionId);

		String titleFontUrl = Settings.getGbsettingsSectionsCategoriesCircleTitlefontUrl(sectionId);
		Typeface titleTypeface = DataManager.instance().getTypeface(titleFontUrl);

		int nbCategories = Settings.getGbsettingsSectionsSubsectionsCount(sectionId);
		mItems = new ArrayList<CircleBandItem>(nbCategories);

		/* Create the views */
		int widthItemsSum = 0;
		for(int i = 0; i < nbCategories; i++) {
			final String title = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, i);

			CircleBandItem item = new CircleBandItem(context);
			item.initUI(title, drawableBackgroundOn, drawableBackgroundOff, titleColorOn, titleColorOff, titleSize, titleTypeface);
			// The width read here was set by item.initUI from the measured title, so it must be
			// read after that call; the sum also counts each one-pixel border added below.
			widthItemsSum += item.getLayoutParams().width;
			item.setOnClickListener(new CircleClickListener(i, listener));

			// Items are drawn in a software layer
			if(Utils.hasHoneycomb_API11())
				item.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

			container.addView(item);
			mItems.add(item);

			// Borders go only between items, so n items get n - 1 borders.
			if(i < nbCategories - 1) {
				widthItemsSum += 1;
				View border = new View(context);
				border.setLayoutParams(new LinearLayout.LayoutParams(1, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
				border.setBackgroundColor(borderColor);
				container.addView(border);
			}
		}

		/* If the items' width is smaller than the screen's width, resize the items to take all the place */
		int screenWidth = GBApplication.getAppResources().getDisplayMetrics().widthPixels;
		// Stretching only happens when the row is narrower than the screen; wider rows keep their
		// natural widths and scroll.
		if(widthItemsSum < screenWidth) {
			int delta = screenWidth - widthItemsSum;
			// Integer division spreads delta evenly, and any remainder is absorbed by the last
			// item in the loop below.
			int adding = delta / mItems.size();

			// Remove borders' width
			widthItemsSum = screenWidth - (mItems.size() - 1) * 1;

			// For three items of 100, 120 and 150 px on a 480 px screen, the sum is 372 with two
			// borders, delta is 108, adding is 36 and the target is 478; the items become 136, 156
			// and 478 - 292 = 186, which fills exactly 480 with the borders.
			int widthItems = 0;
			for(int i = 0; i < mItems.size(); i++) {
				CircleBandItem item = mItems.get(i);
				int width = item.getLayoutParams().width + adding;
				if(i == nbCategories - 1) // Prevent a missing pixel if the width is not an integer
					width = widthItemsSum - widthItems;
				widthItems += width;
				item.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * Clears every selected item, then selects the one at index. If mItems is null or index is out
	 * of range, the exception is caught and a warning is logged; in the out-of-range case every
	 * item is left deselected.
	 */
	public void selectSubsection(int index) {
		try {
			for(CircleBandItem item: mItems){
				if(item.isSelected())
					item.setSelected(false);
			}

			mItems.get(index).setSelected(true);

		} catch(Exception e) {
			GBLog.w(TAG, "Impossible to select category " + index);
		}
	}

	/* Class to handle the click listeners */
	private class CircleClickListener implements OnClickListener {
		/**
		 * Index of the subsection this listener's item was created for, matching that item's
		 * position in mItems.
		 */
		int mSubsectionIndex;
		RootActivity.SubsectionChangeListener mListener;

		public CircleClickListener(int subsectionIndex, RootActivity.SubsectionChangeListener listener) {
			mSubsectionIndex = subsectionIndex;
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			// Only the tapped view ends up selected, and the selection is updated before the
			// listener is told, so the band already shows the new choice when the listener runs.
			for(CircleBandItem item: mItems){
				item.setSelected(item == v);
			}

			mListener.notifyChangeSubsection(mSubsectionIndex);
		}

	};
}
