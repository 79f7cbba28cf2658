/*
 * Shows a red debug panel with the screen density and pixel size as two stacked text lines; each
 * constructor ends in the same init, whether the view is built in code or from XML.
 */
package com.obvizo.v2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HUDView extends LinearLayout
{
	public HUDView(Context context)
	{
		super(context);

		init(context);
	}

	@SuppressLint("NewApi")
	public HUDView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init(context);
	}

	public HUDView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	private void init(Context context)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.RED);

		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();

		TextView view = new TextView(context);
		// densityDpi is the dots-per-inch value and density is its ratio to 160, so a 480 dpi
		// screen shows "Density 480 (3.00)".
		view.setText(String.format("Density %d (%.2f)", dm.densityDpi, dm.density));
		addView(view);

		view = new TextView(context);
		// Height comes before width, so a 1080x1920 portrait phone reads "Size 1920x1080".
		view.setText(String.format("Size %dx%d", dm.heightPixels, dm.widthPixels));
		addView(view);
	}
}
