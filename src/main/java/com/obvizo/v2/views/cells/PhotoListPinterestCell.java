/*
 * A single-photo cell that loads the photo's Pinterest-sized image and reports taps by position.
 * Constructors inflate the layout into cell_content. initUI adds the common padding, finds the
 * image view and attaches a click handler. The handler passes the position stored by the latest
 * refresh to the listener given to initUI.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBPhoto;

/** Represents a cell class for the Pinterest photo list. Basically extends the class CommonCell2.
 */
public class PhotoListPinterestCell extends CommonCell2 {
    
    /**
     * Set by refresh and read when the image is clicked, so the reported position follows
     * whichever photo is currently bound.
     */
    private int currentPosition;
    /**
     * Image view found by initUI; refresh loads into it, so initUI must run first.
     */
    public ImageView img;
    
    /**
     * A one-method callback of the same shape as the one in PhotoListClassicCell, but declared
     * separately for this cell.
     */
    public interface PhotoClickListener {
        void onClickPhoto(int position);
    }
    
    public PhotoListPinterestCell(Context context) {
        super(context);
        
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_listpinterest_cell, vg, true);
    }
    
    public PhotoListPinterestCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_listpinterest_cell, vg, true);
    }
    
    public PhotoListPinterestCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_listpinterest_cell, vg, true);
    }
    
    /**
     * pListener is final so the anonymous click handler can capture it; unlike the classic cell,
     * the listener is not kept in a field.
     */
    public void initUI(Context context, final PhotoClickListener pListener, int backgroundColor, int borderColor, int indexList){
        super.initUI(context, borderColor, SettingsConstants.SeparatorType.PLAIN, 0);
        this.addCommonPadding();
        
        img = (ImageView) findViewById(R.id.pinterest_img);
        
        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the stored position as it stands, with no slot offset, since this cell
                // shows one photo.
                pListener.onClickPhoto(currentPosition);
            }
        });
        
        setBackgroundColor(backgroundColor);
    }
    
    public void refresh(GBPhoto photo, Bitmap defaultIcon, int position){
        this.currentPosition = position;
        // The Pinterest image variant is loaded, with the same three flags the classic cell
        // passes.
        DataManager.instance().loadItemImage(photo.getPhotoImagePinterest().getUrl(), img, defaultIcon,false, true, false);
    }
    
}
