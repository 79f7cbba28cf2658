/*
 * Holds app-wide constants, read once from Android resources and Settings when the class
 * initializes, plus a set of date formatters that are built on first use. Every resource-backed
 * field calls GBApplication.getAppContext() or getAppResources() in its initializer, so this class
 * must not load before GBApplication.onCreate has stored the context. CommonFormater wraps a
 * pattern and builds its SimpleDateFormat with a locale chosen from Settings. DateTag ties
 * bracketed placeholder tags to the Settings-driven formatters, and getAppLocale applies the same
 * locale rule for callers that need a Locale directly.
 */
package com.obvizo.v2;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings("nls")
public final class CommonConstants {

	/**
	 * Static initializers run in textual order when the class loads, and each call here
	 * dereferences the stored context, so a null context fails class initialization.
	 */
	public static final String	BASE_URL	                               = GBApplication.getAppContext().getString(R.string.base_url);
	public static final String	CUSTOM_SETTINGS_URL	                           = GBApplication.getAppContext().getString(R.string.custom_settings_url);
	public static final String	WM_API_KEY	                                   = GBApplication.getAppContext().getString(R.string.wm_api_key);
	public static final String	WM_API_SECRET	                               = GBApplication.getAppContext().getString(R.string.wm_api_secret);
	public static final String	APP_NAME	                                   = GBApplication.getAppContext().getString(R.string.app_name);
	public static final String	APP_ID	                                       = GBApplication.getAppContext().getString(R.string.wm_webzine);
	public static final int		NB_AUTHENT_RETRY	                           = GBApplication.getAppResources().getInteger(R.integer.nb_connection_retry);
	/**
	 * This is the custom scheme resource followed by "://", and it must stay declared above
	 * APP_ARTICLE_INDEXING_BASE, which concatenates it.
	 */
	public static final String		DEEP_LINKING_CUSTOM_SCHEME	               = GBApplication.getAppContext().getString(R.string.deep_link_custom_scheme) + "://";
	public static final String	APP_ARTICLE_INDEXING_BASE	                   = DEEP_LINKING_CUSTOM_SCHEME + "article/";
	/**
	 * An android-app URI whose path starts with the custom scheme name without "://", then
	 * /article/ and two %s slots that String.format fills in order.
	 */
	public static final String	APP_ARTICLE_INDEXING_URI	                   = "android-app://com.obvizo.lifeinsideuk2/" + GBApplication.getAppContext().getString(R.string.deep_link_custom_scheme)
			+ "/article/%s/%s/";

