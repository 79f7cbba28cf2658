/*
 * A search-result row showing an icon, a title and a subtitle for items of several content types.
 * Constructors inflate the layout into mContent. initUI must run next: it finds the views and
 * applies fonts, sizes, colors, separator style and right alignment for right-to-left text.
 * refresh sets the title, then reads the item's type string to choose the subtitle text and the
 * thumbnail source, casting to the matching model class.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;

/** 
 *  Search Result cell. Basically extends the class CommonCell2.
 *  
 */
public class ResultSearchCell extends CommonCell2 {
    
    protected TextView mTitle;
    protected TextView mSubtitle;
    /**
     * Left icon, found by initUI and filled by refresh through DataManager.
     */
    public ImageView mIcon;
    
    public ResultSearchCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.result_search_cell, mContent, true);
    }

    public ResultSearchCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.result_search_cell, mContent, true);
    }

    public ResultSearchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.result_search_cell, mContent, true);
    }

    public void initUI(Context context,
                     Typeface title_font, int title_size, int title_color, 
                     Typeface subtitle_font, int subtitle_size, int subtitle_color, 
                     int backgrndColor, 
                     int borderColor, 
                     SettingsConstants.SeparatorType dividerType,
                     int separatorColor,
                     boolean isRtl){
        // Unlike the photo cells, the separator type and color come from the caller.
        super.initUI(context, borderColor, dividerType, separatorColor);
        this.addCommonPadding();

        mTitle = (TextView) findViewById(R.id.search_title);
        mSubtitle = (TextView)findViewById(R.id.search_infos);
        mIcon = (ImageView)findViewById(R.id.search_icon_left);
        
        setBackgroundColor(backgrndColor);
        mTitle.setTextColor(title_color);
        mTitle.setTypeface(title_font);
        // setTextSize with a plain number takes scaled pixels, so the size values are sp units.
        mTitle.setTextSize(title_size);
        mSubtitle.setTextColor(subtitle_color);
        mSubtitle.setTypeface(subtitle_font);
        mSubtitle.setTextSize(subtitle_size);

        // If Right-To-Left language, then manage the text views to be aligned to the right
        if (isRtl) {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }
    }

    public void refresh(GBItem item, Bitmap defaultIcon, String sectionId) {
        // The title is set for every item, before the type is inspected.
        mTitle.setText(item.getTitle());
        
        // The type string decides the cast; if it matches none of the five strings, the subtitle
        // and icon are left unchanged.
        if (item.getType().equals("article")) {
            mSubtitle.setText(((GBArticle) item).formatSubtitle(sectionId));
            // Uses the three-argument loadItemImage, without the extra flags the photo cells pass.
            DataManager.instance().loadItemImage(((GBArticle) item).getThumbnail(), mIcon, defaultIcon);
        } else if(item.getType().equals("sound")) {
            mSubtitle.setText(((GBSound) item).formatSubtitle(sectionId));
            DataManager.instance().loadItemImage(((GBSound) item).getThumbnail(), mIcon, defaultIcon);
        } else if(item.getType().equals("video")) {
            mSubtitle.setText(((GBVideo) item).formatSubtitle(sectionId));
            DataManager.instance().loadItemImage(((GBVideo) item).getThumbnail(), mIcon, defaultIcon);
        } else if(item.getType().equals("photo")) {
            // Photos show their posting text instead of a formatted subtitle, and use the square
            // image URL as the icon.
            mSubtitle.setText(((GBPhoto) item).getPostedOnString());
            DataManager.instance().loadItemImage(((GBPhoto) item).getPhotoImageSquare().getUrl(), mIcon, defaultIcon);
        } else if(item.getType().equals("maps")) {
            // Map items show their address as the subtitle.
            mSubtitle.setText(((GBMaps) item).getAddress());
            DataManager.instance().loadItemImage(((GBMaps) item).getThumbnail(), mIcon, defaultIcon);
        }
    }

}
