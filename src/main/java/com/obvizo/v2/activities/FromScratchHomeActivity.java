/*
 * Hosts a home screen built from HTML. The page is fetched through DataManager from the root
 * scratch controller URL, given an injected gbGoToSection script before </body>, and loaded into a
 * WebView with JavaScript enabled. The script forwards section ids to
 * FromScratchJavaScriptInterface, which calls goToSection. Link navigations are intercepted: exact
 * section requests open that section, and interpretUrl routes everything else to the in-app
 * browser, store, mail, phone, SMS, maps, another app, sharing or the internal link checker. A
 * "sectionId" intent extra opens that section at once.
 */
package com.obvizo.v2.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FromScratchHomeActivity extends HomeBaseActivity {

	public static class FromScratchJavaScriptInterface {
        public HomeBaseActivity mActivity;
    
		FromScratchJavaScriptInterface(HomeBaseActivity activity) {
            mActivity = activity;
        }
    
        @JavascriptInterface
        public void gbGoToSection(String sectionId) {
        	GBLog.d(TAG, "Going to section " + sectionId);
            mActivity.goToSection(sectionId);
        }
    }
    
    private String data;
    private static final String TAG = FromScratchHomeActivity.class.getSimpleName();
    
    final FromScratchJavaScriptInterface javaScriptInterface = new FromScratchJavaScriptInterface(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.from_scratch_home_activity);

        WebView webView = (WebView)findViewById(R.id.from_scratch_webview);
        
        // replaceAll places the script before each "</body>", so a page without that tag gets no
        // script.
        data = DataManager.instance().getHTML(Settings.getGbsettingsRootScratchControllerurl());
        // Add the JS call if it can be intercepted
        data = data.replaceAll("</body>", getJavascriptForScratchHome() + "</body>");
        GBLog.d(TAG, data);
        
		webView.addJavascriptInterface(javaScriptInterface, "AndroidFunction");
		webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        webView.setWebViewClient(new CustomWebViewClient() {
        	public boolean shouldOverrideUrlLoading(WebView webview, String url) {

        		Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(url);

				if (m.find())
				{
					String sectionId = m.group(1);

					if (isRequestFormatCorrect(sectionId, url))
					{
						javaScriptInterface.gbGoToSection(sectionId);
					}
					else
					{
						interpretUrl(url);
					}
				}
				else
				{
					interpretUrl(url);
				}
				// Returning true stops the WebView from loading any link itself, whether or not
				// interpretUrl handled it.
				return true;
        	}
        });

        inflateLoginViewIfNecessary();
        
		String notificationIdToGo = getIntent().getStringExtra("sectionId");
		if (notificationIdToGo != null) {
			goToSection(notificationIdToGo);
		}

    }
    /**
     * Defines a page-level gbGoToSection function so the HTML can call it without naming the
     * AndroidFunction bridge.
     */
    private String getJavascriptForScratchHome() {
    	return "<script language=\"javascript\">function gbGoToSection(id_section) {AndroidFunction.gbGoToSection(id_section);}</script>";
    }
    
    private boolean isRequestFormatCorrect(String sectionId, String url) {
    	return url.contentEquals("gbGoToSection('" + sectionId + "')")|| url.contentEquals("obvizo://gotosection?id=" + sectionId);
    }
    

	/**
	 * Routes by prefix on the decoded URL. Mail, call, SMS and external-browser links get the raw URL
	 * because they decode their own parameters (a '+' would become a space). Returns false only when no handler accepted the link.
	 */
	private boolean interpretUrl(String url) {
		
		String nonDecodedUrl = url;

		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			GBLog.e(TAG, "Impossible to decode URL", e);
		}

		if (url.startsWith("http")) 
			startCustomBrowser(url);
		else if (url.contains("market://"))
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		else if (url.startsWith("mailto:"))
			startMail(nonDecodedUrl);
		else if (url.startsWith("tel:"))
			startTel(nonDecodedUrl);
		else if (url.startsWith("sms:"))
			startSMS(nonDecodedUrl);
		else if (url.startsWith("obvizo://maps"))
			startMap(url);
		else if (url.startsWith("obvizo://openapp"))
			startApp(url);
		else if (url.startsWith("obvizo://gotosection"))
			startSection(url);
		else if (url.startsWith("obvizo://share"))
			share(url);
		else if (url.startsWith("obvizo://openExternal"))
			startExternalBrowser(nonDecodedUrl);
		else {
			try {
				// Any other link goes to the internal link checker. An exception there is logged
				// and treated like an unhandled link.
				if(GBLinksManager.instance().launchInternalLinkChecking(this, null, url, null, false)) {
					return true;
				}
			} catch (Exception e) {
				GBLog.w(TAG, e.getMessage());
			}

			return false;

		}

		return true;
	}

	private void startExternalBrowser(String url) {
		// urlAndroid takes priority over url. The value is decoded here because this method
		// receives the raw URL. If neither parameter is present nothing opens, and the intent
		// starts only if some app resolves it.
		String s = findParam(url, ".*[?&]urlAndroid=([^&]+)", findParam(url, ".*[?&]url=([^&]+)", null));
		if (s != null) {
			try {
				s = URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG, "Impossible to decode URL", e);
			}

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
			if (intent.resolveActivity(getPackageManager()) != null)
				startActivity(intent);
		}
	}

	private void share(String url) {
		// interpretUrl has already decoded the URL, so text and link are used as found, and a
		// missing one becomes an empty string.
		String text = findParam(url, ".*[?&]text=([^&]+)", "");
		String link = findParam(url, ".*[?&]link=([^&]+)", "");

		SharingManagerActivity.startActivity(this, null, text, link, "");
	}

	/**
	 * The Cancel button is always shown. The neutral and positive buttons appear only when their
	 * names are non-null.
	 */
	private void showAlert(String title, String message, DialogInterface.OnClickListener no, DialogInterface.OnClickListener yes, String yesName, DialogInterface.OnClickListener maybe, String maybeName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setNegativeButton(Languages.getCancel(), no);

		if (maybeName != null)
			builder.setNeutralButton(maybeName, maybe);

		if (yesName != null)
			builder.setPositiveButton(yesName, yes);

		builder.show();
	}

	/**
	 * When the pattern starts with ".*", the greedy prefix makes the last occurrence win, so
	 * "?id=1&id=2" yields "2". Without a match the default is returned, which may be null.
	 */
	private String findParam(String url, String pattern, String defaultValue) {
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);
		if (m.find()) {
			defaultValue = m.group(1);
		}

		return defaultValue;
	}

	private void startSection(String url) {
		String id = findParam(url, ".*[?&]id=([^&]+)", null);
		if (id != null) {
			javaScriptInterface.gbGoToSection(id);
		}
	}

	private void startApp(String url) {
		// The scheme parameter is tried as an app URI. If no app handles it, the url parameter
		// opens in the in-app browser instead.
		String scheme = findParam(url, ".*[?&]scheme=([^&]+)", "");
		String urlDefault = findParam(url, ".*[?&]url=([^&]+)", "");

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
		try{
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			this.startCustomBrowser(urlDefault);
		}
	}

	private void startMap(String url) {
		String url_formatted = url.replaceFirst("obvizo://", "http://maps.google.com/");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_formatted));
		this.startActivity(intent);

	}

	/**
	 * ACTION_CALL places the call with no dialer step, so the user first confirms a dialog that
	 * shows the raw tel: URL. It also needs the CALL_PHONE permission.
	 */
	private void startTel(final String url) {
		DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int i) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				FromScratchHomeActivity.this.startActivity(intent);
			}
		};

		this.showAlert(Languages.getPluginAlertTelTitle(), url, null, yes, "OK", null, null);
	}

	private void startSMS(String url) {
		// The address is everything after "sms:" up to the first '?' or '&'. The body is decoded
		// here because the raw URL was passed in, so "sms:123?body=Hi%20there" gives address "123"
		// and body "Hi there".
		String address = findParam(url, "sms:([^&\\?]+)", "");
		String body = findParam(url, ".*[?&]body=([^&]+)", "");

		try {
			body = URLDecoder.decode(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", address);
		smsIntent.putExtra("sms_body", body);


		DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int i) {
				FromScratchHomeActivity.this.startActivity(smsIntent);
			}
		};

		this.showAlert(Languages.getPluginAlertSMSTitle(), address, null, yes, "OK", null, null);
	}

	private void startMail(String url) {
		MailTo mt = MailTo.parse(url);
		// Rebuilds the URI from the parsed parts. Missing subject or body fields become empty, and
		// both are re-encoded.
		String subject = mt.getSubject() == null ? "" : mt.getSubject();
		String body = mt.getBody() == null ? "" : mt.getBody();
		String uriText = String.format("mailto:%s?subject=%s&body=%s", mt.getTo(), Uri.encode(subject), Uri.encode(body));
		Uri uri = Uri.parse(uriText);

		Intent send = new Intent(Intent.ACTION_SENDTO);
		send.setData(uri);
		this.startActivity(Intent.createChooser(send, null));
	}

	private void startCustomBrowser(String url) {
		Intent intent = new Intent(this, CustomBrowserActivity.class);
		intent.putExtra("section_id", 0);
		intent.putExtra("url", url);

		this.startActivity(intent);
		overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
	}

}
