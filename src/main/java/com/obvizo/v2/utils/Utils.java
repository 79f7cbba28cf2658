package com.obvizo.v2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.media.SoundManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * General helpers: streams, strings, API levels, media timers, CSS for the HTML templates and a
 * few dialogs.
 */
public final class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	private Utils() {
	}

	// ---- streams

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 *
	 * @return the text, null if the stream is null or cannot be read
	 */
	public static String getTextFromStream(InputStream is) {
		byte[] data = getBinaryFromStream(is);
		return (data != null) ? new String(data, StandardCharsets.UTF_8) : null;
	}

	/**
	 * Reads the whole stream and closes it.
	 *
	 * @return the bytes, null if the stream is null or cannot be read
	 */
	public static byte[] getBinaryFromStream(InputStream is) {
		if (is == null) {
			return null;
		}
		byte[] result = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			result = out.toByteArray();
		}
		catch (IOException e) {
			GBLog.e(TAG, "Cannot read stream", e);
		}
		finally {
			try {
				// The stream is closed even when reading fails; a failed read returns null, never
				// the part read so far.
				is.close();
			}
			catch (IOException e) {
				// already read or failed
			}
		}
		return result;
	}

	// ---- strings

	/**
	 * @return true for a string with some non-blank text; null, "", blanks and the text "null"
	 * (what JSON nulls often become) are not valid
	 */
	public static boolean isStringValid(String s) {
		// Blanks around the text are ignored, so " NULL " is not valid either.
		return (s != null) && (s.trim().length() != 0) && !"null".equalsIgnoreCase(s.trim());
	}

	/**
	 * @return true if the whole of s matches regex, whatever the case; false for a null s or an
	 * invalid regex
	 */
	public static boolean isRegexValid(String s, String regex) {
		if (s == null || regex == null) {
			return false;
		}
		try {
			// matches() needs the whole string to match, e.g. "abc" against "b" is false.
			return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(s).matches();
		}
		catch (PatternSyntaxException e) {
			GBLog.e(TAG, "Invalid regex " + regex, e);
			return false;
		}
	}

	/**
	 * Finds regex in url and returns its first group as it is (not URL-decoded), e.g.
	 * findParamInUrl("a?section=12&item=3", ".*section=([^&]+)", null) gives "12".
	 *
	 * @return the first group of the last match, defaultValue when there is none
	 */
	public static String findParamInUrl(String url, String regex, String defaultValue) {
		String result = defaultValue;
		if (url != null && regex != null) {
			try {
				Matcher m = Pattern.compile(regex).matcher(url);
				// Only the first match found is used. With a greedy leading ".*", as in the
				// example, that match runs to the last "section=" in the url. A group that took no
				// part in the match gives null, which leaves defaultValue.
				if (m.find() && m.groupCount() >= 1 && m.group(1) != null) {
					result = m.group(1);
				}
			}
			catch (PatternSyntaxException e) {
				GBLog.e(TAG, "Invalid regex " + regex, e);
			}
		}
		return result;
	}

	/**
	 * Signature of a call to the obvizo web API: lower-case MD5 of the API secret, the API key
	 * and the method name put together.
	 */
	public static String getApiSigWithMethodName(String methodName) {
		// The order secret, key, method is part of the signature; another order gives another
		// hash.
		String key = GBApplication.getApiSecretKey() + GBApplication.getApiKey() + methodName;
		return CryptoHelper.md5(key).toLowerCase(Locale.US);
	}

	// ---- API levels

	public static boolean hasGingerbread_API9() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb_API11() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasHoneycombMR2_API13() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}

	public static boolean hasJellyBean_API16() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	// ---- media

	/**
	 * @return a duration as "mm:ss", or "h:mm:ss" from one hour, e.g. 185000 gives "03:05"
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		// Negative durations count as zero and milliseconds are truncated, e.g. 3725000 gives
		// "1:02:05".
		long totalSeconds = Math.max(0, milliseconds) / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * @return how much of totalDuration currentDuration is, from 0 to 100 (0 when the total is
	 * unknown)
	 */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		// A position past the end gives 100, e.g. 30000 of 120000 gives 25, and 150000 of 120000
		// gives 100.
		long percentage = (Math.max(0, currentDuration) * 100) / totalDuration;
		return (int) Math.min(100, percentage);
	}

	/**
	 * @param progress position from 0 to 100
	 * @return the matching position in milliseconds of totalDuration
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		int p = Math.max(0, Math.min(100, progress));
		// The product is computed in long: 100 times a duration over 21474836 ms would overflow an
		// int. For example, 50 of 240000 gives 120000.
		return (int) ((long) p * Math.max(0, totalDuration) / 100);
	}

	/**
	 * Pauses the application's audio player if it is playing, before a video starts.
	 */
	public static void stopMediaPlayer() {
		try {
			SoundManager sm = SoundManager.instance();
			if (sm.isPlaying()) {
				sm.pause();
			}
		}
		catch (Exception e) {
			GBLog.w(TAG, "Cannot stop the media player: " + e);
		}
	}

	// ---- intents and dialogs

	/**
	 * @return true if an installed activity can handle intent
	 */
	public static boolean canResolveIntent(Context context, Intent intent) {
		if (context == null || intent == null) {
			return false;
		}
		// MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, the ones startActivity can
		// reach with an implicit intent.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Shows an alert dialog; a button is shown only when it has a text.
	 *
	 * @param icon title icon, may be null
	 * @param positiveListener called when the positive button is pressed, may be null
	 * @param negativeListener called when the negative button is pressed, may be null
	 */
	public static void showAlert(Context context, String title, String message, Drawable icon,
			DialogInterface.OnClickListener positiveListener, String positiveText,
			DialogInterface.OnClickListener negativeListener, String negativeText) {
		// A dialog shown for a finishing Activity would have no window to attach to.
		if (context == null || ((context instanceof Activity) && ((Activity) context).isFinishing())) {
			GBLog.w(TAG, "No window to show the alert " + title);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (icon != null) {
			builder.setIcon(icon);
		}
		if (positiveText != null) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Tells the user that a feature is turned off in a sandbox (preview) application.
	 */
	public static void showSandboxDisableFeatureToast() {
		Toast.makeText(GBApplication.getAppContext(), "This feature is not available in the preview application", Toast.LENGTH_SHORT).show();
	}

	// ---- locale

	/**
	 * @return true where distances are usually given in miles (United States, United Kingdom,
	 * Liberia, Myanmar), going by the device's country
	 */
	public static boolean useMilesByDefault() {
		// A locale without a country gives "" and so kilometres.
		String country = Locale.getDefault().getCountry();
		return "US".equalsIgnoreCase(country) || "GB".equalsIgnoreCase(country)
				|| "LR".equalsIgnoreCase(country) || "MM".equalsIgnoreCase(country);
	}

	/**
	 * Makes CommonConstants' date formatters follow the current settings: the configured
	 * patterns (DATEHOUR, DATETXT1 to 8) are read again, and every formatter drops the format it
	 * built, so the next use builds it with the settings' locale. To call once new settings are
	 * loaded.
	 */
	public static void reinitFormatters() {
		// The hour pattern keeps any "c"; only the text patterns have it turned into "E".
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATEHOUR, Settings.getGbsettingsDatelocalisationFormathour(), false);
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT1, Settings.getGbsettingsDatelocalisationFormattxt1(), true);
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2, Settings.getGbsettingsDatelocalisationFormattxt2(), true);
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT3, Settings.getGbsettingsDatelocalisationFormattxt3(), true);
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT4, Settings.getGbsettingsDatelocalisationFormattxt4(), true);
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT5, Settings.getGbsettingsDatelocalisationFormattxt5(), true);
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT6, Settings.getGbsettingsDatelocalisationFormattxt6(), true);
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT7, Settings.getGbsettingsDatelocalisationFormattxt7(), true);
		setPattern(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT8, Settings.getGbsettingsDatelocalisationFormattxt8(), true);

		// The cached format is package-private in CommonFormater, hence reflection. DateTag and
		// FORMATERS share these same formatter objects.
		try {
			// The field is looked up by name, so renaming mFormat in CommonFormater only logs an
			// error here and the formatters keep their old format.
			Field format = CommonConstants.CommonFormater.class.getDeclaredField("mFormat");
			format.setAccessible(true);
			for (Field f : CommonConstants.class.getDeclaredFields()) {
				// The type test is exact: a field declared with a subclass of CommonFormater is
				// not reset.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == CommonConstants.CommonFormater.class) {
					Object formater = f.get(null);
					if (formater != null) {
						format.set(formater, null);
					}
				}
			}
		}
		catch (Exception e) {
			GBLog.e(TAG, "Cannot reset the date formatters", e);
		}
	}

	/**
	 * @param standaloneDay whether "c" (stand-alone day, unknown to SimpleDateFormat) is written
	 * "E", as CommonConstants does
	 */
	private static void setPattern(CommonConstants.CommonFormater formater, String pattern, boolean standaloneDay) {
		if (formater != null && pattern != null) {
			formater.mPattern = standaloneDay ? pattern.replace("c", "E") : pattern;
		}
	}

	// ---- CSS for the HTML templates

	/**
	 * CSS declarations for a text style, to put inside a rule of an HTML template, e.g.
	 * "font-family: 'Georgia', sans-serif; font-size: 14px; color: rgba(51, 51, 51, 1);".
	 * The result has no '$' or '\', so it can be a replaceAll replacement.
	 */
	public static String fontCss(String fontName, int fontSize, int fontColor) {
		StringBuilder sb = new StringBuilder();
		String name = cssName(fontName);
		// A name left empty after cleaning gives no font-family, so the page font applies.
		if (name.length() != 0) {
			sb.append("font-family: '").append(name).append("', sans-serif; ");
		}
		sb.append("font-size: ").append(fontSize).append("px; ");
		sb.append("color: ").append(UiUtils.colorForCss(fontColor)).append(";");
		return sb.toString();
	}

	/**
	 * Same as fontCss(String, int, int) followed by "text-align: <align>;" when align is set
	 * ("left", "center", "right", "justify").
	 */
	public static String fontCss(String fontName, int fontSize, int fontColor, String align) {
		String result = fontCss(fontName, fontSize, fontColor);
		String a = cssName(align);
		if (a.length() != 0) {
			result += " text-align: " + a + ";";
		}
		return result;
	}

	/**
	 * @param fontPath absolute path of the font file, null if there is none
	 * @return an @font-face rule naming the font file fontName, or "" without a name or a file
	 */
	public static String fontFaceCss(String fontName, String fontPath) {
		String name = cssName(fontName);
		if (name.length() == 0 || fontPath == null || fontPath.length() == 0) {
			return "";
		}
		String url = fontPath.startsWith("file:") ? fontPath : "file://" + fontPath;
		return "@font-face { font-family: '" + name + "'; src: url('" + cssName(url) + "'); }";
	}

	/**
	 * Removes what could end a CSS string or break a regex replacement.
	 */
	private static String cssName(String s) {
		// Drops ' " \ $ ; { } < > and trims, e.g. "Georgia;}" becomes "Georgia" and "" comes back
		// for null.
		return (s == null) ? "" : s.replaceAll("['\"\\\\$;{}<>]", "").trim();
	}
}
