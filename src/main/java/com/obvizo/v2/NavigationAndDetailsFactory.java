package com.obvizo.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.GridHomeActivity;
import com.obvizo.v2.activities.LargeTypoHomeActivity;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.MiniGridHomeActivity;
import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.SlateHomeActivity;
import com.obvizo.v2.activities.SoundCloudDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.activities.TabBarRootActivity;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.activities.TypoHomeActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

/**
 * Intents to the screens reached from outside a list (notifications, deep links): the detail
 * screen of an item, chosen by the section's detail template, and the app's root screen.
 * <p>
 * Detail screens get the extras the list screens give them: "sectionIndex" (the section id),
 * "selectedItem" (index of the item shown) and the items as parcelables under "items" and
 * "items_parcel". Each detail screen adds its case to getDetailActivityClass, e.g.
 * <pre>
 * case ARTICLE_DETAIL_CLASSIC:
 *     return ArticleDetailClassicActivity.class;
 * </pre>
 * and modules whose sections have no detail template (photos) add theirs to
 * getDetailActivityClassByModule.
 */
public class NavigationAndDetailsFactory {
	private static final String TAG = NavigationAndDetailsFactory.class.getSimpleName();

	/**
	 * @param pItems items the detail screen can page through
	 * @param pSelectedIndex index in pItems of the item shown first
	 * @return the intent of the section's detail screen, null when the section has none in this
	 * build or the index is out of pItems
	 */
	public static Intent createDetailActivityIntentToDisplayItem(Context pContext, String pSectionId,
			ArrayList<GBItem> pItems, int pSelectedIndex) {
		// A null list or an index outside it gives no intent, and callers must handle the null.
		// For example, with 3 items, index 3 is refused and index 2 is the last one accepted.
		if (pItems == null || pSelectedIndex < 0 || pSelectedIndex >= pItems.size()) {
			GBLog.w(TAG, "No item " + pSelectedIndex + " to display in section " + pSectionId);
			return null;
		}
		// A template with no case in getDetailActivityClass gives null here, which lets the module
		// fallback below run.
		Class<? extends Activity> detail = getDetailActivityClass(Settings.getGbsettingsSectionDetailTemplate(pSectionId));
		// A SoundCloud section's tracks are shown by the SoundCloud detail, whatever its sound template.
		if (Settings.getGbsettingsSectionsService(pSectionId) == SettingsConstants.Service.SOUNDCLOUD) {
			detail = SoundCloudDetailActivity.class;
		}
		// The module fallback is reached only when neither the template nor the SoundCloud service
		// gave a screen. A video section with a detail template therefore keeps its template's
		// screen.
		if (detail == null) {
			detail = getDetailActivityClassByModule(Settings.getGbsettingsSectionsType(pSectionId));
		}
		if (detail == null) {
			GBLog.w(TAG, "No detail screen for section " + pSectionId);
			return null;
		}
		Intent intent = new Intent(pContext, detail);
		// The key says "Index", but the value is the section id. Detail screens read it under this
		// name, so the key can't be renamed here alone.
		intent.putExtra("sectionIndex", pSectionId);
		intent.putExtra("selectedItem", pSelectedIndex);
		// The same list goes under both keys because detail screens read one key or the other.
		// Dropping either key would leave some screens without items.
		intent.putParcelableArrayListExtra("items", pItems);
		// The article and place details read their items here first.
		intent.putParcelableArrayListExtra("items_parcel", pItems);
		return intent;
	}

