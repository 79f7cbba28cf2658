/*
 * Serves the user-interface texts of the current language from one JSON object that is fetched
 * lazily through DataManager and kept in a single static field. The named getters call text(),
 * which calls getLanguageByKey with an empty default, and that asks language() for the tree and
 * reads one top-level key. language() and invalidateLanguage share the cache under the class lock.
 * Until DataManager returns a tree nothing is stored, so each call tries again. Once stored, the
 * texts stay even if Settings.getLang() changes, until invalidateLanguage is called.
 */
package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

/**
 * UI texts of the current language (Settings.getLang()), read from DataManager.getLanguage().
 * The key of a text is the getter name without "get", first letter lower-cased
 * (getPleaseWait -> "pleaseWait"). A missing text gives "" so that callers can use it at once.
 * Placeholders such as [X], [LINK], [ADDRESS], [HOUR], [DATE] and [HEURE] are kept in the texts
 * and replaced by the callers.
 */
public class Languages {

	/**
	 * Texts of the language last loaded; null before the first successful load and after
	 * invalidateLanguage. It is read and written only inside the two synchronized methods.
	 */
	private static JsonNode sLanguage;

	/**
	 * Drops the cached texts; the next getter reads them again from DataManager.
	 */
	public static synchronized void invalidateLanguage() {
		// Clearing the field is enough: the next language() call sees null and fetches again,
		// using whatever code Settings.getLang() returns at that moment.
		sLanguage = null;
	}

	/**
	 * Returns the cached tree and loads it on first use; it never returns null, so callers can
	 * chain path() on the result. The class lock means a concurrent first use finds the tree
	 * already stored, instead of both callers writing the field.
	 */
	private static synchronized JsonNode language() {
		if (sLanguage == null) {
			JsonNode l = null;
			try {
				// Any exception from DataManager is treated like an absent tree rather than passed
				// on to the UI code that asked for a text.
				l = DataManager.instance().getLanguage(Settings.getLang());
			} catch (Exception e) {
				l = null;
			}
			// Nothing is cached while the texts are not downloaded yet.
			if (l == null) {
				// A MissingNode answers every path() with another MissingNode, so each getter
				// falls back to its default. The next call then tries DataManager again.
				return MissingNode.getInstance();
			}
			sLanguage = l;
		}
		return sLanguage;
	}

	/**
	 * The empty-string default keeps every named getter non-null, so callers can call replace() or
	 * concatenate at once, as getProfileAccountWithType does.
	 */
	private static String text(String key) {
		return getLanguageByKey(key, "");
	}

	/**
	 * Text stored under pKey, or pDefault when the current language has none.
	 */
	public static String getLanguageByKey(String pKey, String pDefault) {
		// Only top-level keys are read. The key is not split on dots, so "a.b" is looked up as one
		// field name. A null key skips the lookup entirely.
		JsonNode n = (pKey != null) ? language().path(pKey) : MissingNode.getInstance();
		// Jackson counts a JSON null as a value node, hence the isNull test; objects, arrays and
		// missing keys also give pDefault. Numbers and booleans come back as their text, e.g. 3
		// gives "3".
		return (n.isValueNode() && !n.isNull()) ? n.asText() : pDefault;
	}

	/**
	 * Question asking for the account of a social service; "[TYPE]" is replaced by its name.
	 */
	public static String getProfileAccountWithType(String pType) {
		// String.replace swaps every "[TYPE]", e.g. "Your [TYPE] account?" with "Mail" gives "Your
		// Mail account?". A null type just removes the placeholder, and a missing text stays "".
		return text("profileAccountWithType").replace("[TYPE]", pType != null ? pType : "");
	}

