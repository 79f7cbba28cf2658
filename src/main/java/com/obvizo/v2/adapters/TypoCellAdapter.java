/*
 * Reads each target section's title, menu font colour and menu font once in the constructor into
 * arrays parallel to the targets, so getView only indexes them by position. Cells are plain
 * TextViews built on first use and restyled on each bind.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Typeface;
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

/**
 * Rows of the typo home: the title of each target in large type, in the colour and font of the
 * section's menu entry. Row i is target i, so the list's item clicks map straight to targets.
 */
public class TypoCellAdapter extends BaseAdapter {

	private final String[] mTargets;
	private final String[] mTitles;
	private final int[] mColors;
	private final Typeface[] mTypefaces;

	public TypoCellAdapter(String[] targets) {
		// A null array gives an empty list rather than a failure on length.
		mTargets = (targets != null) ? targets : new String[0];
		int n = mTargets.length;
		mTitles = new String[n];
		mColors = new int[n];
		mTypefaces = new Typeface[n];
		for (int i = 0; i < n; i++) {
			String id = mTargets[i];
			mTitles[i] = Settings.getGbsettingsSectionsTitle(id);
			mColors[i] = Settings.getGbsettingsSectionsMenuTextfontColor(id);
			String fontUrl = Settings.getGbsettingsSectionsMenuTextfontUrl(id);
			// A section without a menu font URL keeps null here, and getView falls back to
			// Typeface.DEFAULT.
			mTypefaces[i] = (fontUrl != null) ? DataManager.instance().getTypeface(fontUrl) : null;
		}
	}

	@Override
	public int getCount() {
		return mTargets.length;
	}

	@Override
	public Object getItem(int position) {
		return mTargets[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a single view type, any convertView is a TextView built below.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			Context context = parent.getContext();
			cell = new TextView(context);
			int padding = context.getResources().getDimensionPixelOffset(R.dimen.typo_menu_textview_padding);
			cell.setPadding(padding, padding / 2, padding, padding / 2);
			// getDimension already gives pixels, hence COMPLEX_UNIT_PX; a scaled unit would resize
			// the text again.
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.typo_cell_text_size));
			cell.setGravity(Gravity.CENTER_VERTICAL | (Settings.getGbsettingsIsrtl() ? Gravity.RIGHT : Gravity.LEFT));
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		// Text, colour and typeface are set on every bind because a recycled cell still shows the
		// previous target.
		cell.setText(mTitles[position]);
		cell.setTextColor(mColors[position]);
		cell.setTypeface(mTypefaces[position] != null ? mTypefaces[position] : Typeface.DEFAULT);
		return cell;
	}
}
