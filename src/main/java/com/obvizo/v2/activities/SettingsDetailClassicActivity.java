/*
 * Shows a section's credits either as HTML in a WebView or as styled plain text in a TextView,
 * depending on the section's settings. startActivity passes the section id in the intent, and
 * onCreate reads it to build the navbar, background and padding. For HTML content, onCreate fills
 * a raw template through formatHtml. Links tapped in the page open through an ACTION_VIEW intent
 * rather than inside the WebView. onStart and onStop keep the app-wide started-activity counter
 * and stats tracking in step, and finish plays the reverse slide.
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

public class SettingsDetailClassicActivity extends Activity {
    private String mSectionId;
    private WebView mWebview;
    private String htmlContent;
    
    /**
     * Border thickness in pixels written into the template's [BORDER_WIDTH] placeholder.
     */
    private static int BORDER_WIDTH = 1;


    /**
     * Launches the screen with a right-to-left slide. The id travels under the "sectionId" extra,
     * which onCreate requires.
     */
    public static void startActivity(Activity activity, String sectionId) {
        Intent intent = new Intent(activity, SettingsDetailClassicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sectionId", sectionId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
       
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_detail_classic_activity);

        // getExtras is dereferenced directly, so the activity must be started with the sectionId
        // extra, as startActivity does.
        mSectionId = getIntent().getExtras().getString("sectionId");

        CommonNavbar nb = (CommonNavbar) findViewById(R.id.navbar);
        nb.initUI(mSectionId, -1);
        CommonNavbarButton backButtonButton = CommonNavbarButton.createBackButton(this, mSectionId);
        nb.addLeftButton(backButtonButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        
    	ImageView background =  (ImageView)findViewById(R.id.main_background);
  		// The background comes from the section's image URL and background color, both passed to
  		// DataManager.getDefaultDrawable.
  		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
  		background.setImageDrawable(backgroundDrawable);
        
        
        //margins
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        
        // Margins read with true become native padding around the container. formatHtml reads the
        // same margins with false for the CSS.
        RelativeLayout mainContainer = (RelativeLayout)findViewById(R.id.settings_detail_classic_container);
        mainContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);
       
        mWebview = (WebView) findViewById(R.id.settings_detail_classic_webview);
        TextView creditsContent = (TextView) findViewById(R.id.settings_detail_classic_textview);
        
        
      //RTL
        if (Settings.getGbsettingsSectionsIsrtl(mSectionId))
        	creditsContent.setGravity(Gravity.RIGHT);
		
        
        // The value 1 selects the HTML path and hides the TextView. Any other value shows the raw
        // credits content as text and hides the WebView.
        if (Settings.getGbsettingsSectionsCreditshtml(mSectionId) == 1) {
        	creditsContent.setVisibility(View.GONE);
        
            htmlContent = formatHtml();
            GBLog.bigString("html", new StringBuilder(htmlContent));
            mWebview.setWebChromeClient(new CustomWebChromeClient());
        
            // Every navigation, including credit links, becomes an ACTION_VIEW intent, and
            // returning true stops the WebView from loading it itself.
            mWebview.setWebViewClient(new CustomWebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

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
            mWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            // The transparent background lets the section background image show through.
            // setLayerType needs API 11, hence the version check.
            mWebview.setBackgroundColor(Color.TRANSPARENT);
            if (Utils.hasHoneycomb_API11()) {
            	mWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
        	mWebview.setVisibility(View.GONE);
        	creditsContent.setText(Settings.getGbsettingsSectionsCreditscontent(mSectionId));
        	creditsContent.setTextColor(Settings.getGbsettingsSectionsTextfontColor(mSectionId));
        	creditsContent.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontFonttype(mSectionId)));
        	creditsContent.setTextSize(Settings.getGbsettingsSectionsTextfontSize(mSectionId));
        }
        
    }
    
    @Override
	public void onStart() {
		// Same counter bookkeeping as RootActivity.onStart, but restarting tracking here shows no
		// interstitial.
		GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}
    
    @Override
	public void onStop() {
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}
    
    @Override
	public void onResume() {
    	super.onResume();

    	// Each resume logs a Credits page view and a settings-detail event with an empty label.
    	StatsManager.getInstance().trackPageView("Credits");
    	StatsManager.getInstance().trackEvent("Settings detail view", "Did Appear", "");

		if(FacebookSharer.hasValidCredentials()){
			AppEventsLogger.activateApp(this,getString(R.string.app_id_facebook));
		}
    }

    
    private String formatHtml () {
        int paddingTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
        int paddingBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
        int paddingLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
        int paddingRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
        
        
        String content = Settings.getGbsettingsSectionsCreditscontent(mSectionId);
        // Adds sizing attributes to each tag beginning "<img " or "<iframe ". For example, <img
        // src=a> becomes <img max-width="100%" height=auto src=a>.
        content = content.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        content = content.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");


        String htmlCode = DataManager.instance().getStringFromResources(R.raw.settings_credits_html);
        // Produces "width=device-width user-scalable=no, initial-scale=1, maximum-scale=1,
        // minimum-scale=1".
        String viewportStr = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");
        htmlCode = htmlCode.replace("[VIEWPORT]", viewportStr);

        htmlCode = htmlCode.replaceAll(Pattern.quote("[MARGINLEFT]"), paddingLeft+"px");
        htmlCode = htmlCode.replaceAll(Pattern.quote("[MARGINRIGHT]"), paddingRight+"px");
        htmlCode = htmlCode.replaceAll(Pattern.quote("[MARGINTOP]"), paddingTop+"px");
        htmlCode = htmlCode.replaceAll(Pattern.quote("[MARGINBOTTOM]"), paddingBottom+"px");
        
        htmlCode = htmlCode.replaceAll(Pattern.quote("[PADDINGLEFT]"), "0px");
        htmlCode = htmlCode.replaceAll(Pattern.quote("[PADDINGRIGHT]"), "0px");
        htmlCode = htmlCode.replaceAll(Pattern.quote("[PADDINGTOP]"), "0px");
        htmlCode = htmlCode.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), "0px");

        String fontName = Settings.getGbsettingsSectionsTextfontFonttype(mSectionId);
        int fontColor = Settings.getGbsettingsSectionsTextfontColor(mSectionId);
        int fontSize = Settings.getGbsettingsSectionsTextfontSize(mSectionId);
        String font = Utils.fontCss(fontName, fontSize, fontColor);
        // RTL sections replace the CSS with the fontCss variant that takes a "right" argument.
        if(Settings.getGbsettingsSectionsIsrtl(mSectionId)){
            font = Utils.fontCss(fontName, fontSize, fontColor, "right");    
        }
        
        String fontUrl = Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId);
        // The font file URL is made absolute through DataManager before the @font-face rule is
        // built from it.
        String fontUrlAbsolute = DataManager.instance().getItemsAbsoluteUrl(fontUrl);
  	    String fontFace = Utils.fontFaceCss(fontName, fontUrlAbsolute); 
  	    htmlCode = htmlCode.replace( "[FONT-FACE]",  String.format("%s" , fontFace));
            
        htmlCode = htmlCode.replaceAll(Pattern.quote("[TEXTFONT]"), font);
        
		int bg = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		// Applies the list opacity to the list background color, and colorForCss turns the result
		// into the CSS value.
		bg = UiUtils.addOpacity(bg, opacity);
        htmlCode = htmlCode.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(bg));

        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        htmlCode = htmlCode.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
        htmlCode = htmlCode.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH+"px");
        
        // Plain replace, so the credits text is inserted literally without regex handling.
        htmlCode = htmlCode.replace("[CONTENT]", content);
        
        return htmlCode;
    }
    /**
     * Overridden so every close, including the navbar back button, plays the left-to-right slide
     * back.
     */
    public void finish() {
    	super.finish();
        overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);  
    }
}
