/*
 * Shows one tweet as a CommonCell2 row with the author, the text, a relative date and a thumbnail.
 * initUI sets the styling once and must come before refresh, which fills in the texts from a
 * GBTwitter using the views initUI stored. The showPhoto flag chooses between two thumbnail modes:
 * a fixed small image passed to initUI, or the tweet's own large thumbnail loaded on each refresh.
 * A listener field reports tweet results in a dialog, as in the classic cell.
 */
package com.obvizo.v2.views.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.RoundedImageView;

public class TwitterListNewClassicCell extends CommonCell2
{
    /**
     * Stored by initUI so that refresh knows whether to load the tweet image or keep the fixed
     * one.
     */
    private boolean mShowPhoto;

    private TextView mLabel;
    private TextView mDate;
    private TextView mAuthor;
    /**
     * Public, unlike the other views, so code outside the class can reach the thumbnail directly.
     */
    public RoundedImageView mThumbnail;

    public TwitterListNewClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_classic_cell, vg, true);
    }

    public TwitterListNewClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_classic_cell, vg, true);
    }

    public TwitterListNewClassicCell(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) this.findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_classic_cell, vg, true);
    }

    public void initUI(Context context, Bitmap bckImage, Typeface cellFont, int fontSize, int fontColor, Typeface dateFont, int dateFontSize, int dateFontColor, 
            int bckCellColor, int cellBorderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, boolean showPhoto, boolean shouldLabelRightAlign, float photoRadius) {
        // The base class applies the border and separator before this row's own styling.
        super.initUI(context, cellBorderColor, separatorType, separatorColor);

        mShowPhoto = showPhoto;
        mLabel = (TextView) findViewById(R.id.twitter_label);
        mDate = (TextView) findViewById(R.id.twitter_date);
        mAuthor = (TextView) findViewById(R.id.twitter_author);
        mThumbnail = (RoundedImageView) findViewById(R.id.twitter_thumbnail);
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.content_detail);
        // The minimum height fits the photo thumbnail plus a margin above and below, in both
        // modes. For example, a 60px thumbnail with an 8px margin gives 76px.
        mRelativeLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.twitter_new_photo_thumb_w)
                + (getResources().getDimensionPixelOffset(R.dimen.twitter_photo_common_margin) * 2));

        // Without photos, the thumbnail becomes a square of the bird icon size and shows bckImage.
        // That image stays in place because refresh never replaces it in this mode.
        if (showPhoto == false)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mThumbnail.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.twitter_new_classic_bird_icon_w);
            params.width = context.getResources().getDimensionPixelSize(R.dimen.twitter_new_classic_bird_icon_w);

            mThumbnail.setImageBitmap(bckImage);
        }
        else
        {
            // With photos, only the corner radius is set here; the image itself arrives in
            // refresh.
            mThumbnail.setImageRadius(photoRadius);
        }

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
        
        // Gravity is changed only when the flag is true; otherwise the layout's own gravity stays.
        if (shouldLabelRightAlign)
        {
            mLabel.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Reads views that are null until initUI has run. The date comes from getAgoString. errorImage
     * is passed to loadItemImage only in photo mode.
     */
    public void refresh(GBTwitter twitter, Bitmap errorImage)
    {
        mLabel.setText(twitter.getContent());
        mDate.setText(twitter.getAgoString());
        mAuthor.setText(twitter.getAuthorAccount());
        if (mShowPhoto)
        {
            DataManager.instance().loadItemImage(twitter.getLargeThumbnail(), mThumbnail, errorImage);
        }
    }

    /**
     * Same dialog-reporting listener as in TwitterListClassicCell: a success or error title and an
     * OK button that dismisses the dialog.
     */
    TwitterSharer.TwitterSharerListener listener = new TwitterSharer.TwitterSharerListener()
    {
        
        @Override
        public void tweetSuccessfull()
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
            ad.setTitle(Languages.getSuccessTitle());
            ad.setNeutralButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();             
              }
              });
            ad.show();
        }
        
        @Override
        public void tweetError()
        {
            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
            ad.setTitle(Languages.getErrorTitle());
            ad.setNeutralButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();             
              }
              });
            ad.show();
        }
    };
}
