/*
 * A list row that shows up to four photo thumbnails side by side and reports a tap as an index
 * into one flat photo list. Each constructor inflates the row layout into the cell_content
 * container. initUI must run next: it collects the four image views, attaches the click handlers
 * and sets the background. refresh stores the row position and loads one thumbnail per entry. A
 * tap then combines that stored row position with the slot of the icon that was hit.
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
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;

import java.util.ArrayList;
import java.util.List;

public class PhotoListClassicCell extends CommonCell2 {

    /**
     * Holds the four thumbnail views in slot order 0 to 3; it is filled by initUI, so refresh and
     * the click handlers depend on initUI having run first.
     */
    private ArrayList<ImageView> icons;
    private PhotoClickListener listener;
    /**
     * Row index set by refresh; each row covers four photos, so this is multiplied by four to get
     * the index of the row's first photo.
     */
    private int currentPosition;

    public interface PhotoClickListener {
        void onClickPhoto(int position);
    }

    public PhotoListClassicCell(Context context) {
        super(context);

        // The row layout is attached inside the parent's cell_content container, so the photo_icon
        // views can be found only after this inflate.
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_listclassic_cell, vg, true);
    }

    public PhotoListClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_listclassic_cell, vg, true);
    }

    public PhotoListClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.photo_listclassic_cell, vg, true);
    }

    public void initUI(Context context, PhotoClickListener pListener, int backgroundColor, int borderColor){
        super.initUI(context, borderColor, SettingsConstants.SeparatorType.PLAIN, 0);

        this.listener = pListener;

        icons = new ArrayList<ImageView>();
        icons.add((ImageView) findViewById(R.id.photo_icon1));
        icons.add((ImageView) findViewById(R.id.photo_icon2));
        icons.add((ImageView) findViewById(R.id.photo_icon3));
        icons.add((ImageView) findViewById(R.id.photo_icon4));

        setIconsListener();

        setBackgroundColor(backgroundColor);
    }

    private void setIconsListener() {
        for (ImageView iv : this.icons) {
            iv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Worked example: row 2 with a tap on photo_icon3 gives 2*4 + 2 = 10;
                    // photo_icon1 matches no case and keeps offset 0.
                    int realPosition = currentPosition * 4;
                    switch (v.getId()){
                    case R.id.photo_icon2 : realPosition+=1;break;
                    case R.id.photo_icon3 : realPosition+=2;break;
                    case R.id.photo_icon4 : realPosition+=3;break;
                    }
                    // The listener field is read at click time, so it is whatever the last initUI
                    // call passed in.
                    listener.onClickPhoto(realPosition);
                }
            });
        }
    }

    public void refresh(List<GBItem> list, Bitmap defaultIcon, int position){

        this.currentPosition = position;

        GBPhoto photo;
        // Entry i is cast to GBPhoto and drawn into slot i, so the list is expected to carry this
        // row's photos in slot order, at most four.
        for (int i = 0; i< list.size(); i++){
            photo = (GBPhoto) list.get(i);
            // The square image variant is used for these thumbnails; the three flags are passed as
            // given to DataManager.
            DataManager.instance().loadItemImage(photo.getPhotoImageSquare().getUrl(), icons.get(i), defaultIcon,false, true, false);
        }

    }



}
