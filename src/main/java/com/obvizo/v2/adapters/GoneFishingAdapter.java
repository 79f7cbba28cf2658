package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * Content of a section list while the app is deactivated (the content server answers HTTP 410,
 * see DataManager.isAppDeactivate): the list's usual first cell under the bars, then one cell
 * saying the app is resting. The list fragments put it in place of their adapter
 * (processGoneFishing) and put theirs back when items come again (unlockFromGoneFishing).
 */
public class GoneFishingAdapter extends BaseAdapter {

	private static final int TYPE_FIRST_CELL = 0;
	private static final int TYPE_MESSAGE = 1;

	private final Context mContext;
	private final String mSectionId;

	public GoneFishingAdapter(Context pContext, String pSectionId) {
		mContext = pContext;
		mSectionId = pSectionId;
	}

	@Override
	public int getCount() {
		// Always two rows: the first cell at position 0 and the message at position 1.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are two view types, so a spacer is never handed back as a convertView for the
		// message row, or the other way round.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? TYPE_FIRST_CELL : TYPE_MESSAGE;
	}

	/**
	 * Nothing in this list opens anything.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view always has the same type as the position (see getItemViewType), and
		// neither cell's content ever changes, so it is returned as it is.
		if (convertView != null) {
			return convertView;
		}
		if (getItemViewType(position) == TYPE_FIRST_CELL) {
			// Keeps the message below the navbar and category bar lying over the list.
			View firstCell = new View(mContext);
			firstCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					PullToRefreshLayout.getTopBarsHeight(mContext, mSectionId)));
			return firstCell;
		}
		return createMessageCell();
	}

	/**
	 * The message cell has the look of the section's list cells: background, border and title
	 * font.
	 */
	private View createMessageCell() {
		TextView message = new TextView(mContext);
		message.setText(R.string.gone_fishing_text);
		message.setGravity(Gravity.CENTER);
		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.common_padding);
		message.setPadding(padding * 2, padding * 3, padding * 2, padding * 3);

		message.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));
		int size = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
		// A set size (above 0) is applied in sp, the TextView default. Otherwise the default
		// dimension is applied in pixels.
		if (size > 0) {
			message.setTextSize(size);
		} else {
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.gone_fishing_text_size));
		}
		int color = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
		// An unset colour (0) falls back to an opaque dark grey.
		message.setTextColor(color != 0 ? color : 0xFF333333);

		GradientDrawable background = new GradientDrawable();
		int cellColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
		// An unset colour (0) leaves the cell transparent.
		if (cellColor != 0) {
			cellColor = UiUtils.addOpacity(cellColor, Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));
		}
		background.setColor(cellColor);
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		if (borderColor != 0) {
			// The border is at least 1 px, about 1 dp rounded. A density of 1.5 gives 2 px and
			// 0.75 gives 1 px.
			background.setStroke(Math.max(1, Math.round(mContext.getResources().getDisplayMetrics().density)), borderColor);
		}
		message.setBackgroundDrawable(background);
		message.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return message;
	}
}