	/**
	 * Pixel size from a dimension resource, converted for the device density and rounded by
	 * getDimensionPixelSize.
	 */
	public static final int NAVBAR_HEIGHT = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.navbar_height);

	public static String		SOCIAL_NETWORK_SHARED_PREFERENCES		       = "GB_social_network_preferences";
	public static String		APP_GENERAL_SHARED_PREFERENCES			       = "GB_app_general_preferences";
	public static String		APP_START_SHARED_PREFERENCES			       = "GB_app_start_preferences";
	public static String		STAT_SHARED_PREFERENCES					       = "GB_stat_preferences";
	public static String		FACEBOOK_SHARED_PREFERENCES				       = "facebook_had_been_logged";
	public static String		TWITTER_SHARED_PREFERENCES				       = "twitter_had_been_logged";
	public static String		TUMBLR_SHARED_PREFERENCES				       = "tumblr_had_been_logged";
	public static String		LINKEDIN_SHARED_PREFERENCES				       = "linkedin_had_been_logged";
	public static String		CURRENT_PLAYING_SHARED_PREFERENCES		       = "currentPlaying";


	/**
	 * Input patterns: GMT1 expects a 'T' between date and time and a numeric zone offset (Z, such
	 * as +0100), GMT2 expects a space separator and no zone, and WITHOUT_HOURS expects only the
	 * date.
	 */
	public static CommonFormater DATE_INPUT_FORMATTER_GMT1=new CommonFormater("yyyy'-'MM'-'dd'T'HH':'mm':'ssZ");
	public static CommonFormater DATE_INPUT_FORMATTER_GMT2=new CommonFormater("yyyy'-'MM'-'dd' 'HH':'mm':'ss");
	public static CommonFormater DATE_INPUT_FORMATTER_WITHOUT_HOURS=new CommonFormater("yyyy'-'MM'-'dd");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyyyy = new CommonFormater("dd'/'MM'/'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy_HHmmUhr = new CommonFormater("dd'. 'MMMM' 'yyyy', 'HH':'mm' Uhr'");
	public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd = new CommonFormater("yyyy'/'MM'/'dd");
	public static CommonFormater DATE_OUTPUT_FORMATTER_HHmm = new CommonFormater("HH':'mm");
	public static CommonFormater DATE_OUTPUT_FORMATTER_hmmaa = new CommonFormater("h':'mmaa");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMMyyyy = new CommonFormater("dd' 'MMMM' 'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMM = new CommonFormater("dd'/'MM");
	public static CommonFormater DATE_OUTPUT_FORMATTER_MMyyyy = new CommonFormater("MM'/'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_MMMMyyyy = new CommonFormater("MMMM' 'yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMMM = new CommonFormater("dd' 'MMMM");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEE = new CommonFormater("EEEE");
	public static CommonFormater DATE_OUTPUT_FORMATTER_dd = new CommonFormater("dd");
	public static CommonFormater DATE_OUTPUT_FORMATTER_ddMMyy_HHmm = new CommonFormater("dd/MM/yy HH:mm");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEEddMMMMyy = new CommonFormater("EEEE dd MMMM yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_EEEEMMMMddyy_EN = new CommonFormater("EEEE, MMMM dd yyyy");
	public static CommonFormater DATE_OUTPUT_FORMATTER_mmss = new CommonFormater("mm:ss");
	public static CommonFormater DATE_OUTPUT_FORMATTER_HHmmss = new CommonFormater("HH:mm:ss");
	public static CommonFormater DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm = new CommonFormater("yyyy/MM/dd HH:mm");
	

	//datelocalisation dateformat
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATEHOUR = new CommonFormater(Settings.getGbsettingsDatelocalisationFormathour());
	/**
	 * These Settings patterns are read once when the class initializes, so later Settings changes
	 * do not reach these formatters; String.replace turns every 'c' into 'E', SimpleDateFormat's
	 * day-in-week letter, wherever it appears in the pattern.
	 */
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT1 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt1().replace("c", "E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT2 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt2().replace("c", "E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT3 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt3().replace("c", "E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT4 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt4().replace("c", "E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT5 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt5().replace("c", "E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT6 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt6().replace("c", "E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT7 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt7().replace("c", "E"));
	public static CommonFormater DATE_OUTPUT_FORMATTER_GB_DATETXT8 = new CommonFormater(Settings.getGbsettingsDatelocalisationFormattxt8().replace("c", "E"));

	public static enum MinimalMode {
        COLOR,PICTURE
    }

	/**
	 * Maps each bracketed placeholder tag to the formatter that renders it; some tags share one
	 * formatter (HOUR and HEURE both use DATEHOUR, and DATE reuses DATETXT4's), so they also share
	 * its cached DateFormat.
	 */
	public static enum DateTag {
	    DATE( DATE_OUTPUT_FORMATTER_GB_DATETXT4      ,"[DATE]"),
	    HOUR( DATE_OUTPUT_FORMATTER_GB_DATEHOUR      ,"[HOUR]"),
	    HEURE(DATE_OUTPUT_FORMATTER_GB_DATEHOUR      ,"[HEURE]"),
	    DATETXT1( DATE_OUTPUT_FORMATTER_GB_DATETXT1   ,"[DATETXT1]"),
	    DATETXT2( DATE_OUTPUT_FORMATTER_GB_DATETXT2   ,"[DATETXT2]"),
	    DATETXT3( DATE_OUTPUT_FORMATTER_GB_DATETXT3   ,"[DATETXT3]"),
	    DATETXT4( DATE_OUTPUT_FORMATTER_GB_DATETXT4   ,"[DATETXT4]"),
	    DATETXT5( DATE_OUTPUT_FORMATTER_GB_DATETXT5   ,"[DATETXT5]"),
	    
	    DATETXT6( DATE_OUTPUT_FORMATTER_GB_DATETXT6   ,"[DATETXT6]"),
	    DATETXT7( DATE_OUTPUT_FORMATTER_GB_DATETXT7   ,"[DATETXT7]"),
	    DATETXT8( DATE_OUTPUT_FORMATTER_GB_DATETXT8   ,"[DATETXT8]");
	    
	    public final String tag;
	    public final CommonFormater formater; 

	    DateTag(CommonFormater formater,String tag){
	    	this.tag=tag;
	    	this.formater=formater;
	    }
	}	
	
	
	/**
	 * Groups the three input formatters in this order: full timestamp with zone, timestamp without
	 * zone, date only.
	 */
	public static final CommonFormater[] FORMATERS=new CommonFormater[]{ 
    	DATE_INPUT_FORMATTER_GMT1,	DATE_INPUT_FORMATTER_GMT2,	DATE_INPUT_FORMATTER_WITHOUT_HOURS
    };
	
	/**
	 * Holds a pattern and builds its DateFormat at most once, so changing mPattern after the first
	 * getDateFormat call does not rebuild the cached format.
	 */
	public static class CommonFormater {
		
		public String mPattern;
		DateFormat mFormat;
		
		public CommonFormater(String template){
			mPattern=template;
		}
		public DateFormat getDateFormat()
		{
			// The locale is chosen on the first call and kept, and every later caller receives the
			// same DateFormat instance; unlike getAppLocale, no exception is caught here.
			if(mFormat==null)
			{
				String locale = Settings.getGbsettingsDatelocalisationLocale();
				// A five-character value containing an underscore is split into language and
				// country, so "de_DE" gives new Locale("de", "DE"); anything else, such as "fr",
				// falls back to the language from Settings.getLang() through getLocale.
				if (locale.length() == 5 && locale.contains("_")) {
					mFormat = new SimpleDateFormat(mPattern, new Locale(locale.substring(0, 2), locale.substring(3)));
				} else {
					mFormat = new SimpleDateFormat(mPattern, getLocale(Settings.getLang()));
				}
			}
			return mFormat;
		}
    };

    
	/**
	 * Unknown or null languages map to Locale.US. For "no", "es", "nl" and "pt" the language and
	 * country are passed separately, such as "no" and "NO".
	 */
	private static Locale getLocale(String lang) {
		// Matching is exact and case-sensitive because equals is called on each literal, so "FR"
		// or "fr_FR" gets Locale.US; calling equals on the literal also keeps a null lang from
		// throwing.
		return "us".equals(lang) ? Locale.US 
				:  "fr".equals(lang) ? Locale.FRANCE 
				:  "it".equals(lang) ? Locale.ITALY 
				:  "no".equals(lang) ? new Locale("no", "NO")
				:  "es".equals(lang) ? new Locale("es", "ES")
				:  "nl".equals(lang) ? new Locale("nl", "NL")
				:  "de".equals(lang) ? Locale.GERMANY
				:  "jp".equals(lang) ? Locale.JAPAN
				:  "pt".equals(lang) ? new Locale("pt", "PT")
				:  "zh1".equals(lang) ? Locale.TAIWAN
				:  "zh2".equals(lang) ? Locale.CHINA
				:  Locale.US;
	
	} 
	
	/**
	 * Uses the same language and country rule as CommonFormater.getDateFormat, but any exception,
	 * such as one from a null Settings locale, is logged and answered with the device default
	 * locale.
	 */
	public static Locale getAppLocale() { 
		try {
			String locale = Settings.getGbsettingsDatelocalisationLocale();
			if (locale.length() == 5 && locale.contains("_")) {
				return new Locale(locale.substring(0, 2), locale.substring(3));
			} else {
				return getLocale(Settings.getLang());
			}
		} catch (Exception e) {
			GBLog.e("LOCALE", "Problem on getting app Locale", e);
			return Locale.getDefault();
		}
	}
	

	
}
