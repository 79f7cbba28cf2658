/*
 * Draws a Facebook feed card for a photo: the author, the age of the post, a title and the photo
 * itself. Each constructor inflates facebook_cell_photo into the cell_content view from
 * CommonSpacedCell. initUI finds the views, styles them in title, subtitle and text tiers, and can
 * right-align the title. refresh must run after it: it fills the texts, loads the page avatar and
 * the photo through DataManager, and writes the photo URL to the debug log.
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
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.AspectRatioImageView;

public class FacebookListClassicPhotoCell extends CommonSpacedCell {
    public FacebookListClassicPhotoCell(Context context) {
        super(context);
        // cell_content is only found after the parent constructor has built its layout, so the
        // lookup comes after super.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, vg, true);
    }

    public FacebookListClassicPhotoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, vg, true);
    }

    public FacebookListClassicPhotoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.facebook_cell_photo, vg, true);
    }

    public ImageView mFacebookThumb;
    private TextView mAuthor;
    private TextView mAgo;
    /**
     * Holds the photo; it is declared as AspectRatioImageView, and the cast in initUI must match
     * the layout's view type.
     */
    public AspectRatioImageView mPhoto;
    public TextView mTitle;
    
    
    public void initUI(Context c, 
            Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor,
            Typeface textTypeface, int textSize, int textColor,

            int cellBackgroundColor, int cellBorderColor,
            SettingsConstants.SeparatorType separatorType, int separatorColor, int spaceHeight, String sectionId,
    		
    		boolean isRtl) {
    	// The space height and background color go to CommonSpacedCell together with the border
    	// and separator settings.
    	super.initUI(c, cellBorderColor, separatorType, separatorColor, cellBackgroundColor, spaceHeight);

    	mAuthor = (TextView) findViewById(R.id.facebook_photo_author);
    	mFacebookThumb = (ImageView) findViewById(R.id.facebook_icon);
    	mAgo = (TextView) findViewById(R.id.facebook_photo_ago);
    	mPhoto = (AspectRatioImageView) findViewById(R.id.facebook_photo);
    	mTitle = (TextView) findViewById(R.id.facebook_photo_title);
		
		// The author uses the title style, the age the subtitle style, and the photo title the
		// text style.
		mAuthor.setTextColor(titleColor);
		mAuthor.setTypeface(titleTypeface);
		mAuthor.setTextSize(titleSize);
		
		mAgo.setTextColor(subtitleColor);
		mAgo.setTypeface(subtitleTypeface);
		mAgo.setTextSize(subtitleSize);
		
		mTitle.setTextColor(textColor);
		mTitle.setTypeface(textTypeface);
		mTitle.setTextSize(textSize);
		
		// Only the photo title is right-aligned in right-to-left mode; the header texts keep their
		// layout gravity.
		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
		}
    }
    
    public void refresh(GBPhoto item, Bitmap defaultPhotoIcon, String facebookThumbUrl) {
		
    	// Facebook title
    	mAuthor.setText(item.getAuthor());
    	
    	// Date (XX time ago)
    	mAgo.setText(item.getAgoString());
    	
    	// Photo title
    	mTitle.setText(item.getTitle());
    	
    	// Pictures
    	DataManager.instance().loadItemImage(facebookThumbUrl, mFacebookThumb, null);
    	// The avatar has no fallback image, while the photo falls back to defaultPhotoIcon.
    	DataManager.instance().loadItemImage(item.getUrlPhoto(), mPhoto, defaultPhotoIcon);

    	// Writes the photo URL to the debug log with a null tag on every refresh.
    	GBLog.d(null,"URL PHOTO = " + item.getUrlPhoto()); 	
    }
    
}
