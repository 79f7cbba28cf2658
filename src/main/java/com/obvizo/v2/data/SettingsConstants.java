package com.obvizo.v2.data;

/**
 * Constant object for the JSON wrapper
 */
public class SettingsConstants {
	
	/**
	 * Wrapper for expandable mode.
	 */
	public enum ExpandableMode {
		/**
		 * Opening a category closes no other
		 */
		OPENING_ONE_CLOSES_NONE,
		/**
		 * Opening a category closes others
		 */
		OPENING_ONE_CLOSE_OTHERS,
		/**
		 * Opening a category opens all others
		 */
		OPENING_ONE_OPENS_ALL
	}
	
	/**
	 * Wrapper to know the initial state of the Expandable.
	 */
	public enum StartExpandableMode {
		/**
		 * No categories are opened at start
		 */
		NONE_OPENED,
		/**
		 * First category opened at start
		 */
		FIRST_OPENED,
		/**
		 * All categories opened at start
		 */
		ALL_OPENED
	}
	
	/**
	 * Wrapper for page indicator visual mode.
	 */
	public enum SwipeButtonType {
		/**
		 * The order of constants is fixed by the enum; code that relies on ordinal() would break
		 * if entries were reordered.
		 */
		CLASSIC,
		ROUNDED,
		LIST1,
		LIST2,
		LIST3,
		GRID
	}
	
	/**
	 * Wrapper for brand ad choices.
	 */
	public enum AdType {
		INTERNAL,
		ADMOB,
		MOBPARTNER,
		SWELEN,
		SMARTAD,
		SOFIALYS,
		DFP,
		SMAATO,
		MOBFOX,
		STARTAPP,
		AMAZON,
		WIDESPACE,
		UNKNOWN
	}
	
	/**
	 * Wrapper for schedule frequency.
	 */
	public enum ScheduleFrequency {
		SINGLE,
		DAILY,
		WEEKLY,
		MONTHLY
	}

	/**
	 * Wrapper for player color.
	 */
	public enum PlayerColor {
		LIGHT,
		DARK
	}
	
	/**
	 * Wrapper for ToolBar items visual mode.
	 */
	public enum ToolbarButtonType {
		UNKNOWN,
		COMMENT,
		SHARE,
		FONTSIZE,
		FAVORITE,
		LIKE,
		POCKET,
		DOWNLOAD,
	}
	
	/**
	 * Wrapper for second (sub) navbar anim visual
	 */
	public enum NavbarEffect {
		NONE,
		HIDE,
		TRANSPARENT
	}
	
	/**
	 * Wrapper for category filter visual mode
	 */
	public enum CategoryFilterType {
		DARK,
		LIGHT
	}
	
	/**
	 * Wrapper for video item elements
	 */
	public enum VideoItem {
		PLAY,
		CAMERA,
		DURATION
	}
	
	/**
	 * Wrapper for category templates
	 */
	public enum CategoryTemplate {
		NONE,
		CIRCLEBAND,
		EXPANDABLE,
		GHOST,
		ARROW,
		PAGER,
		ICON_CIRCLEBAND,
		DROPDOWN
	}
	
	/**
	 * Wrapper for content services
	 */
	public enum Service {
		SOUNDCLOUD,
		FLICKR,
		FACEBOOK,
		TWITTER,
		YOUTUBE,
		FACEBOOK_EVENTS,
		PODCAST,
		WMARTICLE,
		LIVERADIO,
		LIVEVIDEO,
		LIVEPLUS
	}
	
	/**
	 * Wrapper for login page visual
	 */
	public enum LoginTemplate {
		LONG,
		SHORT,
		SOCIAL
	}
	
	/**
	 * Navbar visual mode
	 */
	public enum NavbarType {
		NORMAL,
		APPLE,
		RADIAL,
		LINEAR
	}
	
	/**
	 * Type of the navbar title
	 */
	public enum NavbarTitleType {
		LOGO_CATEGORIES,
		CATEGORIES_ONLY,
		LOGO_ONLY
	}
	
