/*
 * A photo row that inflates its layout into the parent's cell_content container and reacts to its
 * toolbar buttons for one photo. notifyToolbarButtonClicked toggles the photo's favorite state,
 * opens the sharing screen or opens the comment list. Each action works from the three fields
 * mCurrentPhoto, mActivity and mSectionId.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;

/** Represents a cell class for the Instagram photo list (old type). Basically extends the class CommonCell.
 */
public class PhotoListInstagramCell extends CommonCell implements AbstractToolbar.CommonToolbarListener {

    /**
     * Activity from which the share and comment screens are started.
     */
    private Activity mActivity;
    /**
     * Section the photo belongs to; it is passed along with favorites, stats and both screens.
     */
    private String mSectionId;
    private GBPhoto mCurrentPhoto;

    public PhotoListInstagramCell(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_cell, vg, true);
    }

    public PhotoListInstagramCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_cell, vg, true);
    }

    public PhotoListInstagramCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_cell, vg, true);
    }

    int i = 0;
    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem item) {
        switch (item.getType()) {
            case FAVORITE:
                // A selected favorite button means the photo is already a favorite, so this tap
                // removes it.
                if (item.isSelected()){
                    DataManager.instance().deleteFavorite(mCurrentPhoto);
                }else{
                    DataManager.instance().addFavorite(mCurrentPhoto, mSectionId);
                    // Only adding a favorite is reported to stats; removing one is not.
                    StatsManager.getInstance().trackItemFavorite(mCurrentPhoto, mSectionId, mCurrentPhoto.getUrlPhoto());
                }
                // The selection is re-read from DataManager instead of simply inverted, so the
                // button matches the stored favorite state.
                item.setSelected(DataManager.instance().isFavorite(mCurrentPhoto));
                break;
            case SHARE:
                // The sharing screen gets the photo's content, URL and id.
                SharingManagerActivity.startActivity(mActivity, mSectionId, mCurrentPhoto.getContent(), mCurrentPhoto.getUrl(), mCurrentPhoto.getId());
                break;
            case COMMENT:
                // The comment list gets both the read URL and the post URL, plus the photo's id
                // and title for display.
                CommentListActivity.startActivity(mActivity, mSectionId, mCurrentPhoto.getCommentsUrl(), mCurrentPhoto.getCommentsPostUrl(), mCurrentPhoto.getId(), mCurrentPhoto.getTitle());
                break;
            // Any other toolbar item type is ignored.
            default:
                break;
        }
    }
}
