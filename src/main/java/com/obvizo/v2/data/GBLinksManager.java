package com.obvizo.v2.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class manage all the actions linked or started by deeplinks (url, mail, 
 * phone, navigation...).<br>
 * This class is responsible to verify if the link is specific to a feature.<br>
 * General utilities are contained in @see Utils.<br>
 * Basic Android utilities are contained in @see IntentUtils.<br>
 */
public class GBLinksManager implements IDataManager.OneItemListener {
	private static final String TAG = GBLinksManager.class.getSimpleName();
	private static GBLinksManager instance;

	/**
	 * Listener that alerts a feature that a deep link has failed.
	 */
	public interface DeepLinkListener {
		/**
		 * Callback method from this class alerting that the deep link failed.
		 * @param pUrl deep link url that failed
		 */
		public void onDeepLinkingFailed(String pUrl);
	};
	
	/**
	 * Weak references let a pending fetch finish after the activity or listener is gone without
	 * keeping them alive; every use checks get() for null first.
	 */
	private WeakReference<DeepLinkListener> mDeepLinkListenerRef;
	private WeakReference<Activity> mActivityRef;
	/**
	 * Static, so the section id and url outlive any single call and are overwritten by every new
	 * link, even one that is still waiting on an asynchronous fetch.
	 */
	private static String mSectionIdItem, mUrl;
	/**
	 * Set on every call; it only matters when an item detail is opened, where it adds the
	 * "isExternalDeepLink" extra.
	 */
	private boolean mFromOutsideTheApp = false;
	
	private GBLinksManager(){}
	
	/**
	 * Gets the singleton instance.
	 * @return the instance.
	 */
	public static GBLinksManager instance(){
		// Lazy creation with no locking, so it assumes calls come from a single thread. The static
		// fields are reset only when the instance is first created.
		if(instance == null){
			instance = new GBLinksManager();
			mSectionIdItem = null;
			mUrl = null;
		}
		return instance;
	}
	
