/*
 * Reads typed configuration values from one JSON settings tree that DataManager supplies and a
 * static field caches. Most getters build a dotted key path and resolve it through gb() for
 * gbsettings, or through sec() for one section. sec() falls back to gbsettings.sectiondefaults
 * when the section lacks that path, and at() walks the path, taking numeric keys as array indexes.
 * The node then goes through one converter (str, integer, decimal, bool, color, enm, count,
 * strings, margin), which turns absent, null or unparseable values into a default. The recursive
 * collect helpers let DataManager gather every string stored under a key, and invalidateSettings
 * makes the next read fetch the tree again.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants.AdType;
import com.obvizo.v2.data.SettingsConstants.CategoryFilterType;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.ClickToLinkType;
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType;
import com.obvizo.v2.data.SettingsConstants.ExpandableMode;
import com.obvizo.v2.data.SettingsConstants.FormsFieldFileType;
import com.obvizo.v2.data.SettingsConstants.FormsFieldType;
import com.obvizo.v2.data.SettingsConstants.LoginTemplate;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.ProfileFieldType;
import com.obvizo.v2.data.SettingsConstants.RootType;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.StartExpandableMode;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;
import com.obvizo.v2.data.SettingsConstants.VideoItem;
import com.obvizo.v2.data.SettingsConstants.ToolbarButtonType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static getters over the settings JSON of DataManager.getSettings().
 *
 * A getter name maps to a key path: each camel-case word, lower-cased, is one key
 * (getGbsettingsRootMenuWidth -> gbsettings.root.menu.width). "Sections" is the entry of
 * gbsettings.sections whose "id" equals the first argument, "SectionDetail" its "detail" object,
 * and an array word followed by an index argument takes that element (Subsections, Services,
 * Social, Fields, Toolbar buttons). "Count" is the size of the array named before it. Image urls
 * end in the key "imageUrl" and font files in "urlFont" (the keys DataManager downloads).
 * A section key that is missing is looked up in gbsettings.sectiondefaults with the same path.
 * Missing values give null strings, false, 0 (colours too, 0 meaning unset), or the stated enum.
 */
public class Settings {

	/**
	 * Whole settings document as last loaded; null before the first successful load and after
	 * invalidateSettings. The synchronized methods are its only readers and writers.
	 */
	private static JsonNode sSettings;

	/**
	 * Drops the cached settings; the next getter reads them again from DataManager.
	 */
	public static synchronized void invalidateSettings() {
		// Nothing is reread here; the next settings() call, from any getter, fetches the tree
		// again from DataManager.
		sSettings = null;
	}

	/**
	 * Never returns null: callers chain path() on the result. Before the settings exist, a
	 * MissingNode makes every tree-based getter return its default.
	 */
	private static synchronized JsonNode settings() {
		if (sSettings == null) {
			JsonNode s = null;
			try {
				// Any exception from DataManager counts as "not there yet" and is not passed on to
				// the getters.
				s = DataManager.instance().getSettings();
			} catch (Exception e) {
				s = null;
			}
			// Nothing is cached while the settings are not there yet, so they are read once they are.
			if (s == null) {
				return MissingNode.getInstance();
			}
			// Only a non-null tree is stored, so an early or failed load is retried on the next
			// getter call.
			sSettings = s;
		}
		return sSettings;
	}

	// ---------------------------------------------------------------------------------------
	// Key path helpers
	// ---------------------------------------------------------------------------------------

	/** Walks a dotted key path; on an array a key is an index ("subsections.2.title"). */
	private static JsonNode at(JsonNode base, String path) {
		// A null base counts as missing, so lookups on an absent campaign or section still end in
		// a MissingNode.
		JsonNode n = (base != null) ? base : MissingNode.getInstance();
		// The path is split on every dot. A key that itself holds a dot, such as a template name
		// or target id passed in by a caller, is split too and will not be found.
		for (String key : path.split("\\.")) {
			// On an array the key must be a decimal index; e.g. "subsections.2.title" takes the
			// third element, then its title field.
			if (n.isArray()) {
				int index;
				try {
					index = Integer.parseInt(key);
				} catch (NumberFormatException e) {
					// A non-numeric key on an array becomes -1, and path(-1) yields MissingNode,
					// so the walk ends as missing instead of throwing.
					index = -1;
				}
				n = n.path(index);
			} else {
				// path() on an object returns the field or MissingNode, and on a value or missing
				// node it returns MissingNode. The loop therefore never needs a null check.
				n = n.path(key);
			}
		}
		return n;
	}

	/**
	 * App-wide paths are relative to the gbsettings object, e.g. "root.menu.width" reads
	 * gbsettings.root.menu.width.
	 */
	private static JsonNode gb(String path) {
		return at(settings().path("gbsettings"), path);
	}

	/**
	 * Linear search over gbsettings.sections that compares each entry's "id" text with the
	 * argument. When ids repeat, the first match wins; a null id or no match gives MissingNode.
	 */
	private static JsonNode section(String id) {
		if (id != null) {
			// Iterating a MissingNode or a value node yields nothing, so an absent sections array
			// behaves like an empty one.
			for (JsonNode s : settings().path("gbsettings").path("sections")) {
				// asText() also lets a numeric id match its text form, e.g. 12 matches "12".
				if (id.equals(s.path("id").asText())) {
					return s;
				}
			}
		}
		return MissingNode.getInstance();
	}

	/**
	 * Resolution order: the section's own value first, then the same path under
	 * gbsettings.sectiondefaults.
	 */
	private static JsonNode sec(String id, String path) {
		JsonNode n = at(section(id), path);
		// Only a missing node triggers the fallback. An explicit JSON null in the section is kept,
		// so the converter returns its own default instead of the sectiondefaults value. An
		// unknown or null id always falls back.
		return n.isMissingNode() ? gb("sectiondefaults." + path) : n;
	}

	/**
	 * Jackson counts NullNode as a value node, hence the isNull test; objects, arrays and
	 * MissingNode are not value nodes.
	 */
	private static boolean isValue(JsonNode n) {
		return n.isValueNode() && !n.isNull();
	}

	private static String str(JsonNode n) {
		return str(n, null);
	}

	/**
	 * Numbers and booleans come back as their text, e.g. 14 gives "14"; only missing, null, object
	 * or array nodes give def.
	 */
	private static String str(JsonNode n, String def) {
		return isValue(n) ? n.asText() : def;
	}

	/**
	 * asInt(def) also parses numbers stored as text and truncates decimals, e.g. 12.7 gives 12.
	 */
	private static int integer(JsonNode n, int def) {
		return isValue(n) ? n.asInt(def) : def;
	}

	/**
	 * Jackson reads the value as a double, which is narrowed to float; text such as "0.5" is
	 * parsed too.
	 */
	private static float decimal(JsonNode n, float def) {
		return isValue(n) ? (float) n.asDouble(def) : def;
	}

	/**
	 * asBoolean(def) reads true/false literals and the strings "true" and "false"; a number counts
	 * as true when non-zero, and other text gives def.
	 */
	private static boolean bool(JsonNode n, boolean def) {
		return isValue(n) ? n.asBoolean(def) : def;
	}

	/**
	 * 0 is both the default and transparent black, so a colour stored as "#00000000" cannot be
	 * told apart from an unset one.
	 */
	private static int color(JsonNode n) {
		return color(n, 0);
	}

