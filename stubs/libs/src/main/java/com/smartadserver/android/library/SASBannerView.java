// Stand-in for the Smart AdServer SDK (com.smartadserver.android.library), not the real library: it
// is not rebuilt, it only lets the app's code run and reports back through the listeners as the
// real SDK would.
package com.smartadserver.android.library;

import android.content.Context;
import android.graphics.Color;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Banner view: a solid placeholder, full width and 50 dp high unless its parent sets the size.
 */
public class SASBannerView extends SASAdView {

	public SASBannerView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xEF, 0x6C, 0x00));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