	/**
	 * Wrapper to know the type of a Section (modules), can be a feature
	 */
	public enum ModuleType {
		/**
		 * UNKNOWN is first, so it has ordinal 0. In the shown code only ARTICLE, VIDEO, PHOTO,
		 * TWITTER, SOUND and EVENT can match a fetched item; every other type fails deep-link
		 * validation.
		 */
		UNKNOWN,
		ARTICLE,
		VIDEO,
		PHOTO,
		TWITTER,
		FACEBOOK,
		MAP,
		MAPS_DISTANT,
		SUBMIT,
		SETTINGS,
		BOOKMARK,
		CUSTOM,
		SOUND,
		EVENT,
		PROFILE,
		PLUGIN,
		LIVE,
		DOWNLOADS,
		NODE,
		CONTACT,
		ABOUT,
		SHOP,
		CLICKTO,
		FORM
	}
	
	/**
	 * Type of the Section in settings.json (modules).
	 */
	public enum TemplateType {
		/**
		 * UNKNOWN comes first here as well, giving it ordinal 0.
		 */
		UNKNOWN,
		CATEGORIES_FILTERS,
		ABOUT_LIST_CLASSIC,
		ABOUT_LIST_BANNER,
		ABOUT_LIST_BANNER_TITLE,
		ARTICLE_LIST_CLASSIC,
		ARTICLE_LIST_CLASSIC_UNE,
		ARTICLE_LIST_UNEGRID,
		ARTICLE_LIST_GRID_CLASSIC,
		ARTICLE_LIST_VISUELS,
		ARTICLE_LIST_SLIDESHOW,
		ARTICLE_LIST_MINIMAL_COLOR,
		ARTICLE_LIST_MINIMAL_PHOTOS,
		ARTICLE_DETAIL_CLASSIC,
		ARTICLE_DETAIL_TOOLBARUP,
		ARTICLE_DETAIL_TOOLBAR_SWIPE,
		ARTICLE_DETAIL_TOOLBAR_ANDROID,
		PHOTO_LIST_INSTAGRAM,
		PHOTO_LIST_CLASSIC,
		PHOTO_LIST_PINTEREST,
		VIDEO_LIST_CLASSIC,
		VIDEO_LIST_CLASSIC_UNE,
		VIDEO_LIST_UNEGRID,
		VIDEO_LIST_GRID_CLASSIC,
		VIDEO_LIST_VISUELS,
		VIDEO_LIST_SLIDESHOW,
		VIDEO_LIST_MINIMAL_COLOR,
		VIDEO_LIST_MINIMAL_PHOTOS,
		VIDEO_DETAIL_CLASSIC,
		VIDEO_DETAIL_TOOLBARUP,
		VIDEO_DETAIL_TOOLBAR_SWIPE,
		VIDEO_DETAIL_TOOLBAR_ANDROID,
		TWITTER_DETAIL_CLASSIC,
		TWITTER_LIST_CLASSIC,
		TWITTER_LIST_PROFILE,
		TWITTER_LIST_BANNER,
		FACEBOOK_LIST_CLASSIC,
		FACEBOOK_LIST_COVER,
		FORM_LIST_CLASSIC,
		AGENDA_DETAIL_TOOLBARUP,
		AGENDA_LIST_MAP_EXPANDABLE,
		AGENDA_LIST_EXPANDABLE,
		AGENDA_LIST_CLASSIC,
		AGENDA_DETAIL_CLASSIC,
		AGENDA_DETAIL_BANNER,
		SOUND_DETAIL_CLASSIC,
		SOUND_DETAIL_TOOLBARUP,
		SOUND_DETAIL_TOOLBAR_SWIPE,
		SOUND_DETAIL_TOOLBAR_ANDROID,
		SOUND_LIST_CLASSIC,
		MAP_LIST_CLASSIC,
		MAP_LIST_GRID,
		MAP_DETAIL_CLASSIC,
		CONTACT_LIST_CLASSIC,
		CONTACT_LIST_BUTTON,
		SUBMIT_DETAIL_CLASSIC,
		SUBMIT_LIST_CLASSIC,
		SETTINGS_DETAIL_CLASSIC,
		SETTINGS_LIST_CLASSIC,
		BOOKMARK_LIST_CLASSIC,
		PROFILE_CLASSIC,
		CUSTOM_CLASSIQUE,
		SHOP_LIST_CLASSIC,
		PLUGIN_CLASSIC,
		LIVE_LIST_CLASSIC,
		LIVE_LIST_PLUS,
		NODE_LIST_VISUELS,
		NODE_LIST_VISUELS_COLOR,
		NODE_LIST_UNE_GRID,
		NODE_LIST_UNE_GRID_COLOR,
		NODE_LIST_GRID,
		NODE_LIST_GRID_COLOR,
		NODE_LIST_CLASSIC,
		NODE_LIST_CLASSIC_COLOR,
		NODE_LIST_SLIDESHOW,
		NODE_LIST_SCRATCH
	}
	
