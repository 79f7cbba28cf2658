/*
 * Shows one article in a WebView. onCreate builds the whole HTML page once, by filling the
 * bracketed placeholders of a raw-resource template with per-section settings and the article's
 * own tag-filled template. onStart sets up the WebView clients and loads that page with a top
 * padding made from the nav bar height, the optional ad height and the section margin. When the
 * page finishes, it applies the font size, lays transparent tappable links over the iframes and
 * asks DataManager for each article photo; imageRetrieved then fades each photo in through a
 * JavaScript call. Tapped links go first to internal link checking, then to a standalone YouTube
 * player when the URL carries a video id, and otherwise to an external view intent. htmlContent
 * and imagesRequested are shared between the load path, the page-finished callback and the ad
 * callbacks.
 */
package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for three things: failed deep links, which it opens externally; images delivered by
 * DataManager, which it fades into the page; and WebView scrolls, which it passes on to the host
 * activity.
 */
public class ArticleDetailClassicFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    final static String TAG = ArticleDetailClassicFragment.class.getSimpleName();
    
    /**
     * Passed as the third argument of the page's fadeIn function in imageRetrieved.
     */
    private static int FADE_IN_TIME = 100;
    /**
     * Written into the template's [BORDER_WIDTH] placeholder as a px value.
     */
    private static int BORDER_WIDTH = 1;

    private ObservableWebView mWebView;
    
    private GBArticle mArticle;
    private String mSectionId;
    private boolean mHasAdView;

    /**
     * Zero means no size is known, and onPageFinished then skips setFontSize; recoverBundle
     * replaces it with the stored preference or the activity's size.
     */
    private int mTextFontSize = 0;
    /**
     * These padding values fill the [PADDING*] placeholders in formatHtml; mPaddingBottom also
     * gains the converted extra bottom padding there.
     */
    private int mPaddingLeft = 8;
    private int mPaddingRight = 8;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    /**
     * Extra bottom padding in pixels, read from the "padding_bottom" argument and turned into dp
     * in formatHtml.
     */
    private int mAditionnalPaddingBottom = 0;
    /**
     * Section top margin. It fills [MARGINTOP] as is, and it is also scaled by screenDensity when
     * the top padding for loadWV is computed.
     */
    private int mMarginTop = 0;
    
    /**
     * Pixel heights read from dimension resources and added together to form the page's top
     * padding.
     */
    private int navbarHeight;
    private int adviewHeight;
    /**
     * Display density, raised to 1 when its integer part is 0 (for example 0.75 becomes 1),
     * because loadWV divides by its integer part.
     */
    private float screenDensity;
    
    private boolean mIsRtl = false;
    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread; imageRetrieved uses it for the delayed iframe pass.
     */
    private Handler mHandler = new Handler();
    /**
     * Blocks repeated photo requests from onPageFinished; onStop and the two ad callbacks clear it
     * so the next page load asks again.
     */
    private boolean imagesRequested;
    
    /**
     * Link of the last video handed to the standalone player. It is also stored in the arguments
     * so recoverBundle can restore it, and onActivityResult opens it when the player fails.
     */
    private String urlYoutubeVideoToRecover;

    /**
     * The full page built by formatHtml; loadWV rewrites its padding-top and onPageFinished strips
     * photo URLs from it before later reloads.
     */
    private String htmlContent;

    /**
     * The framework uses this constructor when it recreates the fragment; onCreate calls
     * recoverBundle again once the arguments are attached.
     */
    public ArticleDetailClassicFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Keeps every value in the arguments bundle rather than in fields, so the values outlive
     * recreation; recoverBundle reads them back under the same keys.
     */
    public ArticleDetailClassicFragment(String pSectionId, GBArticle pArticle, int textFontSize, int pAditionnalPaddingBottom, boolean pHasAdView) {
        Bundle args = new Bundle();

        args.putBoolean("hasAdView", pHasAdView);
        args.putString("section_id", pSectionId);
        args.putParcelable("article", pArticle);
        args.putInt("text_size", textFontSize);
        args.putInt("padding_bottom", pAditionnalPaddingBottom);

        setArguments(args);
    }

    /**
     * Restores the fragment's values from its arguments bundle.
     * 
     * @param bundle
     *            The fragment's arguments
     */
    private void recoverBundle(Bundle bundle) {
        // A null bundle leaves every field at its default.
        if (bundle != null) {
            mHasAdView = bundle.getBoolean("hasAdView", false);
            mSectionId = bundle.getString("section_id");
            mArticle = bundle.getParcelable("article");
            mAditionnalPaddingBottom = bundle.getInt("padding_bottom");
            urlYoutubeVideoToRecover = bundle.getString("youtubeUrlRecover");
            
            // use the saved text size, or the activity's one if none was saved
            mTextFontSize = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE).getInt("textSize", -1);
            // -1 is the "nothing saved" marker. The fallback casts the host to
            // ArticleDetailActivity, so the fragment must be attached to that activity.
            if(mTextFontSize == -1){
            	mTextFontSize = ((ArticleDetailActivity)getActivity()).getmArticleTextSize();
            }
        }
    }
    
    /**
     * Sets the font size of the text content and applies it in the web view.
     */
    public void updateFontSize(int textSize){
    	// Before onCreateView has run, only the value is stored; onPageFinished applies it once
    	// the page exists. Example: 18 runs "javascript:setFontSize(18);" in the loaded page.
    	this.mTextFontSize = textSize;
        if(mWebView != null){
            mWebView.loadUrl("javascript:setFontSize(" + textSize + ");");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the Settings lookups below, because mSectionId comes from the arguments.
        recoverBundle(getArguments());
        
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        
        Resources res = getResources();
        navbarHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
        adviewHeight = res.getDimensionPixelSize(R.dimen.ad_view_height);
        
        screenDensity = getResources().getDisplayMetrics().density;
        screenDensity = ((int)screenDensity==0 ? 1 : screenDensity);
        
        // Built once per onCreate, because formatHtml adds to mPaddingBottom each time it runs.
        htmlContent = formatHtml();
        GBLog.bigString(TAG, new StringBuilder(htmlContent));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.article_detail_classic_fragment, container, false);
        // onPause, onResume and onStart all use this reference, so they rely on the view being
        // created first.
        mWebView = (ObservableWebView) v.findViewById(R.id.article_webview);
        mWebView.setOnScrollChangedCallback(this);
        
        return v;
    }
    
    @Override
    @TargetApi(11)
    public void onPause() {
    	super.onPause();
    	
        // WebView.onPause and onResume exist only from API 11, hence the version guard.
        if (Utils.hasHoneycomb_API11()) {
            mWebView.onPause();
        }
    }
    
    @Override
    @TargetApi(11)
    public void onResume() {
    	super.onResume();
    	
        if (Utils.hasHoneycomb_API11()) {
            mWebView.onResume();
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onStart() {    	          
        // The screen width in pixels is later passed as the requested width for every photo.
        final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());

        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient() {
        	
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each full page load, including the reloads triggered by the ad
                // callbacks.
                List<GBItemPhoto> photos = mArticle.getImages();
                
                if(mTextFontSize != 0){
                	updateFontSize(mTextFontSize);
                }
                
                // Runs after loading so the iframe offsets are measured on the laid-out page.
                handleIframes(mWebView);
                
                if (photos != null && !imagesRequested) {
                    for (GBItemPhoto p : photos) {
                    	// Removes the photo URL from the stored page, so a later reload through
                    	// loadWV renders without it and the photo comes back only through
                    	// imageRetrieved.
                    	htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
                    	
                    	// Photos with an empty URL are never requested.
                    	if(p.getUrl().length() != 0){
                    		DataManager.instance().getItemPhoto(p.getId(), p.getUrl(),
									ArticleDetailClassicFragment.this, screenSizePixels.x, 10);
                    	}
                    }
                    
                    // Set only when the article has a photo list, which stops a second round of
                    // requests until onStop or an ad callback clears it.
                    imagesRequested = true;
                }
                
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true for every URL, empty or null included, so the WebView never
                // navigates itself. Internal links are checked first, then YouTube ids, then an
                // external view.
                if (url != null && url.length() > 0) {
                    GBLog.d(TAG, "override url: " + url);
                    try {
                        if (!GBLinksManager
                                .instance()
                                .launchInternalLinkChecking(getActivity(),
                                        ArticleDetailClassicFragment.this, url,
                                        mSectionId, false)) {
                            String youtubeId = getYoutubeId(url);
                            
                            if (youtubeId != null) {
                                startYoutubeStandAlonePlayer(youtubeId, url);
                            } else {
                                IntentUtils.doActionView(getActivity(), url);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged, and the tap then does nothing.
                        GBLog.w(TAG, e.getMessage());
                    }
                }

                return true;
            }
        });
        
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // JavaScript is needed for setFontSize, fadeIn and the iframe script; page scripts can
        // reach HTML5VideoInterface as the window object "VideoHTML5".
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity()), "VideoHTML5");
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);        
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Top padding in pixels. Example: nav bar 56, ad 50, margin 10 and density 2 give
        // 56+50+20=126, and loadWV writes 126/2=63px.
        loadWV(mHasAdView 
        		? navbarHeight + adviewHeight + (int) (mMarginTop*screenDensity)
                : navbarHeight + (int) (mMarginTop*screenDensity));

        if (Utils.hasHoneycomb_API11()) {
            // Every WebView from API 11 up is drawn on a software layer.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // After a restart, onPageFinished will request the photos again.
        imagesRequested = false;
    }

    private void loadWV (int paddintTop) {
    	// Guards against a zero density before the division below.
    	screenDensity = screenDensity == (float)0 ? 1 : screenDensity;
    	// Only the first "padding-top:<digits>px" in the page is replaced, so the template's first
    	// such declaration must be the body padding. The division is integer: 126 at density 1.5
    	// divides by 1 and stays 126.
    	htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + paddintTop/(int)screenDensity + "px");
    	
    	GBLog.d(TAG, "htmlContent = " + htmlContent);
    	
        mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    private String formatHtml() {
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
        
        // Adds the extra padding after converting it from pixels to dp, on top of the zero
        // default.
        mPaddingBottom += UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity());
        
        String contentHtml = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
        // The article fills the section's detail template with its own fields, producing the body
        // that replaces [CONTENT].
        contentHtml = mArticle.replaceTagsInString(contentHtml);

        // Matches only the lower-case "<img " and "<iframe " openings that have a trailing space;
        // other spellings keep their attributes as they are.
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        String mainHtml = DataManager.instance().getStringFromResources(R.raw.article_html);
        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);

        if (customCss != null) {
            // String.replace changes every closing style tag, so the custom CSS follows each
            // built-in block and wins over rules of equal specificity.
            mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        
        mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

        // Pattern.quote is needed because the brackets are regex metacharacters; without it
        // "[MARGINLEFT]" would match single characters.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft+"px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight+"px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop+"px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom+"px");

        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
        int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
        int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
        // In RTL sections, title, subtitle and text are all forced to right alignment, whatever
        // the section's align setting says.
        String titleAlign = (mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId));
        String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
        String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

        String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
        int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);        
        int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        String subtitleAlign = (mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId));
        String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
        String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));

        String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
        int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
        String textAlign = (mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId));
        // Body text uses the user's font size rather than a size from settings, and setFontSize
        // later adjusts the same value.
        String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);
        String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));
        
        // The three @font-face blocks are joined with newlines into a single placeholder.
        mainHtml = mainHtml.replace(
            "[FONT-FACE]",
            String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss)
        );

        mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

        int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
        // A link colour of 0 is treated as unset and falls back to the subtitle colour.
        if (linkColor == 0) {
            linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        }
        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId);
        // The opacity setting is merged into the colour before it is written out as CSS.
        backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));

        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

        // The article body goes in after all other placeholders are filled, so bracketed tokens
        // inside the article text stay literal.
        mainHtml = mainHtml.replace("[CONTENT]", contentHtml);
        
        List<GBItemPhoto> photos = mArticle.getImages();
        // After this loop the page as loaded holds no non-empty photo URL, so the WebView loads no
        // photo itself and each one appears only when imageRetrieved fades it in.
        if (photos != null) {
            for (GBItemPhoto p : photos) {
            	if(p.getUrl().length() != 0){
            		mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
                }
            }
        }
        
        return mainHtml;
    }
    
    private void handleIframes(WebView webV) {
    	// First hides any overlays of the marker class left by an earlier run. Then, for each
    	// iframe, it adds to the iframe's offsetParent a link of that class to the iframe src,
    	// wrapping an invisible absolutely positioned div the size and position of the iframe. A
    	// tap on the div goes through shouldOverrideUrlLoading.
    	String javascript = "javascript:"
    			+ "var listLaBonnette = document.getElementsByClassName('labonnette');"
    			+ "for (var i = 0, l = listLaBonnette.length; i < l; i++) {"
    			+ "   var labonnette = listLaBonnette[i];"
    			+ "   labonnette.style.display = 'none';"
    			+ "}"
    			+ "var iframes = document.getElementsByTagName('iframe');"
    			+ "for (var i = 0, l = iframes.length; i < l; i++) {"
    			+ "   var iframe = iframes[i],"
    			+ "   a = document.createElement('a');"
    			+ "   a.setAttribute('href', iframe.src);"
    			+ "   a.setAttribute('class', 'labonnette');"
    			+ "   d = document.createElement('div');"
    			+ "   d.style.width = iframe.offsetWidth + 'px';"
    			+ "   d.style.height = iframe.offsetHeight + 'px';"
    			+ "   d.style.top = iframe.offsetTop + 'px';"
    			+ "   d.style.left = iframe.offsetLeft + 'px';"
    			+ "   d.style.position = 'absolute';"
    			+ "   d.style.opacity = '0';"
    			+ "   d.style.filter = 'alpha(opacity=0)';"
    			+ "   d.style.background = 'black';"
    			+ "   a.appendChild(d);"
    			+ "   iframe.offsetParent.appendChild(a);" 
    			+ "}";
    	
    	// A javascript: URL runs in the current page without replacing it.
    	webV.loadUrl(javascript);  	
    }

    /**
     * Method called from DataManager when an image is returned.
     * Fades the image into the web view.
     */
    @Override
    public void imageRetrieved(final String photoId, String absoluteUrl) {
        GBLog.i(TAG, "Image retrieved " + absoluteUrl);
        
        if (mWebView != null) {
            String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + jsCommand);
            mWebView.loadUrl(jsCommand);
        }
        
        // Repeats the overlay pass a second later, because a faded-in image can move the iframes;
        // stale overlays are hidden by the script itself.
        mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ArticleDetailClassicFragment.this.handleIframes(mWebView);			
			}
		}, 1000);	
    }
    
    private void startYoutubeStandAlonePlayer(String youtubeId, String url) {
        // A null or empty id does nothing.
        if (youtubeId != null && youtubeId.length() != 0) {
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), 
                    getActivity().getString(R.string.maps_api_key), youtubeId);

            if (intent != null) {
                // Kept in the arguments so onActivityResult can still open the URL after
                // recreation.
                urlYoutubeVideoToRecover = url;
                getArguments().putString("youtubeUrlRecover", urlYoutubeVideoToRecover);
                
                // If no activity can handle the player intent, a SERVICE_MISSING dialog is shown
                // (request code 102) and the video is not opened.
                if (canResolveIntent(intent)) {
                    Utils.stopMediaPlayer();
                    // Request code 101 is the one onActivityResult checks.
                    getActivity().startActivityForResult(intent, 101);
                } else {
                    // Could not resolve the intent - must need to install or update the YouTube API service.
                    YouTubeInitializationResult
                            .SERVICE_MISSING
                            .getErrorDialog(getActivity(), 102)
                            .show();
                }
            }
        }
    }
    
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
    
    /***
     * Retrieve the youtube video ID from an URL            
     * 
     * @param url
     * @return the youtube video ID
     */
    private String getYoutubeId(String url) {
        String youtubeId = null;
        
        // Captures the value of the marker parameter up to the next ? or &, and only the first
        // match is used. Example: "…=abc123&t=5" gives abc123; with no match the result is null
        // and the link opens externally.
        Pattern p = Pattern.compile("goodbarberyoutube=([^?&]+)");
        Matcher m = p.matcher(url);

        if (m.find()) {
            youtubeId = m.group(1);
        }
        
        return youtubeId;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // retrieve the error and do something with it
        if (requestCode == 101 && resultCode != Activity.RESULT_OK) {
            YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            
            if (errorReason.isUserRecoverableError()) {
                errorReason.getErrorDialog(getActivity(), 0).show();
            } else {
                String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
                GBLog.w(TAG, errorMessage);
            }
            
            // After the error dialog or log, the stored link is opened with a view intent as a
            // fallback.
            if (urlYoutubeVideoToRecover != null) {
                IntentUtils.doActionView(getActivity(), urlYoutubeVideoToRecover);
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onScroll(int oldY, int newY) {
    	// Scroll events after detachment are dropped.
    	if(getActivity() != null){
    		((ArticleDetailActivity)getActivity()).onScroll(oldY, newY);
    	}
    }

	/**
	 * Reloads the page with ad-inclusive padding. A reload drops the faded-in photos from the DOM,
	 * so imagesRequested is cleared to fetch them again; nothing happens before the view exists.
	 */
	public void onAdRetrieved() {
		if(mWebView != null){
			mHasAdView = true;
			imagesRequested = false;
	        loadWV(navbarHeight + adviewHeight + (int) (mMarginTop*screenDensity));
		}
	}

	/**
	 * Same reload as onAdRetrieved, but the padding leaves out the ad height.
	 */
	public void onAdNotRetrieved() {
		if(mWebView != null){
			mHasAdView = false;
			imagesRequested = false;
	        loadWV(navbarHeight + (int) (mMarginTop*screenDensity));
		}
	}
	
    @Override
    public void onDeepLinkingFailed(String url) {
        // When deep-link handling fails, the link is opened externally through a view intent.
        IntentUtils.doActionView(getActivity(), url);
    }
}
