package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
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
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.Utils;

/**
 * Spaced cell for a Facebook video post: the page's picture, author and age on top, then the
 * video's picture, title and text. A tap opens the video with the system's viewer, as the link
 * cell opens its link.
 */
public class FacebookListClassicVideoCell extends CommonSpacedCell {

	private ImageView mFacebookThumb;
	private TextView mAuthor;
	private TextView mAgo;
	private ImageView mVideoImage;
	private TextView mTitle;
	private TextView mContent;
	private Bitmap mDefaultThumb;

	public FacebookListClassicVideoCell(Context context) {
		super(context);
		// The layout is added to CommonSpacedCell's cell_content, which exists once super()
		// returns.
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	public FacebookListClassicVideoCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	public FacebookListClassicVideoCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_video, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	public void initUI(Context c, Bitmap defaultThumb,
			Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
			Typeface textTypeface, int textSize, int textColor,
			int cellBackgroundColor, int cellBorderColor,
			SettingsConstants.SeparatorType separatorType, int separatorColor, int spaceHeight, String sectionId,
			boolean isRtl) {
		super.initUI(c, cellBorderColor, separatorType, separatorColor, cellBackgroundColor, spaceHeight);
		mDefaultThumb = defaultThumb;

		mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
		mAuthor = (TextView) findViewById(R.id.facebook_video_author);
		mAgo = (TextView) findViewById(R.id.facebook_video_ago);
		mVideoImage = (ImageView) findViewById(R.id.facebook_video_image);
		mTitle = (TextView) findViewById(R.id.facebook_video_title);
		mContent = (TextView) findViewById(R.id.facebook_video_content);

		style(mAuthor, titleTypeface, titleSize, titleColor);
		style(mAgo, subtitleTypeface, subtitleSize, subtitleColor);
		style(mTitle, titleTypeface, titleSize, titleColor);
		style(mContent, textTypeface, textSize, textColor);
		// Title and text turn right for RTL; author and age keep the layout's gravity.
		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mContent.setGravity(Gravity.RIGHT);
		}
	}

	/**
	 * The video's text is HTML and is shown as plain text. The video's picture falls back to
	 * defaultImage, the page's picture to the section's default thumb.
	 */
	public void refresh(GBVideo item, Bitmap defaultImage, String facebookThumbUrl) {
		mAuthor.setText(item.getAuthor());
		mAgo.setText(item.getAgoString());
		mTitle.setText(item.getTitle());
		String content = item.getContent();
		// fromHtml drops the tags and decodes entities; trim removes the blank lines that block
		// tags leave. For example, "<p>Hi &amp; bye</p>" becomes "Hi & bye". A null text clears
		// the view, so a recycled cell keeps no old text.
		mContent.setText(content != null ? Html.fromHtml(content).toString().trim() : "");

		final String videoUrl = item.getVideoUrl();
		// Only a URL that Utils.isStringValid accepts gets a listener.
		if (Utils.isStringValid(videoUrl)) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
				}
			});
		} else {
			// a recycled cell must not open the previous video
			setOnClickListener(null);
			// setOnClickListener makes a view clickable even when given null, so this must come
			// after it.
			setClickable(false);
		}

		DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, mDefaultThumb);
		// The video's picture falls back to defaultImage, not to the section's default thumb.
		DataManager.instance().loadItemImage(item.getThumbnail(), mVideoImage, defaultImage);
	}

	/** Font, size (sp) and colour of a text; a size of 0 (not in the settings) keeps the layout's. */
	static void style(TextView pView, Typeface pTypeface, int pSize, int pColor) {
		pView.setTypeface(pTypeface);
		pView.setTextColor(pColor);
		// Sizes of 0 or below leave the layout's size in place.
		if (pSize > 0) {
			pView.setTextSize(pSize);
		}
	}
}
