/*
 * Builds the rows of a SoundCloud track list from two fragment values, its track list and its page
 * infos. getHeaderCount decides whether there are one or two header rows, and getCount, getItem,
 * getItemViewType and getView all shift positions by it. The constructor reads the section's
 * fonts, colours and placeholder once. Track rows are inflated and styled once in createTrackRow,
 * then filled on every getView by bindTrackRow.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.sound.SoundCloudListClassic;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.SoundCloudListClassicCell1;

/**
 * Rows of a SoundCloud list: the fragment's first cell (as high as the bars over the list), the
 * artist's cell (SoundCloudListClassicCell1) when the feed has page infos, then one row per track
 * (artwork, title, duration and plays, and a sign while the track plays). The section's list look
 * is read once.
 */
public class SoundCloudListClassicAdapter extends BaseAdapter {

	/**
	 * getViewTypeCount returns 3, so each kind of row is recycled only among its own kind, and the
	 * casts and reuse in getView rely on this.
	 */
	private static final int TYPE_FIRST_CELL = 0;
	private static final int TYPE_INFOS = 1;
	private static final int TYPE_TRACK = 2;

	private final SoundCloudListClassic mFragment;
	private final Context mContext;
	private final String mSectionId;

	private final Typeface mTitleTypeface;
	private final int mTitleSize;
	private final int mTitleColor;
	private final Typeface mSubtitleTypeface;
	private final int mSubtitleSize;
	private final int mSubtitleColor;
	private final int mBackgroundColor;
	private final int mIsPlayingIconColor;
	private final int mIsPlayingIconBackgroundColor;
	/**
	 * Placeholder artwork comes from a bundled drawable rather than from the section settings.
	 */
	private final Bitmap mDefaultIcon;

	public SoundCloudListClassicAdapter(SoundCloudListClassic pFragment, Context pContext, String pSectionId) {
		mFragment = pFragment;
		mContext = pContext;
		mSectionId = pSectionId;
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
		mBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mIsPlayingIconColor = Settings.getGbsettingsSectionsIsplayingiconcolor(pSectionId);
		mIsPlayingIconBackgroundColor = Settings.getGbsettingsSectionsIsplayingiconbackgroundcolor(pSectionId);
		mDefaultIcon = DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default);
	}

	/** Rows before the tracks: the first cell, and the artist's cell if any. */
	private int getHeaderCount() {
		// With page infos and 5 tracks, getCount gives 2 + 5 = 7, and position 2 is track 0.
		return mFragment.getmPageInfos() != null ? 2 : 1;
	}

	@Override
	public int getCount() {
		return getHeaderCount() + mFragment.getmListItems().size();
	}

	@Override
	public Object getItem(int position) {
		int index = position - getHeaderCount();
		// Header positions have no item and give null.
		return index >= 0 ? mFragment.getmListItems().get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_FIRST_CELL;
		}
		// Without page infos there is one header row, so position 1 is already a track and
		// TYPE_INFOS never occurs.
		return position < getHeaderCount() ? TYPE_INFOS : TYPE_TRACK;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_FIRST_CELL:
			// The first cell's height is set on every call, and the fragment's one view is
			// returned whatever convertView is.
			View firstCell = mFragment.mFirstCell;
			firstCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					PullToRefreshLayout.getTopBarsHeight(mContext, mSectionId)));
			return firstCell;
		case TYPE_INFOS:
			SoundCloudListClassicCell1 infos = (SoundCloudListClassicCell1) convertView;
			if (infos == null) {
				infos = new SoundCloudListClassicCell1(mContext);
				// The artist cell is set up for the section only when created. refresh then shows
				// the current page infos on every call.
				infos.initUI(mSectionId);
			}
			infos.refresh(mFragment.getmPageInfos());
			return infos;
		default:
			// A non-null convertView here is a track row from an earlier call, so its styling from
			// createTrackRow is kept and only its content is bound again.
			View row = convertView != null ? convertView : createTrackRow(parent);
			bindTrackRow(row, mFragment.getmListItems().get(position - getHeaderCount()));
			return row;
		}
	}

	private View createTrackRow(ViewGroup parent) {
		View row = LayoutInflater.from(mContext).inflate(R.layout.sound_cloud_list_cell, parent, false);
		row.setBackgroundColor(mBackgroundColor);
		TextView title = (TextView) row.findViewById(R.id.soundcloud_cell_title);
		title.setTypeface(mTitleTypeface);
		// A colour or size of 0 leaves the value from the row layout.
		if (mTitleColor != 0) title.setTextColor(mTitleColor);
		if (mTitleSize != 0) title.setTextSize(mTitleSize);
		TextView infos = (TextView) row.findViewById(R.id.soundcloud_cell_infos);
		infos.setTypeface(mSubtitleTypeface);
		if (mSubtitleColor != 0) infos.setTextColor(mSubtitleColor);
		if (mSubtitleSize != 0) infos.setTextSize(mSubtitleSize);
		ImageView isPlaying = (ImageView) row.findViewById(R.id.soundcloud_cell_is_playing);
		// mutate() gives this row its own drawable state, so the tint does not spread to other
		// views sharing the same background resource.
		isPlaying.getBackground().mutate().setColorFilter(mIsPlayingIconBackgroundColor, PorterDuff.Mode.MULTIPLY);
		isPlaying.setColorFilter(mIsPlayingIconColor, PorterDuff.Mode.MULTIPLY);
		return row;
	}

	/**
	 * The infos line is the duration from Utils.milliSecondsToTimer, two spaces, a play sign and
	 * the play count.
	 */
	private void bindTrackRow(View row, GBSoundCloud pSound) {
		((TextView) row.findViewById(R.id.soundcloud_cell_title)).setText(pSound.getTitle());
		((TextView) row.findViewById(R.id.soundcloud_cell_infos)).setText(
				Utils.milliSecondsToTimer(pSound.getDuration()) + "  \u25B6 " + pSound.getPlaybackCount());
		// The track's thumbnail is loaded into the row's image view, with mDefaultIcon as its
		// placeholder.
		DataManager.instance().loadItemImage(pSound.getThumbnail(), (ImageView) row.findViewById(R.id.soundcloud_cell_thumb), mDefaultIcon);
		// read when the row is bound: the list refreshes its rows when it shows again (onResume)
		row.findViewById(R.id.soundcloud_cell_is_playing).setVisibility(
				SoundManager.instance().isPlaying(pSound.getStreamUrl()) ? View.VISIBLE : View.INVISIBLE);
	}
}
