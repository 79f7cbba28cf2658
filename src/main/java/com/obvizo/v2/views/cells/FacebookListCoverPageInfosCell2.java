package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.utils.Utils;

/**
 * First row under the cover of a FACEBOOK_LIST_COVER page: the page's description, its like count
 * and, when the page has a URL scheme, a like button opening it in CustomBrowserActivity (as the
 * classic list's page info cell does). The picture and name are on the cover above it.
 */
public class FacebookListCoverPageInfosCell2 extends CommonSpacedCell {

	/** The like count is drawn at 1.8 times the text size, as in the classic page info cell. */
	private static final float TEXT_MULTIPLIER = 1.8f;

	private TextView mDescription;
	private TextView mNbLikes;
	private TextView mLikeString;
	private Button mLikeButton;

	public FacebookListCoverPageInfosCell2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos_cover, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	public FacebookListCoverPageInfosCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos_cover, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	public FacebookListCoverPageInfosCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos_cover, (ViewGroup) findViewById(R.id.cell_content), true);
	}

	/**
	 * @param marginTop the section's top margin, kept above the texts inside the cell
	 */
	public void initUI(Context c, Bitmap defaultThumb,
			Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
			Typeface textTypeface, int textSize, int textColor,
			int cellBackgroundColor, int cellBorderColor,
			SettingsConstants.SeparatorType separatorType, int separatorColor, int marginTop, String sectionId,
			boolean isRtl) {
		// A space height of 0 means no gap under the cover; marginTop is applied inside the cell
		// instead.
		super.initUI(c, cellBorderColor, separatorType, separatorColor, cellBackgroundColor, 0);

		View texts = findViewById(R.id.facebook_pageinfos_texts);
		// Only the top padding changes; left, right and bottom keep the layout's values.
		texts.setPadding(texts.getPaddingLeft(), marginTop, texts.getPaddingRight(), texts.getPaddingBottom());
		// The description is shown in the view with id facebook_pageinfos_link.
		mDescription = (TextView) findViewById(R.id.facebook_pageinfos_link);
		mNbLikes = (TextView) findViewById(R.id.facebook_pageinfos_nblikes);
		mLikeString = (TextView) findViewById(R.id.facebook_pageinfos_likestring);
		mLikeButton = (Button) findViewById(R.id.facebook_pageinfos_like);

		FacebookListClassicVideoCell.style(mDescription, subtitleTypeface, subtitleSize, subtitleColor);
		// textSize 14 gives (int)(14 * 1.8) = 25. A textSize of 0 gives 0, so style keeps the
		// layout's size.
		FacebookListClassicVideoCell.style(mNbLikes, titleTypeface, (int) (textSize * TEXT_MULTIPLIER), textColor);
		FacebookListClassicVideoCell.style(mLikeString, textTypeface, textSize, textColor);
		// The label is set once here; refresh only changes the count.
		mLikeString.setText(Languages.getLikeThis());
		if (isRtl) {
			// Only the description turns right for RTL.
			mDescription.setGravity(Gravity.RIGHT);
		}
	}

	/** facebookThumbUrl and facebookCoverUrl are shown by the cover above; the like button only shows with a URL scheme. */
	public void refresh(GBFacebookPageinfo item, String facebookThumbUrl, String facebookCoverUrl) {
		mDescription.setText(item.getContent());
		// The count is shown without grouping, so 12345 shows as "12345".
		mNbLikes.setText(String.valueOf(item.getNbLikes()));

		final String likeUrl = item.getUrlScheme();
		// A null or empty scheme hides the button. The listener is replaced only when the button
		// shows.
		if (likeUrl != null && likeUrl.length() > 0) {
			mLikeButton.setText(Languages.getLike());
			mLikeButton.setVisibility(View.VISIBLE);
			mLikeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In the sandbox app a toast shows instead of the browser.
					if (GBApplication.isSandboxApp()) {
						Utils.showSandboxDisableFeatureToast();
					} else {
						Intent intent = new Intent(v.getContext(), CustomBrowserActivity.class);
						// The scheme is passed to CustomBrowserActivity under the key "url".
						intent.putExtra("url", likeUrl);
						v.getContext().startActivity(intent);
					}
				}
			});
		} else {
			mLikeButton.setVisibility(View.GONE);
		}
	}
}
