/*
 * Draws a Facebook feed card for a shared link. Each constructor inflates facebook_cell_link into
 * the cell_content view supplied by CommonSpacedCell. initUI must run first: it finds the views
 * and styles them in three tiers, title, subtitle and body text, and can right-align the link
 * block. refresh fills the author, a localized "shared a link" line, the age, and the link's
 * title, URL, description and content. It makes the whole cell open the URL when one exists, and
 * loads the page avatar and the link image through DataManager.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBLink;

public class FacebookListClassicLinkCell extends CommonSpacedCell {
    public FacebookListClassicLinkCell(Context context) {
        super(context);
        // cell_content exists only after the parent constructor has inflated its own layout, so
        // this lookup must follow the super call.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_link, vg, true);
    }

    public FacebookListClassicLinkCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_link, vg, true);
    }

    public FacebookListClassicLinkCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_link, vg, true);
    }

    /**
     * Left public, unlike the text views, so code outside the cell can reach the two image views
     * directly.
     */
    public ImageView mFacebookThumb;
    private TextView mAuthor;
    private TextView mShared;
    private TextView mAgo;
    public ImageView mLinkImage;
    private TextView mTitle;
    private TextView mUrl;
    private TextView mDescription;
    private TextView mContent;
    
    public void initUI(Context c, Bitmap defaultImage, 
            Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
            Typeface textTypeface, int textSize, int textColor,
            
            int cellBackgroundColor, int cellBorderColor,
            SettingsConstants.SeparatorType separatorType, int separatorColor, int spaceHeight, String sectionId,
    		
    		boolean isRtl) {
    	
    	// spaceHeight and the background color go to CommonSpacedCell together with the border and
    	// separator settings.
    	super.initUI(c, cellBorderColor, separatorType, separatorColor, cellBackgroundColor, spaceHeight);
    	
    	mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
    	mAuthor = (TextView) findViewById(R.id.facebook_link_author);
    	mShared = (TextView) findViewById(R.id.facebook_link_shared);
    	mAgo = (TextView) findViewById(R.id.facebook_link_ago);

    	mLinkImage = (ImageView) findViewById(R.id.facebook_link_icon);
    	mTitle = (TextView) findViewById(R.id.facebook_link_title);
    	mUrl = (TextView) findViewById(R.id.facebook_link_url);
    	mDescription = (TextView) findViewById(R.id.facebook_link_description);
    	mContent = (TextView) findViewById(R.id.facebook_link_content);
		
		// The author and link title share the title style. The shared line, age and URL share the
		// subtitle style. The description and content share the text style.
		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		mAuthor.setTextSize(titleSize);
		
		mShared.setTextColor(subtitleColor);
		mShared.setTypeface(subtitleTypeface);
		mShared.setTextSize(subtitleSize);
		
		mAgo.setTextColor(subtitleColor);
		mAgo.setTypeface(subtitleTypeface);
		mAgo.setTextSize(subtitleSize);
		
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);
		
		mUrl.setTextColor(subtitleColor);
		mUrl.setTypeface(subtitleTypeface);
		mUrl.setTextSize(subtitleSize);
		
		mDescription.setTextColor(textColor);
		mDescription.setTypeface(textTypeface);
		mDescription.setTextSize(textSize);
		
		mContent.setTextColor(textColor);
		mContent.setTypeface(textTypeface);
		mContent.setTextSize(textSize);
		
		// Right-to-left alignment applies only to the link's title, URL, description and content.
		// The author header keeps its layout gravity.
		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mUrl.setGravity(Gravity.RIGHT);
			mDescription.setGravity(Gravity.RIGHT);
			mContent.setGravity(Gravity.RIGHT);
		}
    }
    
    public void refresh(GBLink item, Bitmap defaultLinkImage, String facebookThumbUrl) {
		
    	// Facebook title
    	mAuthor.setText(item.getAuthor());
    	
    	// Shared link
    	String shared = Languages.getSharedLink().replace("[LINK]", Languages.getDefaultLink());
    	mShared.setText(shared);
    	
    	// Date (XX time ago)
    	mAgo.setText(item.getAgoString());
    	
    	// Link title
    	mTitle.setText(item.getTitle());
    	
    	// Link URL
    	final String linkUrl = item.getLink();
    	// linkUrl is final so the click listener below can capture it.
    	mUrl.setText(linkUrl);
    	// The listener covers the whole cell and is set only for a non-empty link. A null or empty
    	// link neither sets nor removes a listener. The click sends an ACTION_VIEW intent with the
    	// parsed URL, and the system picks the app that opens it.
    	if (item.getLink() != null && item.getLink().length() > 0) {
    	    setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse(linkUrl));
                    v.getContext().startActivity(intent);
                }
            });
    	}

    	// Description
    	mDescription.setText(item.getDescription());

    	// Content
    	mContent.setText(item.getContent());
    	
    	// Pictures
    	DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
    	// The avatar gets no default image. The link image falls back to defaultLinkImage.
    	DataManager.instance().loadItemImage(item.getThumbnail(), mLinkImage, defaultLinkImage);
    	
    }
    
}
