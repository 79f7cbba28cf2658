package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPageinfos;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This interface describes the DataManager design.
 */
public interface IDataManager {
	
	/**
	 * Listener for image loading.
	 */
	public interface ImageListener {
		/**
		 * Callback method to alert that the image is loaded.
		 * @param pUrlKey member of the input map passed to get images
		 * @param pLocalPath local path of the image retrieved
		 */
		public void imageRetrieved(String pUrlKey, String pLocalPath);
	}
	
	/**
	 * Listener for all items retrieving.
	 */
	public interface ItemsListener {
		/**
		 * Callback method to alert that all the items requested was not fetched.
		 */
		public void itemsNotRetrieved();
		/**
		 * Callback method to alert that all the items requested was fetched.
		 * @param pContainer items retrieved
		 */
		public void itemsRetrieved(ItemsContainer pContainer);
	}
	
	/**
	 * Listener for item retrieving.
	 */
	public interface OneItemListener {
		/**
		 * Callback method to alert that the item was not fetched.
		 */
		public void itemNotRetrieved(String pUrl);
		/**
		 * Callback method to alert that the item was fetched.
		 */
		public void itemRetrieved(GBItem pItem);
	}
	
	/**
	 * Listener for DataManager initialization.
	 */
	public interface InitListener {
		/**
		 * Callback method to alert that the initialization was done.
		 */
		public void onInitDone(boolean pIsSuccess);
		/**
		 * Callback method to alert that the initialization progresses (can be used for loader)
		 */
		public void onInitProgress(int pPourc);
	}
	
	/**
	 * Fetched items with info concerning the list.
	 */
	public static class ItemsContainer {
		/**
		 * The fields are public and mutable; callers fill them in directly.
		 */
		public GBPageinfos infos;
		public List<GBItem> items;
		/**
		 * Left to whichever implementation fills the container; nothing shown here reads it.
		 */
		public String nextPage;
		public boolean isRTLM;
	}
	
	/**
	 * [INTERNAL] Initializes the DataManager.
	 * @param pInitListener to alert a feature that the Data init progresses
	 */
	public void init(InitListener pInitListener);
	
	/**
	 * Gets the settings JsonNode.
	 * @return settings JsonNode
	 */
	public JsonNode getSettings();
	
	/**
	 * Gets a Drawable settings.
	 * @param pUrl reference path in JsonNode
	 * @return native Drawable
	 */
	public Drawable getSettingsDrawable(String pUrl);
	
	/**
	 * Gets a Drawable settings.
	 * @param pUrl reference path in JsonNode
	 * @param pWidth width of the image
	 * @param pHeight height of the image
	 * @return native Drawable
	 */
	public Drawable getSettingsDrawable(String pUrl, int pWidth, int pHeight);
	
	/**
	 * Gets a Bitmap settings.
	 * @param pUrl reference path in JsonNode
	 * @return native Bitmap
	 */
	public Bitmap getSettingsBitmap(String pUrl);
	
	/**
	 * Gets a Bitmap settings.
	 * @param pUrl reference path in JsonNode
	 * @param pWidth width of the bitmap
	 * @param pHeight height of the bitmap
	 * @return native Bitmap
	 */
	public Bitmap getSettingsBitmap(String pUrl, int pWidth, int pHeight);
	
	/**
	 * Gets a Drawable settings.
	 * @param pContext context handed to the blur
	 * @param pFileName file name of the image in the settings cache
	 * @param pRadiusBlur radius of the blur in pixels
	 * @param pBlurXInitPerc left edge of the blurred rectangle, as a fraction of the image width
	 * @param pBlurYInitPerc top edge of the blurred rectangle, as a fraction of the image height
	 * @param pBlurWidthPerc width of the blurred rectangle, as a fraction of the image width
	 * @param pBlurHeightPerc height of the blurred rectangle, as a fraction of the image height
	 * @return native Drawable
	 */
	public Drawable getSettingsDrawableWithBlur(Context pContext, String pFileName, int pRadiusBlur, double pBlurXInitPerc, double pBlurYInitPerc, double pBlurWidthPerc, double pBlurHeightPerc);
	
