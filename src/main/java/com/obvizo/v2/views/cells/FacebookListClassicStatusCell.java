/*
 * Shows a Facebook text post in a spaced cell. Each constructor inflates facebook_cell_status into
 * the cell_content container that CommonSpacedCell provides. initUI then finds and styles the
 * views, and refresh fills them from a GBStatus. initUI must run before refresh, because the view
 * fields stay null until then. Styling reuses FacebookListClassicVideoCell.style, so a size of 0
 * or less keeps the layout's text size.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBStatus;

/**
 * Spaced cell for a Facebook text post: the page's picture, author and age on top, then the text.
 */
public class FacebookListClassicStatusCell extends CommonSpacedCell {

	private ImageView mFacebookThumb;
	private TextView mAuthor;
	private TextView mAgo;
	private TextView mContent;
	/**
	 * Set in initUI and used by every refresh as the picture shown for the page until its own
	 * picture loads.
	 */
	private Bitmap mDefaultThumb;

	public FacebookListClassicStatusCell(Context context) {
		super(context);
		// The cell_content container must already exist when the superclass constructor returns;
		// with attachToRoot set to true, the status layout is added inside it.
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_status, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	public FacebookListClassicStatusCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_status, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	public FacebookListClassicStatusCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_status, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	public void initUI(Context c, Bitmap defaultThumb,
			Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
			Typeface textTypeface, int textSize, int textColor,
			int cellBackgroundColor, int cellBorderColor,
			SettingsConstants.SeparatorType separatorType, int separatorColor, int spaceHeight, String sectionId,
			boolean isRtl) {
		// The base class takes its arguments in a different order from this method: border,
		// separator type and colour, background, then space height.
		super.initUI(c, cellBorderColor, separatorType, separatorColor, cellBackgroundColor, spaceHeight);
		mDefaultThumb = defaultThumb;

		mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
		mAuthor = (TextView) findViewById(R.id.facebook_status_author);
		mAgo = (TextView) findViewById(R.id.facebook_status_ago);
		mContent = (TextView) findViewById(R.id.facebook_status_content);

		// The author gets the title style, the age the subtitle style, and the post text the text
		// style.
		FacebookListClassicVideoCell.style(mAuthor, titleTypeface, titleSize, titleColor);
		FacebookListClassicVideoCell.style(mAgo, subtitleTypeface, subtitleSize, subtitleColor);
		FacebookListClassicVideoCell.style(mContent, textTypeface, textSize, textColor);
		// Only the post text is right-aligned for right-to-left; the author and age keep the
		// layout's gravity.
		if (isRtl) {
			mContent.setGravity(Gravity.RIGHT);
		}
	}

	/** The page's picture falls back to the section's default thumb. */
	public void refresh(GBStatus item, String facebookThumbUrl) {
		mAuthor.setText(item.getAuthor());
		mAgo.setText(item.getAgoString());
		mContent.setText(item.getContent());
		// The page's picture is requested again on each refresh, with mDefaultThumb shown as its
		// fallback.
		DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, mDefaultThumb);
	}
}
