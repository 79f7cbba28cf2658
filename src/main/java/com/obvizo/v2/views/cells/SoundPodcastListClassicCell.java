package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.media.SoundManager;

/**
 * List cell for a sound item: title, optional info line, thumbnail on the left or right, and an
 * icon shown while this item's stream is playing. initUI must run before refresh, since refresh
 * uses the views and flags it sets.
 */
public class SoundPodcastListClassicCell extends CommonCell2 {

	protected TextView mTitle;
	protected TextView mSubtitle;
	private ImageView mIsPlayingIcon;
	public ImageView mIcon;
	public ViewGroup mIconContainer;
	protected boolean mShowInfos;
	protected int mCesureOffset;
	private String mSectionId;

	/**
	 * Instantiates a new sound podcast list classic cell.
	 *
	 * @param context the context
	 */
	public SoundPodcastListClassicCell(Context context) {
		super(context);

		// The cell layout is inflated into the parent's cell_content container, not into this view
		// directly, so the parent constructor must already have built that container.
		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sound_podcast_list_cell, contentContainer, true);
	}

	/**
	 * Instantiates a new sound podcast list classic cell.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public SoundPodcastListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sound_podcast_list_cell, contentContainer, true);
	}

	/**
	 * Instantiates a new sound podcast list classic cell.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public SoundPodcastListClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sound_podcast_list_cell, contentContainer, true);
	}

	/**
	 * Inits the ui
	 *
	 * @param context the context
	 * @param showInfos the show infos
	 * @param showThumb the show thumb
	 * @param titleTypeface the title typeface
	 * @param titleSize the title size
	 * @param titleColor the title color
	 * @param infosTypeface the infos typeface
	 * @param infosSize the infos size
	 * @param infosColor the infos color
	 * @param backgroundColor the background color
	 * @param thumbFormat the thumb format
	 * @param thumbPos the thumb pos
	 * @param cesureOffset the cesure offset
	 * @param borderColor the border color
	 * @param separatorType the separator type
	 * @param separatorColor the separator color
	 * @param sectionId the section id
	 * @param isPlayingIconBackgroundColor the is playing icon background color
	 * @param isPlayingIconColor the is playing icon color
	 * @param isRtl whether the layout is right-to-left
	 */
	public void initUI(Context context, boolean showInfos, boolean showThumb, Typeface titleTypeface, int titleSize, int titleColor, Typeface infosTypeface, int infosSize, int infosColor, int backgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPos, int cesureOffset, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, String sectionId, int isPlayingIconBackgroundColor, int isPlayingIconColor, boolean isRtl) {
		super.initUI(context, borderColor, separatorType, separatorColor, sectionId, backgroundColor);
		
		mSectionId = sectionId;
		mTitle = (TextView) this.findViewById(R.id.sound_title);
		mSubtitle  = (TextView) this.findViewById(R.id.sound_infos);
		
		if(isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
		}

		// Both left and right icon views exist in the layout; only the one matching thumbPos is
		// used. Any value other than LEFT selects the right side.
		mIcon = (thumbPos == SettingsConstants.ThumbPosition.LEFT) ? (ImageView) this.findViewById(R.id.sound_icon_left) : (ImageView) this.findViewById(R.id.sound_icon_right);
		mIconContainer = (thumbPos == SettingsConstants.ThumbPosition.LEFT) ? (ViewGroup) this.findViewById(R.id.sound_icon_left_container) : (ViewGroup) this.findViewById(R.id.sound_icon_right_container);
		mIcon.setVisibility(View.VISIBLE);

		mIsPlayingIcon = (ImageView) this.findViewById(R.id.sound_is_playing_icon);

		// The drawables are tinted by multiplying, so the configured colors act on the shades
		// already in the drawable.
		Drawable drawableisPlayingBg = getResources().getDrawable(R.drawable.is_playing_bg);
		drawableisPlayingBg.setColorFilter(isPlayingIconBackgroundColor, PorterDuff.Mode.MULTIPLY);
		mIsPlayingIcon.setBackgroundDrawable(drawableisPlayingBg);

		Drawable drawableisPlaying = getResources().getDrawable(R.drawable.is_playing);
		drawableisPlaying.setColorFilter(isPlayingIconColor, PorterDuff.Mode.MULTIPLY);
		mIsPlayingIcon.setImageDrawable(drawableisPlaying);

		mShowInfos = showInfos;

		mCesureOffset = cesureOffset;

		// The thumbnail size comes from dimension resources; a thumbFormat other than SQUARE or
		// WIDE keeps whatever size the layout declares.
		ViewGroup.LayoutParams params = mIcon.getLayoutParams();
		if(showThumb){
			switch (thumbFormat) {
			case SQUARE :
				params.width = getResources().getDimensionPixelSize(R.dimen.sound_classic_icon_square_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.sound_classic_icon_square_h);
				break;
			case WIDE:
				params.width = getResources().getDimensionPixelSize(R.dimen.sound_classic_icon_rectangle_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.sound_classic_icon_rectangle_h);
				break;
			default:
				break;
			}
			
			mIcon.setLayoutParams(params);
	
			mIconContainer.setVisibility(View.VISIBLE);
		}else{
			// With thumbnails off the container is GONE, so the text takes the freed width, yet
			// refresh still loads the image into the hidden icon.
			mIconContainer.setVisibility(View.GONE);
		}

		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);

		mSubtitle.setTextColor(infosColor);
		mSubtitle.setTypeface(infosTypeface);
		mSubtitle.setTextSize(infosSize);
	}

	/**
	 * Refresh
	 *
	 * @param item the item
	 * @param defaultIcon the default icon
	 */
	public void refresh(GBItem item, Bitmap defaultIcon) {
		
		// The cast throws ClassCastException if the item is not a GBSound.
		GBSound sound = (GBSound) item;
		mTitle.setText(sound.getTitle());
		
		if (mShowInfos) {
			mSubtitle.setText(sound.formatSubtitle(mSectionId));
			mSubtitle.setVisibility(View.VISIBLE);
		}else{
			mSubtitle.setVisibility(View.GONE);
		}
		
		DataManager.instance().loadItemImage(sound.getOriginalThumbnail(), mIcon, defaultIcon);

		// INVISIBLE rather than GONE keeps the indicator's space reserved, so text does not shift
		// when playback starts or stops. The state is read only when refresh runs.
		mIsPlayingIcon.setVisibility(SoundManager.instance().isPlaying(sound.getStreamUrl()) ? View.VISIBLE : View.INVISIBLE);
	}
}
