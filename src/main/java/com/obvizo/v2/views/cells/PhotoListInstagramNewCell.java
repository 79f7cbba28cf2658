/*
 * A photo cell with a title, a date and an action toolbar that stays hidden until the photo is
 * tapped. On a tap the toolbar fades in and the image is darkened. Constructors inflate the layout
 * into mContent from the spaced parent cell. initUI then wires views, text styles, padding and the
 * tap handler, and must run before refresh. refresh binds a GBPhoto, records the cell's list
 * position and restores toolbar visibility without animation from a flag the caller supplies. The
 * shared adapter records which position has its toolbar open: a tap that opens it stores this
 * cell's position, and a tap that closes it stores -1.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoListInstagramNewToolbar;
import com.obvizo.v2.views.SquareImageView;

/** Represents a cell class for the Instagram photo list (new type). Basically extends the class CommonSpacedCell.
 */
public class PhotoListInstagramNewCell extends CommonSpacedCell implements AbstractToolbar.CommonToolbarListener {

    private SquareImageView mIcon;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mDate;
    private PhotoListInstagramNewToolbar mToolbar; 
    private GBPhoto mCurrentPhoto;
    private Activity mActivity;
    private String mSectionId;
    /**
     * Adapter shared by every cell of the list; it holds the index of the cell whose toolbar is
     * open.
     */
    private PhotoListInstagramAdapter mAdapter;

    /**
     * List position from the last refresh; it is written to the adapter when this cell's toolbar
     * opens, so it must follow each rebind.
     */
    private int myPosition = 0;

