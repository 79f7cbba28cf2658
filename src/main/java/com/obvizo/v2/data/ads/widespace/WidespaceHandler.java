/*
 * Handles Widespace campaigns by keeping the item and the listener, and answers every banner
 * request at once with a failure.
 */
package com.obvizo.v2.data.ads.widespace;

import android.app.Activity;

import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;

public class WidespaceHandler extends AbstractAdHandler
{
	private WidespaceAdItem mItem = null;
	private AdsHandlerListener mListener;

	public WidespaceHandler(WidespaceAdItem item, AdsHandlerListener pListener)
	{
		super();
		mItem = item;
		mListener = pListener;
	}

	public void getBanner(final Activity activity)
	{
		// Fails synchronously on the calling thread without using the activity.
		mListener.didFailGetBanner();
	}
	
	@Override
	protected void refreshAdViewBanner(Activity activity)
	{
	}
}
