/*
 * Builds the rows from the state of the TwitterListNewPhoto fragment it is given. The tweet list
 * and page infos are read from the fragment on each call rather than kept here, so counts and
 * positions follow them. headerRows is the one place that offsets positions, and getCount, getItem
 * and getItemViewType all go through it, so tweet i sits at position i plus one or two. Section
 * settings are read once in the constructor into final fields and handed to a cell only when
 * getView creates it; a reused cell only gets refresh with the new tweet.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.twitter.TwitterListNewPhoto;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.TwitterListNewClassicCell;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCell;

/**
 * Rows of a TwitterListNewPhoto page: row 0 is the fragment's mFirstCell, a spacer as tall as the
 * navbar that brings the rows below the cover (which shows the account when the feed has page
 * infos); without page infos row 1 is an empty row; then one row per tweet. The tweet rows
 * are TwitterListNewClassicCell for TWITTER_LIST_CLASSIC (the author's picture when the section
 * shows thumbs, else the Twitter bird) and TwitterListNewPhotoCell for the other templates.
 */
public class TwitterListNewPhotoAdapter extends BaseAdapter {

	/**
	 * View type ids, which ListView uses to recycle a row only into a row of the same type; they
	 * must stay within 0 to getViewTypeCount() - 1.
	 */
	private static final int TYPE_SPACER = 0;
	private static final int TYPE_EMPTY = 1;
	private static final int TYPE_TWEET = 2;

	private final TwitterListNewPhoto mFragment;
	private final Activity mActivity;
	/**
	 * Fixed for the adapter's life, so every recycled tweet row is of one cell class and the casts
	 * in getView hold.
	 */
	private final boolean mClassicRows;
	private final boolean mShowPhoto;

	private final Typeface mFont;
	private final int mFontSize;
	private final int mFontColor;
	private final Typeface mDateFont;
	private final int mDateFontSize;
	private final int mDateFontColor;
	private final int mCellColor;
	private final int mBorderColor;
	private final SettingsConstants.SeparatorType mSeparatorType;
	private final int mSeparatorColor;
	private final boolean mIsRtl;
	private final float mPhotoRadius;
	private final Bitmap mDefaultThumb;
	private final Bitmap mBird;

	public TwitterListNewPhotoAdapter(TwitterListNewPhoto pFragment, Activity pActivity, String pSectionId) {
		mFragment = pFragment;
		mActivity = pActivity;
		mClassicRows = Settings.getGbsettingsSectionsTemplate(pSectionId) == SettingsConstants.TemplateType.TWITTER_LIST_CLASSIC;
		mShowPhoto = Settings.getGbsettingsSectionsShowthumb(pSectionId);

		IDataManager dm = DataManager.instance();
		mFont = dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		mFontSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		mFontColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		mDateFont = dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId));
		mDateFontSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);
		mDateFontColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
		// Cell background: the section's list colour with its opacity applied through
		// UiUtils.addOpacity.
		mCellColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(pSectionId);
		mSeparatorType = Settings.getGbsettingsSectionsSeparatortype(pSectionId);
		mSeparatorColor = Settings.getGbsettingsSectionsSeparatorcolor(pSectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(pSectionId);
		mPhotoRadius = Settings.getGbsettingsSectionsProfilepicradius(pSectionId);
		mDefaultThumb = dm.getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(pSectionId));
		// the bird shown instead of the author's picture, in the text colour
		mBird = UiUtils.createTexturedOrColoredBitmap(dm.getBitmapFromResources(R.drawable.twitter_follow_retina), null, mFontColor);
	}

	/** Rows before the first tweet, as the fragment's item click counts them: the spacer, and the empty row without page infos. */
	private int headerRows() {
		// Read on every call, so when page infos arrive the empty row goes and each tweet moves up
		// one position.
		return mFragment.getmPageInfos() != null ? 1 : 2;
	}

	@Override
	public int getCount() {
		return mFragment.getmListTweets().size() + headerRows();
	}

	@Override
	public Object getItem(int position) {
		// With 5 tweets and no page infos, getCount is 7, positions 0 and 1 give null and position
		// 2 gives tweet 0; with page infos, position 1 gives tweet 0.
		int index = position - headerRows();
		return index >= 0 ? mFragment.getmListTweets().get(index) : null;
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
			return TYPE_SPACER;
		}
		// Only position 1 can be TYPE_EMPTY, and only when headerRows() is 2.
		return position < headerRows() ? TYPE_EMPTY : TYPE_TWEET;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_SPACER:
			if (convertView == null) {
				// On first use the fragment's mFirstCell itself becomes the row, given the navbar
				// height; after that ListView passes it back as convertView.
				convertView = mFragment.mFirstCell;
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						mActivity.getResources().getDimensionPixelSize(R.dimen.navbar_height)));
			}
			return convertView;
		case TYPE_EMPTY:
			return convertView != null ? convertView : new View(mActivity);
		default:
			// Not null here, since TYPE_TWEET positions are at or past headerRows().
			GBTwitter tweet = (GBTwitter) getItem(position);
			if (mClassicRows) {
				TwitterListNewClassicCell cell = (TwitterListNewClassicCell) convertView;
				if (cell == null) {
					cell = new TwitterListNewClassicCell(mActivity);
					// Style is applied once, when the cell is made; only classic cells get the
					// bird and the show-photo flag.
					cell.initUI(mActivity, mBird, mFont, mFontSize, mFontColor, mDateFont, mDateFontSize, mDateFontColor,
							mCellColor, mBorderColor, mSeparatorType, mSeparatorColor, mShowPhoto, mIsRtl, mPhotoRadius);
				}
				// Runs on every bind, new or recycled, so the cell shows this tweet.
				cell.refresh(tweet, mDefaultThumb);
				return cell;
			}
			TwitterListNewPhotoCell cell = (TwitterListNewPhotoCell) convertView;
			if (cell == null) {
				cell = new TwitterListNewPhotoCell(mActivity);
				cell.initUI(mActivity, mFont, mFontSize, mFontColor, mDateFont, mDateFontSize, mDateFontColor,
						mCellColor, mBorderColor, mSeparatorType, mSeparatorColor, mIsRtl, mPhotoRadius);
			}
			cell.refresh(tweet, mDefaultThumb);
			return cell;
		}
	}
}