	/**
	 * Type of the content template.
	 */
	public enum ContentTemplateType {
		UNKNOWN,
		CLASSIC,
		BANNER,
		BANNER_NO_NAVBAR,
		BANNER_INFOS,
		HTML
	}
	
	/**
	 * Type of the root.
	 */
	public enum RootType {
		SWIPE,
		LITTLE_SWIPE,
		TABBAR,
		TABBAR_CLASSIC,
		TYPO,
		GRID,
		SLATE,
		LARGE_TYPO,
		FROM_SCRATCH,
		MINI_GRID
	}
	
	/**
	 * Type of a field in a Profile.
	 */
	public enum ProfileFieldType{
		TEXT,
		NUMBER,
		LOCATION,
		DROPDOWN,
		PHONE,
		DESCRIPTION,
		PARAGRAPH,
		MAIL,
		NAME,
		UNKNOWN
	}

	/**
	 * Type of a field in a Form.
	 */
	public enum FormsFieldType {
		SINGLE_LINE,
		NUMBER,
		PARAGRAPH,
		RADIO,
		CHECKBOXES,
		DROPDOWN,
		NAME,
		ADDRESS,
		DATE,
		TIME,
		MAIL,
		PHONE,
		WEBSITE,
		PRICE,
		SECTIONBREAK,
		FILES,
		UNKNOWN
	}
	
	/**
	 * Type of a file field in a Form.
	 */
	public enum FormsFieldFileType {
		PHOTO,
		VIDEO
	}
	
	/**
	 * Style of the list separators.
	 */
	public enum SeparatorType {
		PLAIN,
		DASHED,
		POINT
	}
	
	/**
	 * Position of the thumbnail on a list cell.
	 */
	public enum ThumbPosition {
		LEFT,
		RIGHT
	}
	
	/**
	 * Thumbnail format of a list cell.
	 */
	public enum ThumbFormat {
		SQUARE,
		WIDE
	}

	/**
	 * Text alignment
	 */
	public enum HorizontalAlign {
		LEFT,
		CENTER,
		RIGHT
	}

	/**
	 * Vertical counterpart of HorizontalAlign.
	 */
	public enum VerticalAlign {
		TOP,
		CENTER,
		BOTTOM
	}
	
	/**
	 * Type of the image effect overlay.
	 */
	public enum EffectImage {
		NONE,
		BLUR,
		GRADIENT
	}


	/**
	 * Type of clicktolink features
	 */
	public enum ClickToLinkType {
		/**
		 * Every constant has a case in manageClickToCallLink, so a new constant would fall to its
		 * default and do nothing.
		 */
		EMAIL,
		TEL,
		INTERN,
		EXTERN
	}

	/**
	 * Minimal params for minimal template (article)
	 */
	public static class MinimalArticlesParams {

		/**
		 * The colors default to 0, an int color that is fully transparent, until they are
		 * assigned.
		 */
		public int mTitleColor = 0;
		public int mSubtitleColor = 0;
		public int mBackgroundColor = 0;
	}
}
