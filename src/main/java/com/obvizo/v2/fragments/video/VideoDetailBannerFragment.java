/*
 * Builds one HTML page from a raw resource and the section's detail settings, loads it into a web
 * view and talks to it both ways. Java calls the page's setFontSize and fadeIn functions, and the
 * page's play button calls back through the "Android" interface. onCreate reads the arguments;
 * onCreateView sets up the web view's clients and then calls loadPage. Each finished load requests
 * the banner picture once, and imageRetrieved fades it in. A change in the ad state rebuilds the
 * whole page, because the top offset depends on it. Results from the two players come back through
 * onActivityResult, which falls back to opening the video outside the app.
 */
package com.obvizo.v2.fragments.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.VideoDetailActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.articles.HTML5VideoInterface;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video page of the BANNER content template: the video's picture with its play button as a
 * banner across the top of the page, then the section's template (title, infos, text), in one
 * web view. The play button plays the video as the classic page does
 * (VideoDetailClassicFragment): a file in VideoPlayerActivity (and outside the app when that
 * player gives it back), a YouTube video in the YouTube player, anything else outside the app.
 */
public class VideoDetailBannerFragment extends Fragment implements GBLinksManager.DeepLinkListener,
		IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

	private static final String TAG = VideoDetailBannerFragment.class.getSimpleName();

	/** Request codes of the in-app player and of the YouTube player (VideoDetailActivity sends their results here). */
	private static final int REQUEST_PLAYER = 1;
	/**
	 * Kept distinct from REQUEST_PLAYER so that onActivityResult can tell the two players' results
	 * apart.
	 */
	private static final int REQUEST_YOUTUBE = 101;
	private static final int FADE_IN_TIME = 100;
	/**
	 * Group 1 is the value of the parameter named in the pattern, up to the next ? or &; for a url
	 * ending in that parameter set to abc12&t=1, it gives abc12.
	 */
	private static final Pattern YOUTUBE_ID = Pattern.compile("goodbarberyoutube=([^?&]+)");

	private ObservableWebView mWebView;
	private GBVideo mVideo;
	private String mSectionId;
	private int mTextFontSize;
	private int mAdditionalPaddingBottom;
	private boolean mHasAdView;
	/**
	 * Reset by each loadPage so the picture is requested once for each load of the page.
	 */
	private boolean mImageRequested;

	public VideoDetailBannerFragment() {
	}

	/**
	 * @param pFullscreenVideo the screen's full screen video container (unused by the page, the
	 * players are screens of their own)
	 */
	@SuppressLint("ValidFragment")
	public VideoDetailBannerFragment(String pSectionId, GBVideo pVideo, int pTextFontSize, int pAdditionalPaddingBottom,
			RelativeLayout pFullscreenVideo, boolean pHasAdView) {
		Bundle b = new Bundle();
		b.putString("section_id", pSectionId);
		b.putParcelable("article", pVideo);
		b.putInt("text_size", pTextFontSize);
		b.putInt("padding_bottom", pAdditionalPaddingBottom);
		b.putBoolean("hasAdView", pHasAdView);
		setArguments(b);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		mSectionId = b.getString("section_id");
		mVideo = b.getParcelable("article");
		mTextFontSize = b.getInt("text_size");
		mAdditionalPaddingBottom = b.getInt("padding_bottom");
		mHasAdView = b.getBoolean("hasAdView");
		// The size the screen uses now (its toolbar may have changed it since this page was made).
		if (getActivity() instanceof VideoDetailActivity) {
			mTextFontSize = ((VideoDetailActivity) getActivity()).getmArticleTextSize();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video_detail_classic_fragment, container, false);
		mWebView = (ObservableWebView) v.findViewById(R.id.article_webview);
		mWebView.setOnScrollChangedCallback(this);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// JavaScript is needed for the play button, setFontSize and fadeIn.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mImageRequested) {
					// The banner's picture, faded in once downloaded (imageRetrieved).
					Point screen = UiUtils.getScreenDimensions(GBApplication.getAppContext());
					DataManager.instance().getItemPhoto(mVideo.getId(), mVideo.getLargeThumbnail(), VideoDetailBannerFragment.this, screen.x, 10);
					mImageRequested = true;
				}
				// Pushes mTextFontSize into each freshly loaded page, so the page shows the size
				// that was last set.
				updateFontSize(mTextFontSize);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The method returns true for every url, so the web view never navigates by
				// itself: internal links go to the app, any other link opens outside it, and a
				// failure to open is only logged.
				if (url != null && url.length() > 0) {
					try {
						if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), VideoDetailBannerFragment.this, url,
								mSectionId, false)) {
							IntentUtils.doActionView(getActivity(), url);
						}
					} catch (Exception e) {
						GBLog.w(TAG, "Cannot open " + url + ": " + e.getMessage());
					}
				}
				return true;
			}
		});
		// "Android" is the name the page's script uses to reach openVideo.
		mWebView.addJavascriptInterface(new WebAppInterfaceVideo(), "Android");
		// HTML5 videos of the text play full screen, as in the article pages.
		mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity()), "VideoHTML5");
		loadPage();
		return v;
	}

	/**
	 * The size is kept even when there is no web view yet, so the next formatHtml builds the page
	 * with it.
	 */
	public void updateFontSize(int pTextSize) {
		mTextFontSize = pTextSize;
		if (mWebView != null) {
			mWebView.loadUrl("javascript:setFontSize(" + pTextSize + ");");
		}
	}

	/**
	 * An ad changes the top offset in formatHtml, so the whole page is rebuilt and the picture is
	 * requested again.
	 */
	public void onAdRetrieved() {
		mHasAdView = true;
		loadPage();
	}

	public void onAdNotRetrieved() {
		mHasAdView = false;
		loadPage();
	}

	private void loadPage() {
		if (mWebView != null && mVideo != null) {
			mImageRequested = false;
			mWebView.loadDataWithBaseURL(null, formatHtml(), "text/html", "UTF-8", null);
		}
	}

	/** Called by the page's play button (on the web view's thread). */
	public class WebAppInterfaceVideo {
		/**
		 * The annotation makes the method reachable from the page's script; the call is posted to
		 * the UI thread, where activities are started, and it is dropped if the fragment has no
		 * activity.
		 */
		@JavascriptInterface
		public void openVideo(final String url, final boolean insideApp) {
			Activity a = getActivity();
			if (a != null) {
				a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						VideoDetailBannerFragment.this.openVideo(url, insideApp);
					}
				});
			}
		}
	}

	private void openVideo(String pUrl, boolean pInsideApp) {
		Activity a = getActivity();
		if (a == null) {
			return;
		}
		// Stops any media already playing before a player takes over.
		Utils.stopMediaPlayer();
		if (pInsideApp) {
			// The in-app player gives the url back with RESULT_OK when it cannot play it;
			// onActivityResult then opens it outside the app.
			a.startActivityForResult(new Intent(a, VideoPlayerActivity.class).putExtra("player_url", pUrl), REQUEST_PLAYER);
			return;
		}
		Matcher m = YOUTUBE_ID.matcher(pUrl);
		// For a video of the Youtube subtype, its own id wins over the url; otherwise the id comes
		// from the url's parameter, and a url without that parameter gives null, which opens the
		// url outside the app.
		String youtubeId = "Youtube".equals(mVideo.getSubtype()) ? mVideo.getUnformattedId() : (m.find() ? m.group(1) : null);
		if (youtubeId != null && youtubeId.length() > 0) {
			Intent intent = YouTubeStandalonePlayer.createVideoIntent(a, a.getString(R.string.maps_api_key), youtubeId);
			if (Utils.canResolveIntent(a, intent)) {
				a.startActivityForResult(intent, REQUEST_YOUTUBE);
			} else {
				// No YouTube app: offer to install it, and play the video outside the app meanwhile.
				YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(a, 102).show();
				IntentUtils.doActionView(a, pUrl);
			}
		} else {
			IntentUtils.doActionView(a, pUrl);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data carries no url, so nothing is opened.
		if (requestCode == REQUEST_PLAYER && resultCode == Activity.RESULT_OK && data != null) {
			// The in-app player could not play it: outside the app.
			openVideo(data.getStringExtra("player_url"), false);
		} else if (requestCode == REQUEST_YOUTUBE && resultCode != Activity.RESULT_OK) {
			// Any YouTube result other than RESULT_OK is handled as a failure: the error is shown
			// when the user can recover from it and logged otherwise, and then the video's own url
			// opens outside the app.
			YouTubeInitializationResult error = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
			if (error.isUserRecoverableError()) {
				error.getErrorDialog(getActivity(), 0).show();
			} else {
				GBLog.w(TAG, "Error initializing the YouTubePlayer (" + error + ")");
			}
			IntentUtils.doActionView(getActivity(), mVideo.getUrl());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void imageRetrieved(String imageId, String absoluteUrl) {
		if (mWebView != null) {
			mWebView.loadUrl(String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", imageId, "file://" + absoluteUrl, FADE_IN_TIME, -1));
		}
	}

	/**
	 * @return the page: the banner (the video's [EMBEDHTML] block: picture and play button) then
	 * the section's template without its own [EMBEDHTML]
	 */
	private String formatHtml() {
		float density = getResources().getDisplayMetrics().density;
		// Falls back to 1 so that the divisions by density below can never divide by zero.
		density = (density <= 0) ? 1 : density;
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
		// The offset in pixels is the navbar height, plus the section's top margin scaled by
		// density, plus the ad height when there is an ad; for example, a 112 px navbar, a margin
		// of 10 and a density of 2 give 132 px, which becomes 66 CSS px below.
		int top = getResources().getDimensionPixelSize(R.dimen.navbar_height) + (int) (marginTop * density);
		if (mHasAdView) {
			top += getResources().getDimensionPixelSize(R.dimen.ad_view_height);
		}
		String template = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
		// The template's own [EMBEDHTML] is removed so the video block appears once, at the top,
		// as the banner.
		template = (template == null) ? "" : template.replace("[EMBEDHTML]", "");
		String content = mVideo.replaceTagsInString("[EMBEDHTML]" + template);
		String html = DataManager.instance().getStringFromResources(R.raw.video_html);
		String css = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		if (css != null) {
			// String.replace inserts the custom CSS after every </style> in the resource, so it
			// comes after the built-in rules and wins when selectors tie.
			html = html.replace("</style>", "</style><style type=\"text/css\">" + css + "</style>");
		}
		boolean rtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		html = html.replace("[VIEWPORT]", "width=device-width user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1");
		html = html.replace("[MARGINLEFT]", Settings.getGbsettingsSectionsMarginLeft(mSectionId, false) + "px");
		html = html.replace("[MARGINRIGHT]", Settings.getGbsettingsSectionsMarginRight(mSectionId, false) + "px");
		html = html.replace("[MARGINTOP]", marginTop + "px");
		html = html.replace("[MARGINBOTTOM]", Settings.getGbsettingsSectionsMarginBottom(mSectionId, false) + "px");
		html = html.replace("[PADDINGLEFT]", "0px").replace("[PADDINGRIGHT]", "0px");
		// The extra bottom padding is given in pixels and is converted to CSS px; for example, 100
		// px at density 2 gives 50px.
		html = html.replace("[PADDINGBOTTOM]", (int) (mAdditionalPaddingBottom / density) + "px");
		// The page is lowered under the bars lying over it (the template's first padding-top).
		html = html.replaceFirst("padding-top:\\d+px", "padding-top:" + (int) (top / density) + "px");
		html = html.replace("[FONT-FACE]", "");
		html = html.replace("[TITLEFONT]", Utils.fontCss(Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId),
				Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId), Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId),
				rtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId)));
		html = html.replace("[SUBTITLEFONT]", Utils.fontCss(Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId),
				Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId), Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId),
				rtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId)));
		html = html.replace("[TEXTFONT]", Utils.fontCss(Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId),
				mTextFontSize, Settings.getGbsettingsSectionDetailTextfontColor(mSectionId),
				rtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId)));
		html = html.replace("[FONTSIZE]", mTextFontSize + "px");
		int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
		// A link colour of 0 counts as unset, and the subtitle colour is used instead.
		html = html.replace("[LINKCOLOR]", UiUtils.colorForCss(linkColor != 0 ? linkColor : Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId)));
		html = html.replace("[BACKGROUNDCOLOR]", UiUtils.colorForCss(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId))));
		html = html.replace("[BORDERCOLOR]", UiUtils.colorForCss(Settings.getGbsettingsSectionsBordercolor(mSectionId)));
		html = html.replace("[BORDER_WIDTH]", "1px");
		html = html.replace("[SEPARATORCOLOR]", UiUtils.colorForCss(Settings.getGbsettingsSectionsSeparatorcolor(mSectionId)));
		html = html.replace("[SEPARATORSTYLE]", UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId)));
		// The content goes in last, so placeholder-like text inside it is left as it is by the
		// earlier replacements.
		return html.replace("[CONTENT]", content);
	}

	@Override
	public void onScroll(int oldY, int newY) {
		// The scroll is passed on only when the page is hosted by VideoDetailActivity.
		if (getActivity() instanceof VideoDetailActivity) {
			((VideoDetailActivity) getActivity()).onScroll(oldY, newY);
		}
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		// A link the app could not handle opens outside the app.
		IntentUtils.doActionView(getActivity(), url);
	}
}