	/**
	 * Loads an item image and displays it on imageview with a cross fade animation.
	 * @param pUrl Url of the image
	 * @param pImageView [OUTPUT] Imageview
	 */
	public void loadItemImage(String pUrl, ImageView pImageView, Bitmap pDefaultBitmap);
	
	/**
	 * Loads an item image and displays it on imageview with a cross fade animation.
	 * @param pUrl Url of the image
	 * @param pImageView [OUTPUT] Imageview
	 * @param pDefaultBitmap Bitmap by default
	 * @param pHasTransparency image has a margin
	 */
	public void loadItemImage(String pUrl, ImageView pImageView, Bitmap pDefaultBitmap, boolean pIsRounded, boolean pHasTransparency, boolean pIsBordered);
	
	/**
	 * Gets items according to a section.
	 * @param pListener [INPUT] ItemsFetched Listener
	 * @param pSectionId [INPUT] Section unique Id
	 * @param pSubsectionIndex [INPUT] Index of the subsection in the section, -1 for the section itself
	 * @param pUsecache [INPUT] If we want/can to use cache
	 */
	public void getItems(final ItemsListener pListener, final String pSectionId, final int pSubsectionIndex, final boolean pUsecache);
	
	
	/**
	 * Gets items according to a section.
	 * @param pListener [INPUT] ItemsFetched Listener
	 * @param pUrl [INPUT] URL of the items list to fetch
	 * @param pSectionId [INPUT] Section unique Id
	 * @param pSubsectionIndex [INPUT] Index of the subsection in the section the items belong to
	 * @param pUsecache [INPUT] If we want/can to use cache
	 * @param pIsRTLM [INPUT] Release-to-load-more fetch: the items are added to the section's list, and old items are not flushed from cache
	 * @param pSaveCorrespondancyList [INPUT] Whether to save the list of the fetched item ids for the section and subsection
	 * @param pUseExtendedTimeout [INPUT] Whether to wait longer (10 s) for the server
	 */
	public void getItems(final ItemsListener pListener, final String pUrl, final String pSectionId, final int pSubsectionIndex, final boolean pUsecache, final boolean pIsRTLM, final boolean pSaveCorrespondancyList, final boolean pUseExtendedTimeout);

	/**
	 * Gets items by geolocation according to a section.
	 * @param pListener Items fetched
	 * @param pUrl URL of the items list to fetch, geolocation parameters included
	 * @param pSectionId section unique id
	 * @param pSubsectionIndex index of the subsection in the section the items belong to
	 * @param pUsecache if we want/can to use cache
	 * @param pIsRTLM release-to-load-more fetch: the items are added to the section's list, and old items are not flushed from cache
	 * @param pSaveCorrespondancyList whether to save the list of the fetched item ids for the section and subsection
	 */
	public void getItemsByGeoloc(final ItemsListener pListener, final String pUrl, final String pSectionId, final int pSubsectionIndex, final boolean pUsecache, final boolean pIsRTLM, final boolean pSaveCorrespondancyList);
	
	/**
	 * Gets an item by its id.
	 * @param pListener [INPUT] Listener for item
	 * @param pSectionId [INPUT] Section unique Id
	 * @param pId [INPUT] Item unique id
	 * @param pUrlAppCallback [INPUT] appcallback url
	 */
	public void getItemById(final OneItemListener pListener, final String pSectionId, final String pId, final String pUrlAppCallback);
	
	/**
	 * Gets an item by its url.
	 * @param pListener [INPUT] Listener for item
	 * @param pItemUrl [INPUT] Item MCMS url
	 * @param pUrlAppCallback [INPUT] appcallback url
	 */
	public void getItemByUrl(final OneItemListener pListener, final String pItemUrl, final String pUrlAppCallback);
	
	/**
	 * Gets comments of an item.
	 * @param pListener [INPUT] Listener of comments
	 * @param pCommentsUrl [INPUT] URL of the comments list
	 * @param pClearServerCache [INPUT] Whether to ask the server to clear its cache (adds vide_cache=1 to the URL)
	 */
	public void getComments(final ItemsListener pListener, final String pCommentsUrl, final boolean pClearServerCache);
	
	/**
	 * Save favorite in database.
	 * @param pItem Item to save
	 * @param pSectionId id of the section the item belongs to
	 */
	public boolean addFavorite(final GBItem pItem, final String pSectionId);
	
