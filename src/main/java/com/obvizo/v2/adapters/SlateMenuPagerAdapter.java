package com.obvizo.v2.adapters;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.SlateHomeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * Pages of the slate home: the root targets as rows of titles, getNbItemsPerPage() rows a page,
 * each opening its section. The rows share the page height, which the activity sets from the
 * number of rows (60 dp a row by default, 40 dp with a configured number).
 */
public class SlateMenuPagerAdapter extends PagerAdapter {

	/** Rows a page at most when the settings give no number (big screens). */
	private static final int DEFAULT_MAX_ITEMS_PER_PAGE = 6;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 60;
	/** Rows a page at most with a configured number. */
	private static final int CUSTOM_MAX_ITEMS_PER_PAGE = 10;
	/** Screen height left to the title, the dots and the account button. */
	private static final int RESERVED_HEIGHT_DP = 150;

	private final SlateHomeActivity mActivity;
	private final String[] mTargets;
	private final int mNbItemsPerPage;
	private final Typeface mTypeface;
	private final boolean mIsRtl;

	public SlateMenuPagerAdapter(SlateHomeActivity activity) {
		mActivity = activity;
		mTargets = Settings.getGbsettingsRootTargets();
		mIsRtl = Settings.getGbsettingsIsrtl();

		int configured = Settings.getGbsettingsRootHomemenunbitems();
		// -1 means the number is not configured. Example: a 640 dp screen gives (640 - 150) / 60 =
		// 8 rows, capped to 6.
		if (configured == -1) {
			// As many 60 dp rows as the screen holds, up to 6
			Point screen = UiUtils.getScreenDimensions(activity);
			int screenHeightDp = (int) UiUtils.convertPixelsToDp(screen.y, activity);
			int fit = (screenHeightDp - RESERVED_HEIGHT_DP) / DEFAULT_ITEM_HEIGHT_DP;
			// Screens under 210 dp give 0 rows, which is raised to 1 so getCount never divides by
			// zero.
			mNbItemsPerPage = Math.max(1, Math.min(DEFAULT_MAX_ITEMS_PER_PAGE, fit));
		} else {
			// A configured 0 or less gives 1 row a page, and more than 10 gives 10.
			mNbItemsPerPage = Math.max(1, Math.min(CUSTOM_MAX_ITEMS_PER_PAGE, configured));
		}

		String fontUrl = Settings.getGbsettingsRootSlateTitlefontUrl();
		mTypeface = (fontUrl != null) ? DataManager.instance().getTypeface(fontUrl) : null;
	}

	public int getNbItemsPerPage() {
		return mNbItemsPerPage;
	}

	@Override
	public int getCount() {
		// Rounds up: 13 targets at 6 a page give 3 pages, the last holding 1 row.
		return (mTargets.length + mNbItemsPerPage - 1) / mNbItemsPerPage;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = new LinearLayout(mActivity);
		page.setOrientation(LinearLayout.VERTICAL);
		// The weight sum is the full page count, not the rows present. A short last page therefore
		// keeps rows as high as a full page, with empty space under them.
		page.setWeightSum(mNbItemsPerPage);

		int first = position * mNbItemsPerPage;
		int last = Math.min(first + mNbItemsPerPage, mTargets.length);
		for (int i = first; i < last; i++) {
			page.addView(createRow(mTargets[i]), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		container.addView(page);
		return page;
	}

	private View createRow(final String sectionId) {
		TextView row = new TextView(mActivity);
		int padding = mActivity.getResources().getDimensionPixelOffset(R.dimen.common_padding);
		row.setPadding(padding, 0, padding, 0);
		row.setGravity(Gravity.CENTER_VERTICAL | (mIsRtl ? Gravity.RIGHT : Gravity.LEFT));
		row.setSingleLine(true);
		row.setEllipsize(TextUtils.TruncateAt.END);
		row.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.slate_menu_item_text_size));
		int color = Settings.getGbsettingsSectionsSlateTextfontColor(sectionId);
		row.setTextColor(color);
		if (mTypeface != null) {
			row.setTypeface(mTypeface);
		}
		row.setText(Settings.getGbsettingsSectionsTitle(sectionId));

		// A pressed row is lit with its own text colour
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(UiUtils.addOpacity(color, 0.2)));
		// The empty state set matches every state. StateListDrawable takes the first match, so
		// this must come after the pressed state.
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		row.setBackground(background);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.goToSection(sectionId);
			}
		});
		return row;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A page is its own key object (see isViewFromObject), so the object given back is the
		// view to remove.
		container.removeView((View) object);
	}
}
