// Stand-in for the Smaato SOMA SDK (com.smaato.soma), not the real library: it is not rebuilt, it
// only lets the app's code run and reports back through the listeners as the real SDK would.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner view: a solid placeholder, full width and 50 dp high unless its parent sets the size.
 * asyncLoadNewBanner reports to every listener on the main thread, without any network; the
 * banner is an error when the publisher or ad space id is not set (0 or less). The stand-in does
 * not reload by itself: the auto reload frequency is only kept.
 */
public class BannerView extends View implements AdDownloaderInterface {

	private final AdSettings mAdSettings = new AdSettings();
	private final List<AdListenerInterface> mListeners = new ArrayList<AdListenerInterface>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mAutoReloadFrequency;

	public BannerView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
	}

	public AdSettings getAdSettings() {
		return mAdSettings;
	}

	public void setAutoReloadFrequency(int seconds) {
		mAutoReloadFrequency = seconds;
	}

	public void addAdListener(AdListenerInterface listener) {
		mListeners.add(listener);
	}

	public void asyncLoadNewBanner() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				final boolean ok = mAdSettings.getPublisherId() > 0 && mAdSettings.getAdspaceId() > 0;
				ReceivedBannerInterface banner = new ReceivedBannerInterface() {
					@Override
					public BannerStatus getStatus() {
						return ok ? BannerStatus.SUCCESS : BannerStatus.ERROR;
					}

					@Override
					public String getErrorCode() {
						return ok ? null : "NO_AD_AVAILABLE";
					}

					@Override
					public String getErrorMessage() {
						return ok ? null : "publisher or ad space id not set";
					}
				};
				for (AdListenerInterface listener : new ArrayList<AdListenerInterface>(mListeners)) {
					listener.onReceiveAd(BannerView.this, banner);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