	/**
	 * Delete a favorite in database.
	 * @param pItem Item to delete
	 * @return true is success
	 */
	public boolean deleteFavorite(final GBItem pItem);
	
	/**
	 * Check if an item is a favorite.
	 * @param pItem Item to check
	 * @return true if a favorite
	 */
	public boolean isFavorite(final GBItem pItem);
	
	/**
	 * Gets array of favorites.
	 * @return map of favorites indexed by sectionid
	 */
	public Map<GBItem, String> getFavorites();
	
	/**
	 * Checks if the app is deactivated.
	 */
	public boolean isAppDeactivate();
	
	/**
	 * Gets the hosted HTML page of this plugin (Android Assets).
	 * @param pURL for example "file:///pluginercode.html"
	 * @return HTML page in string format
	 */
	public String getHTML(String pURL);
	
	/**
	 * Clears all the items in cache.
	 */
	public void clearItemsCache();
	
	/**
	 * Clears all the items downloaded in cache except favorites.
	 */
	public void clearItemsCacheWithoutFavorites();
	
	/**
	 * Gets a bitmap from a drawable resource.
	 * @param resourceId ressource id
	 * @return Bitmap
	 */
	public Bitmap getBitmapFromResources(final int resourceId);
	
	/**
	 * Gets the JsonNode of a specific localized resource.
	 * @param pLang local wrapper of localized resources based on app language 
	 * @return JsonNode of resources
	 */
	public JsonNode getLanguage(String pLang);
	
	/**
	 * Gets the string from the localized resources in the App language.
	 * @param pResourceID local resource ID
	 * @return String of resources
	 */
	public String getStringFromResources(final int pResourceID);
	
	/**
	 * Gets the plugin base url based on a section's id.
	 * @param pSectionId unique id of the plugin feature
	 * @return plugin base url
	 */
	public String getPluginsBaseUrl(String pSectionId);
	
	/**
	 * [INTERNAL] Save plugin data request for local usage (HTML Feature).
	 * @param pUrl request as key
	 * @param pBody local data as value
	 */
	public abstract void savePluginDataRequest(String pUrl, String pBody);
	
	/**
	 * Save plugin data request in the plugin directory for hybrid usage (HTML Feature).
	 * @param pInputStream InputStream of the data to save
	 */
	public abstract void savePluginDataMedia(InputStream pInputStream, String path);
	
	/**
	 * Gets plugin data request for hybrid usage (HTML Feature).
	 * @return local data as string
	 */
	public abstract String getPluginDataRequest(String pPath);
	
	/**
	 * Refresh via timestamp of the settings file version (data refresh).
	 * @param pTimestamp update timestamp
	 * @return false if not need to refresh data
	 */
	public boolean setSettingsTimestamp(long pTimestamp);
	
	/**
	 * Get timestamp of the settings file version.
	 * @return settings file version timestamp
	 */
	public long getSettingsTimestamp();
	
	/**
	 * Get local plugin folder root path.
	 * @param pPath path of the plugin element
	 * @return absolute local path
	 */
	public String getPluginAbsoluteMediaPath(String pPath);
	
	/**
	 * Get local folder root path of the plugin referred by a section id wrapper.
	 * @param pSectionId unique id of the plugin feature
	 * @return absolute local path
	 */
	public String getPluginsBasePathWithSectionId(String pSectionId);
	
	/**
	 * Loads a photo and return the path to the image in the callback.
	 */
	public void getItemPhoto(final String pPhotoId, final String pUrl, final ImageListener pListener, final int pReqW, final int pReqH);
	
	/**
	 * Gets an item from the cache.
	 * @param pId id of the item
	 * @return cached item
	 */
	public GBItem getItemByIdInCache(String pId);

	/**
	 * Retrieve one list of items from cache
	 * @return List of items
	 */
	public List<GBItem> getItemsFromCacheForDetails(ArrayList<String> list);
	
	/**
	 * Gets the web service API items absolute url .
	 * @return items web service api absolute url 
	 */
	public String getItemsAbsoluteUrl(String pUri);
	
	/**
	 * Interrupt the DataManager works.
	 */
	public void setPauseWork(boolean pOnPause);

	/**
	 * Looks up a Typeface by name.
	 */
	public Typeface getTypeface(String pName);
}
