/*
 * Central data layer: it keeps one memory bitmap cache and three disk caches (items, settings,
 * plugins). It downloads settings, languages, item lists, comments, single items and images, and
 * hands results back to listeners through a Handler. init runs a background task that
 * authenticates, refreshes settings and their assets, then languages. Most other network work is
 * queued as runnables on one four-thread priority executor. Item lists are stored as one
 * serialized file per item plus an ordered id list per section and subsection; cache reads rebuild
 * a list from these, and network refreshes replace and prune them. Image loading links each
 * ImageView to its in-flight download through a placeholder drawable, so late results for a reused
 * view are dropped.
 */
package com.obvizo.v2.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBItemFactory;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBLink;
import com.obvizo.v2.models.GBPageInfosFactory;
import com.obvizo.v2.models.GBPageinfos;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.BitmapCache;
import com.obvizo.v2.utils.Blur;
import com.obvizo.v2.utils.CryptoHelper;
import com.obvizo.v2.utils.DiskCache;
import com.obvizo.v2.utils.DownloadRunnable;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.AbstractHttpClient;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton implementation of IDataManager, obtained only through instance() since the constructor
 * is private.
 */
public class DataManager implements IDataManager {
	private static final String TAG = DataManager.class.getSimpleName();
	/**
	 * Created lazily by instance(); typed as the interface so callers depend only on IDataManager.
	 */
	private static IDataManager 		 instance;
	