    public PhotoListInstagramNewCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
    }

    public PhotoListInstagramNewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
    }

    public PhotoListInstagramNewCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
    }
    
    public void initUI(Context context, 
                    int backgroundColor,
                    int borderColor,
                    int title_color,int title_size, String title_font,
                    int date_color,int date_size, String date_font,
                    String sectionId,
                    boolean isRtl, 
                    PhotoListInstagramAdapter adapter,
                    int cellSpace){
        
        // Background color and cell spacing go to the spaced parent instead of being set on this
        // view directly.
        super.initUI(context,  borderColor, SettingsConstants.SeparatorType.PLAIN, 0, backgroundColor, cellSpace);

        mIcon = (SquareImageView) findViewById(R.id.photo_icon);
        
        mTitle = (TextView) findViewById(R.id.photo_title);
        mTitle.setTextColor(title_color);
        mTitle.setTextSize(title_size);
        mTitle.setTypeface(DataManager.instance().getTypeface(title_font));
        
        mDate = (TextView) findViewById(R.id.photo_date);
        mDate.setTextColor(date_color);
        mDate.setTextSize(date_size);
        mDate.setTypeface(DataManager.instance().getTypeface(date_font));

        mDescription = (TextView) findViewById(R.id.photo_descritpion);
        
        // One dimension, the left padding, is applied to all four sides.
        int cellPadding = getResources().getDimensionPixelOffset(R.dimen.photo_cell_instagram_padding_left);
        setCustomPadding(cellPadding, cellPadding, cellPadding, cellPadding);

        mToolbar = (PhotoListInstagramNewToolbar) findViewById(R.id.photo_toolbar);
        mToolbar.initUI(context, sectionId, this);
        // The toolbar starts INVISIBLE rather than GONE, so it keeps its layout space and showing
        // it does not resize the cell.
        mToolbar.setVisibility(View.INVISIBLE);

        mAdapter = adapter;
        
        mIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown is true only when the toolbar and all its ancestors are visible, so this
                // tests the current open or closed state.
                if (mToolbar.isShown()) {
                    hideToolbar(true);
                    // -1 tells the adapter that no cell has its toolbar open.
                    mAdapter.setToolbarShownIndex(-1); 
                } else {
                    showToolbar(true);
                    // Order matters: the adapter is called here while it still holds the previous
                    // index, and only afterwards is given this position.
                    mAdapter.checkToolbarIsNotAlreadyShown();
                    mAdapter.setToolbarShownIndex(myPosition);
                }
            }

        });

        // If Right-To-Left language, then manage the text view to be aligned to the right
        if (isRtl) {
            mTitle.setGravity(Gravity.RIGHT); 
            mDate.setGravity(Gravity.RIGHT);
        }
        // Kept for the favorite, stats, share and comment actions in notifyToolbarButtonClicked.
        mSectionId = sectionId;
    }

    int i = 0;
    public void refresh(GBPhoto photo, Bitmap defaultIcon, Activity activity, int cellPosition, boolean isToolbarShown) {
        
        mCurrentPhoto = photo;
        
        
        // Logs a running count of refresh calls on this cell, with a null tag.
        GBLog.d(null, "!!! " + i++);
        
        // The full photo image is used here, not the square variant used by the grid cells.
        DataManager.instance().loadItemImage(mCurrentPhoto.getPhotoImage().getUrl(), mIcon, defaultIcon, false, true, false);
        
        // A null or empty title hides the view with GONE so it takes no space; the else branch
        // restores VISIBLE because a reused cell may have hidden it.
        if(mCurrentPhoto.getTitle()==null || mCurrentPhoto.getTitle().length()==0){
            mTitle.setVisibility(View.GONE);
        }else{
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mCurrentPhoto.getTitle());
        }
        
        mDate.setText(mCurrentPhoto.getAgoString());
        
        myPosition = cellPosition;
        
        mActivity = activity;
        // The favorite state is reloaded on every bind so a reused cell does not keep the previous
        // photo's button state.
        mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(mCurrentPhoto));
        
        // No animation on bind, so a cell scrolled back into view shows its open toolbar at once.
        if(isToolbarShown){
            showToolbar(false);
        }else{
            hideToolbar(false);
        }
    }
    
    
    /**
     * Sets INVISIBLE, then optionally fades from full to zero opacity over 400 ms; a color filter
     * of 0 is fully transparent, which clears the dark tint added by showToolbar.
     */
    public void hideToolbar(boolean doAnimation){
        mToolbar.setVisibility(View.INVISIBLE);
        if(doAnimation){
            AlphaAnimation anim = new AlphaAnimation(1.0f,0f);
            anim.setDuration(400);
            mToolbar.setAnimation(anim);
            anim.start();
        }
        mIcon.setColorFilter(0);
    }
    
    /**
     * Makes the toolbar visible, optionally fades it in over 400 ms, and tints the photo with
     * semi-transparent black so the buttons stand out.
     */
    private void showToolbar(boolean doAnimation){
        mToolbar.setVisibility(View.VISIBLE);
        if(doAnimation){
          AlphaAnimation anim = new AlphaAnimation(0f,1.0f);
          anim.setDuration(400);
          mToolbar.setAnimation(anim);
          anim.start();
        }
        mIcon.setColorFilter(Color.parseColor("#77000000")); 
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem item) {
        switch (item.getType()) {
            case FAVORITE:
                // Selected means already a favorite, so the tap removes it; otherwise the tap adds
                // it and reports it to stats.
                if (item.isSelected()){
                    DataManager.instance().deleteFavorite(mCurrentPhoto);
                }else{
                    DataManager.instance().addFavorite(mCurrentPhoto, mSectionId);
                    StatsManager.getInstance().trackItemFavorite(mCurrentPhoto, mSectionId, mCurrentPhoto.getUrlPhoto());
                }
                // Re-read from DataManager so the button reflects the stored state rather than a
                // local toggle.
                item.setSelected(DataManager.instance().isFavorite(mCurrentPhoto));
                break;
            case SHARE:
                SharingManagerActivity.startActivity(mActivity, mSectionId, mCurrentPhoto.getContent(), mCurrentPhoto.getUrl(), mCurrentPhoto.getId());
                break;
            case COMMENT:
                CommentListActivity.startActivity(mActivity, mSectionId, mCurrentPhoto.getCommentsUrl(), mCurrentPhoto.getCommentsPostUrl(), mCurrentPhoto.getId(), mCurrentPhoto.getTitle());
                break;
            default:
                break;
        }
    }

}
