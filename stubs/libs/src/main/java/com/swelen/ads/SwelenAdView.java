// Stand-in for the Swelen SDK (com.swelen.ads), not the real library: it is not rebuilt, it only
// lets the app's code run and reports back through the listeners as the real SDK would.
package com.swelen.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Ad view for one slot: it starts loading when built and reports to its listener on the main
 * thread, without any network (error 404 for a missing slot id). A solid placeholder, full width
 * and 50 dp high unless its parent sets the size. The stand-in does not refresh by itself: the
 * auto refresh flag is only kept.
 */
public class SwelenAdView extends View {

	public static final int ERROR_NO_AD = 404;

	private final String mSlotId;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private SwelenAdListener mListener;
	private boolean mAutoRefresh = false;

	public SwelenAdView(Context context, String slotId) {
		super(context);
		mSlotId = slotId;
		setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onAdClick(SwelenAdView.this);
			}
		});
		// Posted, so the listener set right after construction receives the result.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null)
					return;
				if (mSlotId == null || mSlotId.length() == 0)
					mListener.onAdError(SwelenAdView.this, ERROR_NO_AD);
				else
					mListener.onAdLoaded(SwelenAdView.this);
			}
		});
	}

	public void setAdListener(SwelenAdListener listener) {
		mListener = listener;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		mAutoRefresh = autoRefresh;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mListener != null)
			mListener.onAdShow(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
