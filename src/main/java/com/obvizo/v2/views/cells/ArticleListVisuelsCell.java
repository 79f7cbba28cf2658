/*
 * Shows one article as a large visual cell, with a 16:9 image, a title and a subtitle, plus an
 * arrow image tinted to the cell background. The constructors inflate the layout into
 * cell_content. initUI must run once before refresh to find and style the views. refresh binds a
 * GBArticle and loads its large thumbnail. Unlike the slideshow cell, right-to-left layout comes
 * from the isRtl argument rather than a section setting.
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
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.AspectRatioImageView;

public class ArticleListVisuelsCell extends CommonSpacedCell
{

    /* Members
     ****************************************************************************************************/
    private boolean mShowInfos;
    private boolean mShowSummary;
    private int mCesureOffset;
    private String mSectionId;

    public AspectRatioImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;


    /* Constructors
     ****************************************************************************************************/
    public ArticleListVisuelsCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The row layout is attached inside the cell_content group that the superclass constructor
        // has already built.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_6_visuels_cell, vg, true);    }

    public ArticleListVisuelsCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_6_visuels_cell, vg, true);    }

    public ArticleListVisuelsCell(Context context)
    {
        super(context);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.article_list_6_visuels_cell, vg, true);    }

    /* Public API
     ********************************************************************************************************/
    public void initUI(Context c, boolean showInfos, boolean showSummary, int cesureOffset, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, String sectionId, int spaceHeight, boolean isRtl)
    {
        // CommonSpacedCell gets the border, separator, background and spaceHeight; the section id
        // is kept here only for formatting the subtitle.
        super.initUI(c, borderColor, separatorType, separatorColor, backgroundColor, spaceHeight);

        mSectionId = sectionId;
        mShowInfos = showInfos;
        mShowSummary = showSummary;
        mCesureOffset = cesureOffset;

        mTitle = (TextView) findViewById(R.id.article_title);
        mSubtitle = (TextView) findViewById(R.id.article_subtitle);
        mIcon = (AspectRatioImageView) findViewById(R.id.article_icon);
        // setIs169(true) is applied before any image is loaded, so the first bitmap is already
        // laid out in that mode.
        mIcon.setIs169(true);
        ImageView arrow = (ImageView) findViewById(R.id.arrow);

        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);
        // Both text views paint the same backgroundColor that the arrow is tinted with below, so
        // text areas and arrow match.
        mTitle.setBackgroundColor(backgroundColor);

        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);
        mSubtitle.setBackgroundColor(backgroundColor);

        if (isRtl) {
            // In right-to-left mode, RIGHT is combined with CENTER_VERTICAL, so the text stays
            // vertically centred.
            mTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mSubtitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // The resource bitmap is recoloured with backgroundColor through UiUtils before it is set
        // on the arrow view.
        Bitmap commentArrow = DataManager.instance().getBitmapFromResources(R.drawable.arrow_visuels);
        arrow.setImageBitmap(UiUtils.createColoredBitmap(commentArrow, backgroundColor));
    }

    public void refresh(GBItem pArticle, Bitmap defaultIcon)
    {
        // The item must be a GBArticle; any other GBItem fails this cast.
        GBArticle art = (GBArticle) pArticle;

        // Title and subtitle
        mTitle.setText(art.getTitle());

        // The info line takes priority over the summary; with neither flag set, the subtitle is
        // GONE.
        if (mShowInfos)
        {
            mSubtitle.setText(art.formatSubtitle(mSectionId));
            mSubtitle.setVisibility(View.VISIBLE);
        }
        else if (mShowSummary)
        {
            mSubtitle.setText(art.getSummaryWithCesure(mCesureOffset));
            mSubtitle.setVisibility(View.VISIBLE);
        }
        else
            mSubtitle.setVisibility(View.GONE);


        // Icon
        DataManager.instance().loadItemImage(art.getLargeThumbnail(), mIcon, defaultIcon);
    }

}
