/*
 * Shows one comment with a number, author, date and body. The constructors inflate the row into
 * cell_content. initUI must run once before refresh: it finds the four text views, styles them,
 * right-aligns them for right-to-left, and gives the body a nine-patch background tinted with
 * commentBackgroundColor. refresh fills the views from a GBComment and the row position.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.utils.UiUtils;

public class CommentListCell extends CommonCell2
{

    /* Members
     ****************************************************************************************************/
    private TextView mNum;
    private TextView mAuthor;
    private TextView mDate;
    private TextView mBody;


    /* Constructors
     ****************************************************************************************************/
    public CommentListCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.comment_list_cell, vg, true);
    }

    public CommentListCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.comment_list_cell, vg, true);
    }

    public CommentListCell(Context context)
    {
        super(context);

        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.comment_list_cell, vg, true);
    }

    /* Public API
     ********************************************************************************************************/
    public void initUI(Context c, Typeface authorTypeface, int authorSize, int authorColor, Typeface dateTypeface, int dateSize, int dateColor, Typeface bodyTypeface, int bodySize, int bodyColor, int backgroundColor, int commentBackgroundColor, int dividerColor, boolean isRtl)
    {
        // dividerColor goes in the border-colour slot of the superclass, and the separator is
        // fixed to PLAIN with colour 0.
        super.initUI(c, dividerColor, SettingsConstants.SeparatorType.PLAIN, 0);

        addCommonPadding();

        mNum = (TextView) findViewById(R.id.comment_num);
        mAuthor = (TextView) findViewById(R.id.comment_author);
        mDate = (TextView) findViewById(R.id.comment_date);
        mBody = (TextView) findViewById(R.id.comment_body);

        setBackgroundColor(backgroundColor);

        // The number uses the author's colour and typeface, so it reads as part of the header.
        mNum.setTextColor(authorColor);
        mNum.setTypeface(authorTypeface);
        // All four text views set their size from bodySize.
        mNum.setTextSize(bodySize);

        mAuthor.setTextColor(authorColor);
        mAuthor.setTypeface(authorTypeface);
        mAuthor.setTextSize(bodySize);

        mDate.setTextColor(dateColor);
        mDate.setTypeface(dateTypeface);
        mDate.setTextSize(bodySize);

        mBody.setTextColor(bodyColor);
        mBody.setTypeface(bodyTypeface);
        mBody.setTextSize(bodySize);

        if (isRtl) {
            // In right-to-left mode, the header container is right-aligned as a whole, which moves
            // the number, author and date together, and the body text is right-aligned too.
            LinearLayout headerContainer = (LinearLayout) findViewById(R.id.comment_header_container);
            headerContainer.setGravity(Gravity.RIGHT);
            mBody.setGravity(Gravity.RIGHT);
        }


        // Background
        Bitmap patch = DataManager.instance().getBitmapFromResources(R.drawable.block_arrow);
        // The block_arrow bitmap is turned into a nine-patch tinted with commentBackgroundColor;
        // setBackgroundDrawable is the older API form of setBackground.
        mBody.setBackgroundDrawable(UiUtils.getNinePatchColored(patch, commentBackgroundColor));
    }

    public void refresh(GBComment comment, int position)
    {
        // Number
        mNum.setText(String.format("%d. ", position + 1));

        // Author
        mAuthor.setText(comment.getAuthor() + " ");

        // Date
        mDate.setText(comment.getFormattedDate());

        // Body
        mBody.setText(comment.getContent());
    }
    
}