	/**
	 * @param pCurrentSectionId could be null if not from a section Activity
	 * @return true if it launches an internal link, false otherwise
	 */
	public boolean launchInternalLinkChecking(Activity pActivity, DeepLinkListener pDeepLinkListener, String pUrl, String pCurrentSectionId, boolean pFromOutsideTheApp) 
			throws UnsupportedEncodingException {
		// initialisation
		mFromOutsideTheApp = pFromOutsideTheApp;
		// These references are replaced on each call, so a reply to an earlier, still pending
		// fetch is delivered to the latest activity and listener.
		mActivityRef = new WeakReference<Activity>(pActivity);
		mDeepLinkListenerRef = new WeakReference<GBLinksManager.DeepLinkListener>(pDeepLinkListener);
		mUrl = pUrl;
		boolean res = false;
		
		if (pUrl != null && pUrl.length() != 0) {
			if (pUrl.startsWith(CommonConstants.APP_ARTICLE_INDEXING_BASE)) {
				// app article indexing: url is followed by "sectionId/itemId"
				String[] datas = pUrl.substring(CommonConstants.APP_ARTICLE_INDEXING_BASE.length()).split("/");
				// Only "sectionId/itemId" with both parts non-empty is accepted. "12/" splits into
				// one element and "12/3/4" into three, and both return false.
				if (datas.length == 2 && datas[0].length() > 0 && datas[1].length() > 0) {
					mSectionIdItem = datas[0];
					// The cache key is the item id with an "article" prefix, so "abc/42" looks up
					// "article42". On a miss the item is fetched asynchronously.
					GBItem item = DataManager.instance().getItemByIdInCache("article"+datas[1]);
					if (item != null) {
						itemRetrieved(item);
					}
					else {
						DataManager.instance().getItemById(this, datas[0], datas[1], null);
					}
					// Returns true before the item is resolved; a later failure is reported only
					// through the listener.
					res = true;
				}
			}
			else if (pUrl.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME) || pUrl.startsWith("obvizo://") 
					|| (Settings.getBaseUrl() != null && pUrl.startsWith(Settings.getBaseUrl())) 
					|| (Settings.getMobileUrl() != null && pUrl.startsWith(Settings.getMobileUrl())) 
					|| (Settings.getGbsettingsSectionBaseUrl(pCurrentSectionId) != null && pUrl.startsWith(Settings.getGbsettingsSectionBaseUrl(pCurrentSectionId)))) {
					
				// Order of precedence: a non-empty "section" parameter wins, then a "url"
				// parameter, then "root" anywhere in the url, then the section base url.
				String sectionId = getSectionIdIfMCMSUrl(pUrl);
				String urlToGo = getUrlByRegex(pUrl);
				
				if (sectionId != null && sectionId.length() != 0) {
					// case user opens deeplink that is from the app itself with a corresponding sectionId in parameters
					String itemid = Utils.findParamInUrl(pUrl, ".*[?&]item=([^&]+)", null);
					
					// A "section" plus an "item" opens the item detail; a "section" alone opens
					// that section.
					if (itemid != null && itemid.length() != 0) {
						mSectionIdItem = sectionId;
						DataManager.instance().getItemById(this, sectionId, itemid, pUrl);
						res = true;
					}
					else {
						doNavigationToSection(sectionId);
						res = true;
					}
				}
				else if (urlToGo != null && urlToGo.length() != 0) {
					if (getOpenExternal(pUrl)) {
						openExternalBrowser(urlToGo);
						res = true;
					}
					else {
						openInternalBrowser(pCurrentSectionId, urlToGo);
						res = true;
					}
				}
				else if(pUrl.contains("root")){
					navigateToRoot();
					res = true;
				}
				else {
					String baseUrl = Settings.getGbsettingsSectionBaseUrl(pCurrentSectionId);
					if (baseUrl != null && pUrl.startsWith(baseUrl)) {
						mSectionIdItem = pCurrentSectionId;
						// The full original url is appended after the section id, for example base
						// + "/apiv3/getItemByUrl/7/" + pUrl.
						DataManager.instance().getItemByUrl(this, Settings.getBaseUrl() + "/apiv3/getItemByUrl/" + pCurrentSectionId + "/" + pUrl, pUrl);
						res = true;
					}//else if we recognize the baseUrl of the app
				}// else the URL does not correspond to anything we can process
			}// else no corresponding base url
		}// else url is useless
		return res;
	}
	
	/**
	 * In case of MCMS url, extracts the section id.
	 * @return section id, null if problem
	 */
	private String getSectionIdIfMCMSUrl(String pUrl) {
		String sectionId = null;
		// The regex has no [?&] anchor, so it also matches keys that end in "section", such as
		// "subsection=".
		sectionId = Utils.findParamInUrl(pUrl, ".*section=([^&]+)", null);
		if (sectionId == null || sectionId.length() == 0) {
			sectionId = null;
		}
		return sectionId;
	}
	
	/**
	 * Extracts and decodes the url passed in the "url" parameter.
	 * @return decoded url, null if problem
	 */
	private String getUrlByRegex(String pUrl) {
		String urlToGo = null;
		urlToGo = Utils.findParamInUrl(pUrl, ".*url=([^&]+)", null);
		if (urlToGo != null && urlToGo.length() != 0) {
			try {
				// Decoding happens only after extraction, so an encoded "&" inside the value does
				// not cut it short. A decode failure yields null and the url is treated as absent.
				urlToGo = URLDecoder.decode(urlToGo, "utf8");
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG, "problem while decoding urlToGo", e);
				urlToGo = null;
			}
		}
		else {
			urlToGo = null;
		}
		return urlToGo;
	}
	
	/**
	 * The goal of this method is to determine if the user wants to open the url
	 *  in a custom or in an external browser
	 * @return true if the external browser, false otherwise
	 */
	private boolean getOpenExternal(String pUrl) {
		// Only a single digit is captured and only "1" means external. A missing value, "0" or
		// "11" all give false.
		String isExternal = Utils.findParamInUrl(pUrl, ".*[?&]external=(\\d)", null);
		if (isExternal == null || isExternal.length() == 0 || !isExternal.contentEquals("1")) {
			return false;
		}
		else {
			return true;
		}
	}

	@Override
	public void itemRetrieved(GBItem pItem) {
		// If the activity was destroyed while the fetch ran, the result is dropped and the
		// listener is not told.
		if (mActivityRef.get() != null) {
			// A type that does not match the section's configured type is reported as a failure,
			// never shown.
			if (isSectionTypeValid(pItem)) {
				navigateToItem(mSectionIdItem, pItem);
			}
			else {
				// This reports the static url of the latest call, not necessarily the url that
				// started this fetch.
				if (mUrl != null && mDeepLinkListenerRef.get() != null) {
					mDeepLinkListenerRef.get().onDeepLinkingFailed(mUrl);
				}
			}
		}//else context Activity is destroyed
	}
	
	@Override
	public void itemNotRetrieved(String pUrl) {
		if (mDeepLinkListenerRef.get() != null) {
			mDeepLinkListenerRef.get().onDeepLinkingFailed(pUrl);
		}
	}
	
	/**
	 * Checks if the type of item that we retrieve matches with the current section.
	 */
	public boolean isSectionTypeValid(GBItem pItem) {
		boolean res = false;
		// Uses the static section id set just before the fetch. Section types with no case, such
		// as MAP, always give false.
		switch (Settings.getGbsettingsSectionsType(mSectionIdItem)) {
			case ARTICLE:
				res = pItem instanceof GBArticle;
				break;
			case VIDEO:
				res = pItem instanceof GBVideo;
				break;
			case PHOTO:
				res = pItem instanceof GBPhoto;
				break;
			case TWITTER:
				res = pItem instanceof GBTwitter;
				break;
			case SOUND:
				res = pItem instanceof GBSound;
				break;
			case EVENT:
				res = pItem instanceof GBEvent;
				break;
			default:
				break;
		}
		return res;
	}
	
	/**
	 * Do navigation to a specific section.
	 * @param pId section id
	 */
	private void doNavigationToSection(String pId) {
		if (mActivityRef.get() != null) {
			Intent intent = new Intent(mActivityRef.get(), HomeRootActivity.class);
			intent.putExtra("sectionId", pId);
			mActivityRef.get().startActivity(intent);
			mActivityRef.get().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}
	
	/**
	 * Open internal browser on specific section.
	 */
	private void openInternalBrowser(String pSectionId, String pUrl){
		if (mActivityRef.get() != null) {
			Intent i = new Intent(mActivityRef.get(), CustomBrowserActivity.class);
			i.putExtra("sectionId", pSectionId);
			i.putExtra("url", pUrl);
			mActivityRef.get().startActivity(i);
			mActivityRef.get().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
		}
	}
	
	/**
	 * Open external browser
	 */
	private void openExternalBrowser(String pUrl){
		if (mActivityRef.get() != null) {
			IntentUtils.doActionView(mActivityRef.get(), pUrl);
		}
	}
	
	/**
	 * Navigate to one item in a specific section.
	 */
	private void navigateToItem(String pSectionId, GBItem pItem) {
		if (mActivityRef.get() != null) {
			// The detail screen gets a one-item list opened at index 0.
			Intent intent = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(mActivityRef.get(), pSectionId, new ArrayList<GBItem>(Arrays.asList(pItem)), 0);
			if (intent != null) {
				if (mFromOutsideTheApp) {
					intent.putExtra("isExternalDeepLink", true);
				}
				mActivityRef.get().startActivity(intent);
				mActivityRef.get().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
			}//else do nothing
		}
	}
	
	/**
	 * Navigate to the root.
	 */
	private void navigateToRoot(){
		if(mActivityRef.get() != null) {
			Intent intent = NavigationAndDetailsFactory.getNavigationIntent(mActivityRef.get(), null);
			if(intent != null) {
				// CLEAR_TOP with SINGLE_TOP removes the activities above an existing root instance
				// and reuses it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivityRef.get().startActivity(intent);
				mActivityRef.get().overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
			}
		}
	}
	
	/**
	 * Checks if the url passed in parameter does correspond to a tel link
	 */
	private boolean isTelLink(final Context pContext, final String pUrl) {
		boolean istel = false;
		// The tel and mail checks do the action as well as test for it, so calling them has side
		// effects.
		if (pUrl.startsWith("tel:")) {
			istel = true;
			startTel(pContext, pUrl);
		}
		return istel;
	}
	
	/**
	 * Triggers a dialog to ask if the user truly wants to trigger the phone call.
	 */
	private void startTel(final Context pContext, final String pUrl) {
		DialogInterface.OnClickListener clicCallListener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IntentUtils.callNumber(pContext, pUrl);
			}
		};
		// The call happens only when the user confirms the alert.
		Utils.showAlert(pContext, Languages.getPluginAlertTelTitle(), pUrl, null, clicCallListener, "OK", null, null);
	}
	
	/**
	 * Check if the url passed in parameter does correspond to a mailto link.
	 */
	private boolean isMailLink(final Context pContext, final String pUrl) {
		boolean ismail = false;
		if (pUrl.startsWith("mailto:")) {
			ismail = true;
			startMail(pContext, pUrl);
		}
		return ismail;
	}
	
	/**
	 * Launch a mail sending.
	 */
	private void startMail(final Context pContext, final String pAdress) {
		IntentUtils.sendMail(pContext, "", "", pAdress);
	}
	
	/**
	 * Opens a web link in an external browser.
	 */
	private void startExternalBrowser(Context pContext, String pUrl){
		IntentUtils.doActionView(pContext, pUrl);
	}
	
	/**
	 * Manages the link of a feature
	 */
	public void manageContactLink(final Activity pContext, String pUrl) {
		// Order matters: tel and mailto are handled first, internal schemes next, and anything
		// else goes to the external browser.
		if (!isTelLink(pContext, pUrl) && !isMailLink(pContext, pUrl)) {
			if (pUrl.startsWith("obvizo://") || pUrl.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
				try {
					// A null listener means failures are not reported for contact links.
					launchInternalLinkChecking(pContext, null, pUrl, null, false);
				} catch (UnsupportedEncodingException e) {
					GBLog.e(TAG, "Contact section link problem", e);
				}
			}
			else { // If not an internal link we can open it in an external browser
				startExternalBrowser(pContext, pUrl);
			}
		}//else already managed
	}
	
	/**
	 * Manages the link of a click to link feature 
	 */
	public void manageClickToCallLink(final Activity pContext, final String pSectionId) {
		// The type is read before the null check on the link, so a null type would throw in the
		// switch only when a link exists.
		SettingsConstants.ClickToLinkType type = Settings.getGbsettingsSectionsLinktype(pSectionId);
		String link = Settings.getGbsettingsSectionsLink(pSectionId);
		if (link != null) {
			switch (type) {
				case EMAIL:
					startMail(pContext, link);
					break;
				case INTERN:
					try {
						launchInternalLinkChecking(pContext, null, link, null, false);
					} catch (UnsupportedEncodingException e) {
						GBLog.e(TAG, "manage click to call link problem", e);
					}
					break;
				case TEL:
					startTel(pContext, link);
					break;
				case EXTERN:
					// The open-external setting applies only to EXTERN; INTERN links go through
					// internal link checking.
					if (Settings.getGbsettingsSectionsOpenexternal(pSectionId)) {
						IntentUtils.doActionView(pContext, link);
					}
					else {
						IntentUtils.startCustomBrowser(pContext, link, pSectionId);
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * General method to help open the external or the custom browser based on the user 
	 * parameters.
	 */
	public void goToCustomOrExternalWeb(Activity pActivity, String pUrl, String pSectionId) {
		if (Settings.getGbsettingsSectionsOpenexternal(pSectionId)){
			IntentUtils.doActionView(pActivity, pUrl);
		}
		else {
			IntentUtils.startCustomBrowser(pActivity, pUrl, pSectionId);
		}
	}
}
