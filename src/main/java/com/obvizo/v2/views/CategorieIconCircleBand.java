/*
 * Builds, in initUI, one vertical cell per subsection inside a single horizontal LinearLayout, the
 * only child the scroll view holds. Each cell has a square TextView disc showing the upper-cased
 * first letter of the title, and a one-line label with the whole title. mItems keeps the disc and
 * label of each cell in subsection order, so list positions are subsection indices. paint draws
 * one item as selected or not, and selectSubsection repaints every item and then scrolls the
 * chosen cell towards the centre. A tap on a cell selects it and notifies the listener every time,
 * even when it was already selected.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Band of round category badges opened from the navbar title: one disc per subsection, marked
 * with the initial of its title and named below it, in the section's category circle colours.
 * initUI must run before selectSubsection.
 */
public class CategorieIconCircleBand extends HorizontalScrollView {
	private static final String TAG = CategorieIconCircleBand.class.getSimpleName();

	/**
	 * One Item per subsection, in the same order as the cells in the container.
	 */
	private final List<Item> mItems = new ArrayList<Item>();
	private boolean mInitialized = false;

	private int mNormalColor;
	private int mSelectedColor;
	private int mTitleColor;
	private int mSelectedTitleColor;
	private int mBorderColor;

	/** Disc and label of one subsection. */
	private static class Item {
		TextView circle;
		TextView label;
	}

	public CategorieIconCircleBand(Context context) {
		super(context);
	}

	public CategorieIconCircleBand(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(Context pContext, String pSectionId, final RootActivity.SubsectionChangeListener pListener) {
		removeAllViews();
		mItems.clear();
		setHorizontalScrollBarEnabled(false);

		mNormalColor = Settings.getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(pSectionId);
		mSelectedColor = Settings.getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(pSectionId);
		// An unset (zero) selected disc colour falls back to the normal one.
		if (mSelectedColor == 0) {
			mSelectedColor = mNormalColor;
		}
		mTitleColor = Settings.getGbsettingsSectionsCategoriesCircleTitlefontColor(pSectionId);
		mSelectedTitleColor = Settings.getGbsettingsSectionsCategoriesCircleTitleselectedcolor(pSectionId);
		mBorderColor = Settings.getGbsettingsSectionsCategoriesCircleBordercolor(pSectionId);
		Typeface typeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsCategoriesCircleTitlefontUrl(pSectionId));
		int titleSize = Settings.getGbsettingsSectionsCategoriesCircleTitlefontSize(pSectionId);
		// An unset or negative size gives 12. The disc letter uses twice this size and the label
		// uses it as is.
		if (titleSize <= 0) {
			titleSize = 12;
		}
		// The band's background is the unselected disc colour; the discs stand out by their ring.
		setBackgroundColor(mNormalColor);

		LinearLayout container = new LinearLayout(pContext);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		// HorizontalScrollView takes a single child, so the cells go in this container. It wraps
		// their total width, which may exceed the screen and is then scrolled.
		addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		int itemWidth = getResources().getDimensionPixelSize(R.dimen.icon_circleband_item_width);
		int circleSize = getResources().getDimensionPixelSize(R.dimen.icon_circleband_circle_size);
		int count = Settings.getGbsettingsSectionsSubsectionsCount(pSectionId);
		// Narrow bands are stretched so that the badges share the whole width.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// For example, 3 subsections at 200 px each on a 1080 px screen take 600 px, so each
		// becomes 360 px. The integer division can leave a few pixels unused: 1080 / 7 gives 154,
		// which is 2 px short. With no subsections the width is left as it is and no cell is
		// built.
		if (count > 0 && count * itemWidth < screenWidth) {
			itemWidth = screenWidth / count;
		}

		for (int i = 0; i < count; i++) {
			String title = Settings.getGbsettingsSectionsSubsectionsTitle(pSectionId, i);
			if (title == null) {
				title = "";
			}
			LinearLayout cell = new LinearLayout(pContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);

			Item item = new Item();
			item.circle = new TextView(pContext);
			item.circle.setGravity(Gravity.CENTER);
			item.circle.setTypeface(typeface, Typeface.BOLD);
			item.circle.setTextSize(titleSize * 2);
			// An empty title gives an empty disc rather than failing on substring.
			item.circle.setText(title.length() > 0 ? title.substring(0, 1).toUpperCase() : "");
			cell.addView(item.circle, new LinearLayout.LayoutParams(circleSize, circleSize));

			item.label = new TextView(pContext);
			item.label.setGravity(Gravity.CENTER);
			item.label.setTypeface(typeface);
			item.label.setTextSize(titleSize);
			item.label.setSingleLine(true);
			item.label.setText(title);
			LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			labelLp.topMargin = getResources().getDimensionPixelSize(R.dimen.common_padding) / 2;
			cell.addView(item.label, labelLp);

			final int index = i;
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selection comes first and the listener second, so the band is already
					// repainted when the listener runs.
					selectSubsection(index);
					pListener.notifyChangeSubsection(index);
				}
			});
			container.addView(cell, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			mItems.add(item);
			// Every disc starts unselected until selectSubsection is called.
			paint(item, false);
		}
		mInitialized = true;
	}

	/**
	 * Builds a new drawable on each call, so no two discs share one drawable.
	 */
	private void paint(Item pItem, boolean pSelected) {
		GradientDrawable disc = new GradientDrawable();
		disc.setShape(GradientDrawable.OVAL);
		// The unselected disc is drawn as a ring so it stands out from the band's background.
		disc.setColor(pSelected ? mSelectedColor : mNormalColor);
		// The ring is 2 dp rounded to pixels, with a minimum of 1. Density 1.5 gives 3 px, and
		// density 0.75 gives round(1.5) = 2 px.
		int ring = Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density));
		// A selected disc's ring takes its fill colour, so the disc reads as one solid shape.
		disc.setStroke(ring, pSelected ? mSelectedColor : mBorderColor);
		pItem.circle.setBackgroundDrawable(disc);
		// An unset selected title colour falls back to the normal one. The label under the disc
		// keeps the normal title colour whatever the selection.
		int selectedTitleColor = (mSelectedTitleColor != 0) ? mSelectedTitleColor : mTitleColor;
		pItem.circle.setTextColor(pSelected ? selectedTitleColor : mTitleColor);
		pItem.label.setTextColor(mTitleColor);
	}

	/**
	 * Marks the subsection at pIndex as the selected one and scrolls it into view; an index out of
	 * range is ignored.
	 */
	public void selectSubsection(int pIndex) {
		// Before initUI, or with an index out of range, only a warning is logged and the discs
		// keep their colours.
		if (!mInitialized || pIndex < 0 || pIndex >= mItems.size()) {
			GBLog.w(TAG, "Impossible to select category " + pIndex);
			return;
		}
		for (int i = 0; i < mItems.size(); i++) {
			paint(mItems.get(i), i == pIndex);
		}
		// The disc's parent is the cell LinearLayout built in initUI. Its position inside the
		// container is what the scroll needs.
		final View cell = (View) mItems.get(pIndex).circle.getParent();
		// Deferred to the UI thread's queue, so the cell's left edge and width are read later
		// rather than straight after initUI, when they may still be 0. For example, a cell at 720
		// px, 240 px wide, in a 1080 px band scrolls to 720 - 420 = 300; a negative result is
		// clamped to 0.
		post(new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(Math.max(0, cell.getLeft() - (getWidth() - cell.getWidth()) / 2), 0);
			}
		});
	}

	/**
	 * @return true once initUI has built the band
	 */
	public boolean hasBeenInitialized() {
		return mInitialized;
	}
}
