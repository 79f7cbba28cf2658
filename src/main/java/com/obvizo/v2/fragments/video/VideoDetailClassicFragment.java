/*
 * Shows a video item's detail page as HTML in a WebView. onCreate reads the fragment arguments and
 * section settings, and formatHtml fills a raw HTML template with margins, fonts, colors and the
 * item's own template content. onStart installs the WebView clients, loads that HTML with a top
 * padding that depends on whether an ad is shown, and exposes a JavaScript bridge. Each finished
 * page load requests the item's large thumbnail at most once, and imageRetrieved pushes it into
 * the page through a fadeIn script call. Videos opened from the page go to an in-app player, the
 * YouTube standalone player or an external view intent, and onActivityResult handles request codes
 * 1 and 101.
 */
package com.obvizo.v2.fragments.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.VideoDetailActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoDetailClassicFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback{
	
	static final String TAG = VideoDetailClassicFragment.class.getSimpleName();

	private String mSectionId;
	private GBVideo mVideo;
	private String htmlContent;
	private ObservableWebView mWebView;
	public RelativeLayout mCustomViewContainer;
	/**
	 * Raw value from the "padding_bottom" argument; formatHtml converts it to dp and adds it to
	 * mPaddingBottom.
	 */
	private int mAditionnalPaddingBottom;
	private int mPaddingLeft = 8;
	private int mPaddingRight = 8;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	private int mMarginTop = 0;
	private boolean mIsRtl = false;
	/**
	 * Comes from the saved preference or the host activity. It fills [TEXTFONT] and [FONTSIZE] and
	 * is sent again to the page's setFontSize after each load.
	 */
	private int mTextFontSize;
	
	private boolean mHasAdView;
	
	/**
	 * Guards the thumbnail request in onPageFinished. It is cleared on stop and when the ad state
	 * changes, so the next load asks again.
	 */
	private boolean imagesRequested;
	private int navbarHeight;
	private int adviewHeight;
	private float screenDensity;
	
	/**
	 * Fade duration passed as the third argument of the page's fadeIn call.
	 */
	private static int FADE_IN_TIME = 100;
	private static int BORDER_WIDTH = 1;
	
	public VideoDetailClassicFragment()
	{
		// While the constructor runs, no arguments are attached yet, so this finds null and leaves
		// the defaults. onCreate reads the bundle again.
		recoverBundle(getArguments());
	}
	
	/**
	 * Only the container is kept in a field; the other values go into the arguments bundle, which
	 * recoverBundle reads back.
	 */
	public VideoDetailClassicFragment(String sectionId, GBVideo video, int textFontSize, int additionalPaddingBottom, RelativeLayout customViewContainer, boolean hasAdView)
	{
		super();
		Bundle b = new Bundle();
		b.putBoolean("hasAdView", hasAdView);
		b.putString("section_id", sectionId);
		b.putParcelable("article", video);
		b.putInt("text_size", textFontSize);
		b.putInt("padding_bottom", additionalPaddingBottom);
		setArguments(b);
		this.mCustomViewContainer = customViewContainer;
	}
	
	/**
	 * The arguments are read under the same keys the constructor wrote. The cast to
	 * VideoDetailActivity and getActivity require the fragment to be attached to that activity.
	 */
	private void recoverBundle(Bundle b) 
	{
		if (b != null) {
			mHasAdView = b.getBoolean("hasAdView", false);
			mSectionId = b.getString("section_id");
			mVideo = b.getParcelable("article");
			mAditionnalPaddingBottom = b.getInt("padding_bottom");
			
			// Use the text size saved by the user, otherwise the one of the activity
			SharedPreferences settings = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE);
			mTextFontSize = settings.getInt("textSize", -1);
			// -1 is the default meaning no size was saved under "textSize", so the host activity's
			// article size is used.
			if(mTextFontSize == -1){
				mTextFontSize = ((VideoDetailActivity)getActivity()).getmArticleTextSize();
			}
		}
	}
	
	/**
	 * Before onCreateView has created the WebView, only the field changes; the page gets the size
	 * when onPageFinished calls this again.
	 */
	public void updateFontSize(int newSize) {
		mTextFontSize = newSize;
		if(mWebView != null) {
			mWebView.loadUrl("javascript:setFontSize("+newSize+");");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recoverBundle(getArguments());
        
		// RTL forces right alignment for title, subtitle and text in formatHtml. The top margin
		// feeds both [MARGINTOP] and the padding computed for loadWV.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);

        Resources res = getResources();
        navbarHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
        adviewHeight = res.getDimensionPixelSize(R.dimen.ad_view_height);
        screenDensity = getResources().getDisplayMetrics().density;
        // The cast truncates the density, so a density below 1 becomes 0 and is replaced by 1; for
        // example, 0.75 gives (int) 0, so 1 is used. loadWV later divides by this value.
        screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;
		
		// The HTML is built once per instance; later loads only rewrite its padding-top.
		htmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder(htmlContent));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video_detail_classic_fragment, container, false);
		mWebView = (ObservableWebView) v.findViewById(R.id.article_webview);
		// Scroll changes arrive in onScroll and are passed on to the host activity.
		mWebView.setOnScrollChangedCallback(this);
		return v;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {
		// Load and format html content in Webview
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				// onPageFinished runs after every load, including reloads from onAdRetrieved. The
				// flag limits the request to one per load cycle, and the result comes back in
				// imageRetrieved because this fragment is the listener.
				if(!imagesRequested) {
					// Download image in Local
					GBVideo v = mVideo;

					Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());
					DataManager.instance().getItemPhoto(v.getId(), v.getLargeThumbnail(), VideoDetailClassicFragment.this, screenSizePixels.x , 10);
					imagesRequested = true;
				}

                //If the font size hasn't been modified we keep the default one from the settings
				if(mTextFontSize != 0){
					updateFontSize(mTextFontSize);
				}

				super.onPageFinished(view, url);
			}

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
            	// Returning true for every URL means the WebView never navigates by itself. The
            	// internal link checker gets the first chance, and otherwise a view intent opens
            	// the URL. Null or empty URLs are ignored, and exceptions are only logged.
            	if(url != null && url.length() > 0){
					try {
						if(!GBLinksManager
								.instance()
								.launchInternalLinkChecking(
										getActivity(),
										VideoDetailClassicFragment.this,
                                        url, mSectionId, false)) {
							IntentUtils.doActionView(getActivity(), url);
						}
				    }
				    catch(Exception e) {
				        GBLog.w(TAG, e.getMessage());
				    }                	
            	}
			return true; //override url loading
			}	
		});
		
		mWebView.setWebChromeClient(new CustomWebChromeClient());

		// The value is in physical pixels: nav bar height, plus ad height when an ad is shown,
		// plus the scaled top margin. For example, 112 + 100 + 10×2 = 232 at density 2.
		loadWV(mHasAdView ? navbarHeight + adviewHeight + (int)(mMarginTop * screenDensity) : navbarHeight + (int)(mMarginTop * screenDensity));
		
		// The page calls the bridge as Android.openVideo(url, insideApp).
		mWebView.addJavascriptInterface(new WebAppInterfaceVideo(getActivity()), "Android");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		super.onStart();
	}
	
	
	
	@Override
	public void onStop() {
		super.onStop();
		// After this reset, the next onStart load requests the thumbnail again.
		imagesRequested = false;
	}
	
	/**
	 * Replaces only the first "padding-top:Npx" with pixels divided by the integer density; for
	 * example, 232 / 2 gives padding-top:116px, and 233 / 2 also gives 116. htmlContent is
	 * overwritten, so the next call finds the previous value. If there is no match, the page loads
	 * unchanged.
	 */
	private void loadWV(int paddintTop)
	{
    	if(htmlContent != null)
    	{
			screenDensity = screenDensity == 0 ? 1 : screenDensity;
    		htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + paddintTop / (int)screenDensity + "px");
    		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    	}
	}
	
	private void openVideo(String param, boolean insideApp) {
		// Playback in the app is stopped before any player or intent is launched.
		Utils.stopMediaPlayer();

		String youtubeId = getYoutubeId(param);

		// In-app playback uses VideoPlayerActivity with request code 1. When that player finishes
		// with RESULT_OK, onActivityResult calls this again with insideApp false.
		if(insideApp) {
			// Play video in in-app player
			Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
			intent.putExtra("player_url", param);
			getActivity().startActivityForResult(intent, 1);	
		}
		else {		
			// Items of subtype "Youtube" use their own unformatted id. Otherwise the id is taken
			// from the URL, and without one the URL is opened with a view intent.
			if(mVideo.getSubtype().contentEquals("Youtube")) {
				startYoutubeStandAlonePlayer(mVideo.getUnformattedId(), param);
			}
			else if(youtubeId != null && youtubeId.length() != 0) {
				startYoutubeStandAlonePlayer(youtubeId, param);
			}
			else {
				IntentUtils.doActionView(getActivity(), param);
			}
		}
	}
	
	/**
	 * Returns the first value of goodbarberyoutube, which stops at '?' or '&'. For example,
	 * "...?goodbarberyoutube=abc123&x=1" gives "abc123". It returns null if the parameter is
	 * absent.
	 */
	private String getYoutubeId(String paramUrl){
		Pattern p = Pattern.compile("goodbarberyoutube=([^?&]+)");
		Matcher m = p.matcher(paramUrl);
		String id = null;
		// if we found the pattern in the text
		if (m.find())
		{
		  //extract the value from the group
		  id =  m.group(1);
		}
		return id;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Reopen video in external player
			openVideo(data.getStringExtra("player_url"), false);
		}
		
		// Code 101 is the standalone player's request code. Any result other than OK is treated as
		// a player failure: the error dialog is shown if the user can recover, otherwise it is
		// logged, and then the item's URL is opened externally.
		if(requestCode == 101 && resultCode != Activity.RESULT_OK) {		
			// Get the error dialog to display on the screen
			YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
	        if (errorReason.isUserRecoverableError()) {

	        	errorReason.getErrorDialog(getActivity(), 0).show();
	        } else {

	            String errorMessage =
	                String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
	            GBLog.w(TAG, errorMessage);
	        }
	        
	        // An error occurred while we were trying to playing the video on youtube -> open it outside of the app
			if(mVideo != null)
			{
			IntentUtils.doActionView(getActivity(), mVideo.getUrl());
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * This javascript interface can be called with "Android.function" in the Html
	 */
	public class WebAppInterfaceVideo {
	    /**
	     * Kept from the constructor; openVideo delegates to the enclosing fragment instead.
	     */
	    Context mContext;

	    WebAppInterfaceVideo(Context c) {
	        mContext = c;
	    }
	    
	    /**
	     * Without this annotation, WebView does not expose the method to the page's script on
	     * newer Android versions.
	     */
	    @android.webkit.JavascriptInterface 
	    public void openVideo(String url, boolean insideApp) {
	    	VideoDetailClassicFragment.this.openVideo(url, insideApp);
	    }
	}
	
	/**
	 * Fill the Html template of the section with its settings, fonts and custom Css
	 * @return the formatted Html
	 */
	private String formatHtml() {
		// mPaddingBottom is added to, not assigned, so this is called once per instance, from
		// onCreate.
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
		
		mPaddingBottom += UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity());
		
		String contentHtml = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
		// The item replaces its own tags in the section's detail template.
		contentHtml = mVideo.replaceTagsInString(contentHtml);
	
		// Set Max Width on images and iframes
		contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
		contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
		
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.video_html);
		
		String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		if(customCss != null){
			// The custom CSS is inserted after each closing style tag, so it follows the
			// template's rules and wins at equal specificity.
			mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">"+customCss+"</style>");
		}
		
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
		
		// Pattern.quote makes the square brackets literal instead of a regex character class.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

		String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
		int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		String titleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);
		String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
		String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		
		String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
		int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		String subtitleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
		String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
		String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
		
		String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		String textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
		// The body text uses the user's or activity's size, not a size from section settings.
		String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);
		String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));
		
		// [FONT-FACE] receives the three font-face blocks for title, subtitle and text, one per
		// line.
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
		
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");
		
		// Links reuse the subtitle color.
		int linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));
		
		int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
		float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		// The opacity is merged into the background color before it is written as a CSS color.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(UiUtils.addOpacity(backgroundColor, backgroundOpacity)));

        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));

        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);
		
		// The content is inserted last, so placeholders that appear inside the item's own text are
		// left as they are.
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);
		
		return mainHtml;
	}

	@Override
	public void imageRetrieved(String imageId, String absoluteUrl) {
		
		GBLog.i(TAG, "Image retrieved "+absoluteUrl);
		if(mWebView!=null)
		{
			String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", imageId, "file://"+absoluteUrl, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : "+jsCommand);
			mWebView.loadUrl(jsCommand);
		}
	}
	
	/**
	 * Plays the video in the YouTube standalone player
	 * @param youtubeId id of the YouTube video
	 * @param url url opened outside of the app if the player is not available
	 */
	private void startYoutubeStandAlonePlayer(String youtubeId, String url) {
		// An empty or null id does nothing, with no fallback to the URL.
		if(youtubeId == null || youtubeId.length() == 0)
			return;
		
    	// The player is created with the key stored in R.string.maps_api_key; a null intent means
    	// nothing is launched.
    	Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), youtubeId);
        
    	// Start Youtube standAlonePlayer only if Youtube Player API is installed
		if(intent != null) {
			// If the intent resolves, playback starts with request code 101. If it does not, the
			// SERVICE_MISSING dialog is shown under code 102 and the URL is opened externally at
			// once.
			if (Utils.canResolveIntent(getActivity(), intent)) {	
				Utils.stopMediaPlayer();
		        getActivity().startActivityForResult(intent, 101);
			}
			else {
				// YouTube API is not available, shows a dialog to install it
			    YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();
		        
				// An error occurred while we were trying to playing the video on youtube -> open it outside of the app
				IntentUtils.doActionView(getActivity(), url);
			}
		}
	}
	

	@Override
	public void onScroll(int oldY, int newY) {
		// Scroll events are dropped while the fragment is detached.
		if(getActivity() != null) {
			((VideoDetailActivity)getActivity()).onScroll(oldY, newY);
		}
	}
	
	/**
	 * mHasAdView is updated so the next onStart uses the same padding. The flag is cleared because
	 * the reload fires onPageFinished and requests the thumbnail again.
	 */
	public void onAdRetrieved() {
		imagesRequested = false;
		mHasAdView = true;
		loadWV(navbarHeight + adviewHeight + (int)(mMarginTop * screenDensity));
	}
	
	/**
	 * Reloads with only the nav bar and margin in the top padding.
	 */
	public void onAdNotRetrieved() {
		imagesRequested = false;
		mHasAdView = false;
		loadWV(navbarHeight + (int)(mMarginTop * screenDensity));
	}

	@Override
	 public void onDeepLinkingFailed(String url) {
	  IntentUtils.doActionView(getActivity(), url);
	 }
}
