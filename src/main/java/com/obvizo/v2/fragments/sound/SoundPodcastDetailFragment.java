/*
 * Shows one sound item as an HTML page in a WebView. onCreate reads the arguments and builds the
 * page once with formatHtml, filling the raw sound template from this section's settings and the
 * item's tags, with every photo URL removed. onStart rewrites the first top padding, loads the
 * page, and requests each photo from DataManager after the first page finish. Each photo that
 * arrives is faded in through a JavaScript call. Tapped links go through GBLinksManager, and
 * scroll changes are forwarded to the hosting activity.
 */
package com.obvizo.v2.fragments.sound;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SoundPodcastDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {
	static final String TAG = SoundPodcastDetailFragment.class.getSimpleName();
	private static int FADE_IN_TIME = 100;
	private static int BORDER_WIDTH = 1;
	private ObservableWebView mWebView;
	private String mSectionId;
	private GBSound mSound;
	/**
	 * These four values fill the [PADDING*] placeholders in formatHtml; onStart later overwrites
	 * the first "padding-top:Npx" in the finished page separately.
	 */
	private int mPaddingLeft = 8;
	private int mPaddingRight = 8;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	/**
	 * Built in onCreate, then changed in onStart before loading and in onPageFinished, so it
	 * always holds the latest text of the page.
	 */
	private String htmlContent;
	private int mTextFontSize;
	private int mAditionnalMarginBottom;
	private boolean mIsRtl = false;

	/**
	 * The keys written here must match the ones recoverBundle reads; changing one side alone
	 * leaves the field at its default (null or 0).
	 */
	public SoundPodcastDetailFragment(String sectionId, GBSound sound, int textFontSize, int additionalMarginBottom) {
		Bundle args = new Bundle();
		args.putString("section_index", sectionId);
		args.putParcelable("sound", sound);
		args.putInt("text_size", textFontSize);
		args.putInt("margin_bottom", additionalMarginBottom);
		setArguments(args);
	}

	/**
	 * onCreate reads the arguments again in any case, so the fields are filled there even when
	 * this branch is skipped.
	 */
	public SoundPodcastDetailFragment() {
		Bundle args = getArguments();
		if (args != null) {
			recoverBundle(args);
		}
	}

	private void recoverBundle(Bundle bundle) {
		mSectionId = bundle.getString("section_index");
		mSound = bundle.getParcelable("sound");
		mTextFontSize = bundle.getInt("text_size");
		mAditionnalMarginBottom = bundle.getInt("margin_bottom");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set by this point, and all fields read here must be filled before
		// formatHtml runs.
		recoverBundle(getArguments());
		// RTL is read before formatHtml because it forces right alignment for the title, subtitle
		// and text.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		htmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder(htmlContent));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sound_podcast_detail_classic_fragment, container, false);
		mWebView = (ObservableWebView) v.findViewById(R.id.sound_webview);
		mWebView.setOnScrollChangedCallback(this);
		return v;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		// The screen width in pixels is passed as the target width of each photo request below.
		Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {
			// This flag belongs to this one client instance, so the photos are requested only once
			// even if onPageFinished fires again.
			private boolean imagesRequested = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				List<GBItemPhoto> photos = mSound.getImages();
				if (photos != null && !imagesRequested) {
					for (GBItemPhoto p : photos) {
						htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
						// The fragment is passed as the ImageListener, so each download arrives in
						// imageRetrieved; the trailing 10 is passed through unchanged.
						DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), SoundPodcastDetailFragment.this, screenSizePixels.x,
								10);
					}
					imagesRequested = true;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps the WebView from navigating by itself. A
				// non-empty URL first goes to the internal link check, and when that returns false
				// it is opened with a view intent. Any exception is only logged.
				if (url != null && url.length() > 0) {
					try {
						if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), SoundPodcastDetailFragment.this, url, mSectionId, false)) {
							IntentUtils.doActionView(getActivity(), url);
						}
					} catch (Exception e) {
						GBLog.w(SoundPodcastDetailFragment.TAG, e.getMessage());
					}
				}
				return true;
			}
		});
		// JavaScript must be on for the fadeIn calls that imageRetrieved sends.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		Resources res = getResources();
		float screenDensity = res.getDisplayMetrics().density;
		// A density below 1, such as 0.75, truncates to 0, and forcing 1 avoids a division by zero
		// on the next line.
		if ((int) screenDensity == 0) {
			screenDensity = 1;
		}
		// The navbar height is converted back to CSS pixels using the truncated density. For
		// example, 112 px at density 2 gives 56px, while 84 px at density 1.5 divides by 1 and
		// gives 84px. Only the first match anywhere in the page is changed.
		htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + res.getDimensionPixelSize(R.dimen.navbar_height) / (int) screenDensity + "px");

		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		if (Utils.hasHoneycomb_API11()) {
			// Only API 11 and later have setLayerType, so the software layer is set only there.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		super.onStart();
	}

	/**
	 * Style placeholders are all filled before [CONTENT] is inserted, so bracket tokens inside the
	 * item's own text are left as they are.
	 */
	private String formatHtml() {
		// Html model with custom params
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false) + mAditionnalMarginBottom;
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);

		String contentHtml = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
		contentHtml = mSound.replaceTagsInString(contentHtml);

		// Resize images
		contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
		contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

		// Html
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.sound_html);

		// Custom css
		String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		// String.replace acts on every "</style>", so the custom block follows each style block of
		// the template, and its rules come after the template's rules.
		if (customCss != null) {
			mainHtml = mainHtml.replace("</style>", new StringBuilder().append("</style><style type=\"text/css\">").append(customCss).append("</style>")
					.toString());
		}

		// View port
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		// Margins
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), new StringBuilder().append(marginLeft).append("px").toString());
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), new StringBuilder().append(marginRight).append("px").toString());
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), new StringBuilder().append(marginTop).append("px").toString());
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), new StringBuilder().append(marginBottom).append("px").toString());

		// Internal padding
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

		// Fonts
		String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
		int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		// With RTL on, the alignment setting is ignored for all three fonts.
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
		// Unlike the title and subtitle, the text size comes from the fragment argument and not
		// from the section settings.
		String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);
		String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		// Font face
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));
		// The replacement strings are not quoted, so any '$' or '\' in the generated CSS would be
		// read as regex replacement syntax.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);

		// Font size
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");
		// Link color
		int linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		// Background color & opacity
		int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
		float backgroundOpacity = Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId);

		// The opacity is merged into the color by addOpacity before it is turned into CSS.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(UiUtils.addOpacity(backgroundColor, backgroundOpacity)));

		// Border
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

		// Separator
		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));
		String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

		// Content
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

		// Remove the image urls, images are injected once downloaded
		List<GBItemPhoto> photos = mSound.getImages();
		if (photos != null) {
			for (GBItemPhoto p : photos) {
				mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
			}
		}
		return mainHtml;
	}

	@Override
	public void imageRetrieved(String photoId, String absoluteUrl) {
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);
		if (mWebView != null) {
			// Calls the page's fadeIn function with the photo id, a local file URL, the fade time
			// in milliseconds and -1. Locale.US formats these two integers, so their digits stay
			// ASCII.
			String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : " + jsCommand);
			mWebView.loadUrl(jsCommand);
		}
	}

	@Override
	public void onScroll(int oldY, int newY) {
		// The host must be a SoundPodcastDetailActivity, or the cast fails.
		if (getActivity() != null) {
			((SoundPodcastDetailActivity) getActivity()).onScroll(oldY, newY);
		}
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		// When GBLinksManager cannot handle a link, the URL is opened with a view intent instead.
		IntentUtils.doActionView(getActivity(), url);
	}

}
