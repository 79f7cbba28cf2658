/*
 * Shows one article as a list row. The constructors inflate the row layout into the superclass's
 * cell_content group. initUI must run once before any refresh: it looks up the text views, picks
 * the left or right thumbnail view, sizes or hides it, and applies the text styles. refresh then
 * binds each GBArticle, picks the subtitle content from the flags stored by initUI, and hands
 * thumbnail loading to DataManager.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;

public class ArticleListSlideshowCell2 extends CommonCell2
{

    /* Members
     ****************************************************************************************************/
    private boolean mShowInfos;
    /**
     * Set once in initUI and read on every refresh; when mShowInfos is set, mShowSummary has no
     * effect.
     */
    private boolean mShowSummary;
    private int mCesureOffset;
    private String mSectionId;

    public ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;

    int j = 0;


    /* Constructors
     ****************************************************************************************************/
    public ArticleListSlideshowCell2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The superclass constructor has already run at this point, so the cell_content group
        // exists and the row layout is attached inside it.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
    }

    public ArticleListSlideshowCell2(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
    }

    public ArticleListSlideshowCell2(Context context)
    {
        super(context);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_2, vg, true);
    }

    /* Public API
     ********************************************************************************************************/
    public void initUI(Context c, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, String sectionId)
    {
        // The superclass handles border, separator, section and background before this cell looks
        // up and styles its own views.
        super.initUI(c, borderColor, separatorType, separatorColor, sectionId, backgroundColor);

        mSectionId = sectionId;

        addCommonPadding();

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_infos);
        // Right-to-left sections right-align both text views; otherwise they keep the gravity from
        // the layout.
        if(Settings.getGbsettingsSectionsIsrtl(sectionId))
        {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

        // Position
        mIcon = thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView)findViewById(R.id.article_icon_left) : (ImageView)findViewById(R.id.article_icon_right);
        // Only the image view on the chosen side is made visible here; the other keeps the
        // visibility given in the layout.
        mIcon.setVisibility(View.VISIBLE);

        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;

        // The params object is changed in place and then set again with setLayoutParams, which
        // requests a new layout so the new size takes effect.
        ViewGroup.LayoutParams params = mIcon.getLayoutParams();

        if (showThumb)
        {
            // A format other than SQUARE or WIDE falls through the switch and keeps the size from
            // the layout.
            switch (thumbFormat)
            {
                case SQUARE:
                    params.width = this.getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_w);
                    params.height = this.getResources().getDimensionPixelSize(R.dimen.article_classic_icon_square_h);
                    break;

                case WIDE:
                    params.width = this.getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_w);
                    params.height = this.getResources().getDimensionPixelSize(R.dimen.article_classic_icon_rectangle_h);
                    break;
            }
            mIcon.setLayoutParams(params);
        }
        else
            mIcon.setVisibility(View.GONE);

        // Styles
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        // setTextSize with a single argument reads the value as scale-independent pixels (sp).
        mTitle.setTextSize(titleSize);

        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

    }

    public void refresh(GBItem item, Bitmap defaultIcon)
    {
        // Only GBArticle items are accepted; any other GBItem fails here with a
        // ClassCastException.
        GBArticle art = (GBArticle) item;

        // Title and subtitle
        mTitle.setText(art.getTitle());

        // The subtitle has three outcomes: the info line if mShowInfos is set, else the summary if
        // mShowSummary is set, else GONE so it takes no space in the row.
        if (mShowInfos)
        {
            mSubtitle.setText(art.formatSubtitle(mSectionId));
            mSubtitle.setVisibility(View.VISIBLE);
        }
        else if (mShowSummary)
        {
            // The offset stored by initUI is passed unchanged to the article's summary formatting.
            mSubtitle.setText(art.getSummaryWithCesure(mCesureOffset));
            mSubtitle.setVisibility(View.VISIBLE);
        }
        else
            mSubtitle.setVisibility(View.GONE);


        // Icon
        DataManager.instance().loadItemImage(art.getThumbnail(), mIcon, defaultIcon); // Chargement de l'icone

    }

}