	/**
	 * Each getter below is a fixed key lookup; the key string must match the language data
	 * exactly, because no other casing or spelling is tried.
	 */
	public static String getAccountNotConnected() { return text("accountNotConnected"); }
	public static String getAddDescription() { return text("addDescription"); }
	public static String getAddedToPocket() { return text("addedToPocket"); }
	public static String getAddingToPocket() { return text("addingToPocket"); }
	public static String getAgoToday() { return text("agoToday"); }
	public static String getAgoTomorrow() { return text("agoTomorrow"); }
	/**
	 * The key keeps the getter's spelling, so renaming either the key in the data or the string
	 * here alone makes this text come back empty.
	 */
	public static String getAgreeWithTermsOfSerfice() { return text("agreeWithTermsOfSerfice"); }
	public static String getAllowPush() { return text("allowPush"); }
	public static String getAndroidVersion() { return text("androidVersion"); }
	public static String getAppVersion() { return text("appVersion"); }
	public static String getArticleSubtitle() { return text("articleSubtitle"); }
	public static String getBig() { return text("big"); }
	public static String getCache() { return text("cache"); }
	public static String getCacheFilesHaveBeenRemoved() { return text("cacheFilesHaveBeenRemoved"); }
	public static String getCancel() { return text("cancel"); }
	public static String getChooseSize() { return text("chooseSize"); }
	public static String getChooseYourAccount() { return text("chooseYourAccount"); }
	public static String getCleanCache() { return text("cleanCache"); }
	public static String getCommentIsTooLongXChar() { return text("commentIsTooLongXChar"); }
	public static String getCommentNotPosted() { return text("commentNotPosted"); }
	public static String getCommentPostTitle() { return text("commentPostTitle"); }
	public static String getCommentPosted() { return text("commentPosted"); }
	public static String getCommentsTitle() { return text("commentsTitle"); }
	public static String getConnectToSubmit() { return text("connectToSubmit"); }
	public static String getConnectingToPocket() { return text("connectingToPocket"); }
	public static String getConnectionExternServices() { return text("connectionExternServices"); }
	public static String getContactSupport() { return text("contactSupport"); }
	public static String getContentSeemsInteresting() { return text("contentSeemsInteresting"); }
	public static String getCredits() { return text("credits"); }
	public static String getDateHour() { return text("dateHour"); }
	public static String getDateHours() { return text("dateHours"); }
	public static String getDateMin() { return text("dateMin"); }
	public static String getDateMins() { return text("dateMins"); }
	public static String getDateSec() { return text("dateSec"); }
	public static String getDateSecs() { return text("dateSecs"); }
	public static String getDefaultLink() { return text("defaultLink"); }
	public static String getDiscoverContent() { return text("discoverContent"); }
	public static String getDistances() { return text("distances"); }
	public static String getDoYouWantToDownloadFile() { return text("doYouWantToDownloadFile"); }
	public static String getDownloadInProgress() { return text("downloadInProgress"); }
	public static String getEditYourProfile() { return text("editYourProfile"); }
	public static String getEmail() { return text("email"); }
	public static String getEmailWithPasswordWillBeSent() { return text("emailWithPasswordWillBeSent"); }
	public static String getEnterText() { return text("enterText"); }
	public static String getErrorTitle() { return text("errorTitle"); }
	public static String getEventDatePattern() { return text("eventDatePattern"); }
	public static String getEventDescriptionTitle() { return text("eventDescriptionTitle"); }
	public static String getEventInfostrip() { return text("eventInfostrip"); }
	public static String getEventMapTitle() { return text("eventMapTitle"); }
	public static String getEventPeriodePattern() { return text("eventPeriodePattern"); }
	public static String getEventPeriodesPattern() { return text("eventPeriodesPattern"); }
	public static String getEventSubtitlePattern() { return text("eventSubtitlePattern"); }
	public static String getEventSubtitlePatternAdressOnly() { return text("eventSubtitlePatternAdressOnly"); }
	public static String getEventWebsite() { return text("eventWebsite"); }
	public static String getFailed() { return text("failed"); }
	public static String getFavorites() { return text("favorites"); }
	public static String getFileInCache() { return text("fileInCache"); }
	public static String getFirstToComment() { return text("firstToComment"); }
	public static String getFollow() { return text("follow"); }
	public static String getFollowers() { return text("followers"); }
	public static String getFollowing() { return text("following"); }
	public static String getForceUpdate() { return text("forceUpdate"); }
	public static String getForgotPassword() { return text("forgotPassword"); }
	public static String getGeneralInfo() { return text("generalInfo"); }
	public static String getInKilometers() { return text("inKilometers"); }
	public static String getInMiles() { return text("inMiles"); }
	public static String getLike() { return text("like"); }
	public static String getLikeFailed() { return text("likeFailed"); }
	public static String getLikeSuccess() { return text("likeSuccess"); }
	public static String getLikeThis() { return text("likeThis"); }
	public static String getMedium() { return text("medium"); }
	public static String getModel() { return text("model"); }
	public static String getMyAccount() { return text("myAccount"); }
	public static String getNo() { return text("no"); }
	public static String getNotYetRegistred() { return text("notYetRegistred"); }
	public static String getOk() { return text("ok"); }
	public static String getOr() { return text("or"); }
	public static String getPassword() { return text("password"); }
	public static String getPhotoDetailTitle() { return text("photoDetailTitle"); }
	public static String getPhotoNotSubmited() { return text("photoNotSubmited"); }
	public static String getPhotoSubmited() { return text("photoSubmited"); }
	public static String getPleaseEnterEmail() { return text("pleaseEnterEmail"); }
	public static String getPleaseWait() { return text("pleaseWait"); }
	public static String getPluginAlertSMSTitle() { return text("pluginAlertSMSTitle"); }
	public static String getPluginAlertTelTitle() { return text("pluginAlertTelTitle"); }
	public static String getPocketError() { return text("pocketError"); }
	public static String getPostTitle() { return text("postTitle"); }
	public static String getPullToRefreshLoading() { return text("pullToRefreshLoading"); }
	public static String getPush() { return text("push"); }
	public static String getRecommendApp() { return text("recommendApp"); }
	public static String getRemoveFileOrFavorite() { return text("removeFileOrFavorite"); }
	public static String getSelectOrTakePhoto() { return text("selectOrTakePhoto"); }
	public static String getSelectOrTakeVideo() { return text("selectOrTakeVideo"); }
	public static String getShare() { return text("share"); }
	public static String getSharedLink() { return text("sharedLink"); }
	public static String getSignup() { return text("signup"); }
	public static String getSkip() { return text("skip"); }
	public static String getSmall() { return text("small"); }
	public static String getSoundSubtitle() { return text("soundSubtitle"); }
	public static String getSubmitPhoto() { return text("submitPhoto"); }
	public static String getSubmitText() { return text("submitText"); }
	public static String getSubmitVideo() { return text("submitVideo"); }
	public static String getSuccessTitle() { return text("successTitle"); }
	public static String getSuccessfulSend() { return text("successfulSend"); }
	public static String getTextNotSubmited() { return text("textNotSubmited"); }
	public static String getTextSubmited() { return text("textSubmited"); }
	public static String getTweetsString() { return text("tweetsString"); }
	public static String getUnlikeFailed() { return text("unlikeFailed"); }
	public static String getUnlikeSuccess() { return text("unlikeSuccess"); }
	public static String getUsePhotoInstructions() { return text("usePhotoInstructions"); }
	public static String getUseVideoInstructions() { return text("useVideoInstructions"); }
	public static String getUserNameOrEmail() { return text("userNameOrEmail"); }
	public static String getUsername() { return text("username"); }
	public static String getVideoNotSubmited() { return text("videoNotSubmited"); }
	public static String getVideoSubmited() { return text("videoSubmited"); }
	public static String getVideoSubtitle() { return text("videoSubtitle"); }
	public static String getVideoViewCount() { return text("videoViewCount"); }
	public static String getVideoViewsCount() { return text("videoViewsCount"); }
	public static String getWriteDetailsOfIssue() { return text("writeDetailsOfIssue"); }
	public static String getWriteTextInApp() { return text("writeTextInApp"); }
	public static String getYes() { return text("yes"); }
	public static String getYourAppWillUpdate() { return text("yourAppWillUpdate"); }
}
