/*
 * Turns a node section's target section ids into two-tile grid rows. The constructor reads the
 * section's template, targets and look from Settings once, so every row shares the same fonts,
 * colours and flags. getView pairs the targets by row, swaps each pair for right-to-left sections,
 * and fills a NodeListGridCell with per-target titles, colours and images looked up through small
 * null-aware helpers. mIsColorMode picks between two refresh calls: icons with textures and
 * colours, or cell background images. Taps reach the listener the cell receives in initUI.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.VerticalAlign;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.NodeListGridCell;

/**
 * A node section's target sections as a grid of two tiles per row (NodeListGridCell), after the
 * fragment's first cell: position 0 is that cell, row n shows targets 2(n-1) and 2(n-1)+1.
 */
public class NodeListUneGridAdapter extends BaseAdapter {

	/** Told which target section a tile stands for when it is tapped. */
	public interface NodeGridUneListener {
		void onClickItem(String target);
	}

	private final SimpleNavbarFragment mFragment;
	private final NodeGridUneListener mListener;
	private final boolean mIsColorMode;
	/**
	 * Never null: with no targets in the settings it is empty, so getCount returns 1 and only the
	 * first cell is shown.
	 */
	private final String[] mTargets;
	private final String mSectionId;
	/**
	 * Template key used with mSectionId for every per-template token setting, here and in the
	 * helpers below.
	 */
	private final String mTpl;

	private final Typeface mTitleTypeface;
	private final int mTitleSize;
	private final int mBorderColor;
	private final int mAreaColor;
	private final float mAreaOpacity;
	private final boolean mShowIcon;
	private final boolean mShowTitle;
	private final boolean mIsRtl;

	public NodeListUneGridAdapter(String sectionId, SimpleNavbarFragment fragment, boolean isColorMode, NodeGridUneListener listener) {
		mSectionId = sectionId;
		mFragment = fragment;
		mListener = listener;
		mIsColorMode = isColorMode;
		mTpl = Settings.getGbsettingsSectionsTemplateString(sectionId);
		String[] targets = Settings.getGbsettingsSectionsTargets(sectionId);
		mTargets = targets != null ? targets : new String[0];

		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTemplatetokenTitlefontUrl(sectionId, mTpl));
		mTitleSize = Settings.getGbsettingsSectionsTemplatetokenTitlefontSize(sectionId, mTpl);
		// Separators are transparent when the template gives no colour.
		mBorderColor = Settings.getGbsettingsSectionsTemplatetokenSeparatorcolor(sectionId, mTpl, Color.TRANSPARENT);
		mAreaColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		mAreaOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
		// Icons are shown unless the template turns them off.
		mShowIcon = Settings.getGbsettingsSectionsTemplatetokenShowicon(sectionId, mTpl, true);
		// as in the classic list: a tile without icon always shows its title
		mShowTitle = mShowIcon ? Settings.getGbsettingsSectionsTemplatetokenShowtitle(sectionId, mTpl) : true;
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
	}

	@Override
	public int getItemViewType(int position) {
		// Keeping the first cell in its own view type means a tile row is never handed the first
		// cell as convertView, which the cast in getView relies on.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** The first cell and one row per pair of targets: 3 targets give 1 + 2 rows. */
	@Override
	public int getCount() {
		// Integer division rounds the pairs up: 4 targets also give 1 + 2 rows, and 0 targets give
		// only the first cell.
		return 1 + (mTargets.length + 1) / 2;
	}

	/** The left target of the row, null for the first cell. */
	@Override
	public String getItem(int position) {
		// Row 2 returns mTargets[2]. This is always the first target of the pair in settings
		// order, since the right-to-left swap happens only in getView.
		return position == 0 ? null : mTargets[2 * (position - 1)];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// The layout params are set only when there is no view to reuse, because a reused view
			// for position 0 is this same cell, already sized to the navbar height.
			if (convertView == null) {
				Context ctx = parent.getContext();
				convertView = mFragment.mFirstCell;
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ctx.getResources().getDimensionPixelSize(R.dimen.navbar_height)));
			}
			return convertView;
		}

		// For positions past 0, convertView can only be a tile row, because view type 0 is kept
		// apart.
		NodeListGridCell cell = (NodeListGridCell) convertView;
		if (cell == null) {
			cell = new NodeListGridCell(parent.getContext());
			// Fonts, alignment, borders and spacing are applied only when the cell is created. A
			// reused cell keeps them, and only its content is refreshed below.
			cell.initUI(mIsColorMode, mListener, mTitleTypeface, mTitleSize, VerticalAlign.BOTTOM, HorizontalAlign.CENTER, mBorderColor,
					mShowIcon, mShowTitle, parent.getResources().getDimensionPixelSize(R.dimen.node_list_grid_cell_spacing), mIsRtl);
		}

		int left = 2 * (position - 1);
		String l = mTargets[left];
		// With an odd count the last row has no right tile: for 3 targets, row 2 gives left = 2, l
		// = mTargets[2] and r = null.
		String r = left + 1 < mTargets.length ? mTargets[left + 1] : null;
		// in RTL the first target of a pair is on the right
		if (mIsRtl && r != null) {
			String t = l;
			l = r;
			r = t;
		}
		// Both modes give each tile the list's area colour and opacity. Colour mode adds icon
		// image, texture and icon colour, while the other mode passes each target's cell
		// background image.
		if (mIsColorMode)
			cell.refreshColorMode(l, r, title(l), title(r), titleColor(l), titleColor(r), mAreaColor, mAreaColor, mAreaOpacity, mAreaOpacity,
					Settings.getGbsettingsSectionsIconImageImageUrl(l), r == null ? null : Settings.getGbsettingsSectionsIconImageImageUrl(r),
					texture(l), texture(r), iconColor(l), iconColor(r));
		else
			cell.refresh(l, r, title(l), title(r), titleColor(l), titleColor(r), mAreaColor, mAreaColor, mAreaOpacity, mAreaOpacity,
					background(l), background(r));
		return cell;
	}

	/**
	 * Each helper returns null or 0 for a missing right target, so no setting is read for it.
	 * Otherwise the value is looked up per target under this section's template.
	 */
	private String title(String target) {
		return target == null ? null : Settings.getGbsettingsSectionsTitle(target);
	}

	private int titleColor(String target) {
		return target == null ? 0 : Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(mSectionId, mTpl, target);
	}

	private int iconColor(String target) {
		return target == null ? 0 : Settings.getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(mSectionId, mTpl, target);
	}

	private String texture(String target) {
		return target == null ? null : Settings.getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(mSectionId, mTpl, target);
	}

	private String background(String target) {
		return target == null ? null : Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(mSectionId, mTpl, target);
	}
}
