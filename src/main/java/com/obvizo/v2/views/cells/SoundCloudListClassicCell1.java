/*
 * Shows a SoundCloud artist's page info as a horizontal row. Both constructors go through init,
 * which sets the orientation, vertical centring and padding, inflates sound_cloud_list_infos_cell
 * into the row and finds the views. initUI(sectionId) reads that section's fonts, colours, sizes
 * and list background from Settings. refresh fills the texts and loads the avatar. init must run
 * before the other two, because it sets the view fields they use.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSoundCloudPageinfo;

/**
 * First row of a SoundCloud list when the feed has page infos: the artist (avatar, name, city,
 * followers and tracks, description), in the section's list fonts and colours. Taps on it open
 * nothing (SoundCloudListClassic skips it).
 */
public class SoundCloudListClassicCell1 extends LinearLayout {

	private ImageView mThumb;
	private TextView mTitle;
	private TextView mCity;
	private TextView mCounts;
	private TextView mDescription;

	public SoundCloudListClassicCell1(Context context) {
		super(context);
		init(context);
	}

	public SoundCloudListClassicCell1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The same common_padding value is used on all four sides.
		int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
		setPadding(padding, padding, padding, padding);
		LayoutInflater.from(context).inflate(R.layout.sound_cloud_list_infos_cell, this, true);
		mThumb = (ImageView) findViewById(R.id.soundcloud_infos_thumb);
		mTitle = (TextView) findViewById(R.id.soundcloud_infos_title);
		mCity = (TextView) findViewById(R.id.soundcloud_infos_city);
		mCounts = (TextView) findViewById(R.id.soundcloud_infos_counts);
		mDescription = (TextView) findViewById(R.id.soundcloud_infos_description);
	}

	/**
	 * Styles the cell with the section's list settings: title font for the name, subtitle font for
	 * the other texts, list background with its opacity.
	 */
	public void initUI(String pSectionId) {
		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(pSectionId));
		Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(pSectionId));
		int titleColor = Settings.getGbsettingsSectionsTitlefontColor(pSectionId);
		int subtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(pSectionId);
		int titleSize = Settings.getGbsettingsSectionsTitlefontSize(pSectionId);
		int subtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(pSectionId);

		// The name is drawn bold on top of the section's title typeface.
		mTitle.setTypeface(titleTypeface, Typeface.BOLD);
		// A colour or size of 0 counts as not set and keeps the layout's value. The typeface is
		// always applied.
		if (titleColor != 0) mTitle.setTextColor(titleColor);
		if (titleSize != 0) mTitle.setTextSize(titleSize);
		for (TextView t : new TextView[] { mCity, mCounts, mDescription }) {
			t.setTypeface(subtitleTypeface);
			if (subtitleColor != 0) t.setTextColor(subtitleColor);
			if (subtitleSize != 0) t.setTextSize(subtitleSize);
		}
		// UiUtils.addOpacity combines the section's list background colour with the list opacity
		// from the settings.
		setBackgroundColor(com.obvizo.v2.utils.UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(pSectionId)));
	}

	public void refresh(GBSoundCloudPageinfo pInfos) {
		mTitle.setText(pInfos.getTitle());
		mCity.setText(pInfos.getCity());
		// The city and description lines are hidden when empty. Both getters must return non-null
		// here, because length() is called on them.
		mCity.setVisibility(pInfos.getCity().length() > 0 ? View.VISIBLE : View.GONE);
		// For example, 120 followers and 8 tracks give "120 " plus the followers word, then "  ·
		// 8 ♫".
		mCounts.setText(pInfos.getNbFollowers() + " " + Languages.getFollowers() + "  ·  " + pInfos.getNbTracks() + " \u266B");
		mDescription.setText(pInfos.getDescription());
		mDescription.setVisibility(pInfos.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
		// The avatar falls back to the soundcloud_default drawable, which is fetched through
		// DataManager on each refresh.
		DataManager.instance().loadItemImage(pInfos.getThumbnail(), mThumb,
				DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default));
	}
}
