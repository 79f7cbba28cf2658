/*
 * Shows the detail screen for one sound. The two-argument constructor puts the section id and the
 * sound into the arguments bundle, and recoverBundle reads them back into the fields from
 * onCreate. onCreateView then uses the section's detail settings to draw a background, a faded
 * large cover, a tinted play icon, the duration and the title. onCreateView reads mSound without a
 * null check, so it depends on onCreate having found the arguments.
 */
package com.obvizo.v2.fragments.sound;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.nineoldandroids.view.ViewHelper;

public class SoundCloudDetailFragment extends Fragment {

	static final String TAG = SoundCloudDetailFragment.class.getSimpleName();

	private String mSectionId;
	private GBSoundCloud mSound;
	
	/**
	 * The keys "section_id" and "sound" must match the ones the two-argument constructor writes.
	 * On a null bundle the fields keep their current values, which are null on a new instance.
	 */
	private void recoverBundle(Bundle bundle) {
		// Arguments are not yet set when the system instantiates the fragment
		if (bundle == null) {
			return;
		}
		mSectionId = bundle.getString("section_id");
		mSound = bundle.getParcelable("sound");
	}
	
	/**
	 * The system uses this constructor when it recreates the fragment, so recoverBundle only takes
	 * its null branch here.
	 */
	public SoundCloudDetailFragment() {
		// This is called by the system, the values are recovered in onCreate
		recoverBundle(getArguments());
	}
	
	/**
	 * The values go only into the arguments, not the fields, so they are kept when the fragment is
	 * recreated.
	 */
	public SoundCloudDetailFragment(String sectionId, GBSoundCloud sound) {
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("sound", sound);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// By this point the arguments are attached, both for a new instance and for a recreated
		// one, so this is where mSectionId and mSound get their values.
		recoverBundle(getArguments());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sound_cloud_detail_classic_fragment, container, false);
		
		// View Binding
		ImageView background = (ImageView) v.findViewById(R.id.souncloud_main_background);
		ImageView coverBackground = (ImageView) v.findViewById(R.id.souncloud_cover_background);
		ImageView playIcon = (ImageView) v.findViewById(R.id.soundcloud_play_icon);
		TextView totalDuration = (TextView) v.findViewById(R.id.soundcloud_total_duration);
		TextView title = (TextView) v.findViewById(R.id.soundcloud_title);
		ImageView thumbnail = (ImageView) v.findViewById(R.id.soundcloud_thumb);
		
		// Settings
		int infosColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);		
		// The subtitle colour and font are used for the duration, and the colour also tints the
		// play icon. Fonts are loaded from their URL through DataManager.
		Typeface infosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		int titleColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		int titleSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId));
		
		// The section background is built from both the configured image URL and the configured
		// background colour.
		Drawable backgroundDrawable= com.obvizo.v2.data.DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);
		
		// Display
		DataManager.instance().loadItemImage(mSound.getLargeThumbnail(), coverBackground, null);
		// The large cover sits behind the content at 15% opacity. The NineOldAndroids helper is
		// used so the alpha also works on older API levels.
		ViewHelper.setAlpha(coverBackground, 0.15f);
		// The play icon resource is recoloured with the subtitle colour so it matches the duration
		// text.
		playIcon.setImageBitmap(UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_playdetail), infosColor));
		totalDuration.setTypeface(infosTypeface);
		totalDuration.setTextColor(infosColor);
		// The duration is passed in milliseconds to Utils.milliSecondsToTimer for display.
		totalDuration.setText(Utils.milliSecondsToTimer(mSound.getDuration()));
		// Here the third argument is the soundcloud_default bitmap, while the cover above passed
		// null.
		DataManager.instance().loadItemImage(mSound.getCover300(), thumbnail, DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default));
		title.setTextSize(titleSize);
		title.setTypeface(titleTypeface);
		title.setTextColor(titleColor);
		title.setText(mSound.getTitle());
		
		return v;
	}
}