	/**
	 * Detail screen of a detail template; each screen adds its case.
	 */
	private static Class<? extends Activity> getDetailActivityClass(SettingsConstants.TemplateType pTemplate) {
		// Any template without a case, including values added to the enum later, falls to the
		// default and returns null.
		switch (pTemplate) {
		case ARTICLE_DETAIL_CLASSIC:
			return ArticleDetailClassicActivity.class;
		case ARTICLE_DETAIL_TOOLBARUP:
			return ArticleDetailToolbarUpActivity.class;
		case ARTICLE_DETAIL_TOOLBAR_SWIPE:
			return ArticleDetailToolbarSwipeActivity.class;
		case ARTICLE_DETAIL_TOOLBAR_ANDROID:
			return ArticleDetailToolbarAndroidActivity.class;
		case VIDEO_DETAIL_CLASSIC:
			return VideoDetailClassicActivity.class;
		case VIDEO_DETAIL_TOOLBARUP:
			return VideoDetailToolbarUpActivity.class;
		case VIDEO_DETAIL_TOOLBAR_SWIPE:
			return VideoDetailToolbarSwipeActivity.class;
		case VIDEO_DETAIL_TOOLBAR_ANDROID:
			return VideoDetailToolbarAndroidActivity.class;
		case TWITTER_DETAIL_CLASSIC:
			return TweetDetailActivity.class;
		case SOUND_DETAIL_CLASSIC:
			return SoundPodcastDetailActivity.class;
		case SOUND_DETAIL_TOOLBARUP:
			return SoundPodcastDetailToolbarUpActivity.class;
		case SOUND_DETAIL_TOOLBAR_SWIPE:
			return SoundPodcastDetailToolbarSwipeActivity.class;
		case SOUND_DETAIL_TOOLBAR_ANDROID:
			return SoundPodcastDetailToolbarAndroidActivity.class;
		// Both agenda templates open the same event screen. Only the banner template opens the one
		// with a map.
		case AGENDA_DETAIL_CLASSIC:
		case AGENDA_DETAIL_TOOLBARUP:
			return EventDetailActivity.class;
		case AGENDA_DETAIL_BANNER:
			return EventDetailMapActivity.class;
		case MAP_DETAIL_CLASSIC:
			return MapsDetailClassicActivity.class;
		default:
			return null;
		}
	}

	/**
	 * Detail screen of a module whose sections have no detail template; each adds its case.
	 */
	private static Class<? extends Activity> getDetailActivityClassByModule(SettingsConstants.ModuleType pType) {
		switch (pType) {
		case VIDEO:
			// A video section without detail template: the classic video page.
			return VideoDetailClassicActivity.class;
		case PHOTO:
			return PhotoDetailActivity.class;
		default:
			return null;
		}
	}

	/**
	 * @param pSectionId section the root screen opens at start, or null for its first one
	 * @return the intent of the root screen of the app's root type (as the splash screen starts
	 * it), null for a root type without screen
	 */
	public static Intent getNavigationIntent(Context pContext, String pSectionId) {
		Class<? extends Activity> root;
		// Both tab bar root types share one screen.
		switch (Settings.getGbsettingsRootType()) {
		case SWIPE:
			root = NewSwipeActivity.class;
			break;
		case TABBAR:
		case TABBAR_CLASSIC:
			root = TabBarRootActivity.class;
			break;
		case SLATE:
			root = SlateHomeActivity.class;
			break;
		case TYPO:
			root = TypoHomeActivity.class;
			break;
		case LARGE_TYPO:
			root = LargeTypoHomeActivity.class;
			break;
		case GRID:
			root = GridHomeActivity.class;
			break;
		case FROM_SCRATCH:
			root = FromScratchHomeActivity.class;
			break;
		case LITTLE_SWIPE:
			root = LittleSwipeActivity.class;
			break;
		case MINI_GRID:
			root = MiniGridHomeActivity.class;
			break;
		// With an unknown root type, callers get null and start nothing.
		default:
			GBLog.w(TAG, "No activity for root type " + Settings.getGbsettingsRootType());
			return null;
		}
		Intent intent = new Intent(pContext, root);
		// Root screens read "sectionId", unlike the "sectionIndex" key of the detail intents. When
		// no id is given, the extra is left out entirely.
		if (pSectionId != null) {
			intent.putExtra("sectionId", pSectionId);
		}
		return intent;
	}
}
