/*
 * Shows one place of a maps list, with its picture on the left. Each constructor inflates
 * maps_list_grid_left_cell into mContent, the content container of CommonCell2. initUI sets the
 * content height, finds and styles the views, and decides which optional views show. refresh fills
 * them from a GBMaps item. initUI must come first, because it sets the view fields and the icon's
 * visibility, which refresh reads before loading the picture.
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

import org.json.JSONObject;

/**
 * Row of a place with its picture on the left (MapsListGridRightCell is the mirror): title,
 * distance from the user, address, its "type" filtering value in capitals and the headline badge.
 */
public class MapsListGridLeftCell extends CommonCell2 {

	private static final String TAG = MapsListGridLeftCell.class.getSimpleName();

	public ImageView mIcon;
	protected TextView mTitle;
	private TextView mDistance;
	protected TextView mSubtitle;
	protected TextView mMapInfos;

	public MapsListGridLeftCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_left_cell, mContent, true);
	}

	public MapsListGridLeftCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_left_cell, mContent, true);
	}

	public MapsListGridLeftCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.maps_list_grid_left_cell, mContent, true);
	}

	/**
	 * As MapsListGridRightCell.initUI: cellHeight in pixels for the content; borderColor,
	 * separatorType, separatorColor and backgroundColor go to CommonCell2; the extra line
	 * (type) keeps its space when hidden.
	 */
	public void initUI(Context c, int cellHeight, Typeface ttfMapTitle, int sizeMapTitle, int colorMapTitle, Typeface ttfMapSubtitle,
			int sizeMapSubtitle, int colorMapSubtitle, Typeface ttfMapOther, int sizeMapOther, int colorMapOther, int backgroundColor,
			ThumbFormat iconShape, ThumbPosition iconAlign, int borderColor, boolean showextra, boolean showicon, SeparatorType separatorType,
			int separatorColor, String sectionId, boolean isRtl) {
		super.initUI(c, borderColor, separatorType, separatorColor, sectionId, backgroundColor);

		// Fixes the content height to cellHeight pixels. The cast only holds while mContent's
		// parent gives it FrameLayout layout parameters.
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mContent.getLayoutParams();
		flp.height = cellHeight;
		mContent.setLayoutParams(flp);

		mTitle = (TextView) findViewById(R.id.map_title);
		mDistance = (TextView) findViewById(R.id.map_distance);
		mSubtitle = (TextView) findViewById(R.id.map_subtitle);
		mMapInfos = (TextView) findViewById(R.id.map_infos);
		mIcon = (ImageView) findViewById(R.id.map_icon);

		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
			mMapInfos.setGravity(Gravity.RIGHT);
			mDistance.setGravity(Gravity.RIGHT);
		}
		// A hidden icon is GONE, so the texts take its space. A hidden type line is INVISIBLE, so
		// it keeps its height and every row lays out alike.
		mIcon.setVisibility(showicon ? View.VISIBLE : View.GONE);
		mMapInfos.setVisibility(showextra ? View.VISIBLE : View.INVISIBLE);

		// Sizes go to setTextSize as given, in sp. The distance and the type line share the
		// "other" font, size and colour.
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
	}

	/**
	 * @param map a GBMaps
	 * @param thumb image shown while the picture loads
	 */
	public void refresh(GBItem map, Bitmap thumb, int i) {
		// Any item that is not a GBMaps makes this cast throw a ClassCastException.
		GBMaps place = (GBMaps) map;
		mTitle.setText(place.getTitle());
		mSubtitle.setText(place.getAddress());

		JSONObject filtering = place.getFiltering();
		// Android's optString returns a JSON null as the text "null", so that text is treated like
		// a missing or empty type. For example, "cafe" shows as CAFE and null shows as nothing.
		String type = (filtering != null) ? filtering.optString("type", null) : null;
		mMapInfos.setText((type != null && type.length() > 0 && !type.equals("null")) ? type.toUpperCase() : "");

		// With no distance, the view is hidden rather than left blank, and a debug line records
		// the place's id.
		String distance = place.getDistanceString();
		if (Utils.isStringValid(distance)) {
			mDistance.setVisibility(View.VISIBLE);
			mDistance.setText(distance);
		} else {
			GBLog.d(TAG, "No distance for " + place.getId());
			mDistance.setVisibility(View.GONE);
		}
		// The headline badge is looked up by id on each refresh and shown only for headline
		// places.
		findViewById(R.id.map_headline).setVisibility(place.isHeadLine() ? View.VISIBLE : View.GONE);

		// The picture loads only when initUI left the icon visible; until it loads, the thumb is
		// shown.
		if (mIcon.getVisibility() == View.VISIBLE) {
			DataManager.instance().loadItemImage(place.getThumbnail(), mIcon, thumb);
		}
	}
}
