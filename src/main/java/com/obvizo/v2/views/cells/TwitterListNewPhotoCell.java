/*
 * Shows one tweet as a CommonCell2 row that always carries the tweet's photo, next to the author,
 * the text and a relative date. initUI applies fonts, colors, border and separator once and stores
 * the views. refresh then fills those views from a GBTwitter each time the row is bound, so initUI
 * has to run first. Unlike TwitterListNewClassicCell, it has no text-only mode and no dialog
 * listener.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.RoundedImageView;

public class TwitterListNewPhotoCell extends CommonCell2 {

    private TextView mLabel;
    private TextView mDate;
    private TextView mAuthor;
    private RoundedImageView mThumbnail;

    public TwitterListNewPhotoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The row layout goes into the cell_content container found after the CommonCell2
        // constructor has run. All three constructors repeat this.
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_photo_cell, vg, true);
    }

    public TwitterListNewPhotoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_photo_cell, vg, true);
    }

    public TwitterListNewPhotoCell(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_photo_cell, vg, true);
    }

    public void initUI(Context c, Typeface cellFont, int fontSize, int fontColor, Typeface dateFont, int dateFontSize, int dateFontColor, 
            int bckCellColor, int cellBorderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, boolean shouldLabelRightAlign, float photoRadius) {
        super.initUI(c, cellBorderColor, separatorType, separatorColor);

        mLabel = (TextView) this.findViewById(R.id.twitter_label);
        mDate = (TextView) this.findViewById(R.id.twitter_date);
        mAuthor = (TextView) this.findViewById(R.id.twitter_author);
        mThumbnail = (RoundedImageView) this.findViewById(R.id.twitter_thumbnail);
        mThumbnail.setImageRadius(1); // We don't need the rounding for the photo

        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.content_detail);
        // The minimum height is the thumbnail size plus twice the margin, which keeps room for the
        // photo. For example, 60 + 2 × 8 = 76px.
        mRelativeLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.twitter_new_photo_thumb_w)
                + (getResources().getDimensionPixelOffset(R.dimen.twitter_photo_common_margin) * 2));

        setBackgroundColor(bckCellColor);

        mAuthor.setTextColor(fontColor);
        mAuthor.setTypeface(cellFont);
        mAuthor.setTextSize(fontSize);

        mLabel.setTextColor(fontColor);
        mLabel.setTypeface(cellFont);
        mLabel.setTextSize(fontSize);

        mDate.setTextColor(dateFontColor);
        mDate.setTypeface(dateFont);
        mDate.setTextSize(dateFontSize);

        // Right alignment is only ever applied here, never reset, so the layout's gravity is kept
        // when the flag is false.
        if (shouldLabelRightAlign)
        {
            mLabel.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Uses getNewAgoString rather than getAgoString for the date. The large thumbnail is loaded on
     * every call, with errorImage passed along to DataManager.
     */
    public void refresh(GBTwitter twitter, Bitmap errorImage) {
        mLabel.setText(twitter.getContent());
        mDate.setText(twitter.getNewAgoString());
        mAuthor.setText(twitter.getAuthorAccount());
        DataManager.instance().loadItemImage(twitter.getLargeThumbnail(), mThumbnail, errorImage);
    }
}
