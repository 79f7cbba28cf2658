/*
 * Renders one map entry as a grid-list cell built on CommonCell2. The constructors inflate the
 * maps_list_grid_right_cell layout into the inherited mContent container, initUI styles and sizes
 * the cell once, and refresh fills it for each item. initUI must run before refresh, because it
 * looks up the title, distance, subtitle and info views that refresh writes to. Each refresh sets
 * or hides every per-item view, so a reused cell carries nothing over from its previous item.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MapsListGridRightCell extends CommonCell2 {

    private static final String TAG = MapsListGridLeftCell.class.getSimpleName();

    public ImageView mIcon;

    protected TextView mTitle;
    private TextView mDistance;
    protected TextView mSubtitle;
    protected TextView mMapInfos;

    public MapsListGridRightCell(Context context) {
        super(context);
        // mContent comes from CommonCell2, so it must already exist when the super constructor
        // returns; all three constructors repeat the same inflate.
        LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);
    }

    public MapsListGridRightCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);
    }

    public MapsListGridRightCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.maps_list_grid_right_cell, mContent, true);
    }

    /**
     * Styling only: fonts, sizes and colours are fixed for the cell's lifetime, and refresh never
     * changes them. Sizes go to TextView.setTextSize, so they are read as scaled pixels.
     */
    public void initUI(Context c, int cellHeight, Typeface ttfMapTitle, int sizeMapTitle, int colorMapTitle, Typeface ttfMapSubtitle, int sizeMapSubtitle, int colorMapSubtitle, Typeface ttfMapOther, int sizeMapOther, int colorMapOther, int backgroundColor, ThumbFormat iconShape, ThumbPosition iconAlign, int borderColor, boolean showextra, boolean showicon, SeparatorType separatorType, int separatorColor, String sectionId, boolean isRtl) {

        super.initUI(c, borderColor, separatorType, separatorColor, sectionId, backgroundColor);

        // Set the cell height
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        // mContent is assumed to sit in a FrameLayout so its params cast; cellHeight is applied in
        // pixels.
        flp.height = cellHeight;
        mContent.setLayoutParams(flp);

        // Set default layout
        mTitle = (TextView) findViewById(R.id.map_title);
        mDistance = (TextView) findViewById(R.id.map_distance);
        mSubtitle = (TextView) findViewById(R.id.map_subtitle);
        mMapInfos = (TextView) findViewById(R.id.map_infos);

        if (isRtl) {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
            mMapInfos.setGravity(Gravity.RIGHT);

            mDistance.setGravity(Gravity.RIGHT);
        }

        // Visibility is reset to VISIBLE first so a reused cell ends up in the state chosen by
        // showextra. The INVISIBLE below keeps the info line's space, so row heights match whether
        // or not extra info is shown.
        mMapInfos.setVisibility(View.VISIBLE);

        mIcon = (ImageView) findViewById(R.id.map_icon);

        mTitle.setTextColor(colorMapTitle);
        mTitle.setTypeface(ttfMapTitle);
        mTitle.setTextSize(sizeMapTitle);
        mDistance.setTextColor(colorMapOther);
        mDistance.setTypeface(ttfMapOther);
        mDistance.setTextSize(sizeMapOther);
        mSubtitle.setTextColor(colorMapSubtitle);
        mSubtitle.setTypeface(ttfMapSubtitle);
        mSubtitle.setTextSize(sizeMapSubtitle);
        mMapInfos.setTextColor(colorMapOther);
        mMapInfos.setTypeface(ttfMapOther);
        mMapInfos.setTextSize(sizeMapOther);

        if (!showextra) {
            mMapInfos.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The item must be a GBMaps, or the cast throws ClassCastException.
     */
    public void refresh(GBItem map, Bitmap thumb, int i) {
        GBMaps map2 = (GBMaps)map;

        mTitle.setText(map2.getTitle());
        mSubtitle.setText(map2.getAddress());

        JSONObject filtres = map2.getFiltering();
        String localFiltre = null;
        if (filtres != null) {
            // getString throws when the filtering object has no "type" key; the error is logged
            // and the info line ends up blank.
            try {
                localFiltre = filtres.getString("type");
            } catch (JSONException e) {
                GBLog.e("error parsing filtering", e.toString());
            }
        }

        // Empty text and the literal word "null" both count as no filter. For example, a filtering
        // object {"type":"museum"} shows MUSEUM, while {"type":"null"} clears the line.
        if (localFiltre != null && !localFiltre.equals("") && !localFiltre.equals("null")) {
            mMapInfos.setText(localFiltre.toUpperCase());
        } else {
            mMapInfos.setText("");
        }

        // GONE rather than INVISIBLE lets the layout reclaim the distance slot when the item has
        // no distance string.
        if (Utils.isStringValid(map2.getDistanceString())) {
            GBLog.d(TAG, map2.getDistanceString());
            mDistance.setVisibility(View.VISIBLE);
            mDistance.setText(map2.getDistanceString());
        } else {
            GBLog.d(TAG, "NO GEOLOC");
            mDistance.setVisibility(View.GONE);
        }

        // Both branches set visibility, so a recycled cell never keeps the headline marker of an
        // earlier item.
        if (map2.isHeadLine()) {
            findViewById(R.id.map_headline).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.map_headline).setVisibility(View.GONE);
        }

        // The thumbnail URL, the icon view and the thumb bitmap go to DataManager's shared loader,
        // which fills mIcon.
        DataManager.instance().loadItemImage(map2.getThumbnail(), mIcon, thumb);

    }

}
