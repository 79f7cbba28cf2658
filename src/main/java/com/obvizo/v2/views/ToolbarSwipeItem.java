package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;

/**
 * Button of the toolbar that slides in from the side of a detail screen (ArticleDetailToolbarSwipe):
 * one icon per row of the vertical panel.
 */
public class ToolbarSwipeItem extends CommonToolbarItem {

	public ToolbarSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolbarSwipeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarSwipeItem(Context context) {
		super(context);
	}

	public void initUI(String pSectionId, Context pContext, Bitmap pIcon, AbstractToolbar.CommonToolbarListener pListener, ItemType pType) {
		// There is no weight: each item is one fixed-height row as wide as the panel, so items
		// stack in the vertical panel.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.toolbar_swipe_item_height)));
		buildButton(pContext, pSectionId, pIcon, pListener, pType, getResources().getDimensionPixelSize(R.dimen.toolbar_item_icon_size));
	}
}