	/**
	 * Shared by every bitmap path in this class; keys are file names, URLs or derived keys (blur
	 * variants), always looked up together with the requested width and height.
	 */
	private BitmapCache 		 	memCache 			= null;
	/**
	 * Holds serialized items (id.item), per-list id files (.correspondancy), page infos
	 * (.pageinfo), the favorites map and downloaded item images.
	 */
	private DiskCache 		 		itemsCache;
	/**
	 * Holds the settings and language JSON, their timestamps, the recorded plugin URL list and
	 * every asset those settings reference.
	 */
	private DiskCache 		 		settingsCache;
	/**
	 * Holds text and media that callers save through savePluginDataRequest and
	 * savePluginDataMedia.
	 */
	private DiskCache 		 		pluginCache;
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that first
	 * calls instance(); every listener callback from the runnables below runs on that thread.
	 */
	private final Handler 	 		mHandler 			= new Handler();
	/**
	 * Core and maximum size are both 4 and the priority queue is unbounded, so at most four
	 * downloads run at once. The rest wait in the order given by DownloadRunnable.COMPARATOR.
	 */
	private ExecutorService			PRIMARY_EXECUTOR 	= new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(1, DownloadRunnable.COMPARATOR));
	/**
	 * Guards mPauseWork; image runnables wait on it before posting a bitmap, and
	 * setPauseWork(false) wakes them.
	 */
	private final Object 			mPauseWorkLock 		= new Object();
	/**
	 * Held around the direct ImageView update in loadItemImage and around posting the update in
	 * setImageBitmap, so those two paths do not interleave.
	 */
	private final Object 			mUpdateUiLock 		= new Object();
	/**
	 * While true, finished image downloads block in setImageBitmap instead of updating the UI.
	 */
	protected boolean 				mPauseWork 			= false;
	
	/**
	 * Set to true when an item list request answers HTTP 410, and reset to false whenever an item
	 * list is delivered, from cache or network.
	 */
	private boolean isAppDeactivate = false;

	// Constructor
	private DataManager() {
		// Memory cache is limited to 20% of max memory
		BitmapCache.ImageCacheParams cacheParams = new BitmapCache.ImageCacheParams();
		cacheParams.setMemCacheSizePercent(0.2f);
		memCache = new BitmapCache(cacheParams);
		// Each disk cache gets its own folder name appended to the prefix from GBApplication; the
		// settings one is what LaunchAsyncTask fills.
		itemsCache = new DiskCache(GBApplication.getSandboxDirPrefix()+"items" );
		settingsCache = new DiskCache(GBApplication.getSandboxDirPrefix()+"settings" );
		pluginCache = new DiskCache(GBApplication.getSandboxDirPrefix()+"plugins" );
	}

	// Singleton access method
	public static synchronized IDataManager instance() {
		// Synchronized, so concurrent first calls still build a single DataManager; the thread of
		// that first call owns mHandler's Looper.
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}
	
	/**
	 * Reflects the last item list outcome: true after an HTTP 410 answer, false after any
	 * delivered list.
	 */
	@Override
	public boolean isAppDeactivate()
	{
		return isAppDeactivate;
	}
	
	public void init(InitListener listener) {
		// Returns at once; the listener gets onInitProgress during downloads and onInitDone on the
		// UI thread when LaunchAsyncTask finishes.
		new LaunchAsyncTask(listener).execute();
	}
	
	public Typeface getTypeface(String fontName) {
		Typeface result = null;
		try {
			// Any failure, such as a missing file or an unreadable font, falls back to
			// Typeface.DEFAULT instead of propagating.
			String url = settingsCache.getFile(fontName, false).getAbsolutePath();
			result = Typeface.createFromFile(url);
		}
		catch(Exception e) {
			GBLog.w(TAG, "Typeface impossible to get " + fontName);
			result = Typeface.DEFAULT;
		}
		return result;
	}
	
	public String getHTML(String filename) {
		String result = null;
		try {
			// Returns null when the file cannot be read; the exception is only logged.
			result = settingsCache.getText(filename);
		}
		catch(Exception e) {
			GBLog.w(TAG, "HTML file impossible to get " + filename);
		}
		return result;
	}
	
	public String getPluginsBaseUrl(String sectionId) {
		return "file://" + settingsCache.getFile("/plugins/" + sectionId + "/", false, false).getAbsolutePath();
	}
	
	public String getPluginsBasePathWithSectionId(String sectionId) {
		return settingsCache.getFile("/plugins/" + sectionId + "/", false, false).getAbsolutePath();
	}
	
	public String getItemsAbsoluteUrl(String name) {
		// A null name gives null rather than a path; the name is resolved against the settings
		// cache.
		return (name != null) ? settingsCache.getFile(name, false).getAbsolutePath() : null;
	}

	/**
	 * Looks in the memory cache under the file name and requested size first, decodes from the
	 * settings cache on a miss and stores the result; any failure yields null.
	 */
	public Bitmap getSettingsBitmap(String fileName, int width, int height) {
		Bitmap result = null;

		// Null or empty names skip all work and return null.
		if ((fileName != null) && !"".equals(fileName)) {
			try {
				// The size is part of the lookup, so the same file requested at another size is
				// decoded again.
				result = memCache.getBitmapFromMemCache(fileName, width, height);
				if (result == null) {
					result = ImageResizer.decodeSampledBitmapFromFile(settingsCache.getFile(fileName, false).getAbsolutePath(), width, height);
					memCache.addBitmapToCache(fileName, result, width, height);
				}
			}
			catch(Exception e) {
				GBLog.w(TAG, "Cannot load bitmap " + fileName);
			}
		}
		else {
			GBLog.w(TAG, "Empty bitmap requested");
		}
		
		return result;
	}
	
	/**
	 * Builds a blurred copy of a settings image by passing a rectangle, given as fractions of the
	 * source size, to Blur.fastblur, and caches it under a key made from the name and those
	 * fractions.
	 */
	private Bitmap getSettingsBitmapWithBlur(Context context, String fileName, int width, int height, int radiusBlur, double blurXInitPerc, double blurYInitPerc, double blurWidthPerc, double blurHeightPerc) {
		Bitmap result = null;

		if ((fileName != null) && !"".equals(fileName)) {
			try {
				// Fractions are truncated to whole percents in the key: bg.png with 0.25, 0, 0.5
				// and 0.333 gives bg.png_blur_25_0_50_33, so fractions less than a percent apart
				// share one entry.
				String blurCacheKey = fileName + "_blur_" + (int)(100d*blurXInitPerc) +"_"+(int)(100d*blurYInitPerc)+"_"+(int)(100d*blurWidthPerc)+"_"+(int)(100d*blurHeightPerc);
				result = memCache.getBitmapFromMemCache(blurCacheKey, width, height);
				if (result == null) {
					// The source comes from the unsized overload, so it is decoded at -1 by -1;
					// the width and height given here only affect the cache lookup and store.
					Bitmap imageBlur = getSettingsBitmap(fileName);
					// Offsets are floored and sizes rounded: on an 800 pixel wide image, 0.25
					// gives x 200 and 0.5 gives width 400.
					int blurXInit = (int)Math.floor(imageBlur.getWidth()*blurXInitPerc);
					int blurYInit = (int)Math.floor(imageBlur.getHeight()*blurYInitPerc);
					int blurWidth = (int)Math.round(imageBlur.getWidth()*blurWidthPerc);
					int blurHeight = (int)Math.round(imageBlur.getHeight()*blurHeightPerc);
					result = Blur.fastblur(context, imageBlur, radiusBlur, blurXInit, blurYInit, blurWidth, blurHeight);
					memCache.addBitmapToCache(blurCacheKey, result, width, height);
				}
			}
			catch(Exception e) {
				GBLog.w(TAG, "Cannot load bitmap " + fileName);
			}
		}
		else {
			GBLog.w(TAG, "Empty bitmap requested");
		}
		
		return result;
	}

	public Drawable getSettingsDrawable(String fileName, int width, int height) {
		// Wraps the bitmap even when it is null, which gives a drawable without a bitmap.
		return new BitmapDrawable(GBApplication.getAppResources(), getSettingsBitmap(fileName, width, height));
	}
	
	private Drawable getSettingsDrawableWithBlur(Context context, String fileName, int width, int height, int radiusBlur, double blurXInitPerc, double blurYInitPerc, double blurWidthPerc, double blurHeightPerc) {
		return new BitmapDrawable(GBApplication.getAppResources(), getSettingsBitmapWithBlur(context, fileName, width, height, radiusBlur, blurXInitPerc, blurYInitPerc, blurWidthPerc, blurHeightPerc));
	}
	
	public Bitmap getSettingsBitmap(String fileName) {
		// -1 for both sizes is the value every unsized overload in this class passes down.
		return getSettingsBitmap(fileName, -1, -1);
	}
	
	public Drawable getSettingsDrawable(String fileName) {
		return getSettingsDrawable(fileName, -1, -1);
	}
	
	public Drawable getSettingsDrawableWithBlur(Context context, String fileName, int radiusBlur, double blurXInitPerc, double blurYInitPerc, double blurWidthPerc, double blurHeightPerc) {
		return getSettingsDrawableWithBlur(context, fileName, -1, -1, radiusBlur, blurXInitPerc, blurYInitPerc, blurWidthPerc, blurHeightPerc);
	}
	
	/**
	 * Returns -1 when the per-language timestamp is missing or not a valid long; processLanguages
	 * then updates unless the server timestamp is also -1 or lower.
	 */
	private long getLanguagesTimestamp(String lang)
	{
		long result = -1;
		try
		{
			String content = settingsCache.getText(lang+"_timestamp", false);
			if (content != null)
			{
				result = Long.parseLong(content);
			}
		}
		catch(Exception e)
		{
			GBLog.w(TAG, "Fail to get settings timestamp from file");
		}
		return result;
	}
	
	/**
	 * Picks the section URL when subsectionIndex is -1 and the subsection URL otherwise, then
	 * queues a download that saves the id list, without RTLM mode or the extended timeout.
	 */
	public void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache) {
		String url = null;
		if (subsectionIndex == -1) {
			url = Settings.getGbsettingsSectionsContentUrl(sectionId);
		}
		else {
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(sectionId, subsectionIndex);
		}
		GBLog.d(TAG, "Section " + sectionId + " subsection " + subsectionIndex + " url = " + url);
		getItems(listener, url, sectionId, subsectionIndex, useCache, false, true, false);
	}
	
	public void getItems(ItemsListener listener, String url, String sectionId, int subsectionIndex, boolean useCache, boolean isRTLM, boolean saveCorrespondancyList, boolean useExtendedTimeout) {
		// Weight 0 is passed as the download priority; the runnable reports through the listener
		// on mHandler's thread.
		PRIMARY_EXECUTOR.execute(new ItemsDownloadRunnable(url, listener, sectionId, subsectionIndex, 0, useCache, isRTLM, saveCorrespondancyList, useExtendedTimeout));
	}
	
	public List<GBItem> getItemsFromCacheForDetails(ArrayList<String> ids)
	{
		// Reads only from disk; ids whose item file is missing are skipped.
		return getItemsInCacheWithIdsList(ids);
	}
	
	public void getComments(ItemsListener listener, String commentsUrl, boolean videCache) {
		// videCache is forwarded and becomes a vide_cache=1 query parameter on the request.
		PRIMARY_EXECUTOR.execute(new CommentsDownloadRunnable(commentsUrl, listener, 0, videCache));
	}
	
	@SuppressWarnings("unchecked")
	private List<GBItem> getItemsInCache(String sectionId, int subsectionIndex) {
		List<GBItem> result = null;
		String correspondancyListName = getCorrespondancyFilename(sectionId, subsectionIndex);

		if (!itemsCache.getFile(correspondancyListName, false).exists()) {
			GBLog.d(TAG, "No correspondancy file for section " + sectionId + " and subsection " + subsectionIndex);
		}
		else {
			List<String> correspondancyList = (List<String>) itemsCache.getObject(correspondancyListName);
		
			if ((correspondancyList == null) || correspondancyList.isEmpty())
			{
				GBLog.d(TAG, "Correspondancy file " + correspondancyListName + " is empty");
			}
			else
			{
				result = new ArrayList<GBItem>(correspondancyList.size());
				GBLog.d(TAG, "Correspondancy file " + correspondancyListName + " contains " + correspondancyList.size() + " items");
				for (String id : correspondancyList) {
					result.add((GBItem)itemsCache.getObject(id + ".item"));
				}
				// Drops entries whose .item file was missing or unreadable, keeping the order of
				// the rest.
				result.removeAll(Collections.singleton(null));
			}
		}

		return result;
	}
	
	
	/**
	 * Returns null for a null or empty id list; otherwise returns the items found in id order,
	 * skipping missing ones and logging when any were missing.
	 */
	private List<GBItem> getItemsInCacheWithIdsList(ArrayList<String> correspondancyList) {
		List<GBItem> result = null;

		if ((correspondancyList == null) || correspondancyList.isEmpty())
		{
			GBLog.d(TAG, "getItemsInCacheWithIdsList Problem");
		}
		else
		{
			result = new ArrayList<GBItem>(correspondancyList.size());
			for (String id : correspondancyList) {
				GBItem item =  (GBItem)itemsCache.getObject(id + ".item");
				if (item != null)
					result.add(item);
			}
			if (result.size() != correspondancyList.size())
				GBLog.i(TAG, "some items were not saved");
		}

		return result;
	}
	
	/**
	 * Returns null when no page info was saved for this list; the file name follows the same
	 * naming rule as the correspondance file.
	 */
	private GBPageinfos getPageinfosInCache(String sectionId, int subsectionIndex) {
		GBPageinfos result = null;
		String pageInfosName = getPageInfosFilename(sectionId, subsectionIndex);
		
		if (!itemsCache.getFile(pageInfosName, false).exists())
		{
			GBLog.d(TAG, "No page infos for section " + sectionId + " and subsection " + subsectionIndex);
		}
		else
		{
			result = (GBPageinfos)itemsCache.getObject(pageInfosName);
		}
		return result;
	}

	/**
	 * Only a change to false calls notifyAll, releasing image runnables blocked in setImageBitmap;
	 * setting true just makes later ones wait.
	 */
	public void setPauseWork(boolean pauseWork) {
		 synchronized(mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}
	
	/**
	 * Defaults to fading in, keeping the downloaded file on disk and no blur.
	 */
	public void loadItemImage(String url, ImageView iv, Bitmap defaultBitmap) {
		loadItemImage(url, iv, defaultBitmap, true, true, false);
	}
	
	/**
	 * A null, empty or literal "null" URL shows the default bitmap at once. Otherwise a memory
	 * cache hit is shown directly, and a miss starts a background download behind a placeholder.
	 */
	public void loadItemImage(String url, ImageView iv, Bitmap defaultBitmap, boolean doFading, boolean saveImageInCache, boolean applyBlur) {
		if ( !((url == null) || "null".equalsIgnoreCase(url) || "".equals(url)) ) {
			Bitmap bitmap = null;
			
			// Try to retrieve mImage from memory cache
			if (memCache != null) {
				// Blurred results are cached under the URL plus blur, so the blurred and plain
				// versions of one image can both be cached; both lookups use the view's current
				// size, which is 0 by 0 before layout.
				if (applyBlur)
					bitmap = memCache.getBitmapFromMemCache(url+"blur", iv.getWidth(), iv.getHeight());
				else
					bitmap = memCache.getBitmapFromMemCache(url, iv.getWidth(), iv.getHeight());
			}
			
			// If thumb was retrieved from cache, no need to start an asynctask
			if (bitmap != null) {
				synchronized(mUpdateUiLock) {
					iv.setImageBitmap(bitmap);	
				}
			}
			// Otherwise, cancel previous task for this mImage view if existing and set an AsyncDrawable
			else if (cancelPotentialWork(url, iv)) {
				GBLog.v(TAG, "No thumb " + url + " in cache, start fetching from disk or network");
				DownloadRunnable r = new ImageDownloadRunnable(url, iv, 0, doFading, saveImageInCache, applyBlur);
				// Wrapping in a FutureTask gives a handle that cancelPotentialWork can later
				// cancel with interruption.
				FutureTask<Void> f = new FutureTask<Void>(r,null);
				// The placeholder shows defaultBitmap and records the future and runnable, which
				// is how getAttachedImageView and cancelPotentialWork find the view's current job.
				AsyncDrawable asyncDrawable = new AsyncDrawable(GBApplication.getAppResources(), defaultBitmap, f, r);
				// Set before execute so the job, once running, already finds itself attached to
				// the view.
				iv.setImageDrawable(asyncDrawable);
				PRIMARY_EXECUTOR.execute(f);
			}
		}
		else {
			// A null view is tolerated only on this no-URL path.
			if (iv != null) {
				iv.setImageBitmap(defaultBitmap);
			}
		}
	}

	/**
	 * Reads a raw resource fully into a string; returns null and logs on any failure.
	 */
	public String getStringFromResources(int resourceId) {
		String result = null;
		try {
			InputStream is = GBApplication.getAppResources().openRawResource(resourceId);
			result = Utils.getTextFromStream(is);
		}
		catch(Exception e) {
			GBLog.e(TAG, "Impossible to get static file", e);
		}
		return result;
	}
	
	public Bitmap getBitmapFromResources(int resourceId, int width, int height) {
		Bitmap result = null;
		
		try {
			Resources res = GBApplication.getAppResources();
			// The memory cache key is the text Resources.getString returns for resourceId; if that
			// or the decode throws, the method returns null.
			String filename = res.getString(resourceId);
			result = memCache.getBitmapFromMemCache(filename, width, height);
			if (result == null) {
				result = ImageResizer.decodeSampledBitmapFromResource(res, resourceId, width, height);
				memCache.addBitmapToCache(filename, result, width, height);
			}
		}
		catch(Exception e) {
			GBLog.e(TAG, "Impossible to get bitmap from resources", e);
		}
		
		return result;
	}
	
	public Bitmap getBitmapFromResources(int resourceId) {
		return getBitmapFromResources(resourceId, -1, -1);
	}
	
	/**
	 * The Bookmarked event is tracked before the duplicate check, so it is sent even when false is
	 * returned.
	 */
	public boolean addFavorite(GBItem i, String sectionId) {
		boolean result = false;

		Map<String, String> favorites = getFavoritesIds();
		StatsManager.getInstance().trackEvent("Item", "Bookmarked", i.getTitle());
		
		// Favorites map item id to section id, and the whole map is rewritten on every change.
		if (!favorites.containsKey(i.getId())) {
			favorites.put(i.getId(), sectionId);
			GBLog.d(TAG, "Ajout du favoris "+i.getId()+" dans section "+sectionId);
			itemsCache.saveObject(favorites, "favorites");
			result = true;
		}
		else {
			GBLog.w(TAG, "Can't add an item already in favorites!");
			result = false;
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, String> getFavoritesIds() {
		Map<String, String> result = null;
		if (!itemsCache.getFile("favorites", false).exists()) {
			GBLog.d(TAG, "No favorites yet");
			result = new LinkedHashMap<String, String>();
		}
		else {
			result = (LinkedHashMap<String, String>)itemsCache.getObject("favorites");
		}
		
		return result;
	}
	
	/**
	 * Keeps the favorites order; favorites whose item file is gone are left out of the result but
	 * stay in the stored id map.
	 */
	public Map<GBItem, String> getFavorites() {
		Map<GBItem, String> result = new LinkedHashMap<GBItem, String>();
		
		for (Iterator<Map.Entry<String, String>> i  = getFavoritesIds().entrySet().iterator(); i.hasNext(); ) {
			Map.Entry<String, String> e = i.next();
			String fileName = e.getKey() + ".item";
			GBItem item = (GBItem) itemsCache.getObject(fileName);
			if (item != null) {
				result.put(item, e.getValue());
			}
		}
		
		return result;
	}
	
	public boolean deleteFavorite(GBItem i) {
		boolean result = false;
		Map<String, String> favorites = getFavoritesIds();
		// Unbookmarked is tracked even when the item is not a favorite.
		StatsManager.getInstance().trackEvent("Item", "Unbookmarked", i.getTitle());
		
		if (favorites.containsKey(i.getId())) {
			favorites.remove(i.getId());
			itemsCache.saveObject(favorites, "favorites");
			result = true;
		}
		else {
			GBLog.w(TAG, "Can't remove an item missing from favorites!");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Checks only the item id against the stored favorites map.
	 */
	public boolean isFavorite(GBItem i) {
		GBLog.d(TAG, "Is favorite ? " + getFavoritesIds().containsKey(i.getId()));
		return getFavoritesIds().containsKey(i.getId());
	}

	
	/**
	 * -1 means no usable timestamp; doInBackground treats any value above 0 as a successful init.
	 */
	public long getSettingsTimestamp()
	{
		long result = -1;
		try
		{
			String content = settingsCache.getText("settings_timestamp");
			if (content != null)
			{
				result = Long.parseLong(content);
			}
		}
		catch(Exception e)
		{
			GBLog.e(TAG, "Fail to get settings timestamp from file", e);
		}
		return result;
	}
	
	/**
	 * Returns what saveText reports; processSettings stores the current time in seconds here after
	 * a full update.
	 */
	public boolean setSettingsTimestamp(long timestamp)
	{
		GBLog.d(TAG, "New timestamp " + timestamp);
		return settingsCache.saveText(String.valueOf(timestamp), "settings_timestamp");
	}
	
	public void saveSettings(JsonNode json)
	{
		// Stored as JSON text; getSettings parses it back.
		settingsCache.saveText(json.toString(), "settings_json");
	}
	
	/**
	 * Parses the stored settings text with a new ObjectMapper; returns null if nothing is stored
	 * or it fails to parse.
	 */
	public JsonNode getSettings()
	{
		JsonNode result = null;
		String settings = settingsCache.getText("settings_json");
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(settings, JsonNode.class);
		}
		catch(Exception e)
		{
			GBLog.e(TAG, "Impossible to get settings");
		}
		return result;
	}
	
	/**
	 * Each language has its own entry, named with the language code and a __json suffix.
	 */
	private void saveLanguage(JsonNode languageJson, String lang)
	{
		String uri =  lang + "__json";
		settingsCache.saveText(languageJson.toString(), uri, false);
	}
	
	/**
	 * Returns null when no entry for lang exists or it fails to parse.
	 */
	public JsonNode getLanguage(String lang)
	{
		JsonNode result = null;
		String languages = settingsCache.getText(lang+"__json", false);
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			result = mapper.readValue(languages, JsonNode.class);
		}
		catch(Exception e)
		{
			GBLog.e(TAG, "Impossible to get languages");
		}
		return result;
	}
	
	/**
	 * With subsectionIndex -1 and exactly one subsection, the title of subsection 0 is used, so
	 * both forms map to one file. Section 12 with title News gives section_12_News.correspondancy;
	 * a null title gives section_12.correspondancy.
	 */
	private String getCorrespondancyFilename(String sectionId, int subsectionIndex) {
		String suffix = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, (subsectionIndex == -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) == 1) ? 0 : subsectionIndex);
		String name = (suffix != null) ? "section_" + sectionId + "_" + suffix : "section_" + sectionId;
		name = name + ".correspondancy";
		GBLog.d(TAG, "Correspondancy name is " + name);
		return name;
	}
	
	/**
	 * Same naming rule as getCorrespondancyFilename with a .pageinfo extension, so both files for
	 * one list share a base name.
	 */
	private String getPageInfosFilename(String sectionId, int subsectionIndex) {
		String suffix = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionIndex == -1 && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) == 1 ? 0 : subsectionIndex);
		String name = (suffix != null) ? "section_" + sectionId + "_" + suffix : "section_" + sectionId;
		name = name + ".pageinfo";
		GBLog.d(TAG, "Pageinfos name is " + name);
		return name;
	}
	

	/**
	 * Returns true when a new download should start: either no job is tracked, or the tracked job
	 * had another URL and has just been cancelled with interruption.
	 */
	private boolean cancelPotentialWork(String url, ImageView imageView) {
		boolean result = true;
		Future<Void> future = getFuture(imageView);
		DownloadRunnable runnable = getRunnable(imageView);
		
	    if (future != null && runnable != null) {
	        String runnableUrl = runnable.getUrl();
	        // Same URL means the running job will already fill this view.
	        if (url != null && url.equals(runnableUrl)) {
	            result = false;
	        } else {
	        	future.cancel(true);
	        	GBLog.d(TAG, "cancelPotentialWork - cancelled work for " + url);
	        }
	    }
	    return result;
	}

	/**
	 * Returns null unless the view shows an AsyncDrawable whose future has not been garbage
	 * collected.
	 */
	private static Future<Void> getFuture(ImageView imageView) {
	   	if (imageView != null) {
	        Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) {
	            AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getFuture();
	        }
	    }
	   	return null;
	}
	
	/**
	 * Like getFuture, for the runnable; getAttachedImageView compares the result with itself.
	 */
	private static DownloadRunnable getRunnable(ImageView imageView) {
	   	if (imageView != null) {
	        Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) {
	            AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getRunnable();
	        }
	    }
	   	return null;
	}
	
	/**
	 * Placeholder set on a view while its image downloads; it shows the default bitmap and points
	 * back to the job.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
	    /**
	     * Weak references, so the drawable alone does not keep the job alive; once collected,
	     * getFuture and getRunnable return null and the view counts as idle.
	     */
	    private final WeakReference<Future<Void>> mFuture;
	    private final WeakReference<DownloadRunnable> mRunnable;

	   	public AsyncDrawable(Resources res, Bitmap bitmap, Future<Void> future, DownloadRunnable runnable) {
	   		super(res, bitmap);
	   		mFuture = new WeakReference<Future<Void>>(future);
	   		mRunnable = new WeakReference<DownloadRunnable>(runnable);
	   	}

	    public Future<Void> getFuture() {
	        return mFuture.get();
	    }
	    
	    public DownloadRunnable getRunnable() {
	        return mRunnable.get();
	    }
	}
	
	/**
	 * Keeps a photo file on disk under its URL, downloading it only when absent, then reports its
	 * absolute path. The Handler is created on the calling thread, so that thread needs a Looper
	 * and receives the callback.
	 */
	public void getItemPhoto(final String photoId, final String photoUrl, final ImageListener il, int width, int height) {
		// Held weakly; if the listener is collected before the file is ready, nothing is posted.
		final WeakReference<ImageListener> listener = new WeakReference<ImageListener>(il);
		
		final Handler h = new Handler();
		Runnable r = new Runnable() {
    		@Override
			public void run() {
				boolean hasBeenDownloaded = false;
				if (itemsCache.getFile(photoUrl, false).exists()) {
					hasBeenDownloaded = true;
				}
				else {
					 HttpResult response = HttpClient2.instance().get(photoUrl, null);
					 // On a non-2xx answer the listener is never called.
					 if (!response.is2XX()) {
						 GBLog.e(TAG, "Image download went wrong");
						 return;
					 }
					 // The callback only follows a successful save; a failed save also skips it.
					 hasBeenDownloaded = itemsCache.saveDataStream(response.getDownloadStream(), photoUrl);
				}
				
				if (hasBeenDownloaded && (listener.get() != null)) {
					h.post(new Runnable() {
						@Override
						public void run() {
							listener.get().imageRetrieved(photoId, itemsCache.getFile(photoUrl, false).getAbsolutePath());
						}
					});
				}
			}
    	};
    	PRIMARY_EXECUTOR.execute(r);
	}
	
	/**
	 * Deletes every item file, id list, page info and the favorites map;
	 * clearItemsCacheWithoutFavorites keeps favorites.
	 */
	public void clearItemsCache() {
		if (itemsCache != null) {
			itemsCache.emptyCache();
		}
	}
	
	/**
	 * Empties the items cache except for the favorites map and the item files it names, then
	 * clears the memory cache. The names kept are given as CryptoHelper.toMD5 of each cache key.
	 * With no favorites file, nothing is kept.
	 */
	public void clearItemsCacheWithoutFavorites() {
		if (itemsCache != null) {
			Iterator<Map.Entry<String, String>> iterator = getFavoritesIds().entrySet().iterator();// get favorites
			ArrayList<String> itemsToNotDelete = new ArrayList<String>();
			
			// add favorites items+favorites correspondancy file
			if (itemsCache.getFile("favorites", false).exists())
			{
				itemsToNotDelete.add(CryptoHelper.toMD5("favorites"));
				while(iterator.hasNext())
				{
					Map.Entry<String, String> e = iterator.next();
					itemsToNotDelete.add(CryptoHelper.toMD5(e.getKey() + ".item"));
				}
			}
			itemsCache.emptyCacheWithoutTheseFiles(itemsToNotDelete);
		}
		// Runs even when itemsCache is null.
		clearMemoryCache();
	}
	
	public void clearMemoryCache() {
		if (memCache != null) {
			memCache.clearCache();
		}
	}
	
	/**
	 * Uses a settings image when a name is given and a flat color otherwise.
	 */
	public static Drawable getDefaultDrawable(String drawableUrl, int defaultColor) {
		Drawable d;
		if (drawableUrl != null) {
			d = new BitmapDrawable(GBApplication.getAppResources(),instance().getSettingsBitmap(drawableUrl));
		}
		else {
			d = new ColorDrawable(defaultColor);
		}
		return d;
	}
	
	/**
	 * Crops the settings image to the rectangle only when it fits. A 100 by 50 bitmap accepts x
	 * 10, width 80, y 0, height 50, since 90 is within 100 and 50 within 50. Otherwise the whole
	 * image is used.
	 */
	public static Drawable getDefaultDrawableRecized(String drawableUrl, int defaultColor, int x, int y, int width, int height) {
		Drawable d;
		if (drawableUrl != null) {
			Bitmap b = instance().getSettingsBitmap(drawableUrl); 
			if ((b != null) && (b.getHeight() >= y + height) && (b.getWidth() >= x + width)) {
				d = new BitmapDrawable(GBApplication.getAppResources(), Bitmap.createBitmap(b, x, y, width, height));
			}
			else {
				// Also reached when the bitmap is null, giving a drawable without a bitmap.
				d = new BitmapDrawable(GBApplication.getAppResources(),instance().getSettingsBitmap(drawableUrl));
			}
		}
		else {
			d = new ColorDrawable(defaultColor);
		}
		return d;
	}
	
	/**
	 * Stored as text in the plugin cache under the caller's file name; getPluginDataRequest reads
	 * it back.
	 */
	public void savePluginDataRequest(String data, String filename)
	{
		pluginCache.saveText(data, filename);
	}
	
	public String getPluginDataRequest(String filename)
	{
		return pluginCache.getData(filename, true);
	}
	
	public void savePluginDataMedia(InputStream stream, String filename)
	{
		pluginCache.saveDataStream(stream, filename);
	}
	
	/**
	 * Returns the path whether or not the file exists.
	 */
	public String getPluginAbsoluteMediaPath(String filename)
	{	
		String result = pluginCache.getFile(filename, false).getAbsolutePath();
		GBLog.d(TAG,"path of Plugin file = "+result);
		return result;
	}
	
	/**
	 * Returns null when the item file is missing or any read error occurs; the exception is
	 * swallowed.
	 */
	public GBItem getItemByIdInCache(String id)
	{
		GBItem item = null;
		String filename = id + ".item";
		try
		{
			item =  (GBItem)itemsCache.getObject(filename);
		} 
		catch (Exception e)
		{}
		return item;
	}
	
	/**
	 * Background initialization: makes sure the settings cache exists, refreshes settings and
	 * their assets, then languages, and reports whether a stored settings timestamp exists.
	 * Progress and the result go to a weakly held InitListener.
	 */
	private class LaunchAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private boolean initSettingsOk = false;
		private boolean initLanguagesOk = false;
		private WeakReference<InitListener> listener = null;
		
		public LaunchAsyncTask(InitListener listener) {
			this.listener = new WeakReference<InitListener>(listener);		
		}
		
		/**
		 * Integer percent: 3 of 8 gives 300 / 8 = 37.
		 */
		private void showProgression(int current, int total) {
			int percentage = current*100/total;
			GBLog.i(TAG,String.format("Progression %d/%d (%d%%)", current, total, percentage));
			listener.get().onInitProgress(percentage);
		}
		
		/**
		 * Fetches a token, decrypts it with CryptoHelper and splits it into login and password,
		 * stored in GBApplication for Basic authentication; true only when the split gives exactly
		 * two parts.
		 */
		private boolean retrieveAndStoreToken() {
			boolean result = false;
			String tokenUrl = GBApplication.getAppBaseUrl() + "/apiv3/getToken";
			HttpResult r = HttpClient2.instance().get(tokenUrl, null);
			if (!r.is2XX()) {
				GBLog.important(TAG, "Token impossible to get");
			}
			else
			{
				byte[] token = Utils.getBinaryFromStream(r.getDownloadStream());
				String decrypted = CryptoHelper.decrypt(token);

				GBLog.d(TAG, "Token decrypted");

				// The pipe is escaped because split takes a regular expression.
				String[] loginAndPassword = decrypted.split("\\|");
				if (loginAndPassword != null && loginAndPassword.length == 2) {
					GBApplication.httpLogin = loginAndPassword[0];
					GBApplication.httpPassword = loginAndPassword[1];

					GBLog.d(TAG, String.format("Login : %s", GBApplication.httpLogin));
					GBLog.important(TAG, "Apps Login process finished");
					result = true;
				}
				else
				{
					GBLog.important(TAG, "Token and password are malformed");
				}
			}
			return result;
		}
		
		/**
		 * Returns the cache file name of every URL and removes from urls, in place, those already
		 * on disk, so the caller's set ends up holding only what still needs downloading. It loops
		 * over an array copy so the set can be changed during the loop.
		 */
		private ArrayList<String> removeFilesInCacheAndRetrieveAllFilesName(Set<String> urls)
		{
			String[] array = new String[urls.size()];
			urls.toArray(array);
			ArrayList<String> filesName = new ArrayList<String>();
			for (String url : array)
			{
				File file = settingsCache.getFile(url, false);
				filesName.add(file.getName());
				if (file.exists())
				{
					urls.remove(url);
				}					
			}
			return filesName;
		}
		
		/**
		 * Like the method above but removes nothing, so every URL stays queued; used for HTML
		 * files, which are fetched on every update.
		 */
		private ArrayList<String> retrieveFilesNamesFromUrl(Set<String> urls)
		{	
			String[] array = new String[urls.size()];
			urls.toArray(array);
			
			ArrayList<String> filesName = new ArrayList<String>();
			for (String url : array)
			{
				File file = settingsCache.getFile(url, false);
				filesName.add(file.getName());			
			}
			return filesName;
		}
		
		/**
		 * Drops from urls any URL recorded in settings_plugin_urls by an earlier run. It returns
		 * the cache-relative names, without the leading slash, of all plugin files that resolve to
		 * a name.
		 */
		private ArrayList<String> removePluginsFilesInCacheAndRetrieveAllFileNames(Set<String> urls) throws UnsupportedEncodingException
		{
			String[] array = new String[urls.size()];
			urls.toArray(array);
			Set<String> oldPluginsList = getPluginsUrlFromTextFileInCache();
			ArrayList<String> filesName = new ArrayList<String>();
			for (String url : array)
			{
				if (oldPluginsList != null)
				{
					if (oldPluginsList.contains(url))//if we already download it, we delete it from the download list
					{
						urls.remove(url);
					}
				}
				 
                // file name calculation
                String filename = getPluginFilenameFromUrl(url);
                //add the file name in a list without root 
                if (filename !=  null)
                	filesName.add(filename.substring(1));
			}

			return filesName;
		}
		
		private String getPluginFilenameFromUrl(String pluginFileUrl) throws UnsupportedEncodingException {
			String filename = null;
			
			// The greedy .* makes the group start after the last slash before the query string.
			Pattern p = Pattern.compile(".*/([^\\?]+)");
			Matcher m = p.matcher(pluginFileUrl);
			
			Pattern pSection = Pattern.compile("section/(\\d+)/");
			Matcher mSection = pSection.matcher(pluginFileUrl);
			
			if (m.find() && mSection.find()) {
				String decodedName = URLDecoder.decode(m.group(1), "UTF-8");
				if (!containsParentSegment(decodedName)) {
					filename = "/plugins/" + mSection.group(1) + "/" + decodedName;
				}
				else {
					GBLog.w(TAG, "Plugin file name rejected " + pluginFileUrl);
				}
			}
			
			return filename;
		}
		
		/**
		 * Splits on both slash and backslash, so a/../b and a\..\b are rejected while a name like
		 * a..b is accepted.
		 */
		private boolean containsParentSegment(String path) {
			for (String segment : path.split("[/\\\\]")) {
				if ("..".equals(segment)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Lists the settings cache root minus the JSON and timestamp entries for the current
		 * language and settings, and the plugin URL list; entries are compared in the cache's
		 * stored file-name form obtained via getFile().getName().
		 */
		private ArrayList<String> getAllSettingsFilesInCachesWithoutJsonsAndTimestamps()
		{	
			ArrayList<String> filesInSettingsCache = settingsCache.getAllFilesNamesInCacheRootDirectory();
			if (filesInSettingsCache.size() != 0)
			{				
				String[] jsonsAndTimestampFilenames = {Settings.getLang()+"_timestamp" , Settings.getLang()+"__json","settings_json","settings_timestamp","settings_plugin_urls"};
				for (String filename : jsonsAndTimestampFilenames)
				{
					String hashedName = settingsCache.getFile(filename, false).getName();
					if (filesInSettingsCache.contains(hashedName))
					{
						filesInSettingsCache.remove(hashedName);
					}
				}
			}
			return filesInSettingsCache;
		}
		
		/**
		 * Null names are skipped.
		 */
		private void deleteAllSettingsUnusedFiles(ArrayList<String> filesToDelete)
		{
			for (String filename : filesToDelete)
			{
				if (filename != null)
				{
					settingsCache.deleteFile(filename, false);
				}
			}
		}
		
		/**
		 * Reads one plugin URL per line; returns null, not an empty set, when the file is missing,
		 * empty or unreadable.
		 */
		private Set<String> getPluginsUrlFromTextFileInCache()
		{
			File f = settingsCache.getFile("settings_plugin_urls", false);
			Set<String> pluginsUrlsInCache = new HashSet<String>();
			if (f.exists())
			{
				try
				{	
					BufferedReader reader = new BufferedReader(new FileReader(f));
					String s;
					while((s = reader.readLine() ) != null)
					{
						pluginsUrlsInCache.add(s);
					}
					reader.close();
				}
				catch(Exception e)
				{
					GBLog.e(TAG, "problem while reading plugins urls in cache", e);
				}
			}
			if (pluginsUrlsInCache.size() == 0)
			{
				pluginsUrlsInCache = null;
			}
			
			return pluginsUrlsInCache;
		}
		
		/**
		 * Rewrites settings_plugin_urls with one URL per line; only URLs still in the set are
		 * written, which is why processSettings removes failed downloads before calling it.
		 */
		private void savePluginfilesUrlsInCachesettingsCache (Set<String> newPluginsUrls)
		{		
			String[] array =  new String[newPluginsUrls.size()];
			newPluginsUrls.toArray(array);
			try
			{	
				FileWriter writer = new FileWriter(settingsCache.getFile("settings_plugin_urls", true));
				
				for(String url : newPluginsUrls)
				{
					writer.write(url+"\n");
				}
				writer.close();
			}
			catch (Exception e)
			{
				GBLog.e(TAG,"Can't writing plugins url in text file", e);
			}
		}
		
		/**
		 * Fetches many settings files in one POST and stores them as they stream back. Failures
		 * are only logged; the per-image loop in processSettings then fetches whatever is still
		 * missing.
		 */
		private void startNewDownloadSettingsImages(Set<String> imagesUrls, int totalDownloads)
		{
			int currentDownloadIndex = 0;
			GBLog.d(TAG,"New Download process with  "+imagesUrls.size()+" images");
			HttpEntity entity = getEntityForPublishFiles(imagesUrls);
			if (entity == null)
			{
				GBLog.e(TAG,"entity for getPublishedFiles is null");
			}
			else
			{
				try
				{
					HttpResult r = HttpClient2.instance().postWithExtendedTimeout(GBApplication.getAppBaseUrl() + "/apiv3/getPublishedFiles", entity, 20000);
					if (!r.is2XX())
					{
						GBLog.w(TAG,"Impossible to submit POST request");
					}
					else
					{		
						String imageUrl = null;
						BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
						String s = "";
						while(s != null)
						{
							s = reader.readLine();
							if (s != null) 
							{
								if ( s.startsWith("http://") )
								{
									imageUrl = s;
								}
								else if (s.contentEquals("----------------") )
								{
									imageUrl = null;
								}
								else if (imageUrl != null)
								{
									// Each data line counts as one step of progress.
									settingsCache.saveData(Base64.decode(s,Base64.DEFAULT), imageUrl);
									++currentDownloadIndex;
									showProgression(currentDownloadIndex, totalDownloads);
								}
							}
						}
						reader.close();
					}
				}
				catch(Exception e)
				{
					GBLog.e(TAG,"Eror while posting UploadTicket ",e);
				}
			}
		}
		
		/**
		 * Same batched format for plugin files, but each URL becomes a /plugins/<section>/<name>
		 * path. It returns true once the whole response is read, which lets processSettings skip
		 * the per-file loop.
		 */
		private boolean startNewDownloadSettingsPlugins(Set<String> pluginUrls)
		{
			boolean result = false;
			GBLog.d(TAG,"New Download process with  "+pluginUrls.size()+" plugin files");
			HttpEntity entity = getEntityForPublishFiles(pluginUrls);
			if (entity == null)
			{
				GBLog.e(TAG,"entity for getPublishedFiles is null");
			}
			else
			{
				try
				{
					HttpResult r = HttpClient2.instance().post(GBApplication.getAppBaseUrl() + "/apiv3/getPublishedFiles", entity);
					if (!r.is2XX())
					{
						GBLog.w(TAG,"Impossible to submit POST request");
					}
					else
					{
						String filename = null;
						BufferedReader reader = new BufferedReader(new InputStreamReader(r.getDownloadStream()));
						String s = "";
						while(s != null)
						{
							s = reader.readLine();
							if (s != null)
							{
								if ( s.startsWith("http://") )
								{
									// A rejected URL gives null, so its data lines are skipped
									// until the next URL line.
									filename = getPluginFilenameFromUrl(s);
								}
								else if (s.contentEquals("----------------") )
								{
									filename = null;
								}
								else if (filename != null)
								{
									settingsCache.saveData(Base64.decode(s,Base64.DEFAULT), filename,false);
								}
							}
						}
						reader.close();	
						result = true;										
					}
				}
				catch(Exception e)
				{
					GBLog.e(TAG,"Eror while posting UploadTicket ",e);
				}
			}
			return result;
		}
		
		/**
		 * Builds a form body with format=text and one files[] field per URL; null only if the
		 * encoding is unsupported.
		 */
		private HttpEntity getEntityForPublishFiles(Set<String> imagesUrls)
		{
			HttpEntity entity = null;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("format","text"));
			for (String imageUrl : imagesUrls)
			{
				nameValuePairs.add(new BasicNameValuePair("files[]",imageUrl));
			}
			try
			{
				 entity = new UrlEncodedFormEntity(nameValuePairs);
			}
			catch (UnsupportedEncodingException e)
			{
				GBLog.e(TAG, "Impossible to create entity", e);
			}
			return entity;
		}
		
		/**
		 * Downloads the settings JSON when the server copy is newer than the stored timestamp. It
		 * then brings every referenced image, font, HTML page, plugin file and controller into the
		 * settings cache, saves the JSON, stamps it, and deletes cached files the new settings no
		 * longer reference. It returns true when settings are up to date or fully processed.
		 */
		@SuppressWarnings("deprecation")
		private boolean processSettings() {
			boolean result = false;
			try 
			{
				GBLog.important(TAG, "processing settings");
				JsonNode tempSettings = null;
				// Read before the loop; -1 when nothing is stored, so any server timestamp of 0 or
				// more triggers an update.
				long oldSettingsTimestamp = getSettingsTimestamp();
				boolean settingsDownloadOk = false;
				Set<String> imagesUrls = null;

				// Retries are used up by token failures and HTTP 401 answers; any other HTTP error
				// ends the method at once.
				for (int i = 1; i <= CommonConstants.NB_AUTHENT_RETRY; i++)
				{
					GBLog.important(TAG, "Attempt #"+i+" to get settings");
					
					// Retrieve httpLogin and httpPassword
					boolean authOk = retrieveAndStoreToken();
					if (authOk) 
					{

						// Retrieve settings
						AbstractHttpClient.HTTPParams params = HttpClient2.instance().getParams();
						// Credentials from the token go into the shared client's params, so later
						// requests through HttpClient2 carry them too.
						params.BASIC_AUTH = new Pair<String, String>(GBApplication.httpLogin, GBApplication.httpPassword);
						HttpClient2.instance().setParams(params);
						HttpResult r = null;
						HashMap<String, String> settingsParams = new HashMap<String, String>(2);
						settingsParams.put("platform","android");
						// default binary version if the package version code can't be read
						String binaryVersion = "10";
						try 
						{
							binaryVersion  = String.valueOf(GBApplication.getAppContext().getPackageManager().getPackageInfo(GBApplication.getAppContext().getPackageName(), 0).versionCode);
						} 
						catch (PackageManager.NameNotFoundException e) 
						{
							GBLog.e(TAG, "problem with binary version", e);
						}
						//it's an official application or sandboxapplication
						if (GBApplication.isSandboxApp())
						{
							// Sandbox builds call getLocalSettings without the version parameter;
							// other builds send the package versionCode.
							r = HttpClient2.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/getLocalSettings", settingsParams);
						}
						else
						{
							GBLog.important(TAG, "binaryVersion = "+binaryVersion);
							settingsParams.put("version", binaryVersion);
							String customURL = GBApplication.getAppCustomSettingsUrl();
							// A custom settings URL is used only when it starts with http;
							// otherwise the default endpoint is called.
							if (!customURL.startsWith("http"))
							{
								r = HttpClient2.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/getSettings", settingsParams);
							}
							else
							{
								r = HttpClient2.instance().get(customURL, settingsParams);
							}
						}
						// Clearing the credentials makes the next attempt, and processLanguages,
						// fetch a new token.
						if (r.getHTTPCode() == 401) {
							// Reset auth data if only the download is 401
							GBApplication.httpPassword = null;
							GBApplication.httpLogin = null;
							
							// Retry again
							continue;
						}
						else if (!r.is2XX()) {
							GBLog.e(TAG, "Settings impossible to download");
							return false;
						}
						else {
							GBLog.d(TAG, "Old settings timestamp : " + oldSettingsTimestamp + ", new : " + r.getLastModifiedTimestamp());
							// Equal timestamps count as up to date; nothing is downloaded or
							// deleted in that case.
							if (oldSettingsTimestamp >= r.getLastModifiedTimestamp()) {
								GBLog.i(TAG, "According to timestamp, settings up to date");
								return true;
							}
							else {
								String settingsText = Utils.getTextFromStream(r.getDownloadStream());
								GBLog.i(TAG, "According to timestamp, settings need update");
								ObjectMapper mapper = new ObjectMapper();
								tempSettings = mapper.readValue(settingsText, JsonNode.class);
								settingsDownloadOk = true;
								break;
							}
						}
					}
				}
				
				if (!settingsDownloadOk) {
					GBLog.e(TAG, "Impossible to download settings");
					return false;
				}
				else {						

					// Parsing step
					imagesUrls = Settings.getStringValuesFromJson(tempSettings, "imageUrl");
						
					// Remote and local fonts share one set and one download loop.
					Set<String> fontsUrls = Settings.getStringValuesFromJson(tempSettings, "urlFont");
					fontsUrls.addAll(Settings.getStringValuesFromJson(tempSettings, "localFont"));
					Set<String> htmlFilesUrls = Settings.getStringValuesFromJson(tempSettings, "sectionUrl");
					Set<String> pluginFiles = Settings.getArrayStringValuesFromJson(tempSettings, "files");
					Set<String> controllerUrl = Settings.getStringValuesFromJson(tempSettings, "controllerUrl");
					HttpResult r = null;
					
					//we get all old filesSettings in cache
					ArrayList<String> listOfOldListOfFilesInCacheToRemove = getAllSettingsFilesInCachesWithoutJsonsAndTimestamps();
										
					// Names referenced by the new settings are collected here and then removed
					// from the deletion list, so only stale files are deleted at the end; these
					// calls also drop already cached URLs from the download sets.
					ArrayList<String> fileNamesOfObjectsInJson = new ArrayList<String>();
					fileNamesOfObjectsInJson.addAll(removeFilesInCacheAndRetrieveAllFilesName(imagesUrls));
					fileNamesOfObjectsInJson.addAll(removeFilesInCacheAndRetrieveAllFilesName(fontsUrls));
					fileNamesOfObjectsInJson.addAll(removeFilesInCacheAndRetrieveAllFilesName(controllerUrl));
					fileNamesOfObjectsInJson.addAll(retrieveFilesNamesFromUrl(htmlFilesUrls));
		            
		            // We write this set to check later if some plugins files are added or removed
					Set<String> originalPluginFiles = new HashSet<String>(pluginFiles.size());
		            // The copy keeps every plugin URL, including those already recorded, because
		            // the recorded list is rewritten from it at the end.
		            for (Iterator<String> i = pluginFiles.iterator(); i.hasNext(); ) {
		            	String pluginUrl = i.next();
		            	originalPluginFiles.add(pluginUrl);
		            }		
					
					// After this call pluginFiles holds only URLs not recorded by an earlier run.
					fileNamesOfObjectsInJson.addAll(removePluginsFilesInCacheAndRetrieveAllFileNames(pluginFiles));
					
					for (String filename : fileNamesOfObjectsInJson)
					{
						if (listOfOldListOfFilesInCacheToRemove.contains(filename))
						{
							listOfOldListOfFilesInCacheToRemove.remove(filename);
						}
					}				
														
					// Counted after cached files were dropped, so progress covers pending
					// downloads: 4 images, 1 font, 2 HTML, 0 plugins and 1 controller give 8.
					int totalDownloads = imagesUrls.size() + fontsUrls.size() + htmlFilesUrls.size() + pluginFiles.size() + controllerUrl.size();
					int currentDownloadIndex = 0;
					
					ActivityManager am = (ActivityManager) (GBApplication.getAppContext().getSystemService( Context.ACTIVITY_SERVICE ));
					GBLog.important(TAG,"memory of app :" + am.getMemoryClass());
					boolean phoneCanProcessNewDownload = false;
					// getMemoryClass is in megabytes; a batched download is tried only above 64
					// and with more than five files.
					if (am.getMemoryClass() > 64)
						phoneCanProcessNewDownload = true;
					// Download images files
					if ((phoneCanProcessNewDownload) && (imagesUrls.size() > 5))
					{					
						startNewDownloadSettingsImages(imagesUrls,totalDownloads);
					}
										
					// Runs even after a batch; images the batch saved under their URL are found on
					// disk and only counted. A failed image download ends the update with false
					// before the new JSON is saved.
					for (Iterator<String> i = imagesUrls.iterator(); i.hasNext(); ) {
						String imageUrl = i.next();
							if (settingsCache.getFile(imageUrl, false).exists()) {
								GBLog.d(TAG, "Image " + imageUrl.replaceAll(".*/", "") + " already exists in cache, no need to download");
							}
							else {
								GBLog.d(TAG, "Downloading " + imageUrl);
								r = HttpClient2.instance().get(imageUrl, null);
								if (!r.is2XX())
								{
									GBLog.e(TAG, "Fail to download mImage");
									return false;
								}
								settingsCache.saveDataStream(r.getDownloadStream(), imageUrl);
							}
						++currentDownloadIndex;
						showProgression(currentDownloadIndex, totalDownloads);
					}
					GBLog.important(TAG, "Design processed");
					
					// Unlike images, progress advances only for fonts actually downloaded; a
					// failed font download also ends the update with false.
					for (Iterator<String> i = fontsUrls.iterator(); i.hasNext(); ) {
						String fontUrl = i.next();
							if (settingsCache.getFile(fontUrl, false).exists()) {
								GBLog.d(TAG, "Font " + fontUrl.replaceAll(".*/", "") + " already exists in cache, no need to download");
							}
							else {
								GBLog.d(TAG, "Downloading " + fontUrl);
								r = HttpClient2.instance().get(fontUrl, null);
								if (!r.is2XX())
								{
									GBLog.e(TAG, "Fail to download font");
									return false;
								}
								settingsCache.saveDataStream(r.getDownloadStream(), fontUrl);
								++currentDownloadIndex;
								showProgression(currentDownloadIndex, totalDownloads);
							}
					}
					GBLog.important(TAG, "Fonts processed");
					
					GBLog.d(TAG, htmlFilesUrls.size() + " Html file(s) to download");
					
					// HTML files are fetched on every update; a failed download or an error page
					// is logged and skipped so initialization goes on.
					for (Iterator<String> i = htmlFilesUrls.iterator(); i.hasNext(); ) {
						String htmlFileUrl = i.next();
						GBLog.d(TAG, "Downloading " + htmlFileUrl);
						r = HttpClient2.instance().get(htmlFileUrl, null);
						
						if (!r.is2XX())
						{
							GBLog.w(TAG, String.format("Fail to download HTML file %s, error %d. Still we continue initialization...", htmlFileUrl, r.getHTTPCode()));
						}
						else
						{
							String content = Utils.getTextFromStream(r.getDownloadStream());
							// a "goto_error" tag in the content marks an error page
							if ((content == null) || content.contains("goto_error")) {
								GBLog.e(TAG, "Error in HTML file " + htmlFileUrl );
							}
							else {
								settingsCache.saveText(content, htmlFileUrl);
							}	
						}	
						++currentDownloadIndex;
						showProgression(currentDownloadIndex, totalDownloads);
					}
					
					GBLog.d(TAG, pluginFiles.size() + " Plugin file(s) to download");
		            
					Set<String> sanitizedPluginFiles = new HashSet<String>(pluginFiles.size());
					
					// URLs are URL-decoded before downloading, so failures are matched against
					// originalPluginFiles by decoding those too.
					for (Iterator<String> i = pluginFiles.iterator(); i.hasNext(); ) {
						String file = i.next();
						sanitizedPluginFiles.add(URLDecoder.decode(file,"UTF-8"));
		            }
					
					// The batch counts as done only if it returns true; otherwise each file is
					// fetched one by one.
					if ((phoneCanProcessNewDownload)&& (sanitizedPluginFiles.size() > 5) && startNewDownloadSettingsPlugins(sanitizedPluginFiles))
					{
						currentDownloadIndex+= sanitizedPluginFiles.size();
						showProgression(currentDownloadIndex, totalDownloads);
					}
					else
					{
						for (Iterator<String> i = sanitizedPluginFiles.iterator(); i.hasNext(); ) {
							String pluginFileUrl = i.next();
							
			                // file name calculation
			                String filename = getPluginFilenameFromUrl(pluginFileUrl);
			                
							if (filename !=  null)
							{
								GBLog.d(TAG, "Downloading " + pluginFileUrl);
								r = HttpClient2.instance().get(pluginFileUrl, null);
								
								if (!r.is2XX())
								{
									GBLog.w(TAG, String.format("Fail to download HTML file %s, error %d. Still we continue initialization...", pluginFileUrl, r.getHTTPCode()));
									// A failed file is dropped from the recorded list so the next
									// run tries it again instead of treating it as downloaded.
									for (Iterator<String> j = originalPluginFiles.iterator(); j.hasNext(); ) {
										if (URLDecoder.decode(j.next(), "UTF-8").equals(pluginFileUrl)) {
											j.remove();
										}
									}
								}
								else
								{
									byte[] content = Utils.getBinaryFromStream(r.getDownloadStream());
									if (content == null) {
										GBLog.e(TAG, "Error in plugin file " + pluginFileUrl );
									}
									else {
										if (filename != null) 
											settingsCache.saveData(content, filename, false);
									}	
								}
							}	
							++currentDownloadIndex;
							showProgression(currentDownloadIndex, totalDownloads);
						}
					}
					GBLog.important(TAG, "Plugins processed");
					// Must come after the plugin downloads, since failed URLs are removed from
					// originalPluginFiles above.
					savePluginfilesUrlsInCachesettingsCache(originalPluginFiles);
										
					
					GBLog.d(TAG, controllerUrl.size() + " Controller from scratch file(s) to download");
					
					// Controllers follow the HTML rule: fetched on every update, errors logged,
					// initialization goes on.
					for (Iterator<String> i = controllerUrl.iterator(); i.hasNext(); ) {
						String controllerFileUrl = i.next();
						GBLog.d(TAG, "Downloading " + controllerFileUrl);
						r = HttpClient2.instance().get(controllerFileUrl, null);
						
						if (!r.is2XX())
						{
							GBLog.w(TAG, String.format("Fail to download HTML file %s, error %d. Still we continue initialization...", controllerFileUrl, r.getHTTPCode()));
						}
						else
						{
							String content = Utils.getTextFromStream(r.getDownloadStream());
							// a "goto_error" tag in the content marks an error page
							if ((content == null) || content.contains("goto_error")) { 
								GBLog.e(TAG, "Error in HTML file " + controllerFileUrl );
							}
							else {
								settingsCache.saveText(content, controllerFileUrl);
							}	
						}	
						++currentDownloadIndex;
						showProgression(currentDownloadIndex, totalDownloads);
					}
					
					// Then finish by saving relevant informations
					saveSettings(tempSettings);
					// Settings are invalidated only after the new JSON is saved, so the next read
					// sees it.
					Settings.invalidateSettings();
					// The stored stamp is the local time in seconds, not the server's
					// last-modified value.
					long currentTimestamp = System.currentTimeMillis() / 1000;
					setSettingsTimestamp(currentTimestamp);
					GBLog.important(TAG, "nb files to delete from settings cache = "+listOfOldListOfFilesInCacheToRemove.size());
					if (listOfOldListOfFilesInCacheToRemove.size() != 0)
					{
						// Deletion comes last, so old assets stay until the new settings are fully
						// in place.
						deleteAllSettingsUnusedFiles(listOfOldListOfFilesInCacheToRemove);
					}
					return true;
				}			
			}
			catch(Exception e) {
				GBLog.e(TAG, "Settings failed to update", e);
			}
			return result;
		}
		
		/**
		 * Downloads all languages when the server copy for the current language is newer than its
		 * stored stamp. Each top-level field of the response is saved as a separate language
		 * entry. Only the current language's stamp is updated.
		 */
		private boolean processLanguages() {
			boolean result = false;
			try {
				JsonNode tempLanguage = null;
				String lang  = Settings.getLang();
				long oldLanguageTimestamp = getLanguagesTimestamp(lang);
				boolean languagesDownloadOk = false;
				
				for (int i = 1; i <= CommonConstants.NB_AUTHENT_RETRY; i++)
				{
					
					GBLog.d(TAG, "Attempt #"+i+" to get languages");
					
					// Retrieve httpLogin and httpPassword
					if ((GBApplication.httpLogin == null) && (GBApplication.httpPassword == null)) {
						// A token is fetched only when both credentials are missing, for example
						// after processSettings failed or received a 401.
						boolean authOk = retrieveAndStoreToken();
						if (!authOk) {
							continue;
						}
					}
					
					// Retrieve languages
					HashMap<String, String> params = new HashMap<String, String>(1);
					params.put("lg", lang);
					HttpResult r = HttpClient2.instance().get(GBApplication.getAppBaseUrl() + "/apiv3/getLanguage", params);
					
					// A 401 clears the credentials so the next attempt fetches a new token; once
					// retries run out, false is returned.
					if (r.getHTTPCode() == 401) {
						// Reset auth data if only the download is 401
						GBApplication.httpPassword = null;
						GBApplication.httpLogin = null;
						
						// Retry again
						continue;
					}
					else if (!r.is2XX()) {
						GBLog.e(TAG, "Languages impossible to download");
						return false;
					}
					else {
						GBLog.d(TAG, "Old language timestamp : " + oldLanguageTimestamp + ", new : " + r.getLastModifiedTimestamp());
						if (oldLanguageTimestamp >= r.getLastModifiedTimestamp()) {
							GBLog.i(TAG, "According to timestamp, language up to date");
							return true;
						}
					}
					
					GBLog.i(TAG, "According to timestamp, language needs update");
					String data = Utils.getTextFromStream(r.getDownloadStream());
					ObjectMapper mapper = new ObjectMapper();
					languagesDownloadOk = true;
					tempLanguage = mapper.readValue(data, JsonNode.class);
					break;
				}
		
				if (!languagesDownloadOk) {
					GBLog.e(TAG, "Impossible to download languages");
					return false;
				}
				
				// Parsing step
				Iterator<Map.Entry<String, JsonNode>> iTempLanguage = tempLanguage.fields();
				// A response with fields en and fr writes en__json and fr__json.
				while (iTempLanguage.hasNext()) {
					Map.Entry<String, JsonNode> aLanguage = iTempLanguage.next();
					saveLanguage(aLanguage.getValue(), aLanguage.getKey());
				}
			
				// Then finish by saving relevant informations
				Languages.invalidateLanguage();
				// Stamp in seconds under <lang>_timestamp, read back by getLanguagesTimestamp.
				long currentTimestamp = System.currentTimeMillis() / 1000;
				settingsCache.saveText(String.valueOf(currentTimestamp), lang+"_timestamp", false);
				return true;
			}
			catch(Exception e) {
				GBLog.e(TAG, "Languages failed to update", e);
			}
			return result;
		}
		
		/**
		 * Runs languages even if settings failed. The return value only checks that some settings
		 * timestamp is stored, so a failed refresh on top of earlier settings still reports
		 * success.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			//we check if the cache is good 
			if (!settingsCache.cacheExists())
			{
				GBLog.important(TAG,"Copying settings from assets to cache");
				// Emptying first removes any partial content before initCache fills it again.
				settingsCache.emptyCache();
				settingsCache.initCache();
				GBLog.important(TAG,"Copying settings from assets to cache FINISH");
			}
			
			initSettingsOk = processSettings();
			if (!initSettingsOk) {
				GBLog.important(TAG, "Settings init KO");
			}
			
			initLanguagesOk = processLanguages();
			if (!initLanguagesOk) {
				GBLog.important(TAG, "Languages init KO");
			}
			
			// Last check to verify that all's allright
			return getSettingsTimestamp() > 0;
		}
		
		/**
		 * Runs on the UI thread; skipped if the listener has been collected.
		 */
		@Override
		protected void onPostExecute(Boolean initOk) {
			InitListener l = listener.get();
			if (l != null) {
				l.onInitDone(initOk);
			}
		}
	}
	
	/**
	 * Downloads one item list. If asked, it first delivers the cached copy, then always refreshes
	 * from the network. It saves each item and the id list, prunes items that left the list, and
	 * notifies the listener on mHandler's thread.
	 */
	private class ItemsDownloadRunnable extends DownloadRunnable {
		private final String TAG = ItemsDownloadRunnable.class.getSimpleName();
		
		/**
		 * Weak, so a pending download does not keep the listener alive; notifications are dropped
		 * once it is collected.
		 */
		private WeakReference<ItemsListener> 	mListener;
		private String 				mSectionId;
		private int					mSubsectionIndex;
		private boolean				useCache			= true;
		private boolean				isRTLM				= false;
		private boolean 			saveCorrespondancyList = true;
		private boolean				useExtendedTimeout	= false;
		
		/**
		 * Launches the retrieval of a list of items
		 * 
		 * @param url URL of the items list to retrieve
		 * @param li Callback to be notified of the items retrieval with the pools of items
		 * @param sectionId Section's id items to retrieve belong to
		 * @param subsectionIndex Subsection's index in the section items to retrieve belong to
		 * @param weight priority of the download
		 * @param pUseCache whether to use cache if exists before doing network stack
		 */
		public ItemsDownloadRunnable(String url, ItemsListener li, String sectionId, int subsectionIndex, int weight, boolean pUseCache, boolean pIsRTLM, boolean pSaveCorrespondancyList, boolean pUseExtendedTimeout) {
			super(weight, url);
			mListener = new WeakReference<ItemsListener>(li);
			mSectionId = sectionId;
			mSubsectionIndex = subsectionIndex;
			useCache = pUseCache;
			isRTLM = pIsRTLM;
			saveCorrespondancyList = pSaveCorrespondancyList;
			useExtendedTimeout = pUseExtendedTimeout;
		}
		
		public void run() {
			if (mUrl == null) {
				GBLog.w(TAG, "No items to download for section " + mSectionId + " and subsection " + mSubsectionIndex);
				return;
			}
							
			// Check if items are in cache
			if (useCache) {
				// A cache hit is delivered at once, and the listener later gets a second callback
				// with the network result or itemsNotRetrieved.
				ItemsContainer container = new ItemsContainer();
				container.items = getItemsInCache(mSectionId, mSubsectionIndex);
				container.infos = getPageinfosInCache(mSectionId, mSubsectionIndex);
				if ((container.items != null) && !container.items.isEmpty()) {
					GBLog.d(TAG, container.items.size() + " items retrieved from cache");
					container.isRTLM = isRTLM;
					notifyItemsRetrieved(container);
				}
			}

			GBLog.d(TAG, "Refreshing items");
			
			int timeout = -1;
	    	// 10000 with the extended timeout and -1 otherwise, passed to the client as is.
	    	if (useExtendedTimeout) { timeout = 10000; }
			HttpResult r = HttpClient2.instance().get(getUrl(), null, true, timeout);
			if (!r.is2XX()) {
				GBLog.e(TAG, "Items download went wrong, HTTP code " + r.getHTTPCode());
				// 410 marks the app as deactivated for isAppDeactivate; any later delivered list
				// clears the mark.
				if (r.getHTTPCode() == 410)
				{
					isAppDeactivate = true;
				}
				notifyItemsNotRetrieved();
				return;
			}
			else {

				String correspondancyListName = getCorrespondancyFilename(mSectionId, mSubsectionIndex);
				List<String> correspondancyList = null;
				if (!itemsCache.getFile(correspondancyListName, false).exists()) {
					correspondancyList = new ArrayList<String>();
				}
				else {
					@SuppressWarnings("unchecked")
					List<String> correspondancyListRead = (List<String>)itemsCache.getObject(correspondancyListName);
					correspondancyList =  correspondancyListRead;
				}
				
				// Snapshot of the ids before this refresh, used below to find items that left the
				// list.
				List<String> oldCorrespondancyList = new ArrayList<String>(correspondancyList.size());
				oldCorrespondancyList.addAll(correspondancyList);

				try {
					JSONObject o = null;
					try {
						o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
					}
					catch(Exception e) {
						// An unparseable body is treated as a response with stat ko, so the
						// listener gets itemsNotRetrieved.
						o = new JSONObject("{\"stat\" : \"ko\"}");
					}
					String stat = o.getString("stat");
					if ("ok".equals(stat)) {
						ItemsContainer container = new ItemsContainer();
						container.isRTLM = isRTLM;
						
						JSONArray items = o.getJSONArray("items");
					
						List<GBItem> itemsList = new LinkedList<GBItem>();
						// in the case whe we are in rtlm, we do not clear corespondancy list else we clear it
						if (!isRTLM)
							correspondancyList = new ArrayList<String>();
						// In RTLM mode new ids are appended to the stored list; otherwise the list
						// is rebuilt from this response alone. Items the factory rejects are
						// neither listed nor cached.
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonItem = items.getJSONObject(i);
							GBItem item = GBItemFactory.createItem(jsonItem);
							if (item != null) {
								correspondancyList.add(item.getId());
								itemsList.add(item);
								itemsCache.saveObject(item, item.getId()+".item");
							}
						}
						// save correspondancy file if requested
						if (saveCorrespondancyList)
						{
							// Name recomputed from the same section and subsection, so it equals
							// correspondancyListName.
							itemsCache.saveObject(correspondancyList, getCorrespondancyFilename(mSectionId, mSubsectionIndex));
						}
						
						
						container.items = itemsList;
						
						
						// We test the 'next_page' flag as a string
						if (o.has("next_page")) {
							// Compared case-insensitively: null, false or no, or an empty page,
							// mean there is no next page.
							String nextPage = o.getString("next_page").toLowerCase();
							if (!(nextPage.equals("null") || nextPage.equals("false") || nextPage.equals("no") || (itemsList.size() == 0))) {
								// Sandbox builds get ?local=1 appended to the next page URL.
								if (GBApplication.isSandboxApp())
									container.nextPage = o.getString("next_page") + "?local=1";
								else
									container.nextPage = o.getString("next_page");
							}
						}
						// Page info problems are logged without failing the delivery; page_info
						// wins over account_info when both are present.
						try {
							// Retrieve page or account infos if any
							if (o.has("page_info")) {
								GBPageinfos item = GBPageInfosFactory.createItem(o.getJSONObject("page_info"));
								if (item != null) {
									itemsCache.saveObject(item, getPageInfosFilename(mSectionId, mSubsectionIndex));
								}
								container.infos = item;		
							}
							else if (o.has("account_info")) {
								GBPageinfos item = GBPageInfosFactory.createItem(o.getJSONObject("account_info"));
								if (item != null) {
									itemsCache.saveObject(item, getPageInfosFilename(mSectionId, mSubsectionIndex));
								}
								container.infos = item;
							}
							else {
								GBLog.i(TAG, "No page infos for these items");
							}
						} catch (JSONException jse) {
							GBLog.e(TAG, "Error retrieving page infos for these items", jse);
						}

						// Remove from cache the old items that are no longer listed
						GBLog.i(TAG, "Flush cache START");
						// Prunes only when the list was rebuilt and saved, and only when both old
						// and new lists are non-empty, so an empty response never wipes the cached
						// items.
						if (!isRTLM && saveCorrespondancyList)
						{
							if ((correspondancyList.size() != 0) && (oldCorrespondancyList.size() != 0))
							{
								//delete old common items with new list
								for (String idToDelete : correspondancyList)
								{
									if (oldCorrespondancyList.contains(idToDelete))
									{
										oldCorrespondancyList.remove(idToDelete);
									}
								}
								
								//delete old favorites IDS
								for (Iterator<Map.Entry<String, String>> i  = getFavoritesIds().entrySet().iterator(); i.hasNext(); )
								{
									Map.Entry<String, String> e = i.next();
									// Favorites are spared even after leaving the list, since
									// getFavorites reads their item files.
									if (oldCorrespondancyList.contains(e.getKey()))
									{
										oldCorrespondancyList.remove(e.getKey());
									}
								}
								if (oldCorrespondancyList.size() != 0)
								{
									// Old a, b, c and new b, c, d with a as a favorite leaves
									// nothing to delete; without that favorite, a and its images
									// are removed.
									removeOldItemsFromCacheWithList(oldCorrespondancyList);
								}
							}
						}
						GBLog.i(TAG, "Flush cache END");
						notifyItemsRetrieved(container);
					}
					else {
						notifyItemsNotRetrieved();
						return;
					}
				} catch(Exception e) {
					GBLog.e(TAG, "Problem downloading items", e);
					notifyItemsNotRetrieved();
				}
			}
		}
		
		/**
		 * For each id still readable from disk, gathers the item file and the image URLs its type
		 * uses (article, photo, sound, video, link), then deletes them; other types lose only
		 * their item file.
		 */
		private void removeOldItemsFromCacheWithList (List<String> itemsToRemove)
		{
			ArrayList<String> filesToDelete = new ArrayList<String>();
			for (String id : itemsToRemove)
			{
				GBItem item = getItemByIdInCache(id);
				if (item != null)
				{
					if (item.getType().equals("article"))
		    		{
		    			GBArticle article = (GBArticle)item;
		    			List<GBItemPhoto> photoList = article.getImages();
		    			for (GBItemPhoto photo : photoList)
		    			{
		    				if (photo != null)
		    				filesToDelete.add(photo.getUrl());
		    			}
		    			filesToDelete.add(article.getThumbnail());
		    			filesToDelete.add(article.getLargeThumbnail());
		    		}
		    		else if (item.getType().equals("photo"))
		    		{
		    			GBPhoto photo = (GBPhoto)item;
		    			List<GBPhoto.GBPhotoImage> photoList = photo.getImages();
		    			for (GBPhoto.GBPhotoImage image : photoList)
		    			{
		    				if (image != null)
			    				filesToDelete.add(image.getUrl());
		    			}
		    		}
		    		else if (item.getType().equals("sound"))
		    		{
		    			GBSound sound = (GBSound)item;
		    			List<GBItemPhoto> photoList = sound.getImages();
		    			for (GBItemPhoto photo : photoList)
		    			{
		    				if (photo != null)
		    				filesToDelete.add(photo.getUrl());
		    			}
		    			filesToDelete.add(sound.getThumbnail());
		    		}
		    		else if (item.getType().equals("video"))
		    		{
		    			GBVideo video = (GBVideo)item;
		    			filesToDelete.add(video.getThumbnail());
		    			filesToDelete.add(video.getLargeThumbnail());
		    			filesToDelete.add(video.getImage());
		    		}
		    		else if (item.getType().equals("link"))
		    		{
		    			GBLink link = (GBLink)item;
		    			filesToDelete.add(link.getThumbnail());		
		    		}
					filesToDelete.add(id + ".item");
				}
			}
			GBLog.i(TAG, "number items to delete " + filesToDelete.size());
		    deleteItemsInCache(filesToDelete);
		}
		
		private void deleteItemsInCache(ArrayList<String> filesToDelete) {
			for (String filename : filesToDelete) {
				if (filename != null) {
					// Null names, such as items without a thumbnail, are skipped.
					itemsCache.deleteFile(filename, true);
				}
			}
		}
		
		private void notifyItemsRetrieved(final ItemsContainer container) {
			// Cleared on every delivery, including deliveries of the cached copy.
			isAppDeactivate = false;
			final ItemsListener il = mListener.get();
			if (il != null) {
				// Posted to mHandler so the listener runs on the thread that created the
				// DataManager.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items retrieved");
						il.itemsRetrieved(container);
					}
				});
			}
		}
		
		private void notifyItemsNotRetrieved() {
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items not retrieved");
						il.itemsNotRetrieved();
					}
				});
			}
		}
	}
	
	/**
	 * Same flow as ItemsDownloadRunnable, but it first obtains one position and puts it in place
	 * of the [GEOLOC] placeholder in the URL; it uses the default timeout.
	 */
	private class ItemsByGeolocDownloadRunnable extends DownloadRunnable {
		private final String TAG = ItemsByGeolocDownloadRunnable.class.getSimpleName();
		
		private WeakReference<ItemsListener> 	mListener;
		private String 				mSectionId;
		private int					mSubsectionIndex;
		private boolean				useCache			= true;
		private boolean				isRTLM				= false;
		private boolean 			saveCorrespondancyList = true;
		
		/**
		 * Launches the retrieval of a list of items
		 * 
		 * @param url URL of the items list to retrieve, with a [GEOLOC] placeholder
		 * @param li Callback to be notified of the items retrieval with the pools of items
		 * @param sectionId Section's id items to retrieve belong to
		 * @param subsectionIndex Subsection's index in the section items to retrieve belong to
		 * @param weight priority of the download
		 * @param pUseCache whether to use cache if exists before doing network stack
		 */
		public ItemsByGeolocDownloadRunnable(String url, ItemsListener li, String sectionId, int subsectionIndex, int weight, boolean pUseCache, boolean pIsRTLM, boolean pSaveCorrespondancyList) {
			super(weight, url);
			mListener = new WeakReference<ItemsListener>(li);
			mSectionId = sectionId;
			mSubsectionIndex = subsectionIndex;
			useCache = pUseCache;
			isRTLM = pIsRTLM;
			saveCorrespondancyList = pSaveCorrespondancyList;
		}
		
		public void run() {
			if (mUrl == null) {
				GBLog.w(TAG, "No items to download for section " + mSectionId + " and subsection " + mSubsectionIndex);
				return;
			}
							
			// Check if items are in cache
			if (useCache) {
				ItemsContainer container = new ItemsContainer();
				container.items = getItemsInCache(mSectionId, mSubsectionIndex);
				container.infos = getPageinfosInCache(mSectionId, mSubsectionIndex);
				if ((container.items != null) && !container.items.isEmpty()) {
					GBLog.d(TAG, container.items.size() + " items retrieved from cache");
					container.isRTLM = isRTLM;
					notifyItemsRetrieved(container);
				}
			}

			GBLog.d(TAG, "Refreshing items");
			
		
			GBLog.d(TAG, "before");
			
			
            // The worker thread needs its own Looper so the geolocation callbacks can be delivered
            // and can stop the loop.
            if (Looper.myLooper() == null)
               Looper.prepare();
            
            final Looper thisLooper = Looper.myLooper();
            
            
            // 3000 is passed to updateSinglePosition; both outcomes quit this thread's loop so run
            // can go on.
            GBGeolocManager.getInstance().updateSinglePosition(3000, new GBGeolocManager.GBGeolocationUpdateListener() {
				@Override
				public void onGeolocSuccess(Location location) {
					GBLog.d(TAG, "onGeolocSuccess");
	            	if (thisLooper != null)
	            	{
	            		GBLog.important(TAG, "stop looping");
	            		thisLooper.quit();
	            	}
				}

				@Override
				public void onGeolocFailed() {
					GBLog.d(TAG, "onGeolocFailed");
					if (thisLooper != null)
					{
						GBLog.important(TAG, "stop looping");
						thisLooper.quit();
					}
				}
				
			});
            
            // The loop is entered only when the manager reports it is not localizing; otherwise
            // run goes straight on with the last known location.
            if (!GBGeolocManager.getInstance().isLocalizing())
            {
            	GBLog.important(TAG, "looping");
            	Looper.loop();
            }

            GBLog.d(TAG, "after");
            
    		// Whatever location the manager holds now is used, whether or not this request
    		// succeeded.
    		Location l = GBGeolocManager.getInstance().getLastLocation();
	            
			String urlDownload = null;
			// Without a location the placeholder is removed; with one it becomes
			// latitude,longitude, such as 48.85,2.35.
			if (l == null)
			{
				urlDownload = getUrl().replace("[GEOLOC]", "");
			}
			else
			{
				urlDownload = getUrl().replace("[GEOLOC]", l.getLatitude() + "," + l.getLongitude());
			}
			
			HttpResult r = HttpClient2.instance().get(urlDownload, null , true, -1);

			if (!r.is2XX()) {
				GBLog.e(TAG, "Items download went wrong, HTTP code " + r.getHTTPCode());
				if (r.getHTTPCode() == 410)
				{
					isAppDeactivate = true;
				}
				notifyItemsNotRetrieved();
				return;
			}
			else {
				String correspondancyListName = getCorrespondancyFilename(mSectionId, mSubsectionIndex);
				List<String> correspondancyList = null;
				if (!itemsCache.getFile(correspondancyListName, false).exists()) {
					correspondancyList = new ArrayList<String>();
				}
				else {
					@SuppressWarnings("unchecked")
					List<String> correspondancyListRead = (List<String>)itemsCache.getObject(correspondancyListName);
					correspondancyList =  correspondancyListRead;
				}
				
				List<String> oldCorrespondancyList = new ArrayList<String>(correspondancyList.size());
				oldCorrespondancyList.addAll(correspondancyList);
				try {
					JSONObject o = null;
					try {
						o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
					}
					catch(Exception e) {
						o = new JSONObject("{\"stat\" : \"ko\"}");
					}
					String stat = o.getString("stat");
					// Parsing, saving and next-page rules match ItemsDownloadRunnable.
					if ("ok".equals(stat)) {
						ItemsContainer container = new ItemsContainer();
						container.isRTLM = isRTLM;
						
						JSONArray items = o.getJSONArray("items");
					
						List<GBItem> itemsList = new LinkedList<GBItem>();
						// in the case whe we are in rtlm, we do not clear corespondancy list else we clear it
						if (!isRTLM)
							correspondancyList = new ArrayList<String>();
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonItem = items.getJSONObject(i);
							GBItem item = GBItemFactory.createItem(jsonItem);
							if (item != null) {
								correspondancyList.add(item.getId());
								itemsList.add(item);
								itemsCache.saveObject(item, item.getId()+".item");
							}
						}
						if (saveCorrespondancyList)
						{
							itemsCache.saveObject(correspondancyList, getCorrespondancyFilename(mSectionId, mSubsectionIndex));
						}

						container.items = itemsList;
						
						
						
						// We test the 'next_page' flag as a string
						if (o.has("next_page")) {
							String nextPage = o.getString("next_page").toLowerCase();
							if (!(nextPage.equals("null") || nextPage.equals("false") || nextPage.equals("no") || (itemsList.size() == 0))) {
								if (GBApplication.isSandboxApp())
									container.nextPage = o.getString("next_page") + "?local=1";
								else
									container.nextPage = o.getString("next_page");
							}
						}

						try {
							// Retrieve page or account infos if any
							if (o.has("page_info")) {
								GBPageinfos item = GBPageInfosFactory.createItem(o.getJSONObject("page_info"));
								if (item != null) {
									itemsCache.saveObject(item, getPageInfosFilename(mSectionId, mSubsectionIndex));
								}
								container.infos = item;		
							}
							else if (o.has("account_info")) {
								GBPageinfos item = GBPageInfosFactory.createItem(o.getJSONObject("account_info"));
								if (item != null) {
									itemsCache.saveObject(item, getPageInfosFilename(mSectionId, mSubsectionIndex));
								}
								container.infos = item;
							}
							else {
								GBLog.i(TAG, "No page infos for these items");
							}
						} catch (JSONException jse) {
							GBLog.e(TAG, "Error retrieving page infos for these items", jse);
						}
						// Remove from cache the old items that are no longer listed
						GBLog.i(TAG, "Flush cache START");
						// Same pruning guard as ItemsDownloadRunnable: only for rebuilt, saved
						// lists with old and new ids present, sparing favorites.
						if (!isRTLM && saveCorrespondancyList)
						{
							if ((correspondancyList.size() != 0) && (oldCorrespondancyList.size() != 0))
							{
								//delete old common items with new list
								for (String idToDelete : correspondancyList)
								{
									if (oldCorrespondancyList.contains(idToDelete))
									{
										oldCorrespondancyList.remove(idToDelete);
									}
								}
								
								//delete old favorites IDS
								for (Iterator<Map.Entry<String, String>> i  = getFavoritesIds().entrySet().iterator(); i.hasNext(); )
								{
									Map.Entry<String, String> e = i.next();
									if (oldCorrespondancyList.contains(e.getKey()))
									{
										oldCorrespondancyList.remove(e.getKey());
									}
								}
								if (oldCorrespondancyList.size() != 0)
								{
									removeOldItemsFromCacheWithList(oldCorrespondancyList);
								}
							}
						}
						GBLog.i(TAG, "Flush cache END");
						notifyItemsRetrieved(container);
					}
					else {
						notifyItemsNotRetrieved();
						return;
					}
				} catch(Exception e) {
					GBLog.e(TAG, "Problem downloading items", e);
					notifyItemsNotRetrieved();
				}
			}
		}
		
		/**
		 * Same deletion rules as the ItemsDownloadRunnable version.
		 */
		private void removeOldItemsFromCacheWithList (List<String> itemsToRemove)
		{
			ArrayList<String> filesToDelete = new ArrayList<String>();
			for (String id : itemsToRemove)
			{
				GBItem item = getItemByIdInCache(id);
				if (item != null)
				{
					if (item.getType().equals("article"))
		    		{
		    			GBArticle article = (GBArticle)item;
		    			List<GBItemPhoto> photoList = article.getImages();
		    			for (GBItemPhoto photo : photoList)
		    			{
		    				if (photo != null)
		    				filesToDelete.add(photo.getUrl());
		    			}
		    			filesToDelete.add(article.getThumbnail());
		    			filesToDelete.add(article.getLargeThumbnail());
		    		}
		    		else if (item.getType().equals("photo"))
		    		{
		    			GBPhoto photo = (GBPhoto)item;
		    			List<GBPhoto.GBPhotoImage> photoList = photo.getImages();
		    			for (GBPhoto.GBPhotoImage image : photoList)
		    			{
		    				if (image != null)
			    				filesToDelete.add(image.getUrl());
		    			}
		    		}
		    		else if (item.getType().equals("sound"))
		    		{
		    			GBSound sound = (GBSound)item;
		    			List<GBItemPhoto> photoList = sound.getImages();
		    			for (GBItemPhoto photo : photoList)
		    			{
		    				if (photo != null)
		    				filesToDelete.add(photo.getUrl());
		    			}
		    			filesToDelete.add(sound.getThumbnail());
		    		}
		    		else if (item.getType().equals("video"))
		    		{
		    			GBVideo video = (GBVideo)item;
		    			filesToDelete.add(video.getThumbnail());
		    			filesToDelete.add(video.getLargeThumbnail());
		    			filesToDelete.add(video.getImage());
		    		}
		    		else if (item.getType().equals("link"))
		    		{
		    			GBLink link = (GBLink)item;
		    			filesToDelete.add(link.getThumbnail());		
		    		}
					filesToDelete.add(id + ".item");
				}
			}
			GBLog.i(TAG, "number items to delete " + filesToDelete.size());
		    deleteItemsInCache(filesToDelete);
		}
		
		private void deleteItemsInCache(ArrayList<String> filesToDelete) {
			for (String filename : filesToDelete) {
				if (filename != null) {
					itemsCache.deleteFile(filename, true);
				}
			}
		}
		
		/**
		 * Clears isAppDeactivate like the plain items runnable.
		 */
		private void notifyItemsRetrieved(final ItemsContainer container) {
			isAppDeactivate = false;
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items retrieved");
						il.itemsRetrieved(container);
					}
				});
			}
		}
		
		private void notifyItemsNotRetrieved() {
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items not retrieved");
						il.itemsNotRetrieved();
					}
				});
			}
		}
	}
	
	
	/**
	 * Downloads a comment list and delivers it without reading or writing any cache, so there is
	 * no cached-copy delivery or pruning.
	 */
	private class CommentsDownloadRunnable extends DownloadRunnable {
		private final String TAG = ItemsDownloadRunnable.class.getSimpleName();
		private boolean mVideCache = false;
		
		private WeakReference<ItemsListener> mListener;
		
		public CommentsDownloadRunnable(String url, ItemsListener li, int weight, boolean videCache) {
			super(weight, url);
			mVideCache = videCache;
			mListener = new WeakReference<ItemsListener>(li);
		}
		
		public void run() {
			if (mUrl == null) {
				GBLog.w(TAG, "No comments to download");
				return;
			}
			
			// videCache appends vide_cache=1 as a query string.
			HttpResult r = HttpClient2.instance().get(getUrl() + (mVideCache ? "?vide_cache=1" : ""), null);

			if (!r.is2XX()) {
				GBLog.e(TAG, "Comments download went wrong, HTTP code " + r.getHTTPCode());
				notifyItemsNotRetrieved();
				return;
			}
			else {
				try {
					// A bad body throws and reaches the catch below, which also reports
					// itemsNotRetrieved.
					JSONObject o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
					String stat = o.getString("stat");
					
					if ("ok".equals(stat)) {
						ItemsContainer container = new ItemsContainer();
						JSONArray items = o.getJSONArray("items");
						
						List<GBItem> itemsList = new LinkedList<GBItem>();
						for (int i = 0; i < items.length(); i++) {
							GBItem item = GBItemFactory.createItem(items.getJSONObject(i));
							if (item != null) {
								itemsList.add(item);
							}
						}
						container.items = itemsList;
						
						// We test the 'next_page' flag as a string
						if (o.has("next_page")) {
							String nextPage = o.getString("next_page").toLowerCase();
							// Same next_page rule as item lists, including ?local=1 for sandbox
							// builds.
							if (!(nextPage.equals("null") || nextPage.equals("false") || nextPage.equals("no") || (itemsList.size() == 0))) {
					
								if (GBApplication.isSandboxApp())
									container.nextPage = o.getString("next_page") + "?local=1";
								else
									container.nextPage = o.getString("next_page");
							}
							
						}
						// Comment downloads leave isAppDeactivate unchanged.
						notifyItemsRetrieved(container);
					}
					else {
						notifyItemsNotRetrieved();
					}
				} catch(Exception e) {
					GBLog.e(TAG, "Problem downloading comments", e);
					notifyItemsNotRetrieved();
				}
			}
		}
		
		private void notifyItemsRetrieved(final ItemsContainer container) {
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items retrieved");
						il.itemsRetrieved(container);
					}
				});
			}
		}
		
		private void notifyItemsNotRetrieved() {
			final ItemsListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify items not retrieved");
						il.itemsNotRetrieved();
					}
				});
			}
		}
	}
	
	/**
	 * Loads one image for one ImageView from the items disk cache or the network. It caches the
	 * bitmap in memory and posts it to the view only while the view is still waiting for this job.
	 */
	public class ImageDownloadRunnable extends DownloadRunnable {
		private final String TAG = ImageDownloadRunnable.class.getSimpleName();
		
		/**
		 * Fade length in milliseconds for TransitionDrawable.startTransition.
		 */
		private int										mFadingTime				= 300;
		
		private WeakReference<ImageView> 	mImage;
		private int 						mDecodedWidth;
		private int 						mDecodedHeight;
		private boolean						mDoFading;
		private boolean		 				mSaveImageInCache 		= false;
		private boolean		 				mApplyBlur 				= false;
		
		public ImageDownloadRunnable(String url, ImageView iv, int weight, boolean doFading, boolean saveImageinCache, boolean applyBlur) {
			super(weight, url);
			mImage = new WeakReference<ImageView>(iv);
			// The view size is read at construction, 0 by 0 before layout, and used as the decode
			// and cache size throughout.
			mDecodedWidth = iv.getWidth();
			mDecodedHeight = iv.getHeight();
			mDoFading = doFading;
			mSaveImageInCache = saveImageinCache;
			mApplyBlur = applyBlur;
		}
		
		public void run() {
			Bitmap bmp = null;

			// A job interrupted before it starts does nothing.
			if (!Thread.currentThread().isInterrupted()) {
				// First try to get the mImage from the disk cache if it exists
				if ( (getAttachedImageView() != null) && itemsCache.getFile(getUrl(), false).exists()) {
					String absolutePath = itemsCache.getFile(getUrl(), false).getAbsolutePath();
					bmp = ImageResizer.decodeSampledBitmapFromFile(absolutePath, mDecodedWidth, mDecodedHeight);
					GBLog.d(TAG, "Thumb " + getUrl() + " retrieved from disk cache");
					
				}
				
				// If all above fail, then fetch the mImage from network
				if ((bmp == null) && (getAttachedImageView() != null)) {
					GBLog.d(TAG,"["+getUrl()+"]");
					HttpResult r = HttpClient2.instance().get(getUrl(), null);
					if (!r.is2XX()) {
						GBLog.e(TAG, "Thumb download went wrong");
						// On failure nothing is posted and the placeholder stays.
						return;
					}
					// Store the mImage in cache and then decode it
					
					itemsCache.saveDataStream(r.getDownloadStream(), getUrl());
					bmp = itemsCache.getBitmap(getUrl(), mDecodedWidth, mDecodedHeight);
					
					if (!mSaveImageInCache)
					{
						// When the image is not meant to be kept, the file is removed right after
						// decoding; the bitmap then lives only in memory.
						itemsCache.deleteFile(getUrl(), true);//delete the file after use
					}
					
				}
				
				// Give the mImage to the mImage view if it still exists
				if (bmp != null) {
					if (mApplyBlur) {
						// Blur radius 20; the blurred bitmap is cached under the URL plus blur,
						// the key loadItemImage looks up.
						bmp = Blur.fastblur(GBApplication.getAppContext(), bmp, 20);
						memCache.addBitmapToCache(getUrl() + "blur", bmp, mDecodedWidth, mDecodedHeight);
					}
					else
						memCache.addBitmapToCache(getUrl(), bmp, mDecodedWidth, mDecodedHeight);
					setImageBitmap(bmp);
				}
			}
		}
		
		/**
		 * Returns without posting if interrupted, waits while work is paused, then posts to
		 * mHandler; the view is checked again so a view reassigned meanwhile is left alone.
		 */
		private void setImageBitmap(final Bitmap bitmap) {
			if (Thread.currentThread().isInterrupted()) {
				GBLog.d(TAG, "INTERRUPTED");
				return;
			}
			else {
				try {
			        synchronized (mPauseWorkLock) {
			            while (mPauseWork) {
			            	GBLog.d(TAG, "WAIT");
			                // wait releases the lock; setPauseWork(false) wakes it, and the loop
			                // checks the flag again in case it was set back to true.
			                mPauseWorkLock.wait();
			            }
			        }
			    } catch (InterruptedException e) {
			    	GBLog.d(TAG, "Interrupted");
			        return;
			    }
			}
			final ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				GBLog.v(TAG, "Drawable set!");
				
				synchronized(mUpdateUiLock) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Fading cross-fades from whatever the view shows, often the
							// placeholder, to the new bitmap.
							if (mDoFading) {
								Resources res = GBApplication.getAppResources();
								Drawable startDrawable;
								//if there is a image before, we use it as the start of the transition
								if (imageView.getDrawable() != null)
								{
									startDrawable = imageView.getDrawable();
								}
								else 
								{
									//for color
									startDrawable = new ColorDrawable(android.R.color.transparent);
								}
								//endDrawable is the good resolution Image
								Drawable endDrawable = new BitmapDrawable(res, bitmap);	
								//add both the new image and the exact image before.
								TransitionDrawable td = new TransitionDrawable(new Drawable[] {startDrawable, endDrawable});
								//set it in our ImageView
								imageView.setImageDrawable(td);
								//now we start the transition from the image before the new image
								td.startTransition(mFadingTime);
									
							}
							else {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}
		
		/**
		 * Returns the view only while its current drawable's runnable is this job; once
		 * cancelPotentialWork replaced it or the view was collected, null tells run to stop.
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = mImage.get();
			DownloadRunnable bitmapWorkerTask = getRunnable(imageView);

		    if (this == bitmapWorkerTask) {
		        return imageView;
		    }

		    return null;
		}
	}

	/**
	 * Fetches one item. With section and item ids it returns the cached copy or builds the getItem
	 * URL from them; otherwise it uses the given URL. Downloaded items are cached and reported,
	 * and failures report doActionUrl back.
	 */
	private class OneItemDownloadRunnable extends DownloadRunnable {
		private final String TAG = OneItemDownloadRunnable.class.getSimpleName();
		
		private String 							mSectionId;
		private String							mItemId;
		private WeakReference<OneItemListener> 	mListener;
		private String							mDoActionUrl;
		
		/**
		 * Runs a downloader to retrieve the detail of a given item
		 * @param sectionId Section's id of the item
		 * @param itemId Item's id
		 * @param url Item URL, used when no section and item ids are given
		 * @param li Listener to be called back by the runnable
		 * @param doActionUrl A Do Action Url
		 */
		public OneItemDownloadRunnable(String sectionId, String itemId, String url, OneItemListener li, String doActionUrl) {
			super(0, url);
			mSectionId = sectionId;
			mItemId = itemId;
			mListener = new WeakReference<OneItemListener>(li);
			mDoActionUrl = doActionUrl;
		}
		
		public void run() {
			// When both ids are given the constructor URL is ignored.
			if ((mSectionId != null) && (mItemId != null)) {
				GBItem item = getItemByIdInCache(mItemId);
				if (item != null) { //if the item is already in cache, no need to send an ajax request
					notifyItemRetrieved(item);
					return;
				}
				else {
					mUrl = Settings.getBaseUrl() + "/apiv3/getItem/" + mSectionId + "/" + mItemId;
				}
			}
			else if (mUrl == null) {
				GBLog.w(TAG, "No item to download");
				return;
			}
			
			GBLog.d(TAG, "Downloading one item");
			// 10000 is passed as the timeout.
			HttpResult r = HttpClient2.instance().get(getUrl(), null , true, 10000);
				
			// Any exception while reading or parsing the body ends in itemNotRetrieved.
			try {
				JSONObject o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
				String stat = o.getString("stat");
				GBLog.i(TAG, o.toString());
				if ("ok".equals(stat)) {
					GBLog.i(TAG, "stats are ok");
					// Only the first entry of items is used; an empty array throws and is reported
					// as not retrieved.
					JSONObject itemJson = o.getJSONArray("items").getJSONObject(0);
					GBItem item = GBItemFactory.createItem(itemJson);
					if (item != null) {
						GBLog.d(TAG, "item well created");
						// Saved under its id so later calls with ids find it in the cache.
						itemsCache.saveObject(item, item.getId()+".item");
						notifyItemRetrieved(item);
					}
					else {
						notifyItemNotRetrieved(mDoActionUrl);
					}
				}
				else {
					notifyItemNotRetrieved(mDoActionUrl);
				}
			} 
			catch(Exception e) {
				GBLog.e(TAG, "Problem downloading items", e);
				notifyItemNotRetrieved(mDoActionUrl);
			}
		}
		
		private void notifyItemRetrieved(final GBItem item) {
			final OneItemListener il = mListener.get();
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify item retrieved");
						il.itemRetrieved(item);
					}
				});
			}
		}
		
		/**
		 * doActionUrl is passed back unchanged so the listener can still act on it.
		 */
		private void notifyItemNotRetrieved(final String doActionUrl) {
			final OneItemListener il = mListener.get();
			
			if (il != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						GBLog.d(TAG, "Notify item not retrieved");
						il.itemNotRetrieved(doActionUrl);
					}
				});
			}
		}
	}

	@Override
	public void getItemByUrl(OneItemListener listener, String url, String doActionUrl) {
		// No ids, so OneItemDownloadRunnable uses the URL.
		getItem(null, null, listener, url,doActionUrl);
	}
	
	@Override
	public void getItemById(OneItemListener listener, String sectionId, String itemId, String doActionUrl) {
		// No URL; it is built from the ids when the item is not cached.
		getItem(sectionId, itemId, listener, null,doActionUrl);
	}
	
	private void getItem(String sectionId, String itemId, OneItemListener listener, String url, String doActionUrl) {
		// Weight 0, like the other queued downloads.
		PRIMARY_EXECUTOR.execute(new OneItemDownloadRunnable(sectionId, itemId, url, listener, doActionUrl));
	}

	@Override
	public void getItemsByGeoloc(ItemsListener listener, String url, String sectionId, int subsectionIndex, boolean useCache, boolean isRTLM, boolean saveCorrespondancyList) {
		// Results come back through the listener on mHandler's thread.
		PRIMARY_EXECUTOR.execute(new ItemsByGeolocDownloadRunnable(url, listener, sectionId, subsectionIndex, 0, useCache, isRTLM, saveCorrespondancyList));
	}

}