	/** "#RRGGBB" or "#AARRGGBB" strings (the "#" may be left out), or a plain int. */
	private static int color(JsonNode n, int def) {
		// A numeric colour is taken as a packed ARGB int as it is.
		if (n.isNumber()) {
			return n.asInt();
		}
		// str() gives null for missing, null, object or array nodes; a boolean becomes "true" or
		// "false", which then fails to parse.
		String s = str(n);
		// Blank text counts as unset, like a missing key.
		if (s == null || s.trim().length() == 0) {
			return def;
		}
		s = s.trim();
		try {
			// The "#" is added when absent, e.g. "FF0000" becomes "#FF0000" and gives 0xFFFF0000,
			// opaque red; a six-digit value always comes back with full alpha. Colour names fail
			// to parse because of the prefix, and any parse failure gives def.
			return Color.parseColor(s.startsWith("#") ? s : "#" + s);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/**
	 * Takes the enum class from the default, so def must be non-null. Getters whose default is
	 * null use the overload with an explicit class.
	 */
	private static <E extends Enum<E>> E enm(JsonNode n, E def) {
		return enm(n, def.getDeclaringClass(), def);
	}

	private static <E extends Enum<E>> E enm(JsonNode n, Class<E> type, E def) {
		String s = str(n);
		if (s == null) {
			return def;
		}
		try {
			// Names are matched after trimming and upper-casing with Locale.US, which does not
			// depend on the device locale. For example " swipe" gives SWIPE, and an unknown name
			// gives def.
			return Enum.valueOf(type, s.trim().toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/**
	 * Size of an array, or 0 for anything else including a missing node, so index loops over it
	 * simply do not run.
	 */
	private static int count(JsonNode n) {
		return n.isArray() ? n.size() : 0;
	}

	/**
	 * Always returns an array, empty when the node is missing or is not an array.
	 */
	private static String[] strings(JsonNode n) {
		String[] result = new String[count(n)];
		for (int i = 0; i < result.length; i++) {
			// Elements go through asText(), so a number becomes its text and an object element
			// becomes an empty string.
			result[i] = n.get(i).asText();
		}
		return result;
	}

	/** Margins are dp in the settings; inPixels converts them for views, false keeps dp for html. */
	private static int margin(JsonNode n, boolean inPixels) {
		// Missing or non-numeric values give 0 dp, which stays 0 in pixels.
		int dp = integer(n, 0);
		// Pixels are dp times the screen density, rounded; e.g. 8 dp at density 1.5 gives 12 px
		// and at 2.75 gives 22 px.
		return inPixels ? Math.round(dp * GBApplication.getAppResources().getDisplayMetrics().density) : dp;
	}

	// ---------------------------------------------------------------------------------------
	// Json walking helpers used by DataManager
	// ---------------------------------------------------------------------------------------

	/**
	 * Every non-empty string value stored under the key pKey anywhere in the tree.
	 */
	public static Set<String> getStringValuesFromJson(JsonNode pJson, String pKey) {
		// The HashSet drops duplicates and keeps no order.
		Set<String> result = new HashSet<String>();
		collect(pJson, pKey, false, result);
		return result;
	}

	/**
	 * Every non-empty string inside the arrays stored under the key pKey anywhere in the tree.
	 */
	public static Set<String> getArrayStringValuesFromJson(JsonNode pJson, String pKey) {
		Set<String> result = new HashSet<String>();
		collect(pJson, pKey, true, result);
		return result;
	}

	/**
	 * Depth-first walk. Each object field is checked against key and then descended into, so
	 * matches nested inside a matching value are found too. Arrays are descended element by
	 * element, and value nodes end the walk.
	 */
	private static void collect(JsonNode n, String key, boolean inArrays, Set<String> result) {
		if (n == null) {
			return;
		}
		if (n.isObject()) {
			Iterator<Map.Entry<String, JsonNode>> fields = n.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				JsonNode value = field.getValue();
				if (field.getKey().equals(key)) {
					// In plain mode only a textual value counts. A matching key that holds an
					// array or a number adds nothing by itself, though its contents are still
					// walked.
					if (!inArrays && value.isTextual()) {
						addText(value, result);
					} else if (inArrays && value.isArray()) {
						for (JsonNode element : value) {
							addText(element, result);
						}
					}
				}
				// Recursion runs for every field, matching or not, so the key is found at any
				// depth.
				collect(value, key, inArrays, result);
			}
		} else if (n.isArray()) {
			// Array elements are walked without any key check, since arrays have no field names.
			for (JsonNode element : n) {
				collect(element, key, inArrays, result);
			}
		}
	}

	/**
	 * Empty strings are skipped, so callers never receive "" as a collected value.
	 */
	private static void addText(JsonNode n, Set<String> result) {
		if (n.isTextual() && n.asText().length() > 0) {
			result.add(n.asText());
		}
	}

	/** Ad type named under pKey in an ad campaign object. */
	public static AdType getAdType(JsonNode pCampaign, String pKey) {
		// pKey may be a dotted path. A null campaign, a missing key or an unknown name gives
		// AdType.UNKNOWN.
		return enm(at(pCampaign, pKey), AdType.UNKNOWN);
	}

	// ---------------------------------------------------------------------------------------
	// Application level values
	// ---------------------------------------------------------------------------------------

	/** Language code of the app texts (top-level "lang"); needed before the texts are downloaded. */
	public static String getLang() {
		// Read from the top level, not from gbsettings. "en" is used until the settings are loaded
		// or when the key is missing, and Languages passes this code to DataManager to choose
		// which texts to load.
		return str(settings().path("lang"), "en");
	}

	public static String getWebzineid() {
		// null when missing; a number comes back as its text.
		return str(settings().path("webzineid"));
	}

	public static String getMobileUrl() {
		return str(settings().path("mobileUrl"));
	}

	public static String getBaseUrl() {
		// Not taken from the settings tree; delegated to GBApplication.
		return GBApplication.getAppBaseUrl();
	}

	/** Id of the first section of type PROFILE, null if there is none. */
	public static String getProfileSectionId() {
		// Sections are scanned in array order and the first whose type parses to PROFILE wins; an
		// entry with an unknown type counts as UNKNOWN and is skipped.
		for (JsonNode s : gb("sections")) {
			if (enm(s.path("type"), ModuleType.UNKNOWN) == ModuleType.PROFILE) {
				return s.path("id").asText();
			}
		}
		return null;
	}

	public static boolean isModulePresent(ModuleType pType) {
		// Same scan as getProfileSectionId, but it only reports presence. Passing
		// ModuleType.UNKNOWN also matches sections whose type is missing or unrecognised.
		for (JsonNode s : gb("sections")) {
			if (enm(s.path("type"), ModuleType.UNKNOWN) == pType) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------
	// gbsettings
	// ---------------------------------------------------------------------------------------

	public static String getGbsettingsArticleinfoscontenttype() { return str(gb("articleinfoscontenttype")); }
	/**
	 * The infoscontenttype values here are app-wide strings returned as stored, null when missing;
	 * sections have their own getter, which takes a caller default.
	 */
	public static String getGbsettingsVideoinfoscontenttype() { return str(gb("videoinfoscontenttype")); }
	public static String getGbsettingsSoundinfoscontenttype() { return str(gb("soundinfoscontenttype")); }
	/**
	 * The boolean getters here default to false, so each feature stays off until the settings turn
	 * it on.
	 */
	public static boolean getGbsettingsAuthentificationComments() { return bool(gb("authentification.comments"), false); }
	/**
	 * Colour getters return 0 when unset; color() lists the accepted forms.
	 */
	public static int getGbsettingsBackgroundcolor() { return color(gb("backgroundcolor")); }
	public static boolean getGbsettingsCompilationSharingAuthdisabled() { return bool(gb("compilation.sharing.authdisabled"), false); }
	public static boolean getGbsettingsIsrestricted() { return bool(gb("isrestricted"), false); }
	public static boolean getGbsettingsIsrtl() { return bool(gb("isrtl"), false); }
	public static int getGbsettingsNavbarButtoniconcolor() { return color(gb("navbar.buttoniconcolor")); }
	public static boolean getGbsettingsRatingpopupEnabled() { return bool(gb("ratingpopup.enabled"), false); }
	/**
	 * Plain integer; 0 when unset or not a number.
	 */
	public static int getGbsettingsRatingpopupLaunchingrate() { return integer(gb("ratingpopup.launchingrate"), 0); }

	/**
	 * App-wide margins. The section getters further down read the same keys per section, with the
	 * sectiondefaults fallback.
	 */
	public static int getGbsettingsMarginLeft(boolean pInPixels) { return margin(gb("margin.left"), pInPixels); }
	public static int getGbsettingsMarginTop(boolean pInPixels) { return margin(gb("margin.top"), pInPixels); }
	public static int getGbsettingsMarginRight(boolean pInPixels) { return margin(gb("margin.right"), pInPixels); }
	public static int getGbsettingsMarginBottom(boolean pInPixels) { return margin(gb("margin.bottom"), pInPixels); }

	// Date localisation: read by CommonConstants at class load, so never null ("c" is turned into "E" there)
	public static String getGbsettingsDatelocalisationLocale() { return str(gb("datelocalisation.locale"), ""); }
	/**
	 * Each pattern getter has a fixed fallback, so a missing or null key still yields a usable
	 * pattern string rather than null.
	 */
	public static String getGbsettingsDatelocalisationFormathour() { return str(gb("datelocalisation.formathour"), "HH:mm"); }
	public static String getGbsettingsDatelocalisationFormattxt1() { return str(gb("datelocalisation.formattxt1"), "dd/MM/yyyy"); }
	public static String getGbsettingsDatelocalisationFormattxt2() { return str(gb("datelocalisation.formattxt2"), "d MMM yyyy"); }
	public static String getGbsettingsDatelocalisationFormattxt3() { return str(gb("datelocalisation.formattxt3"), "d MMMM yyyy"); }
	public static String getGbsettingsDatelocalisationFormattxt4() { return str(gb("datelocalisation.formattxt4"), "cccc d MMMM yyyy"); }
	public static String getGbsettingsDatelocalisationFormattxt5() { return str(gb("datelocalisation.formattxt5"), "dd/MM"); }
	public static String getGbsettingsDatelocalisationFormattxt6() { return str(gb("datelocalisation.formattxt6"), "MMMM yyyy"); }
	public static String getGbsettingsDatelocalisationFormattxt7() { return str(gb("datelocalisation.formattxt7"), "cccc d MMMM"); }
	public static String getGbsettingsDatelocalisationFormattxt8() { return str(gb("datelocalisation.formattxt8"), "dd/MM/yyyy HH:mm"); }

	// Login view
	public static LoginTemplate getGbsettingsLoginTemplate() { return enm(gb("login.template"), LoginTemplate.LONG); }
	/**
	 * Every login flag is false by default, so each login option stays off until gbsettings.login
	 * enables it.
	 */
	public static boolean getGbsettingsLoginHookuserprofile() { return bool(gb("login.hookuserprofile"), false); }
	public static boolean getGbsettingsLoginFacebookenabled() { return bool(gb("login.facebookenabled"), false); }
	public static boolean getGbsettingsLoginTwitterenabled() { return bool(gb("login.twitterenabled"), false); }
	public static boolean getGbsettingsLoginSignupenabled() { return bool(gb("login.signupenabled"), false); }
	public static boolean getGbsettingsLoginSkipenabled() { return bool(gb("login.skipenabled"), false); }
	public static int getGbsettingsLoginBackgroundcolor() { return color(gb("login.backgroundcolor")); }
	public static String getGbsettingsLoginEffectbackgroundimageImageurl() { return str(gb("login.effectbackgroundimage.imageUrl")); }
	public static String getGbsettingsLoginLogoImageurl() { return str(gb("login.logo.imageUrl")); }
	public static String getGbsettingsLoginTerms() { return str(gb("login.terms")); }
	public static String getGbsettingsLoginTitle() { return str(gb("login.title")); }
	public static int getGbsettingsLoginTitlefontColor() { return color(gb("login.titlefont.color")); }
	public static int getGbsettingsLoginTitlefontSize() { return integer(gb("login.titlefont.size"), 0); }
	public static String getGbsettingsLoginTitlefontUrl() { return str(gb("login.titlefont.urlFont")); }
	public static String getGbsettingsLoginBaseline() { return str(gb("login.baseline")); }
	public static int getGbsettingsLoginBaselinefontColor() { return color(gb("login.baselinefont.color")); }
	public static int getGbsettingsLoginBaselinefontSize() { return integer(gb("login.baselinefont.size"), 0); }
	public static String getGbsettingsLoginBaselinefontUrl() { return str(gb("login.baselinefont.urlFont")); }
	public static int getGbsettingsLoginTextfontColor() { return color(gb("login.textfont.color")); }
	public static String getGbsettingsLoginTextfontFonttype() { return str(gb("login.textfont.fonttype")); }
	public static int getGbsettingsLoginTextfontSize() { return integer(gb("login.textfont.size"), 0); }
	public static String getGbsettingsLoginTextfontUrl() { return str(gb("login.textfont.urlFont")); }
	public static int getGbsettingsLoginFieldtextfontSize() { return integer(gb("login.fieldtextfont.size"), 0); }
	public static String getGbsettingsLoginFieldtextfontUrl() { return str(gb("login.fieldtextfont.urlFont")); }
	// callers upper-case the button texts, so these are never null
	public static String getGbsettingsLoginLoginbuttontext() { return str(gb("login.loginbuttontext"), ""); }
	public static int getGbsettingsLoginLoginbuttonbackgroundcolor() { return color(gb("login.loginbuttonbackgroundcolor")); }
	/**
	 * Opacity defaults to 1 when unset, unlike the colours, which default to 0.
	 */
	public static float getGbsettingsLoginLoginbuttonbackgroundopacity() { return decimal(gb("login.loginbuttonbackgroundopacity"), 1f); }
	/**
	 * The second "login" word is a nested object: the path is login.login.buttontextfont, not
	 * login.buttontextfont. The signin and skip fonts below follow the same pattern.
	 */
	public static int getGbsettingsLoginLoginButtontextfontColor() { return color(gb("login.login.buttontextfont.color")); }
	public static int getGbsettingsLoginLoginButtontextfontSize() { return integer(gb("login.login.buttontextfont.size"), 0); }
	public static String getGbsettingsLoginLoginButtontextfontUrl() { return str(gb("login.login.buttontextfont.urlFont")); }
	public static String getGbsettingsLoginSigninbuttontext() { return str(gb("login.signinbuttontext"), ""); }
	public static int getGbsettingsLoginSigninbuttonbackgroundcolor() { return color(gb("login.signinbuttonbackgroundcolor")); }
	public static float getGbsettingsLoginSigninbuttonbackgroundopacity() { return decimal(gb("login.signinbuttonbackgroundopacity"), 1f); }
	public static int getGbsettingsLoginSigninButtontextfontColor() { return color(gb("login.signin.buttontextfont.color")); }
	public static int getGbsettingsLoginSigninButtontextfontSize() { return integer(gb("login.signin.buttontextfont.size"), 0); }
	public static String getGbsettingsLoginSigninButtontextfontUrl() { return str(gb("login.signin.buttontextfont.urlFont")); }
	public static int getGbsettingsLoginSkipbuttonbackgroundcolor() { return color(gb("login.skipbuttonbackgroundcolor")); }
	public static int getGbsettingsLoginSkipButtontextfontColor() { return color(gb("login.skip.buttontextfont.color")); }
	public static int getGbsettingsLoginSkipButtontextfontSize() { return integer(gb("login.skip.buttontextfont.size"), 0); }
	public static String getGbsettingsLoginSkipButtontextfontUrl() { return str(gb("login.skip.buttontextfont.urlFont")); }

	// ---------------------------------------------------------------------------------------
	// gbsettings.root: home screen of the app
	// ---------------------------------------------------------------------------------------

	public static RootType getGbsettingsRootType() { return enm(gb("root.type"), RootType.SWIPE); }
	/** Section ids of the home menu, in order; never null. */
	public static String[] getGbsettingsRootTargets() { return strings(gb("root.targets")); }
	/** -1 when unset. */
	public static int getGbsettingsRootHomemenunbitems() { return integer(gb("root.homemenunbitems"), -1); }
	/**
	 * Key casing matters here: the path ends in "controllerUrl" with a capital U.
	 */
	public static String getGbsettingsRootScratchControllerurl() { return str(gb("root.scratch.controllerUrl")); }

	// swipe menu; width and cell height are dp, -1 when unset
	public static int getGbsettingsRootMenuWidth() { return integer(gb("root.menu.width"), -1); }
	/**
	 * Both sizes stay -1 rather than 0 when unset, so callers can tell a missing size from a zero
	 * one.
	 */
	public static int getGbsettingsRootMenuCellheight() { return integer(gb("root.menu.cellheight"), -1); }
	public static int getGbsettingsRootMenuBackgroundcolor() { return color(gb("root.menu.backgroundcolor")); }
	public static String getGbsettingsRootMenuBackgroundimageImageUrl() { return str(gb("root.menu.backgroundimage.imageUrl")); }
	public static int getGbsettingsRootMenuSeparatorcolor() { return color(gb("root.menu.separatorcolor")); }
	/**
	 * PLAIN when the key is missing or names no SeparatorType.
	 */
	public static SeparatorType getGbsettingsRootMenuSeparatortype() { return enm(gb("root.menu.separatortype"), SeparatorType.PLAIN); }
	public static int getGbsettingsRootHeaderBackgroundcolor() { return color(gb("root.header.backgroundcolor")); }
	public static String getGbsettingsRootHeaderBackgroundimageImageurl() { return str(gb("root.header.backgroundimage.imageUrl")); }
	public static String getGbsettingsRootHeaderTitle() { return str(gb("root.header.title")); }
	public static String getGbsettingsRootHeaderTitleimageImageurl() { return str(gb("root.header.titleimage.imageUrl")); }
	public static int getGbsettingsRootHeaderTitlefontColor() { return color(gb("root.header.titlefont.color")); }
	public static int getGbsettingsRootHeaderTitlefontSize() { return integer(gb("root.header.titlefont.size"), 0); }
	public static String getGbsettingsRootHeaderTitlefontUrl() { return str(gb("root.header.titlefont.urlFont")); }
	public static int getGbsettingsRootHeaderTitlefontShadowColor() { return color(gb("root.header.titlefont.shadow.color")); }
	/**
	 * Shadow size and offsets are decimals that default to 0.
	 */
	public static float getGbsettingsRootHeaderTitlefontShadowSize() { return decimal(gb("root.header.titlefont.shadow.size"), 0f); }
	public static float getGbsettingsRootHeaderTitlefontShadowOrientationleft() { return decimal(gb("root.header.titlefont.shadow.orientation.left"), 0f); }
	public static float getGbsettingsRootHeaderTitlefontShadowOrientationtop() { return decimal(gb("root.header.titlefont.shadow.orientation.top"), 0f); }

	// little swipe
	public static int getGbsettingsRootLittlemenuWidth() { return integer(gb("root.littlemenu.width"), -1); }
	/**
	 * The little swipe menu has its own width key, with the same -1 default as the full menu.
	 */
	public static int getGbsettingsRootLittlemenuBackgroundcolor() { return color(gb("root.littlemenu.backgroundcolor")); }
	public static String getGbsettingsRootLittlemenuBackgroundimageImageUrl() { return str(gb("root.littlemenu.backgroundimage.imageUrl")); }

	// grid
	public static int getGbsettingsRootGridNbicons() { return integer(gb("root.grid.nbicons"), 9); }
	/**
	 * The grid icon count defaults to 9 when unset.
	 */
	public static int getGbsettingsRootGridIconcolor() { return color(gb("root.grid.iconcolor")); }
	public static int getGbsettingsRootGridPagebackgroundcolor() { return color(gb("root.grid.pagebackgroundcolor")); }
	public static String getGbsettingsRootGridPagebackgroundimageImageUrl() { return str(gb("root.grid.pagebackgroundimage.imageUrl")); }
	public static int getGbsettingsRootGridTextfontColor() { return color(gb("root.grid.textfont.color")); }
	public static String getGbsettingsRootGridTitle() { return str(gb("root.grid.title")); }
	public static String getGbsettingsRootGridTitleimageImageurl() { return str(gb("root.grid.titleimage.imageUrl")); }
	public static int getGbsettingsRootGridTitlefontColor() { return color(gb("root.grid.titlefont.color")); }
	public static int getGbsettingsRootGridTitlefontSize() { return integer(gb("root.grid.titlefont.size"), 0); }
	public static String getGbsettingsRootGridTitlefontUrl() { return str(gb("root.grid.titlefont.urlFont")); }

	// mini grid ("minigrid" is one key)
	public static int getGbsettingsRootMiniGridBackgroundcolor() { return color(gb("root.minigrid.backgroundcolor")); }
	/**
	 * The background image and header getters both end in the imageUrl key, even though their
	 * names end differently.
	 */
	public static String getGbsettingsRootMiniGridBackgroundimageUrl() { return str(gb("root.minigrid.backgroundimage.imageUrl")); }
	public static String getGbsettingsRootMiniGridHeaderImageUrl() { return str(gb("root.minigrid.header.imageUrl")); }
	public static int getGbsettingsRootMiniGridIconColor() { return color(gb("root.minigrid.icon.color")); }
	/**
	 * Icon opacity defaults to 1, while the text font size below defaults to 0.
	 */
	public static float getGbsettingsRootMiniGridIconOpacity() { return decimal(gb("root.minigrid.icon.opacity"), 1f); }
	public static String getGbsettingsRootMiniGridIconTextureImageurl() { return str(gb("root.minigrid.icon.texture.imageUrl")); }
	public static int getGbsettingsRootMiniGridTextfontSize() { return integer(gb("root.minigrid.textfont.size"), 0); }
	public static int getGbsettingsRootMiniGridTitlefontColor() { return color(gb("root.minigrid.titlefont.color")); }
	public static String getGbsettingsRootMiniGridTitlefontUrl() { return str(gb("root.minigrid.titlefont.urlFont")); }

	// slate
	public static int getGbsettingsRootSlateMenubackgroundcolor() { return color(gb("root.slate.menubackgroundcolor")); }
	public static String getGbsettingsRootSlateMenubackgroundimageImageUrl() { return str(gb("root.slate.menubackgroundimage.imageUrl")); }
	public static int getGbsettingsRootSlatePagebackgroundcolor() { return color(gb("root.slate.pagebackgroundcolor")); }
	public static String getGbsettingsRootSlatePagebackgroundimageImageUrl() { return str(gb("root.slate.pagebackgroundimage.imageUrl")); }
	public static String getGbsettingsRootSlateTitle() { return str(gb("root.slate.title")); }
	public static String getGbsettingsRootSlateTitleimageImageurl() { return str(gb("root.slate.titleimage.imageUrl")); }
	public static int getGbsettingsRootSlateTitlefontColor() { return color(gb("root.slate.titlefont.color")); }
	public static int getGbsettingsRootSlateTitlefontSize() { return integer(gb("root.slate.titlefont.size"), 0); }
	public static String getGbsettingsRootSlateTitlefontUrl() { return str(gb("root.slate.titlefont.urlFont")); }

	// typo and large typo
	public static int getGbsettingsRootTypoPagebackgroundcolor() { return color(gb("root.typo.pagebackgroundcolor")); }
	public static String getGbsettingsRootTypoPagebackgroundimageImageurl() { return str(gb("root.typo.pagebackgroundimage.imageUrl")); }
	/**
	 * Reads root.largetypo.isrtl; the path string, not the getter name, decides which key is read.
	 */
	public static boolean getGbsettingsRootLargeypoIsrtl() { return bool(gb("root.largetypo.isrtl"), false); }
	public static int getGbsettingsRootLargetypoTextfontColor() { return color(gb("root.largetypo.textfont.color")); }
	public static String getGbsettingsRootLargetypoTextfontUrl() { return str(gb("root.largetypo.textfont.urlFont")); }
	/**
	 * Number of entries in root.largetypo.sectionparams; 0 when that array is absent.
	 */
	public static int getGbsettingsRootLargetypoSectionparamsCount() { return count(gb("root.largetypo.sectionparams")); }
	/**
	 * The index becomes a path key, e.g. index 1 reads root.largetypo.sectionparams.1.color; an
	 * index past the end gives 0.
	 */
	public static int getGbsettingsRootLargetypoSectionparamsColor(int pIndex) { return color(gb("root.largetypo.sectionparams." + pIndex + ".color")); }

	// ---------------------------------------------------------------------------------------
	// gbsettings.sections[id]
	// ---------------------------------------------------------------------------------------

	public static ModuleType getGbsettingsSectionsType(String pId) { return enm(sec(pId, "type"), ModuleType.UNKNOWN); }
	/** List template of the section. */
	public static TemplateType getGbsettingsSectionsTemplate(String pId) { return enm(sec(pId, "template"), TemplateType.UNKNOWN); }
	/** Raw template name, also the key of the section's "templatetoken" object. */
	public static String getGbsettingsSectionsTemplateString(String pId) { return str(sec(pId, "template")); }
	/**
	 * From here on, getters take a section id. An id with no matching section reads straight from
	 * gbsettings.sectiondefaults.
	 */
	public static String getGbsettingsSectionsTitle(String pId) { return str(sec(pId, "title")); }
	/**
	 * content.url and base.url are nested objects, "content" then "url", not keys that hold a dot.
	 */
	public static String getGbsettingsSectionsContentUrl(String pId) { return str(sec(pId, "content.url")); }
	public static String getGbsettingsSectionBaseUrl(String pId) { return str(sec(pId, "base.url")); }
	/** Service name such as "rss", "podcast" or "soundcloud". */
	public static String getGbsettingsSectionsServiceName(String pId) { return str(sec(pId, "service.name")); }
	/** The service name as a Service, null when it is none of them. */
	public static Service getGbsettingsSectionsService(String pId) { return enm(sec(pId, "service.name"), Service.class, null); }
	/** Section ids listed by a node section; never null. */
	public static String[] getGbsettingsSectionsTargets(String pId) { return strings(sec(pId, "targets")); }
	/**
	 * These flags give false only when the key is missing or null both in the section and in
	 * sectiondefaults.
	 */
	public static boolean getGbsettingsSectionsIsrestricted(String pId) { return bool(sec(pId, "isrestricted"), false); }
	public static boolean getGbsettingsSectionsIsrtl(String pId) { return bool(sec(pId, "isrtl"), false); }
	public static boolean getGbsettingsSectionsAuth(String pId) { return bool(sec(pId, "auth"), false); }
	public static boolean getGbsettingsSectionsAllowavatar(String pId) { return bool(sec(pId, "allowavatar"), false); }
	public static String getGbsettingsSectionsInfoscontenttype(String pId, String pDefault) { return str(sec(pId, "infoscontenttype"), pDefault); }
	public static String getGbsettingsSectionsIconImageImageUrl(String pId) { return str(sec(pId, "icon.image.imageUrl")); }
	public static String getGbsettingsSectionsDefaultthumbImageUrl(String pId) { return str(sec(pId, "defaultthumb.imageUrl")); }

	// click-to sections
	public static String getGbsettingsSectionsLink(String pId) { return str(sec(pId, "link")); }
	/** null when unset. */
	public static ClickToLinkType getGbsettingsSectionsLinktype(String pId) { return enm(sec(pId, "linktype"), ClickToLinkType.class, null); }
	/**
	 * false when unset in both the section and sectiondefaults.
	 */
	public static boolean getGbsettingsSectionsOpenexternal(String pId) { return bool(sec(pId, "openexternal"), false); }

	// subsections (categories)
	public static int getGbsettingsSectionsSubsectionsCount(String pId) { return count(sec(pId, "subsections")); }
	/** "subsectionsenabled", by default true when the section has subsections. */
	public static boolean getGbsettingsSectionsSubsectionsEnabled(String pId) { return bool(sec(pId, "subsectionsenabled"), getGbsettingsSectionsSubsectionsCount(pId) > 0); }
	/**
	 * Indexed path, e.g. index 0 reads subsections.0.title. If that path is missing in the
	 * section, for example an entry without a title, the same indexed path is looked up in
	 * sectiondefaults.
	 */
	public static String getGbsettingsSectionsSubsectionsTitle(String pId, int pIndex) { return str(sec(pId, "subsections." + pIndex + ".title")); }
	public static String getGbsettingsSectionsSubsectionsContentUrl(String pId, int pIndex) { return str(sec(pId, "subsections." + pIndex + ".content.url")); }
	/**
	 * NONE when unset; the category filter below defaults to DARK.
	 */
	public static CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String pId) { return enm(sec(pId, "categories.template"), CategoryTemplate.NONE); }
	public static CategoryFilterType getGbsettingsSectionsCategoriesFilter(String pId) { return enm(sec(pId, "categories.filter"), CategoryFilterType.DARK); }
	/**
	 * The circle colours fall back to sectiondefaults one key at a time, so one section can mix
	 * its own values with default ones.
	 */
	public static int getGbsettingsSectionsCategoriesCircleBordercolor(String pId) { return color(sec(pId, "categories.circle.bordercolor")); }
	public static int getGbsettingsSectionsCategoriesCircleNormalbackgroundcolor(String pId) { return color(sec(pId, "categories.circle.normalbackgroundcolor")); }
	public static String getGbsettingsSectionsCategoriesCircleNormalbackgroundimageImageurl(String pId) { return str(sec(pId, "categories.circle.normalbackgroundimage.imageUrl")); }
	public static int getGbsettingsSectionsCategoriesCircleSelectedbackgroundcolor(String pId) { return color(sec(pId, "categories.circle.selectedbackgroundcolor")); }
	public static String getGbsettingsSectionsCategoriesCircleSelectedbackgroundimageImageurl(String pId) { return str(sec(pId, "categories.circle.selectedbackgroundimage.imageUrl")); }
	public static int getGbsettingsSectionsCategoriesCircleTitlefontColor(String pId) { return color(sec(pId, "categories.circle.titlefont.color")); }
	public static int getGbsettingsSectionsCategoriesCircleTitlefontSize(String pId) { return integer(sec(pId, "categories.circle.titlefont.size"), 0); }
	public static String getGbsettingsSectionsCategoriesCircleTitlefontUrl(String pId) { return str(sec(pId, "categories.circle.titlefont.urlFont")); }
	public static int getGbsettingsSectionsCategoriesCircleTitleselectedcolor(String pId) { return color(sec(pId, "categories.circle.titleselectedcolor")); }
	public static int getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(String pId) { return color(sec(pId, "categories.expandable.cellbackgroundcolor")); }
	public static String getGbsettingsSectionsCategoriesExpandableCellbackgroundimageImageurl(String pId) { return str(sec(pId, "categories.expandable.cellbackgroundimage.imageUrl")); }
	public static int getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(String pId) { return color(sec(pId, "categories.expandable.selectedbackgroundcolor")); }
	public static String getGbsettingsSectionsCategoriesExpandableSelectedbackgroundimageImageurl(String pId) { return str(sec(pId, "categories.expandable.selectedbackgroundimage.imageUrl")); }
	public static int getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(String pId) { return color(sec(pId, "categories.expandable.selectedtextcolor")); }
	public static int getGbsettingsSectionsCategoriesExpandableSeparatorcolor(String pId) { return color(sec(pId, "categories.expandable.separatorcolor")); }
	public static SeparatorType getGbsettingsSectionsCategoriesExpandableSeparatortype(String pId) { return enm(sec(pId, "categories.expandable.separatortype"), SeparatorType.PLAIN); }
	public static int getGbsettingsSectionsCategoriesExpandableTextcolor(String pId) { return color(sec(pId, "categories.expandable.textcolor")); }

	// menu entry of the section
	public static int getGbsettingsSectionsMenuCellbackgroundcolor(String pId) { return color(sec(pId, "menu.cellbackgroundcolor")); }
	public static String getGbsettingsSectionsMenuCellbackgroundimageImageurl(String pId) { return str(sec(pId, "menu.cellbackgroundimage.imageUrl")); }
	public static int getGbsettingsSectionsMenuSelectedbackgroundcolor(String pId) { return color(sec(pId, "menu.selectedbackgroundcolor")); }
	public static String getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(String pId) { return str(sec(pId, "menu.selectedbackgroundimage.imageUrl")); }
	public static int getGbsettingsSectionsMenuSelectedtextcolor(String pId) { return color(sec(pId, "menu.selectedtextcolor")); }
	public static int getGbsettingsSectionsMenuIconNormalcolor(String pId) { return color(sec(pId, "menu.icon.normalcolor")); }
	public static String getGbsettingsSectionsMenuIconNormaltextureImageurl(String pId) { return str(sec(pId, "menu.icon.normaltexture.imageUrl")); }
	public static int getGbsettingsSectionsMenuIconSelectedcolor(String pId) { return color(sec(pId, "menu.icon.selectedcolor")); }
	public static String getGbsettingsSectionsMenuIconSelectedtextureImageurl(String pId) { return str(sec(pId, "menu.icon.selectedtexture.imageUrl")); }
	public static int getGbsettingsSectionsMenuTextfontColor(String pId) { return color(sec(pId, "menu.textfont.color")); }
	public static int getGbsettingsSectionsMenuTextfontSize(String pId) { return integer(sec(pId, "menu.textfont.size"), 0); }
	public static String getGbsettingsSectionsMenuTextfontUrl(String pId) { return str(sec(pId, "menu.textfont.urlFont")); }
	/** Colour of the section on a grid home, the home's text colour when the section has none (or pId is null). */
	public static int getGbsettingsSectionsGridTextfontColor(String pId) { return color(sec(pId, "grid.textfont.color"), getGbsettingsRootGridTextfontColor()); }
	/** Colour of the section on a slate home, the slate title colour when the section has none (or pId is null). */
	public static int getGbsettingsSectionsSlateTextfontColor(String pId) { return color(sec(pId, "slate.textfont.color"), getGbsettingsRootSlateTitlefontColor()); }

	// page and list look
	public static int getGbsettingsSectionsBackgroundcolor(String pId) { return color(sec(pId, "backgroundcolor")); }
	/**
	 * Background image and colour are separate keys; both may be set, and neither getter reads the
	 * other.
	 */
	public static String getGbsettingsSectionsBackgroundimageImageurl(String pId) { return str(sec(pId, "backgroundimage.imageUrl")); }
	public static int getGbsettingsSectionsListbackgroundcolor(String pId) { return color(sec(pId, "listbackgroundcolor")); }
	/**
	 * Opacity defaults to 1.
	 */
	public static float getGbsettingsSectionsListbackgroundopacity(String pId) { return decimal(sec(pId, "listbackgroundopacity"), 1f); }
	public static int getGbsettingsSectionsBordercolor(String pId) { return color(sec(pId, "bordercolor")); }
	public static int getGbsettingsSectionsSeparatorcolor(String pId) { return color(sec(pId, "separatorcolor")); }
	public static SeparatorType getGbsettingsSectionsSeparatortype(String pId) { return enm(sec(pId, "separatortype"), SeparatorType.PLAIN); }
	/**
	 * SQUARE and LEFT are the defaults for thumbnail format and position.
	 */
	public static ThumbFormat getGbsettingsSectionsThumbformat(String pId) { return enm(sec(pId, "thumbformat"), ThumbFormat.SQUARE); }
	public static ThumbPosition getGbsettingsSectionsThumbposition(String pId) { return enm(sec(pId, "thumbposition"), ThumbPosition.LEFT); }
	public static boolean getGbsettingsSectionsShowinfos(String pId) { return bool(sec(pId, "showinfos"), false); }
	public static boolean getGbsettingsSectionsShowsummary(String pId) { return bool(sec(pId, "showsummary"), false); }
	public static boolean getGbsettingsSectionsShowthumb(String pId) { return bool(sec(pId, "showthumb"), false); }
	/**
	 * Summary cut length; 0 when unset.
	 */
	public static int getGbsettingsSectionsCesuresummary(String pId) { return integer(sec(pId, "cesuresummary"), 0); }
	/** Overlay on the thumbnails of a video list: PLAY (default), CAMERA or DURATION. */
	public static VideoItem getGbsettingsSectionsVideoitem(String pId) { return enm(sec(pId, "videoitem"), VideoItem.PLAY); }
	/**
	 * Same dp-to-pixel conversion as the app-wide margins, but per section, with the
	 * sectiondefaults fallback.
	 */
	public static int getGbsettingsSectionsMarginLeft(String pId, boolean pInPixels) { return margin(sec(pId, "margin.left"), pInPixels); }
	public static int getGbsettingsSectionsMarginTop(String pId, boolean pInPixels) { return margin(sec(pId, "margin.top"), pInPixels); }
	public static int getGbsettingsSectionsMarginRight(String pId, boolean pInPixels) { return margin(sec(pId, "margin.right"), pInPixels); }
	public static int getGbsettingsSectionsMarginBottom(String pId, boolean pInPixels) { return margin(sec(pId, "margin.bottom"), pInPixels); }

	// fonts
	public static int getGbsettingsSectionsTitlefontColor(String pId) { return color(sec(pId, "titlefont.color")); }
	/**
	 * fonttype is a plain string returned as stored; null when unset.
	 */
	public static String getGbsettingsSectionsTitlefontFonttype(String pId) { return str(sec(pId, "titlefont.fonttype")); }
	public static int getGbsettingsSectionsTitlefontSize(String pId) { return integer(sec(pId, "titlefont.size"), 0); }
	public static String getGbsettingsSectionsTitlefontUrl(String pId) { return str(sec(pId, "titlefont.urlFont")); }
	public static int getGbsettingsSectionsSubtitlefontColor(String pId) { return color(sec(pId, "subtitlefont.color")); }
	public static int getGbsettingsSectionsSubtitlefontSize(String pId) { return integer(sec(pId, "subtitlefont.size"), 0); }
	public static String getGbsettingsSectionsSubtitlefontUrl(String pId) { return str(sec(pId, "subtitlefont.urlFont")); }
	public static int getGbsettingsSectionsTextfontColor(String pId) { return color(sec(pId, "textfont.color")); }
	public static String getGbsettingsSectionsTextfontFonttype(String pId) { return str(sec(pId, "textfont.fonttype")); }
	public static int getGbsettingsSectionsTextfontSize(String pId) { return integer(sec(pId, "textfont.size"), 0); }
	public static String getGbsettingsSectionsTextfontUrl(String pId) { return str(sec(pId, "textfont.urlFont")); }
	public static int getGbsettingsSectionsLinkfontColor(String pId) { return color(sec(pId, "linkfont.color")); }
	public static String getGbsettingsSectionsLinkfontFonttype(String pId) { return str(sec(pId, "linkfont.fonttype")); }
	public static int getGbsettingsSectionsLinkfontSize(String pId) { return integer(sec(pId, "linkfont.size"), 0); }
	public static String getGbsettingsSectionsLinkfontUrl(String pId) { return str(sec(pId, "linkfont.urlFont")); }

	// navbar
	public static int getGbsettingsSectionsNavbarBackgroundcolor(String pId) { return color(sec(pId, "navbar.backgroundcolor")); }
	public static int getGbsettingsSectionsNavbarButtonbackgroundcolor(String pId) { return color(sec(pId, "navbar.buttonbackgroundcolor")); }
	public static float getGbsettingsSectionsNavbarButtonbackgroundopacity(String pId) { return decimal(sec(pId, "navbar.buttonbackgroundopacity"), 1f); }
	public static String getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(String pId) { return str(sec(pId, "navbar.buttonbackgroundtexture.imageUrl")); }
	/**
	 * NONE when unset or unrecognised.
	 */
	public static NavbarEffect getGbsettingsSectionsNavbarEffect(String pId) { return enm(sec(pId, "navbar.effect"), NavbarEffect.NONE); }
	public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String pId) { return str(sec(pId, "navbar.effectbackgroundimage.imageUrl")); }

	// banners (facebook cover, twitter profile)
	public static int getGbsettingsSectionsBannerBackgroundcolor(String pId) { return color(sec(pId, "banner.backgroundcolor")); }
	/**
	 * There are two banner colour keys: banner.backgroundcolor, nested here, and
	 * bannerbackgroundcolor, a single key below. They are read independently.
	 */
	public static float getGbsettingsSectionsBannerBackgroundopacity(String pId) { return decimal(sec(pId, "banner.backgroundopacity"), 1f); }
	public static int getGbsettingsSectionsBannerTextfontColor(String pId) { return color(sec(pId, "banner.textfont.color")); }
	public static int getGbsettingsSectionsBannerTextfontSize(String pId) { return integer(sec(pId, "banner.textfont.size"), 0); }
	public static String getGbsettingsSectionsBannerTextfontUrl(String pId) { return str(sec(pId, "banner.textfont.urlFont")); }
	public static int getGbsettingsSectionsBannerbackgroundcolor(String pId) { return color(sec(pId, "bannerbackgroundcolor")); }
	public static int getGbsettingsSectionsBannerinfosfontColor(String pId) { return color(sec(pId, "bannerinfosfont.color")); }
	public static int getGbsettingsSectionsBannerinfosfontSize(String pId) { return integer(sec(pId, "bannerinfosfont.size"), 0); }
	public static String getGbsettingsSectionsBannerinfosfontUrl(String pId) { return str(sec(pId, "bannerinfosfont.urlFont")); }
	public static int getGbsettingsSectionsBannersubtitlefontColor(String pId) { return color(sec(pId, "bannersubtitlefont.color")); }
	public static int getGbsettingsSectionsBannersubtitlefontSize(String pId) { return integer(sec(pId, "bannersubtitlefont.size"), 0); }
	public static String getGbsettingsSectionsBannersubtitlefontUrl(String pId) { return str(sec(pId, "bannersubtitlefont.urlFont")); }
	public static int getGbsettingsSectionsBannertitlefontColor(String pId) { return color(sec(pId, "bannertitlefont.color")); }
	public static int getGbsettingsSectionsBannertitlefontSize(String pId) { return integer(sec(pId, "bannertitlefont.size"), 0); }
	public static String getGbsettingsSectionsBannertitlefontUrl(String pId) { return str(sec(pId, "bannertitlefont.urlFont")); }

	// twitter
	public static int getGbsettingsSectionsFollowbuttoncoloroff(String pId) { return color(sec(pId, "followbuttoncoloroff")); }
	public static int getGbsettingsSectionsFollowbuttoncoloron(String pId) { return color(sec(pId, "followbuttoncoloron")); }
	public static int getGbsettingsSectionsFollowbuttonfillcolor(String pId) { return color(sec(pId, "followbuttonfillcolor")); }
	/**
	 * The radius is a decimal; 0 when unset.
	 */
	public static float getGbsettingsSectionsProfilepicradius(String pId) { return decimal(sec(pId, "profilepicradius"), 0f); }
	public static String getGbsettingsSectionsQuoteicon1ImageImageUrl(String pId) { return str(sec(pId, "quoteicon1.image.imageUrl")); }
	public static int getGbsettingsSectionsQuoteicon1Normalcolor(String pId) { return color(sec(pId, "quoteicon1.normalcolor")); }
	public static String getGbsettingsSectionsQuoteicon1NormaltextureImageurl(String pId) { return str(sec(pId, "quoteicon1.normaltexture.imageUrl")); }
	public static String getGbsettingsSectionsQuoteicon2ImageImageUrl(String pId) { return str(sec(pId, "quoteicon2.image.imageUrl")); }
	public static int getGbsettingsSectionsQuoteicon2Normalcolor(String pId) { return color(sec(pId, "quoteicon2.normalcolor")); }
	public static String getGbsettingsSectionsQuoteicon2NormaltextureImageurl(String pId) { return str(sec(pId, "quoteicon2.normaltexture.imageUrl")); }
	public static String getGbsettingsSectionsReplyiconImageImageUrl(String pId) { return str(sec(pId, "replyicon.image.imageUrl")); }
	public static int getGbsettingsSectionsReplyiconNormalcolor(String pId) { return color(sec(pId, "replyicon.normalcolor")); }
	public static String getGbsettingsSectionsReplyiconNormaltextureImageurl(String pId) { return str(sec(pId, "replyicon.normaltexture.imageUrl")); }
	public static String getGbsettingsSectionsRetweeticon2ImageImageUrl(String pId) { return str(sec(pId, "retweeticon2.image.imageUrl")); }
	public static int getGbsettingsSectionsRetweeticon2Normalcolor(String pId) { return color(sec(pId, "retweeticon2.normalcolor")); }
	public static String getGbsettingsSectionsRetweeticon2NormaltextureImageurl(String pId) { return str(sec(pId, "retweeticon2.normaltexture.imageUrl")); }
	public static String getGbsettingsSectionsTwittericonImageImageUrl(String pId) { return str(sec(pId, "twittericon.image.imageUrl")); }
	public static int getGbsettingsSectionsTwittericonNormalcolor(String pId) { return color(sec(pId, "twittericon.normalcolor")); }
	public static String getGbsettingsSectionsTwittericonNormaltextureImageurl(String pId) { return str(sec(pId, "twittericon.normaltexture.imageUrl")); }

	// events
	public static boolean getGbsettingsSectionsDisplaylist(String pId) { return bool(sec(pId, "displaylist"), false); }
	public static boolean getGbsettingsSectionsDisplaylistfirst(String pId) { return bool(sec(pId, "displaylistfirst"), false); }
	/**
	 * The defaults OPENING_ONE_CLOSES_NONE and NONE_OPENED apply when the keys are missing or hold
	 * unknown names.
	 */
	public static ExpandableMode getGbsettingsSectionsExpandablemode(String pId) { return enm(sec(pId, "expandablemode"), ExpandableMode.OPENING_ONE_CLOSES_NONE); }
	public static StartExpandableMode getGbsettingsSectionsStartexpandablemode(String pId) { return enm(sec(pId, "startexpandablemode"), StartExpandableMode.NONE_OPENED); }
	public static int getGbsettingsSectionsTimelinebackgroundcolor(String pId) { return color(sec(pId, "timelinebackgroundcolor")); }
	public static String getGbsettingsSectionsTimelinebackgroundimageImageurl(String pId) { return str(sec(pId, "timelinebackgroundimage.imageUrl")); }
	public static int getGbsettingsSectionsTimelinefontColor(String pId) { return color(sec(pId, "timelinefont.color")); }
	public static int getGbsettingsSectionsTimelinefontSize(String pId) { return integer(sec(pId, "timelinefont.size"), 0); }
	public static String getGbsettingsSectionsTimelinefontFonturl(String pId) { return str(sec(pId, "timelinefont.urlFont")); }

	// sound
	/** Look of the light or dark players of the classic sound details ("light" or "dark"). */
	public static SettingsConstants.PlayerColor getGbsettingsSectionsPlayerMaincolor(String pId) { return enm(sec(pId, "player.maincolor"), SettingsConstants.PlayerColor.DARK); }
	public static int getGbsettingsSectionsIsplayingiconcolor(String pId) { return color(sec(pId, "isplayingiconcolor")); }
	public static int getGbsettingsSectionsIsplayingiconbackgroundcolor(String pId) { return color(sec(pId, "isplayingiconbackgroundcolor")); }
	public static int getGbsettingsSectionsMinimalPagerBackgroundcolor(String pId) { return color(sec(pId, "minimal.pager.backgroundcolor")); }
	public static int getGbsettingsSectionsMinimalPagerOncolor(String pId) { return color(sec(pId, "minimal.pager.oncolor")); }
	/**
	 * Both pager opacities default to 1.
	 */
	public static float getGbsettingsSectionsMinimalPagerOnopacity(String pId) { return decimal(sec(pId, "minimal.pager.onopacity"), 1f); }
	public static int getGbsettingsSectionsMinimalPagerOffcolor(String pId) { return color(sec(pId, "minimal.pager.offcolor")); }
	public static float getGbsettingsSectionsMinimalPagerOffopacity(String pId) { return decimal(sec(pId, "minimal.pager.offopacity"), 1f); }

	// detail features
	public static boolean getGbsettingsSectionsDisableappindexing(String pId) { return bool(sec(pId, "disableappindexing"), false); }
	/**
	 * The shortname is null when unset, whatever the enabled flag above says.
	 */
	public static boolean getGbsettingsSectionsDisqusenabled(String pId) { return bool(sec(pId, "disqusenabled"), false); }
	public static String getGbsettingsSectionsDisqusshortname(String pId) { return str(sec(pId, "disqusshortname")); }
	public static boolean getGbsettingsSectionsDownloaddisabled(String pId) { return bool(sec(pId, "downloaddisabled"), false); }
	public static boolean getGbsettingsSectionsSharerecommendappurl(String pId) { return bool(sec(pId, "sharerecommendappurl"), false); }
	public static String getGbsettingsSectionsSharetext(String pId) { return str(sec(pId, "sharetext")); }

	// settings section (show flags are 0 or 1)
	public static int getGbsettingsSectionsShowcredits(String pId) { return integer(sec(pId, "showcredits"), 0); }
	/**
	 * 0 when unset; these values are read as numbers.
	 */
	public static int getGbsettingsSectionsShowcontact(String pId) { return integer(sec(pId, "showcontact"), 0); }
	public static int getGbsettingsSectionsShowrecommend(String pId) { return integer(sec(pId, "showrecommend"), 0); }
	public static int getGbsettingsSectionsShowdisconnect(String pId) { return integer(sec(pId, "showdisconnect"), 0); }
	/**
	 * creditshtml is read as an int, like the show flags.
	 */
	public static int getGbsettingsSectionsCreditshtml(String pId) { return integer(sec(pId, "creditshtml"), 0); }
	/**
	 * Credits content defaults to "" rather than null.
	 */
	public static String getGbsettingsSectionsCreditscontent(String pId) { return str(sec(pId, "creditscontent"), ""); }
	public static String getGbsettingsSectionsContactEmail(String pId) { return str(sec(pId, "contact.email")); }
	public static boolean getGbsettingsSectionsHidecontacturl(String pId) { return bool(sec(pId, "hidecontacturl"), false); }
	public static boolean getGbsettingsSectionsReplacecontacturlbyappname(String pId) { return bool(sec(pId, "replacecontacturlbyappname"), false); }

	// contact section: "contacts" array (links: tel:, mailto: or web, see GBLinksManager.manageContactLink)
	public static int getGbsettingsSectionsContactsCount(String pId) { return count(sec(pId, "contacts")); }
	/**
	 * Index paths into contacts. The title, link and icon of one index are read separately, each
	 * with its own sectiondefaults fallback.
	 */
	public static String getGbsettingsSectionsContactsTitle(String pId, int pIndex) { return str(sec(pId, "contacts." + pIndex + ".title")); }
	public static String getGbsettingsSectionsContactsLink(String pId, int pIndex) { return str(sec(pId, "contacts." + pIndex + ".link")); }
	public static String getGbsettingsSectionsContactsIconImageurl(String pId, int pIndex) { return str(sec(pId, "contacts." + pIndex + ".icon.imageUrl")); }

	// profile section: "fields" and "social" arrays
	public static int getGbsettingsSectionsFieldsCount(String pId) { return count(sec(pId, "fields")); }
	/**
	 * UNKNOWN when the field type is missing or names no ProfileFieldType. The id getter below
	 * then falls back to the lower-cased name, e.g. "unknown".
	 */
	public static ProfileFieldType getGbsettingsSectionsProfileFieldsFieldtype(String pId, int pIndex) { return enm(sec(pId, "fields." + pIndex + ".fieldtype"), ProfileFieldType.UNKNOWN); }
	/** Key of the field's value in the user's "intern" attributes; the lower-cased field type when unset. */
	public static String getGbsettingsSectionsProfileFieldsId(String pId, int pIndex) { return str(sec(pId, "fields." + pIndex + ".id"), getGbsettingsSectionsProfileFieldsFieldtype(pId, pIndex).name().toLowerCase(java.util.Locale.ROOT)); }
	public static String getGbsettingsSectionsProfileFieldsTitle(String pId, int pIndex) { return str(sec(pId, "fields." + pIndex + ".title")); }
	/** Choices of a DROPDOWN field, empty when none. */
	public static String[] getGbsettingsSectionsProfileFieldsValues(String pId, int pIndex) { return strings(sec(pId, "fields." + pIndex + ".values")); }
	/**
	 * A section-level flag, not a field.
	 */
	public static boolean getGbsettingsSectionsProfilephotoasbanner(String pId) { return bool(sec(pId, "profilephotoasbanner"), false); }
	public static int getGbsettingsSectionsEditbuttonbackgroundcolor(String pId) { return color(sec(pId, "editbuttonbackgroundcolor")); }
	public static int getGbsettingsSectionsEditbuttontextcolor(String pId) { return color(sec(pId, "editbuttontextcolor")); }
	/**
	 * Social entries are indexed like fields; their type is returned as a raw string, not an enum.
	 */
	public static int getGbsettingsSectionsSocialCount(String pId) { return count(sec(pId, "social")); }
	public static String getGbsettingsSectionsSocialType(String pId, int pIndex) { return str(sec(pId, "social." + pIndex + ".type")); }
	public static String getGbsettingsSectionsSocialIconImageurl(String pId, int pIndex) { return str(sec(pId, "social." + pIndex + ".icon.imageUrl")); }
	public static int getGbsettingsSectionsSocialOncolor(String pId, int pIndex) { return color(sec(pId, "social." + pIndex + ".oncolor")); }

	// form section: the same "fields" array (getGbsettingsSectionsFieldsCount), answers keyed by "id"
	public static FormsFieldType getGbsettingsSectionsFormsFieldsFieldtype(String pId, int pIndex) { return enm(sec(pId, "fields." + pIndex + ".fieldtype"), FormsFieldType.UNKNOWN); }
	/**
	 * File type defaults to PHOTO when unset.
	 */
	public static FormsFieldFileType getGbsettingsSectionsFormsFieldsFiletype(String pId, int pIndex) { return enm(sec(pId, "fields." + pIndex + ".filetype"), FormsFieldFileType.PHOTO); }
	/**
	 * Unlike the profile id, a form field id has no fallback and is null when unset.
	 */
	public static String getGbsettingsSectionsFormsFieldsId(String pId, int pIndex) { return str(sec(pId, "fields." + pIndex + ".id")); }
	public static String getGbsettingsSectionsFormsFieldsTitle(String pId, int pIndex) { return str(sec(pId, "fields." + pIndex + ".title")); }
	public static boolean getGbsettingsSectionsFormsFieldsRequired(String pId, int pIndex) { return bool(sec(pId, "fields." + pIndex + ".required"), false); }

	// submit section: "services" array
	public static int getGbsettingsSectionsServicesCount(String pId) { return count(sec(pId, "services")); }
	/**
	 * Service type is a raw string that callers compare themselves.
	 */
	public static String getGbsettingsSectionsServicesType(String pId, int pIndex) { return str(sec(pId, "services." + pIndex + ".type")); }
	/**
	 * Title and description return the caller's default instead of null.
	 */
	public static String getGbsettingsSectionsServicesTitle(String pId, int pIndex, String pDefault) { return str(sec(pId, "services." + pIndex + ".title"), pDefault); }
	public static String getGbsettingsSectionsServicesDescription(String pId, int pIndex, String pDefault) { return str(sec(pId, "services." + pIndex + ".description"), pDefault); }
	public static String getGbsettingsSectionsServicesIconImageurl(String pId, int pIndex) { return str(sec(pId, "services." + pIndex + ".icon.imageUrl")); }
	public static String getGbsettingsSectionsServicesAuthorplaceholder(String pId, int pIndex) { return str(sec(pId, "services." + pIndex + ".authorplaceholder")); }
	public static String getGbsettingsSectionsServicesYourtextplaceholder(String pId, int pIndex) { return str(sec(pId, "services." + pIndex + ".yourtextplaceholder")); }
	/**
	 * A boolean flag, false when unset.
	 */
	public static boolean getGbsettingsSectionsEmailregex(String pId) { return bool(sec(pId, "emailregex"), false); }
	public static String getGbsettingsSectionsPostbuttontitle(String pId) { return str(sec(pId, "postbuttontitle")); }
	public static int getGbsettingsSectionsSubmiticonNormalcolor(String pId) { return color(sec(pId, "submiticon.normalcolor")); }
	public static String getGbsettingsSectionsSubmiticonNormaltextureImageurl(String pId) { return str(sec(pId, "submiticon.normaltexture.imageUrl")); }

	// node sections: parameters of template pTpl under "templatetoken.<template>", per target under "sectionparams.<target id>"
	public static int getGbsettingsSectionsTemplatetokenTitlefontSize(String pId, String pTpl) { return integer(sec(pId, "templatetoken." + pTpl + ".titlefont.size"), 0); }
	/**
	 * pTpl becomes one or more path keys, e.g. "list" reads templatetoken.list.titlefont.urlFont;
	 * a null pTpl reads the key "null".
	 */
	public static String getGbsettingsSectionsTemplatetokenTitlefontUrl(String pId, String pTpl) { return str(sec(pId, "templatetoken." + pTpl + ".titlefont.urlFont")); }
	/**
	 * showicon returns the caller's default, while showtitle defaults to true.
	 */
	public static boolean getGbsettingsSectionsTemplatetokenShowicon(String pId, String pTpl, boolean pDefault) { return bool(sec(pId, "templatetoken." + pTpl + ".showicon"), pDefault); }
	public static boolean getGbsettingsSectionsTemplatetokenShowtitle(String pId, String pTpl) { return bool(sec(pId, "templatetoken." + pTpl + ".showtitle"), true); }
	/**
	 * The separator colour falls back to the caller's colour instead of 0.
	 */
	public static int getGbsettingsSectionsTemplatetokenSeparatorcolor(String pId, String pTpl, int pDefault) { return color(sec(pId, "templatetoken." + pTpl + ".separatorcolor"), pDefault); }
	/**
	 * pTarget is a section id used as a key, e.g. target "7" reads
	 * templatetoken.<template>.sectionparams.7.titlecolor; unset colours give 0.
	 */
	public static int getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(String pId, String pTpl, String pTarget) { return color(sec(pId, "templatetoken." + pTpl + ".sectionparams." + pTarget + ".titlecolor")); }
	public static int getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(String pId, String pTpl, String pTarget) { return color(sec(pId, "templatetoken." + pTpl + ".sectionparams." + pTarget + ".iconcolor")); }
	public static String getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(String pId, String pTpl, String pTarget) { return str(sec(pId, "templatetoken." + pTpl + ".sectionparams." + pTarget + ".icontexture.imageUrl")); }
	public static String getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(String pId, String pTpl, String pTarget) { return str(sec(pId, "templatetoken." + pTpl + ".sectionparams." + pTarget + ".cellbackgroundimage.imageUrl")); }

	// ---------------------------------------------------------------------------------------
	// gbsettings.sections[id].detail: detail pages of the section
	// ---------------------------------------------------------------------------------------

	public static TemplateType getGbsettingsSectionDetailTemplate(String pId) { return enm(sec(pId, "detail.template"), TemplateType.UNKNOWN); }
	/**
	 * Detail getters read the section's detail object, and the fallback is sectiondefaults.detail
	 * with the same path.
	 */
	public static ContentTemplateType getGbsettingsSectionDetailContenttemplate(String pId) { return enm(sec(pId, "detail.contenttemplate"), ContentTemplateType.UNKNOWN); }
	/** Html of the detail page with item tags such as [CONTENT]; never null. */
	public static String getGbsettingsSectionDetailHtmltemplate(String pId) { return str(sec(pId, "detail.htmltemplate"), "[CONTENT]"); }
	/**
	 * Custom css is returned as stored; null when unset.
	 */
	public static String getGbsettingsSectionDetailCustomcss(String pId) { return str(sec(pId, "detail.customcss")); }
	public static boolean getGbsettingsSectionDetailShownavbartitle(String pId) { return bool(sec(pId, "detail.shownavbartitle"), false); }
	public static boolean getGbsettingsSectionDetailCommentsenabled(String pId) { return bool(sec(pId, "detail.commentsenabled"), false); }
	public static boolean getGbsettingsSectionDetailShareenabled(String pId) { return bool(sec(pId, "detail.shareenabled"), false); }
	public static boolean getGbsettingsSectionDetailCoverbordersenabled(String pId) { return bool(sec(pId, "detail.coverbordersenabled"), false); }
	public static int getGbsettingsSectionDetailLinkcolor(String pId) { return color(sec(pId, "detail.linkcolor")); }
	public static int getGbsettingsSectionDetailListbackgroundcolor(String pId) { return color(sec(pId, "detail.listbackgroundcolor")); }
	/**
	 * Opacity defaults to 1.
	 */
	public static float getGbsettingsSectionDetailListbackgroundopacity(String pId) { return decimal(sec(pId, "detail.listbackgroundopacity"), 1f); }
	public static int getGbsettingsSectionDetailButtonbackgroundcolor(String pId) { return color(sec(pId, "detail.buttonbackgroundcolor")); }
	public static String getGbsettingsSectionDetailButtonbackgroundtextureImageurl(String pId) { return str(sec(pId, "detail.buttonbackgroundtexture.imageUrl")); }
	public static int getGbsettingsSectionDetailButtoniconcolor(String pId) { return color(sec(pId, "detail.buttoniconcolor")); }
	public static int getGbsettingsSectionDetailPlayertintcolor(String pId) { return color(sec(pId, "detail.playertintcolor")); }
	public static int getGbsettingsSectionDetailMiniplayerbackgroundcolor(String pId) { return color(sec(pId, "detail.miniplayerbackgroundcolor")); }
	/**
	 * The equalizer flag is false by default; its colour is 0 and its opacity 1 when unset.
	 */
	public static boolean getGbsettingsSectionDetailEqualizerEnabled(String pId) { return bool(sec(pId, "detail.equalizer.enabled"), false); }
	public static int getGbsettingsSectionDetailEqualizerColor(String pId) { return color(sec(pId, "detail.equalizer.color")); }
	public static float getGbsettingsSectionDetailEqualizerOpacity(String pId) { return decimal(sec(pId, "detail.equalizer.opacity"), 1f); }

	// detail fonts; align is a css text-align value
	public static String getGbsettingsSectionDetailTitlefontAlign(String pId) { return str(sec(pId, "detail.titlefont.align"), "left"); }
	/**
	 * Align values default to "left" for title, subtitle and text alike.
	 */
	public static int getGbsettingsSectionDetailTitlefontColor(String pId) { return color(sec(pId, "detail.titlefont.color")); }
	public static String getGbsettingsSectionDetailTitlefontFonttype(String pId) { return str(sec(pId, "detail.titlefont.fonttype")); }
	public static int getGbsettingsSectionDetailTitlefontSize(String pId) { return integer(sec(pId, "detail.titlefont.size"), 0); }
	public static String getGbsettingsSectionDetailTitlefontUrl(String pId) { return str(sec(pId, "detail.titlefont.urlFont")); }
	public static String getGbsettingsSectionDetailSubtitlefontAlign(String pId) { return str(sec(pId, "detail.subtitlefont.align"), "left"); }
	public static int getGbsettingsSectionDetailSubtitlefontColor(String pId) { return color(sec(pId, "detail.subtitlefont.color")); }
	public static String getGbsettingsSectionDetailSubtitlefontFonttype(String pId) { return str(sec(pId, "detail.subtitlefont.fonttype")); }
	public static int getGbsettingsSectionDetailSubtitlefontSize(String pId) { return integer(sec(pId, "detail.subtitlefont.size"), 0); }
	public static String getGbsettingsSectionDetailSubtitlefontUrl(String pId) { return str(sec(pId, "detail.subtitlefont.urlFont")); }
	public static String getGbsettingsSectionDetailTextfontAlign(String pId) { return str(sec(pId, "detail.textfont.align"), "left"); }
	public static int getGbsettingsSectionDetailTextfontColor(String pId) { return color(sec(pId, "detail.textfont.color")); }
	public static String getGbsettingsSectionDetailTextfontFonttype(String pId) { return str(sec(pId, "detail.textfont.fonttype")); }
	public static int getGbsettingsSectionDetailTextfontSize(String pId) { return integer(sec(pId, "detail.textfont.size"), 0); }
	public static String getGbsettingsSectionDetailTextfontUrl(String pId) { return str(sec(pId, "detail.textfont.urlFont")); }

	// detail toolbar; the "buttons" array is indexed by the button index
	public static int getGbsettingsSectionDetailToolbarBackgroundcolor(String pId) { return color(sec(pId, "detail.toolbar.backgroundcolor")); }
	public static String getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(String pId) { return str(sec(pId, "detail.toolbar.backgroundimage.imageUrl")); }
	/** Opacity from 0 to 1, rounded to an int because one caller stores it in an int. */
	public static int getGbsettingsSectionDetailToolbarOpacity(String pId) { return Math.round(decimal(sec(pId, "detail.toolbar.opacity"), 1f)); }
	/**
	 * The toolbar opacity above is rounded to the nearest int: 0.4 gives 0, 0.5 gives 1, and the
	 * unset default 1 stays 1.
	 */
	public static int getGbsettingsSectionDetailToolbarIconsNormalcolor(String pId) { return color(sec(pId, "detail.toolbar.icons.normalcolor")); }
	public static String getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(String pId) { return str(sec(pId, "detail.toolbar.icons.normaltexture.imageUrl")); }
	public static int getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(String pId) { return color(sec(pId, "detail.toolbar.icons.normalbackgroundcolor")); }
	public static String getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(String pId) { return str(sec(pId, "detail.toolbar.icons.normalbackgroundimage.imageUrl")); }
	public static int getGbsettingsSectionDetailToolbarPagerBackgroundcolor(String pId) { return color(sec(pId, "detail.toolbar.pager.backgroundcolor")); }
	public static int getGbsettingsSectionDetailToolbarPagerOncolor(String pId) { return color(sec(pId, "detail.toolbar.pager.oncolor")); }
	public static int getGbsettingsSectionDetailToolbarPagerOffcolor(String pId) { return color(sec(pId, "detail.toolbar.pager.offcolor")); }
	/**
	 * UNKNOWN when the button at pIndex has no type or an unrecognised one, including an index
	 * past the end.
	 */
	public static ToolbarButtonType getGbsettingsSectionDetailToolbarButtonType(String pId, int pIndex) { return enm(sec(pId, "detail.toolbar.buttons." + pIndex + ".type"), ToolbarButtonType.UNKNOWN); }
	public static String getGbsettingsSectionDetailToolbarButtonIconImageImageurl(String pId, int pIndex) { return str(sec(pId, "detail.toolbar.buttons." + pIndex + ".icon.image.imageUrl")); }
	public static String getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(String pId, int pIndex) { return str(sec(pId, "detail.toolbar.buttons." + pIndex + ".iconminus.image.imageUrl")); }
	public static String getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(String pId, int pIndex) { return str(sec(pId, "detail.toolbar.buttons." + pIndex + ".iconplus.image.imageUrl")); }

	/** Indexes of the toolbar buttons whose "enabled" is not false, in order. */
	public static List<Integer> getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(String pId) {
		// The result is never null and is empty when there are no buttons.
		List<Integer> result = new ArrayList<Integer>();
		// The whole buttons array comes from the section, or from sectiondefaults only when the
		// section has no buttons path at all.
		JsonNode buttons = sec(pId, "detail.toolbar.buttons");
		// count() is 0 for a missing or non-array node, so the loop then does nothing.
		for (int i = 0; i < count(buttons); i++) {
			// A button counts as enabled unless "enabled" is false, e.g.
			// [{enabled:true},{enabled:false},{}] gives [0, 2].
			if (bool(buttons.get(i).path("enabled"), true)) {
				result.add(i);
			}
		}
		return result;
	}
}
