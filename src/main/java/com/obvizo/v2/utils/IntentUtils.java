package com.obvizo.v2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.CustomBrowserActivity;

/**
 * Intents that leave the current screen: web pages, mails, phone calls and the in-app browser.
 * A missing handling application is logged, never thrown.
 */
public final class IntentUtils {
	private static final String TAG = IntentUtils.class.getSimpleName();

	private IntentUtils() {
	}

	/**
	 * Opens url with the application that handles it (the web browser for http links). An url
	 * without scheme, such as "www.example.com", is opened as http.
	 */
	public static void doActionView(Context context, String url) {
		if (context == null || url == null || url.trim().length() == 0) {
			GBLog.w(TAG, "Nothing to open");
			return;
		}
		String u = url.trim();
		if (Uri.parse(u).getScheme() == null) {
			u = "http://" + u;
		}
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
	}

	/**
	 * Opens url in the application's own browser (CustomBrowserActivity) styled for sectionId.
	 */
	public static void startCustomBrowser(Context context, String url, String sectionId) {
		if (context == null || url == null) {
			GBLog.w(TAG, "Nothing to open in the browser");
			return;
		}
		Intent intent = new Intent(context, CustomBrowserActivity.class);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("url", url);
		// The slide-in is applied only after the browser really started, and only an Activity can
		// override its transition.
		if (start(context, intent) && (context instanceof Activity)) {
			((Activity) context).overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
		}
	}

	/**
	 * Opens the mail application with a new mail.
	 *
	 * @param address the recipient, plain ("a@b.com") or as a mailto link
	 * ("mailto:a@b.com?subject=Hi"); the link's subject and body are used when subject and
	 * body are empty
	 */
	public static void sendMail(Context context, String subject, String body, String address) {
		if (context == null) {
			return;
		}
		String to = (address == null) ? "" : address.trim();
		String linkSubject = null;
		String linkBody = null;
		// Only a "mailto:" link is parsed; a plain address is used as it is, after trimming.
		if (to.regionMatches(true, 0, "mailto:", 0, 7)) {
			to = to.substring(7);
			int q = to.indexOf('?');
			if (q >= 0) {
				for (String pair : to.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					String key = (eq >= 0) ? pair.substring(0, eq) : pair;
					String value = (eq >= 0) ? Uri.decode(pair.substring(eq + 1)) : "";
					if ("subject".equalsIgnoreCase(key)) {
						linkSubject = value;
					}
					else if ("body".equalsIgnoreCase(key)) {
						linkBody = value;
					}
				}
				to = to.substring(0, q);
			}
			to = Uri.decode(to);
		}

		String s = isEmpty(subject) ? linkSubject : subject;
		String b = isEmpty(body) ? linkBody : body;

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to, "@,")));
		if (to.length() != 0) {
			intent.putExtra(Intent.EXTRA_EMAIL, to.split(","));
		}
		if (!isEmpty(s)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, s);
		}
		if (!isEmpty(b)) {
			intent.putExtra(Intent.EXTRA_TEXT, b);
		}
		start(context, intent);
	}

	/**
	 * Calls number ("tel:0123456789" or the number alone). The call is placed directly when the
	 * application may (CALL_PHONE granted); otherwise the dialer opens with the number.
	 */
	public static void callNumber(Context context, String number) {
		if (context == null || number == null || number.trim().length() == 0) {
			GBLog.w(TAG, "No number to call");
			return;
		}
		String n = number.trim();
		if (n.regionMatches(true, 0, "tel:", 0, 4)) {
			n = n.substring(4);
		}
		// Decoding first keeps an already encoded number from being encoded twice, and '+' is kept
		// for international numbers, e.g. "tel:%2B44 20" gives "tel:+44%2020".
		Uri uri = Uri.parse("tel:" + Uri.encode(Uri.decode(n), "+"));
		boolean mayCall = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		start(context, new Intent(mayCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, uri));
	}

	private static boolean start(Context context, Intent intent) {
		// Starting an activity from a non-Activity context (application, service) requires
		// FLAG_ACTIVITY_NEW_TASK; from an Activity the new screen stays in that Activity's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e) {
			GBLog.w(TAG, "No application to handle " + intent);
		}
		catch (SecurityException e) {
			GBLog.w(TAG, "Not allowed to start " + intent + ": " + e);
		}
		return false;
	}

	private static boolean isEmpty(String s) {
		return (s == null) || (s.length() == 0);
	}
}
