// Stand-in for the Smart AdServer SDK (com.smartadserver.android.library), not the real library: it
// is not rebuilt, it only lets the app's code run and reports back through the listeners as the
// real SDK would.
package com.smartadserver.android.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Full-screen ad that shows itself once loaded: it covers its activity with a solid placeholder;
 * a tap closes it and reports the HIDDEN state.
 */
public class SASInterstitialView extends SASAdView {

	public SASInterstitialView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE6, 0x51, 0x00));
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getParent() != null)
					((ViewGroup) getParent()).removeView(SASInterstitialView.this);
				fireStateChange(StateChangeEvent.VIEW_HIDDEN);
			}
		});
	}

	@Override
	protected boolean displayAd() {
		if (!(getContext() instanceof Activity) || ((Activity) getContext()).isFinishing())
			return false;
		if (getParent() == null)
			((Activity) getContext()).addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		fireStateChange(StateChangeEvent.VIEW_EXPANDED);
		return true;
	}
}
