/*
 * Serves the internal ad campaign: getBanner and getSplash first download the ad settings and fill
 * the item's creative lists, then pick one creative at random, download its image into a sized
 * ImageView and hand it to the listener, or report failure. A tap opens the internal URL through
 * the links manager, after a background GET to the link URL when one exists; with only a link URL,
 * the tap opens it in a browser. The chosen position lives in the index field, which banner and
 * splash share and which the click handlers read when tapped. The settings request and image
 * download run on the calling thread.
 */
package com.obvizo.v2.data.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.ads.AbstractAdHandler;
import com.obvizo.v2.data.ads.AdsHandlerListener;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class InternalHandler extends AbstractAdHandler
{
	private static final String TAG = InternalHandler.class.getSimpleName();
	private InternalAdItem	mItem						= null;

	/**
	 * -1 until the first shown ad or refresh call; otherwise the time in milliseconds of the last
	 * stamp.
	 */
	private long			mLastTimeAdHasBeenRefreshed	= -1;	
	private AdsHandlerListener mListener ;
	/**
	 * Position picked by the last banner or splash download; click handlers read this field when
	 * tapped, not a copy.
	 */
	private int index;
	

	public InternalHandler(InternalAdItem item, AdsHandlerListener pListener)
	{
		mItem = item;
		mListener = pListener;
	}


	public void getBanner(final Activity c)
	{
		GBLog.v(TAG, "getting internal banner");
		getBannersAndSplashes(mItem);
		downloadBitmapAndSetBanner(c);

	}

	/**
	 * Downloads the bitmap from ad network and sets this bitmap into the
	 * banner.
	 * 
	 * @param c
	 *            current context
	 */
	private void downloadBitmapAndSetBanner(final Activity c)
	{
		GBLog.v(TAG, "downloadBitmapAndSetBanner");
		if (mItem != null)
		{
			GBLog.v(TAG, "Setting bitmap in banner");
			final ArrayList<String> bannerImageUrl = mItem.getBannerImageUrl();
			final ArrayList<String> bannerLinkUrl = mItem.getBannerLinkUrl();
			final ArrayList<String> bannerInternalUrl = mItem.getBannerInternalUrl();
			// No creatives, including lists left null by a failed settings fetch, counts as a
			// failed banner.
			if (bannerImageUrl == null || bannerImageUrl.size() == 0)
			{
				if (mListener != null)
				{
					mListener.didFailGetBanner();
				}
			}
			else
			{
				// Random pick among all creatives, e.g. size 3 gives 0, 1 or 2; the same position
				// is used in the link and internal lists, which completeAdItemWithJson builds with
				// the same size.
				index = new Random().nextInt(bannerImageUrl.size());
				ImageView im = loadBitmap(bannerImageUrl.get(index), c, true);
				if (im != null)
				{
					// The internal URL takes precedence: a tap first hits the link URL in the
					// background when present, then opens the internal URL. With no internal URL,
					// a non-empty link URL opens in a browser, and with neither the image gets no
					// click handler.
					if (bannerInternalUrl != null && bannerInternalUrl.size() > 0 && bannerInternalUrl.get(index) != null
							&& bannerInternalUrl.get(index).length() > 0)
					{
						im.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (bannerLinkUrl != null && bannerLinkUrl.size() != 0 && bannerLinkUrl.get(index) != null
										&& bannerLinkUrl.get(index).length() > 0)
								{
									// The GET runs in an AsyncTask because clicks arrive on the UI
									// thread; its result is not read.
									new AsyncTask<String, Void, Void>()
									{

										@Override
										protected Void doInBackground(String... params)
										{
											HttpClient2.instance().get(bannerLinkUrl.get(index), null);
											return null;
										}
									}.execute();
								}
								try
								{
									// Errors from the links manager are logged and dropped so a
									// bad link does not escape the click handler.
									GBLinksManager.instance().launchInternalLinkChecking(c, null, bannerInternalUrl.get(index), null, false);
								}
								catch (Exception e)
								{
									GBLog.e(TAG, "error while chercking internal ad link", e);
								}
							}
						});

					}
					else if (bannerLinkUrl != null && bannerLinkUrl.size() != 0 && bannerLinkUrl.get(index) != null
							&& bannerLinkUrl.get(index).length() > 0)
					{
						im.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLinkUrl.get(index)));
								c.startActivity(browserIntent);
							}
						});
					}
					// Stamps the time that refreshAdViewBanner's 15-second gate compares against.
					mLastTimeAdHasBeenRefreshed = System.currentTimeMillis();
					mListener.didGetBanner(im);
				}
				else
				{
					mListener.didFailGetBanner();
				}
			}
		}
		else
		{
			GBLog.i(TAG, "item is not defined");
		}
	}

	private void downloadBitmapAndSetSplash(final Activity c)
	{
		GBLog.v(TAG, "downloadBitmapAndSetSplash");
		if (mItem != null)
		{
			GBLog.v(TAG, "Setting bitmap in splash");
			final ArrayList<String> splashImageUrl = mItem.getSplashImageUrl();
			final ArrayList<String> splashLinkUrl = mItem.getSplashLinkUrl();
			final ArrayList<String> splashInternalUrl = mItem.getSplashInternalUrl();
			if (splashImageUrl == null || splashImageUrl.size() == 0)
			{
				if (mListener != null)
				{
					mListener.didFailGetSplash();
				}
			}
			else
			{
				// Same selection and click wiring as the banner path, using the splash lists and
				// callbacks.
				index = new Random().nextInt(splashImageUrl.size());
				ImageView im = loadBitmap(splashImageUrl.get(index), c, false);
				if (im != null)
				{
					if (splashInternalUrl != null && splashInternalUrl.size() > 0 && splashInternalUrl.get(index) != null
							&& splashInternalUrl.get(index).length() > 0)
					{
						im.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (splashLinkUrl != null && splashLinkUrl.size() != 0 && splashLinkUrl.get(index) != null
										&& splashLinkUrl.get(index).length() > 0)
								{
									new AsyncTask<String, Void, Void>()
									{

										@Override
										protected Void doInBackground(String... params)
										{
											HttpClient2.instance().get(splashLinkUrl.get(index), null);
											return null;
										}
									}.execute();
								}
								try
								{
									GBLinksManager.instance().launchInternalLinkChecking(c, null, splashInternalUrl.get(index), null, false);
								}
								catch (Exception e)
								{
									GBLog.e(TAG, "error while chercking internal ad link", e);
								}
							}
						});

					}
					else if (splashLinkUrl != null && splashLinkUrl.size() != 0 && splashLinkUrl.get(index) != null
							&& splashLinkUrl.get(index).length() > 0)
					{
						im.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashLinkUrl.get(index)));
								c.startActivity(browserIntent);
							}
						});
					}
					mLastTimeAdHasBeenRefreshed = System.currentTimeMillis();
					mListener.didGetSplash(im, true, true);
				}
				else
				{
					mListener.didFailGetSplash();
				}
			}
		}
		else
		{
			GBLog.i(TAG, "item is not defined");
		}
	}

	public void getSplash(Activity c)
	{
		// Settings are fetched again on every call, so the pick uses the latest campaign data.
		getBannersAndSplashes(mItem);
		downloadBitmapAndSetSplash(c);
	}

	/**
	 * Fetches every campaign's ad settings and fills the item matching its campaign id. A failure
	 * leaves the item unfilled and is reported once, by the download step that follows.
	 */
	public void getBannersAndSplashes(InternalAdItem item)
	{
		try
		{
			HashMap<String, String> settingsParams = new HashMap<String, String>(1);
			settingsParams.put("platform", "android");

			// Asks the getAdSettings endpoint with platform=android as its only parameter.
			HttpResult r = HttpClient2.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/getAdSettings", settingsParams);

			if (!r.is2XX())
			{
				GBLog.w(TAG, "Impossible to get campaigns");
				// Does not return: with item now null the lookup below throws and ends in the catch.
				item = null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
			// Only the first line of the body is read, so the JSON must arrive on a single line.
			String s = reader.readLine();
			reader.close();
			GBLog.d(TAG, "String received : " + s);
			ObjectMapper mapper = new ObjectMapper();
			JsonNode actualObj = mapper.readTree(s);
			// The reply maps campaign ids to campaign nodes under campains; a missing campains key
			// throws and lands in the catch, while an unknown id gives null and leaves the item as
			// it was.
			actualObj = actualObj.get("campains").get(item.getCampaignId());

			if (actualObj != null)
			{
				item.completeAdItemWithJson(actualObj);
			}
		}
		catch (Exception e)
		{
			GBLog.w(TAG, "Impossible to read result");
		}
	}

	/**
	 * Downloads the ad image and puts it into a sized ImageView.
	 * 
	 * @return an ImageView containing the ad image, <code>null</code> if any
	 *         problem happens
	 */
	public ImageView loadBitmap(String url, Context c, boolean isBanner)
	{
		ImageView im = null;
		try
		{
			// decodeStream returns null for data it cannot decode, which leaves im null and makes
			// the caller report failure.
			Bitmap adBitmap = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
			if (adBitmap != null)
			{

				DisplayMetrics metrics = c.getResources().getDisplayMetrics();
				int deviceWidth = metrics.widthPixels;
				int imageViewHeight;
				im = new ImageView(c);
				if (isBanner)
				{
					//resize only if the image is smaller than the device screen.
					if (adBitmap.getWidth() < deviceWidth)
					{
						//adjust the image height to conserve image ratio
						GBLog.i(TAG, "resizing");
						// Multiplying before dividing keeps precision: a 320x50 image on a 1080 px
						// wide screen gives 50*1080/320 = 168 px (integer division), so the
						// full-width image keeps its ratio.
						imageViewHeight = adBitmap.getHeight() * deviceWidth / adBitmap.getWidth();
						im.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageViewHeight));
						im.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					else
					{
						//50dp is the height of the ad container
						GBLog.i(TAG, "no need to resize");
						// 50 dp converted with the screen density, e.g. 150 px at density 3.
						int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
						im.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));
						im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}

				}
				else
				{
					// Splash images fill the parent and are stretched by FIT_XY regardless of
					// their ratio.
					im.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					im.setScaleType(ImageView.ScaleType.FIT_XY);
				}

				im.setImageBitmap(adBitmap);
			}
		}
		catch (MalformedURLException e)
		{
			// A caught error leaves im null, which callers treat as a failed download.
			GBLog.w(TAG, e.getMessage());
		}
		catch (IOException e)
		{
			GBLog.w(TAG, e.getMessage());
		}
		return im;
	}

	@Override
	protected void refreshAdViewBanner(final Activity c)
	{
		// don't refresh if last refresh is less than 15 sec ago.
		if (mLastTimeAdHasBeenRefreshed != -1)
		{
			// The first call only stamps the time; later calls redraw once more than 15000 ms have
			// passed, e.g. a call 10 s after the stamp is skipped and one 16 s after refreshes. A
			// refresh reuses the lists already loaded and only picks a new random creative; a
			// failed refresh leaves the stamp unchanged, so the next call tries again.
			if (System.currentTimeMillis() - mLastTimeAdHasBeenRefreshed > 15 * 1000)
			{
				GBLog.v(TAG, "refreshing ad");
				downloadBitmapAndSetBanner(c);
			}
			else
			{
				GBLog.v(TAG, "Ad refresh : not yet");
			}
		}
		else
		{
			mLastTimeAdHasBeenRefreshed = System.currentTimeMillis();
		}

	}

}
