/*
 * Fills a horizontal row with one ToolbarAndroidItem per photo-usable entry of the section's
 * detail toolbar, taking the entry filtering and type mapping from PhotoDetailToolbarUp; initUI
 * can run again and then rebuilds the row.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

/**
 * Toolbar that the Instagram-like photo list shows over a photo when it is tapped
 * (PhotoListInstagramNewCell): the photo buttons of the section's detail toolbar (favorite,
 * share, comment) sharing the row's width.
 */
public class PhotoListInstagramNewToolbar extends AbstractToolbar {

	private LinearLayout mRow;

	public PhotoListInstagramNewToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhotoListInstagramNewToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoListInstagramNewToolbar(Context context) {
		super(context);
	}

	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		mListener = pListener;
		// The row is created on the first call only and reused afterwards.
		if (mRow == null) {
			mRow = new LinearLayout(pContext);
			mRow.setOrientation(LinearLayout.HORIZONTAL);
			addView(mRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Clearing the row and itemsList drops the previous call's buttons: two photo entries
		// leave two buttons after a second call, not four.
		mRow.removeAllViews();
		itemsList.clear();
		// The indexes keep only entries whose itemType is not null, so each button gets FAVORITE,
		// SHARE or COMMENT.
		for (int index : PhotoDetailToolbarUp.photoButtonIndexes(pSectionId)) {
			Bitmap icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
			ToolbarAndroidItem button = new ToolbarAndroidItem(pContext);
			button.initUI(pSectionId, pContext, icon, pListener,
					PhotoDetailToolbarUp.itemType(Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index)));
			itemsList.add(button);
			mRow.addView(button);
		}
	}
}
