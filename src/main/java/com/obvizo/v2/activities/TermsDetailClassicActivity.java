/*
 * Full-screen page showing the login terms from settings, with a navbar Cancel button that closes
 * it. When the terms setting holds a valid string, it goes into an HTML template from raw
 * resources. The template is styled with margin, font, colour and border values from settings and
 * loaded into a WebView whose links open outside it; otherwise a TextView is shown. The page
 * slides up on start and down on finish. onStart and onStop keep a counter in GBApplication that
 * drives stats tracking.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.regex.Pattern;

public class TermsDetailClassicActivity extends Activity {
	
	private WebView mWebview;
	/**
	 * Fixed section key passed to the navbar and to every per-section settings lookup below.
	 */
	private String mSectionId = "none";
	/**
	 * Border width in px written into the [BORDER_WIDTH] placeholder of the template.
	 */
	private static int BORDER_WIDTH = 1;
	
	private String htmlContent;
	
	/**
	 * Launches the page with a bottom-to-top slide. finish plays the matching slide down.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, TermsDetailClassicActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}
	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_detail_classic_activity);
		
		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(mSectionId, -1);
		
		String backUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
		int iconColor = Settings.getGbsettingsNavbarButtoniconcolor();

		int backColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
		float backOpacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);	
		// The button background colour combined with its configured opacity, used for the Cancel
		// button.
		backColor = UiUtils.addOpacity(backColor, backOpacity);

		CommonNavbarButton buttonCancel = new CommonNavbarButton(this);
		buttonCancel.initUI(this,Languages.getCancel(), iconColor, DataManager.instance().getSettingsBitmap(backUrl), backColor, null,
					CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, -2, true, false);
		
		navbar.addLeftButton(buttonCancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(null, Settings.getGbsettingsBackgroundcolor());  
		background.setImageDrawable(backgroundDrawable);
		
    	int marginLeft = Settings.getGbsettingsMarginLeft(true);
    	int	marginTop = Settings.getGbsettingsMarginTop(true);
    	int marginRight = Settings.getGbsettingsMarginRight(true);
    	int marginBottom = Settings.getGbsettingsMarginBottom(true);
    	
    	RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.settings_detail_classic_container);
    	// The margins from settings become the padding of the container that holds the text or web
    	// view.
    	mainContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);

    	mWebview = (WebView) findViewById(R.id.settings_detail_classic_webview);
		TextView termsContent = (TextView) findViewById(R.id.settings_detail_classic_textview);
		if(Settings.getGbsettingsIsrtl())
			termsContent.setGravity(Gravity.RIGHT);
		
		// A valid terms string is rendered as HTML in the WebView, and the TextView is hidden.
		if(Utils.isStringValid(Settings.getGbsettingsLoginTerms())) {
			termsContent.setVisibility(View.GONE);
			htmlContent = formatHtml();
			GBLog.bigString("html", new StringBuilder(htmlContent));
		    mWebview.setWebChromeClient(new CustomWebChromeClient());
			mWebview.setWebViewClient(new CustomWebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url){
					super.onPageFinished(view, url);
				}
				
				// Each link tapped in the terms is handed to an ACTION_VIEW intent. Returning true
				// stops the WebView from loading the link itself.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return true;
				}
				
			});
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// The formatted page is loaded from the string rather than from a URL, with no base
			// URL.
			mWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
			// Transparent, so the background image set above shows through.
			mWebview.setBackgroundColor(Color.TRANSPARENT);
			// setLayerType exists only from API 11, hence the version check.
			if(Utils.hasHoneycomb_API11()) mWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		else {
			mWebview.setVisibility(View.GONE);

			termsContent.setText(Settings.getGbsettingsLoginTerms());
			termsContent.setTextColor(Settings.getGbsettingsLoginTextfontColor());
			termsContent.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTextfontFonttype()));
			termsContent.setTextSize(Settings.getGbsettingsLoginTextfontSize());
		}
	}
	
    @Override
    public void onStart() {
    	// Counts started activities in GBApplication, and starts stats tracking if it is not
    	// already running.
    	GBApplication.incrementCounter();
        if(!StatsManager.getInstance().getIfStatManagerIsTracking()) StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }

    @Override
    public void onStop() {
    	GBApplication.decrementCounter();
        // Tracking stops only when the counter is back to 0, i.e. no counted activity is still
        // started.
        if(GBApplication.getCounterStateForBackground() == 0) StatsManager.getInstance().stopTracking();
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }
    
	@Override
	public void onResume() {
		super.onResume();
		StatsManager.getInstance().trackPageView("Credits");
		StatsManager.getInstance().trackEvent("Settings detail view", "Did Appear", "");
        // Facebook app activation is sent only when valid Facebook credentials exist.
        if(FacebookSharer.hasValidCredentials()) AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
	}
	
	/**
	 * Builds the page from the settings_credits_html template by replacing its bracketed
	 * placeholders. Keys passed to replaceAll are wrapped in Pattern.quote so their brackets match
	 * literally instead of as regex character classes. [CONTENT] is filled last with
	 * String.replace, so the terms HTML goes in literally, with no regex or $ handling.
	 */
	private String formatHtml() {
		int marginTop = Settings.getGbsettingsMarginTop(false);
		int marginBottom = Settings.getGbsettingsMarginBottom(false);
		int marginLeft = Settings.getGbsettingsMarginLeft(false);
		int marginRight = Settings.getGbsettingsMarginRight(false);
		String contentHtml;
		contentHtml = Settings.getGbsettingsLoginTerms();
		// Adds max-width and height attributes to each lowercase img or iframe tag followed by a
		// space; any other spelling is left as it is.
		contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
		contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
		
		//Fill the template HTML with data and styles
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.settings_credits_html);

		String scaleFormat = "width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1";

		// The viewport becomes width=device-width followed by fixed scale settings that turn off
		// zooming.
		String viewPort = String.format(scaleFormat, "device-width");
		mainHtml = mainHtml.replace("[VIEWPORT]", viewPort);
		
		//set the margins
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft+"px");
    	mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight+"px");
    	mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop+"px");
    	mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom+"px");
		//set the paddings
    	mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), "0px");
    	mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), "0px");
    	mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), "0px");
    	mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), "0px");
    	
    	
		//With a new font
		String textFontName = Settings.getGbsettingsLoginTextfontFonttype();	
		int textFontColor = Settings.getGbsettingsLoginTextfontColor();
		int textFontSize = Settings.getGbsettingsLoginTextfontSize();
		String textCssFont = Utils.fontCss(textFontName,
				textFontSize, textFontColor);
		// For right-to-left layouts, the font CSS is rebuilt with right text alignment.
		if (Settings.getGbsettingsIsrtl()) {
			textCssFont = Utils.fontCss(textFontName, textFontSize,
					textFontColor, "right");
		}
				
		// The @font-face rule points at the font URL, made absolute by DataManager.
		String textFontFaceCss = Utils.fontFaceCss(textFontName,
				DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsLoginTextfontUrl()));
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s",textFontFaceCss));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
		
		int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		// The page background is the login background colour with the list opacity of section
		// "none", written as a CSS colour.
		backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));
		
		int backgroundBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(backgroundBorderColor));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH+"px");
			

		//Replace all data
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);
		
		//End of the formating of the HTML page
		return mainHtml;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the slide-down exit replaces the default transition. The 0
		// means the activity underneath gets no entering animation.
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}
	

}
