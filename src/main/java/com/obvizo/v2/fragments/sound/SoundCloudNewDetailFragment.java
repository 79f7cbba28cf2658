/*
 * Shows the richer detail screen for one sound. It follows the same bundle pattern as the classic
 * detail fragment: the two-argument constructor writes the section id and sound into the
 * arguments, and onCreate reads them back. onCreateView styles every info text and separator with
 * the section's subtitle colour and font at a fixed size. It fills in the play count, like count,
 * duration and age with tinted icons, lays the 300 cover under a coloured overlay, and sets a
 * rounded thumbnail and the title. onCreateView reads mSound without a null check, so it depends
 * on onCreate having found the arguments.
 */
package com.obvizo.v2.fragments.sound;

import android.graphics.Bitmap;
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
import com.obvizo.v2.views.RoundedImageView;

public class SoundCloudNewDetailFragment extends Fragment {

	static final String TAG = SoundCloudNewDetailFragment.class.getSimpleName();
	
	private String mSectionId;
	private GBSoundCloud mSound;
	
	/**
	 * The keys "section_id" and "sound" must match the ones the two-argument constructor writes. A
	 * null bundle leaves the fields unchanged.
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
	public SoundCloudNewDetailFragment() {
		// This is called by the system, the values are recovered in onCreate
		recoverBundle(getArguments());
	}
	
	/**
	 * The values are stored only in the arguments so that they are kept when the fragment is
	 * recreated.
	 */
	public SoundCloudNewDetailFragment(String sectionId, GBSoundCloud sound) {
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("sound", sound);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are attached by now, so this is the first point where mSectionId and
		// mSound are filled for both new and recreated instances.
		recoverBundle(getArguments());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sound_cloud_new_detail_classic_fragment, container, false);
		
		// View Binding
		ImageView background = (ImageView) v.findViewById(R.id.souncloud_main_background);
		ImageView coverBackground = (ImageView) v.findViewById(R.id.souncloud_cover_background);		
		TextView title = (TextView) v.findViewById(R.id.soundcloud_title);
		RoundedImageView thumbnail = (RoundedImageView) v.findViewById(R.id.soundcloud_thumb);
		View overlayView = v.findViewById(R.id.souncloud_cover_overlay);
		TextView playCount = (TextView) v.findViewById(R.id.soundcloud_play_count);
		TextView separator1 = (TextView) v.findViewById(R.id.soundcloud_separator1);
		TextView likeCount = (TextView) v.findViewById(R.id.soundcloud_like_count);
		TextView separator2 = (TextView) v.findViewById(R.id.soundcloud_separator2);
		TextView duration = (TextView) v.findViewById(R.id.soundcloud_duration);
		TextView separator3 = (TextView) v.findViewById(R.id.soundcloud_separator3);
		TextView ago = (TextView) v.findViewById(R.id.soundcloud_ago);
		ImageView mPlayIcon = (ImageView) v.findViewById(R.id.soundcloud_play_icon);
		ImageView mLikeIcon = (ImageView) v.findViewById(R.id.soundcloud_like_icon);
		
		// Settings
		int infosColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);		
		// One colour and one font, taken from the subtitle settings, are shared by all seven info
		// texts and by both icon tints.
		Typeface infosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		int titleColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		int titleSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId));
		
		// TextView.setTextSize reads this fixed size as scaled pixels. Unlike the title size, it
		// does not come from the settings.
		int infosSize = 14;

		// Infos styling
		separator1.setTextColor(infosColor);
		// The separators get the same styling as the values between them, so each info row reads
		// as a single line.
		separator1.setTypeface(infosTypeface);
		separator1.setTextSize(infosSize);
		separator2.setTextColor(infosColor);
		separator2.setTypeface(infosTypeface);
		separator2.setTextSize(infosSize);
		separator3.setTextColor(infosColor);
		separator3.setTypeface(infosTypeface);
		separator3.setTextSize(infosSize);
		
		playCount.setTextColor(infosColor);
		playCount.setTypeface(infosTypeface);
		playCount.setTextSize(infosSize);
		
		likeCount.setTextColor(infosColor);
		likeCount.setTypeface(infosTypeface);
		likeCount.setTextSize(infosSize);
		
		duration.setTextColor(infosColor);
		duration.setTypeface(infosTypeface);
		duration.setTextSize(infosSize);
		
		ago.setTextColor(infosColor);
		ago.setTypeface(infosTypeface);
		ago.setTextSize(infosSize);
		
		// Infos + icons datas
		playCount.setText(Integer.toString(mSound.getPlaybackCount()));
		likeCount.setText(Integer.toString(mSound.getNbFavoritings()));
		duration.setText(Utils.milliSecondsToTimer(mSound.getDuration()));
		ago.setText(mSound.getAgoString());
		// Both icon resources are recoloured with the info colour so they match the counts beside
		// them.
		Bitmap nbLikesDrawable = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_favbutton), infosColor);
		Bitmap nbPlaybacksDrawable = UiUtils.createColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_playdetail), infosColor);
		mPlayIcon.setImageBitmap(nbPlaybacksDrawable);
		mLikeIcon.setImageBitmap(nbLikesDrawable);

		// The section background is built from the configured image URL together with the
		// background colour.
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));			
		background.setImageDrawable(backgroundDrawable);

		
		// Display
		// The same 300 cover as the thumbnail is used, loaded with three extra flags into the
		// background view beneath the overlay.
		DataManager.instance().loadItemImage(mSound.getCover300(), coverBackground, null, false, true, true);
		// The overlay colour is the section's list background colour with its configured opacity
		// added, and it is drawn over the cover image.
		overlayView.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));
		
		thumbnail.setImageRadius(1.0f);
		// Here the third argument is the soundcloud_default bitmap, while the cover load above
		// passed null.
		DataManager.instance().loadItemImage(mSound.getCover300(), thumbnail, DataManager.instance().getBitmapFromResources(R.drawable.soundcloud_default));
		title.setTextSize(titleSize);
		title.setTypeface(titleTypeface);
		title.setTextColor(titleColor);
		title.setText(mSound.getTitle());
		
		return v;
	}
}
