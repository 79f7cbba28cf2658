package com.obvizo.v2.fragments;

import com.obvizo.v2.fragments.articles.ArticleListPagerFragment;
import com.obvizo.v2.fragments.downloads.DownloadsListClassic;
import com.obvizo.v2.fragments.bookmarks.BookmarkListClassic;
import com.obvizo.v2.fragments.contact.ContactListClassic;
import com.obvizo.v2.fragments.facebook.FacebookListClassic;
import com.obvizo.v2.fragments.facebook.FacebookListCover;
import com.obvizo.v2.fragments.forms.FormListClassic;
import com.obvizo.v2.fragments.twitter.TwitterListPagerFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.node.NodeListClassic;
import com.obvizo.v2.fragments.node.NodeListGrid;
import com.obvizo.v2.fragments.photos.PhotoListPagerFragment;
import com.obvizo.v2.fragments.events.EventListMapPagerFragment;
import com.obvizo.v2.fragments.events.EventListPagerFragment;
import com.obvizo.v2.fragments.map.MapsListPagerFragment;
import com.obvizo.v2.fragments.profile.ProfileListClassic;
import com.obvizo.v2.fragments.settings.SettingsListClassic;
import com.obvizo.v2.fragments.sound.SoundListPagerFragment;
import com.obvizo.v2.fragments.submit.SubmitListClassic;
import com.obvizo.v2.fragments.video.VideoListPagerFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.TabbarRootMenu;

/**
 * Makes the page of a section for the root activities: the fragment that matches the section's
 * module type (Settings.getGbsettingsSectionsType), and within it its list template
 * (getGbsettingsSectionsTemplate) and, where one module has several sources, its service
 * (getGbsettingsSectionsService, e.g. PODCAST or SOUNDCLOUD sounds).
 * <p>
 * A module whose screens are not in the build gets a SoonAvailableFragment. Each module adds its
 * case to the switch of createSimpleNavbarFragment, building its fragment with the section id
 * and subsection index (they go in the fragment's arguments as "sectionId" and
 * "subsection_index", see SimpleNavbarFragment), e.g.
 * <pre>
 * case VIDEO:
 *     fragment = new VideoListPagerFragment(pSectionId, pSubsectionIndex, template);
 *     break;
 * </pre>
 */
public class FragmentFactory {
	private static final String TAG = FragmentFactory.class.getSimpleName();

	/**
	 * @param pSubsectionIndex subsection shown first, -1 for a section without subsections
	 * @param pIsRootPage true for the first page of the section (the root activity's menu button
	 * or home button leads there); other pages get a back button
	 * @return the section's page, never null
	 */
	public static SimpleNavbarFragment createSimpleNavbarFragment(String pSectionId, int pSubsectionIndex, boolean pIsRootPage) {
		SettingsConstants.ModuleType type = Settings.getGbsettingsSectionsType(pSectionId);
		SettingsConstants.TemplateType template = Settings.getGbsettingsSectionsTemplate(pSectionId);
		GBLog.d(TAG, "Section " + pSectionId + ": " + type + " / " + template + ", subsection " + pSubsectionIndex);

		SimpleNavbarFragment fragment;
		// type must not be null: a switch on a null enum throws NullPointerException.
		switch (type) {
		// Each module adds its case here, choosing by template (and service) within the module.
		case SUBMIT:
			// These fragments take only the section id, so pSubsectionIndex and template are not
			// passed on.
			fragment = new SubmitListClassic(pSectionId);
			break;
		case PROFILE:
			fragment = new ProfileListClassic(pSectionId);
			break;
		case ARTICLE:
			fragment = new ArticleListPagerFragment(pSectionId, pSubsectionIndex, template);
			break;
		case BOOKMARK:
			fragment = new BookmarkListClassic(pSectionId);
			break;
		case VIDEO:
			fragment = new VideoListPagerFragment(pSectionId, pSubsectionIndex, template);
			break;
		case TWITTER:
			fragment = new TwitterListPagerFragment(pSectionId, pSubsectionIndex, template);
			break;
		case FACEBOOK:
			// A Facebook template other than the two below falls back to SoonAvailableFragment.
			if (template == SettingsConstants.TemplateType.FACEBOOK_LIST_COVER) {
				fragment = new FacebookListCover(pSectionId, pSubsectionIndex);
			} else if (template == SettingsConstants.TemplateType.FACEBOOK_LIST_CLASSIC) {
				fragment = new FacebookListClassic(pSectionId, pSubsectionIndex);
			} else {
				fragment = new SoonAvailableFragment(pSectionId);
			}
			break;
		case NODE:
			// The _COLOR variants use the same fragment as the plain grid and classic templates.
			if (template == SettingsConstants.TemplateType.NODE_LIST_GRID || template == SettingsConstants.TemplateType.NODE_LIST_GRID_COLOR)
				fragment = new NodeListGrid(pSectionId);
			else if (template == SettingsConstants.TemplateType.NODE_LIST_CLASSIC || template == SettingsConstants.TemplateType.NODE_LIST_CLASSIC_COLOR)
				fragment = new NodeListClassic(pSectionId);
			else
				fragment = new SoonAvailableFragment(pSectionId);
			break;
		case CONTACT:
			fragment = new ContactListClassic(pSectionId);
			break;
		case UNKNOWN:
			// the tab bar's "others" entry is no section of the settings
			fragment = TabbarRootMenu.OTHERS_ENTRY.equals(pSectionId) ? new TabbarRootOthersList(pSectionId) : new SoonAvailableFragment(pSectionId);
			break;
		case SETTINGS:
			fragment = new SettingsListClassic(pSectionId);
			break;
		case PHOTO:
			fragment = new PhotoListPagerFragment(pSectionId, pSubsectionIndex, template);
			break;
		case SOUND:
			fragment = new SoundListPagerFragment(pSectionId, pSubsectionIndex, template);
			break;
		case EVENT:
			// Only AGENDA_LIST_MAP_EXPANDABLE gets the map pager; every other event template gets
			// the plain pager.
			if (template == SettingsConstants.TemplateType.AGENDA_LIST_MAP_EXPANDABLE) {
				fragment = new EventListMapPagerFragment(pSectionId, pSubsectionIndex, template);
			} else {
				fragment = new EventListPagerFragment(pSectionId, pSubsectionIndex, template);
			}
			break;
		case MAP:
			fragment = new MapsListPagerFragment(pSectionId, pSubsectionIndex, template);
			break;
		case DOWNLOADS:
			fragment = new DownloadsListClassic(pSectionId);
			break;
		case FORM:
			fragment = new FormListClassic(pSectionId);
			break;
		// Module types with no case above land here, so the method never returns null.
		default:
			fragment = new SoonAvailableFragment(pSectionId);
			break;
		}

		// Root pages leave the back button as their fragment set it; only later pages force it on.
		if (!pIsRootPage) {
			fragment.showBackButton(true);
		}
		return fragment;
	}
}
