package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;

/**
 * Button of the toolbar that the overflow button of a detail screen shows and hides under the
 * navbar (ArticleDetailToolbarAndroid): the items share the row's width.
 */
public class ToolbarAndroidItem extends CommonToolbarItem {

	public ToolbarAndroidItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolbarAndroidItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolbarAndroidItem(Context context) {
		super(context);
	}

	public void initUI(String pSectionId, Context pContext, Bitmap pIcon, AbstractToolbar.CommonToolbarListener pListener, ItemType pType) {
		// Each item has weight 1, so every item takes the same share of the row. These params
		// replace any from XML and expect a LinearLayout parent.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbar_android_item_height), 1f));
		buildButton(pContext, pSectionId, pIcon, pListener, pType, getResources().getDimensionPixelSize(R.dimen.toolbar_item_icon_size));
	}
}
