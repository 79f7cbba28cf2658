/*
 * Draws the header card of a Facebook page: the page name, a content line, the like count, a "like
 * this" label and a like button. Each constructor inflates facebook_cell_pageinfos into
 * cell_content. initUI passes zero spacing to CommonSpacedCell, scales the title and the like
 * count up by fixed factors, and sets the label text once. refresh fills the texts and loads the
 * avatar. When the page has a URL scheme, refresh shows the like button; pressing it shows a toast
 * in a sandbox build, and otherwise opens the URL in CustomBrowserActivity.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.utils.Utils;

public class FacebookListClassicPageinfosCell extends CommonSpacedCell {
	/**
	 * These scale the given sizes, which setTextSize(float) reads as sp. A titleSize of 15 becomes
	 * 18 sp, and a textSize of 10 becomes 18 sp for the like count.
	 */
	private static float TITLE_MULTIPLIER = 1.2f;
	private static float TEXT_MULTIPLIER = 1.8f;

    public FacebookListClassicPageinfosCell(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, vg, true);
    }

    public FacebookListClassicPageinfosCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, vg, true);
    }

    public FacebookListClassicPageinfosCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_pageinfos, vg, true);
    }

    public ImageView mFacebookThumb;
    private TextView mAuthor;
    private TextView mPageLink;
    private TextView mNbLikes;
    private TextView mLikeString;
    private Button mLikeButton;

    public void initUI(Context c, Bitmap icon, 
    		
    		Typeface titleTypeface, int titleSize, int titleColor,
    		Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
    		Typeface textTypeface, int textSize, int textColor,
    		
    		int cellBackgroundColor, int cellBorderColor,
    		SettingsConstants.SeparatorType separatorType, int separatorColor
		) {
    	
    	// The zero passed as the space height gives this card no gap from CommonSpacedCell.
    	super.initUI(c, cellBorderColor, separatorType, separatorColor, cellBackgroundColor, 0);
    	
    	setBackgroundColor(cellBackgroundColor);
    	
    	mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
    	mAuthor = (TextView) findViewById(R.id.facebook_pageinfos_author);
    	mPageLink = (TextView) findViewById(R.id.facebook_pageinfos_link);

    	mNbLikes = (TextView) findViewById(R.id.facebook_pageinfos_nblikes);
    	mLikeString = (TextView) findViewById(R.id.facebook_pageinfos_likestring);
    	mLikeButton = (Button) findViewById(R.id.facebook_pageinfos_like);
		
		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		mAuthor.setTextSize(titleSize * TITLE_MULTIPLIER);
		
		mPageLink.setTextColor(subtitleColor);
		mPageLink.setTypeface(subtitleTypeface);
		mPageLink.setTextSize(subtitleSize);

	    mNbLikes.setTextColor(textColor);
	    mNbLikes.setTypeface(textTypeface);
	    mNbLikes.setTextSize(textSize * TEXT_MULTIPLIER);
	    
	    mLikeString.setTextColor(textColor);
	    mLikeString.setTypeface(textTypeface);
	    mLikeString.setTextSize(textSize);
	    // The label is the same for every page, so it is set once here rather than in refresh.
	    mLikeString.setText(Languages.getLikeThis());
    }
    
    public void refresh(GBFacebookPageinfo item, String facebookThumbUrl) {
		
    	// Facebook title
    	mAuthor.setText(item.getTitle());
    	
    	// Page link
    	mPageLink.setText(item.getContent());
    	
    	// People who like this page
    	mNbLikes.setText(String.valueOf(item.getNbLikes()));
    	
    	final String likeUrl = item.getUrlScheme();
    	// The button is shown and wired only for a non-empty URL scheme; this branch never hides
    	// it.
    	if (likeUrl != null && likeUrl.length() > 0) {
    		
        	mLikeButton.setText(Languages.getLike());
        	mLikeButton.setVisibility(View.VISIBLE);
        	mLikeButton.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The sandbox check runs at click time, not when the button is set up.
    				if (GBApplication.isSandboxApp()) {
    					Utils.showSandboxDisableFeatureToast();
    				}
    				else
    				{
	                    Intent intent = new Intent(
	                            v.getContext(), CustomBrowserActivity.class);
	                    // The URL is passed to the activity under the "url" extra key.
	                    intent.putExtra("url", likeUrl);
	                    v.getContext().startActivity(intent);
    				}
    			}
    		});
    	}
		
    	// Pictures
    	DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
    	
    }
    
}
