/*
 * Builds each page's view when the pager asks for it. The constructor fixes the grid shape once,
 * getCount derives the page count from the targets, and instantiateItem fills one page row by row,
 * leaving blank any slot past the targets. Each filled cell comes from createCell, which styles it
 * from the section's settings and sends a tap to the activity's goToSection. destroyItem takes the
 * page view back out of the container.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.GridHomeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * Pages of the grid home: nbIcons sections a page, laid out as a square-ish grid (9 icons: 3 x 3,
 * 4: 2 x 2, 12: 4 x 3). Each cell shows the section's icon painted with the grid's icon colour
 * above its title, and opens the section.
 */
public class GridHomePagerAdaper extends PagerAdapter {

	private final GridHomeActivity mActivity;
	private final String[] mTargets;
	private final int mNbIcons;
	private final int mNbColumns;
	private final int mNbRows;

	/**
	 * A null target array gives an empty pager, and nbIcons is raised to at least 1 so the square
	 * root and the divisions in getCount never work on zero.
	 */
	public GridHomePagerAdaper(GridHomeActivity activity, int nbIcons, String[] targets) {
		mActivity = activity;
		mTargets = (targets != null) ? targets : new String[0];
		mNbIcons = Math.max(1, nbIcons);
		// Columns are the square root rounded up, and rows are the icon count divided by the
		// columns rounded up: 12 icons give 4 columns and (12 + 3) / 4 = 3 rows, while 5 icons
		// give 3 columns and 2 rows.
		mNbColumns = (int) Math.ceil(Math.sqrt(mNbIcons));
		mNbRows = (mNbIcons + mNbColumns - 1) / mNbColumns;
	}

	@Override
	public int getCount() {
		// Whole pages, rounded up: 10 targets at 9 icons a page make (10 + 8) / 9 = 2 pages, the
		// second holding one icon, and no targets make 0 pages.
		return (mTargets.length + mNbIcons - 1) / mNbIcons;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page layout returned by instantiateItem is itself the key, so a view matches only
		// its own page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = new LinearLayout(mActivity);
		page.setOrientation(LinearLayout.VERTICAL);

		int first = position * mNbIcons;
		for (int row = 0; row < mNbRows; row++) {
			LinearLayout rowLayout = new LinearLayout(mActivity);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int column = 0; column < mNbColumns; column++) {
				int slot = row * mNbColumns + column;
				int index = first + slot;
				View cell;
				// Rows times columns can exceed nbIcons (5 icons give 6 slots), so the slot test
				// keeps a page from showing the first target of the next page.
				if (slot < mNbIcons && index < mTargets.length) {
					cell = createCell(mTargets[index]);
				} else {
					// Empty slots keep the columns of the last page aligned
					cell = new View(mActivity);
				}
				// Zero width with weight 1 shares the row equally among the columns, blank cells
				// included.
				rowLayout.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			page.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		container.addView(page);
		return page;
	}

	private View createCell(final String sectionId) {
		int padding = mActivity.getResources().getDimensionPixelOffset(R.dimen.common_padding);
		int iconSize = mActivity.getResources().getDimensionPixelSize(R.dimen.grid_home_icon_size);
		int textColor = Settings.getGbsettingsSectionsGridTextfontColor(sectionId);

		LinearLayout cell = new LinearLayout(mActivity);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(mActivity);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		String iconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(sectionId);
		// With no icon URL, or no bitmap back from createColoredBitmap, the cell keeps an empty
		// image view of the same size, so the titles still line up.
		if (iconUrl != null) {
			Bitmap mask = DataManager.instance().getSettingsBitmap(iconUrl);
			Bitmap colored = UiUtils.createColoredBitmap(mask, Settings.getGbsettingsRootGridIconcolor());
			if (colored != null) {
				icon.setImageDrawable(new BitmapDrawable(mActivity.getResources(), colored));
			}
		}
		cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

		TextView title = new TextView(mActivity);
		title.setGravity(Gravity.CENTER);
		title.setMaxLines(2);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.grid_home_text_size));
		title.setTextColor(textColor);
		title.setText(Settings.getGbsettingsSectionsTitle(sectionId));
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = padding / 2;
		cell.addView(title, titleParams);

		// A pressed cell is lit with its text colour
		StateListDrawable background = new StateListDrawable();
		// States are tried in the order they were added, so the pressed state must come before the
		// empty set, which matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(UiUtils.addOpacity(textColor, 0.2)));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		cell.setBackground(background);

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.goToSection(sectionId);
			}
		});
		return cell;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
