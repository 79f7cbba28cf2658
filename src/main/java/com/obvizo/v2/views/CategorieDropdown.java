/*
 * Shows the section's selected subsection as a single-line title followed by a tinted down arrow,
 * using titles that initUI copies from Settings. Tapping the bar builds a new modal
 * ListPopupWindow over the same title list. Choosing a row other than the current one updates the
 * bar through selectSubsection and then passes the index to the listener given to initUI.
 * Selecting from code goes through selectSubsection alone and does not call the listener. The
 * colours, typeface and text size read in initUI are shared by the bar and every popup row.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar under the navbar showing the selected subsection; a tap drops the list of the section's
 * subsections down, and picking one tells the listener. Colours are the section's expandable
 * category colours, the font the category font. initUI must run before selectSubsection.
 */
public class CategorieDropdown extends LinearLayout {
	private static final String TAG = CategorieDropdown.class.getSimpleName();

	/**
	 * Created by initUI and null before it, which is why selectSubsection checks mInitialized
	 * before touching it.
	 */
	private TextView mSelectedTitle;
	/**
	 * Titles by subsection index. A null title is stored as an empty string, so list positions
	 * stay aligned with the Settings indices.
	 */
	private final List<String> mTitles = new ArrayList<String>();
	/**
	 * Stays -1 until a subsection is selected, so at first no popup row is highlighted.
	 */
	private int mSelectedIndex = -1;
	private boolean mInitialized = false;

	private int mTextColor;
	private int mSelectedTextColor;
	private int mCellColor;
	private int mSelectedCellColor;
	private Typeface mTypeface;
	private int mTextSize;

	public CategorieDropdown(Context context) {
		super(context);
	}

	public CategorieDropdown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(final Context pContext, final String pSectionId, final RootActivity.SubsectionChangeListener pListener) {
		removeAllViews();
		mTitles.clear();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mTextColor = Settings.getGbsettingsSectionsCategoriesExpandableTextcolor(pSectionId);
		mSelectedTextColor = Settings.getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(pSectionId);
		mCellColor = Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(pSectionId);
		mSelectedCellColor = Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(pSectionId);
		// An unset (zero) selected colour falls back to the normal one, and the same holds for the
		// selected cell colour below.
		if (mSelectedTextColor == 0) {
			mSelectedTextColor = mTextColor;
		}
		if (mSelectedCellColor == 0) {
			mSelectedCellColor = mCellColor;
		}
		mTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsCategoriesCircleTitlefontUrl(pSectionId));
		mTextSize = Settings.getGbsettingsSectionsCategoriesCircleTitlefontSize(pSectionId);
		// An unset or negative size gives 14, which setTextSize reads in scaled pixels.
		if (mTextSize <= 0) {
			mTextSize = 14;
		}
		// The bar wears the selected cell colour, matching the highlighted row of the list.
		setBackgroundColor(mSelectedCellColor);

		int count = Settings.getGbsettingsSectionsSubsectionsCount(pSectionId);
		for (int i = 0; i < count; i++) {
			String title = Settings.getGbsettingsSectionsSubsectionsTitle(pSectionId, i);
			mTitles.add(title != null ? title : "");
		}

		mSelectedTitle = new TextView(pContext);
		mSelectedTitle.setTextColor(mSelectedTextColor);
		mSelectedTitle.setTypeface(mTypeface);
		mSelectedTitle.setTextSize(mTextSize);
		mSelectedTitle.setSingleLine(true);
		addView(mSelectedTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView arrow = new ImageView(pContext);
		arrow.setImageResource(R.drawable.navbar_icon_arrow_down);
		arrow.setColorFilter(mSelectedTextColor);
		int arrowSize = getResources().getDimensionPixelSize(R.dimen.navbar_arrow_size);
		LinearLayout.LayoutParams arrowLp = new LinearLayout.LayoutParams(arrowSize, arrowSize);
		arrowLp.leftMargin = getResources().getDimensionPixelSize(R.dimen.common_padding) / 2;
		addView(arrow, arrowLp);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is rebuilt on every tap and uses the listener captured by this initUI
				// call.
				showList(pContext, pListener);
			}
		});
		mInitialized = true;
	}

	/**
	 * Drops the list down under the bar; the selected subsection is highlighted.
	 */
	private void showList(Context pContext, final RootActivity.SubsectionChangeListener pListener) {
		final ListPopupWindow popup = new ListPopupWindow(pContext);
		popup.setAnchorView(this);
		popup.setModal(true);
		popup.setBackgroundDrawable(new ColorDrawable(UiUtils.addOpacity(mCellColor, 1)));
		// Resource id 0 is never inflated because getView builds its own TextViews.
		popup.setAdapter(new ArrayAdapter<String>(pContext, 0, mTitles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows keep their padding, typeface and size, so only new rows set them.
				// Text and colours are set on every call because a recycled row may have shown
				// another position.
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(getContext());
					int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
					tv.setPadding(padding, padding, padding, padding);
					tv.setTypeface(mTypeface);
					tv.setTextSize(mTextSize);
				}
				boolean selected = position == mSelectedIndex;
				tv.setText(getItem(position));
				tv.setTextColor(selected ? mSelectedTextColor : mTextColor);
				tv.setBackgroundColor(selected ? mSelectedCellColor : mCellColor);
				return tv;
			}
		});
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				// Picking the row already selected only closes the list. For example, with 2
				// selected, tapping row 2 does nothing more, while tapping row 0 selects 0 and
				// then notifies 0.
				if (position != mSelectedIndex) {
					selectSubsection(position);
					pListener.notifyChangeSubsection(position);
				}
			}
		});
		popup.show();
	}

	/**
	 * Shows the title of the subsection at pIndex in the bar; an index out of range is ignored.
	 */
	public void selectSubsection(int pIndex) {
		// Before initUI, or with pIndex outside 0..size-1 (e.g. 3 with three titles), only a
		// warning is logged and the previous selection stays.
		if (!mInitialized || pIndex < 0 || pIndex >= mTitles.size()) {
			GBLog.w(TAG, "Impossible to select category " + pIndex);
			return;
		}
		mSelectedIndex = pIndex;
		mSelectedTitle.setText(mTitles.get(pIndex));
	}

	/**
	 * @return true once initUI has built the bar
	 */
	public boolean hasBeenInitialized() {
		return mInitialized;
	}
}
