/*
 * Builds an article page as one HTML document in a web view. The constructor stores the page's
 * inputs in the arguments bundle, onCreate reads them back, and onCreateView loads the result of
 * formatHtml, which fills the raw article template with the section's settings and puts
 * getHeaderHtml before the article's content. The text size lives in mTextFontSize and reaches the
 * page through a setFontSize script call, both after each load and whenever updateFontSize is
 * called. Tapped links are offered to GBLinksManager first and otherwise opened with a view
 * intent, and scroll changes are passed on to a hosting ArticleDetailActivity.
 */
package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.graphics.Color;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;

/**
 * Article page of the BANNER content template: the article's large picture as a banner across
 * the top of the page, then its title and content, in one web view (so the banner scrolls away
 * with the text). Subclasses add the infos line (BANNER_INFOS) or let the banner reach the top
 * of the screen under a transparent navbar (BANNER_NO_NAVBAR).
 */
public class ArticleDetailBannerFragment extends Fragment implements GBLinksManager.DeepLinkListener,
		ObservableWebView.OnScrollChangedCallback {

	private static final String TAG = ArticleDetailBannerFragment.class.getSimpleName();

	protected ObservableWebView mWebView;
	protected GBArticle mArticle;
	protected String mSectionId;
	protected int mTextFontSize;
	protected int mAdditionalPaddingBottom;
	protected boolean mHasAdView;
	/** Banner picture; the article's large thumbnail when none was given. */
	protected String mBannerUrl;

	/**
	 * Used when the system recreates the fragment; onCreate then finds its values in the saved
	 * arguments.
	 */
	public ArticleDetailBannerFragment() {
	}

	/**
	 * @param pBannerUrl picture of the banner, null for the article's large thumbnail
	 */
	@SuppressLint("ValidFragment")
	public ArticleDetailBannerFragment(String pSectionId, GBArticle pArticle, int pTextFontSize, int pAdditionalPaddingBottom,
			boolean pHasAdView, String pBannerUrl) {
		// The values go in the arguments rather than in fields so that they survive recreation;
		// onCreate reads them back under these same keys.
		Bundle args = new Bundle();
		args.putString("section_id", pSectionId);
		args.putParcelable("article", pArticle);
		args.putInt("text_size", pTextFontSize);
		args.putInt("padding_bottom", pAdditionalPaddingBottom);
		args.putBoolean("hasAdView", pHasAdView);
		args.putString("banner_url", pBannerUrl);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mSectionId = args.getString("section_id");
		mArticle = args.getParcelable("article");
		mTextFontSize = args.getInt("text_size");
		mAdditionalPaddingBottom = args.getInt("padding_bottom");
		mHasAdView = args.getBoolean("hasAdView");
		mBannerUrl = args.getString("banner_url");
		// Only null falls back to the thumbnail; any other given value, empty included, is kept
		// and left to getHeaderHtml to judge.
		if (mBannerUrl == null) {
			mBannerUrl = mArticle.getLargeThumbnail();
		}
		// The size the screen uses now (the toolbar may have changed it since this page was made).
		if (getActivity() instanceof ArticleDetailActivity) {
			// This replaces the "text_size" argument, so the value passed to the constructor
			// matters only outside ArticleDetailActivity.
			mTextFontSize = ((ArticleDetailActivity) getActivity()).getmArticleTextSize();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.article_detail_banner_fragment, container, false);
		mWebView = (ObservableWebView) v.findViewById(R.id.article_webview);
		mWebView.setOnScrollChangedCallback(this);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The size is applied once the page has loaded, so the setFontSize call acts on
				// the finished document rather than before it exists.
				updateFontSize(mTextFontSize);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every tapped url is consumed (true), so the web view never navigates by itself.
				// An internal link is handled by GBLinksManager with this fragment as listener;
				// any other link opens through a view intent, and an exception is only logged.
				if (url != null && url.length() > 0) {
					try {
						if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(),
								ArticleDetailBannerFragment.this, url, mSectionId, false)) {
							IntentUtils.doActionView(getActivity(), url);
						}
					} catch (Exception e) {
						GBLog.w(TAG, "Cannot open " + url + ": " + e.getMessage());
					}
				}
				return true;
			}
		});
		mWebView.loadDataWithBaseURL(null, formatHtml(), "text/html", "UTF-8", null);
		return v;
	}

	/**
	 * Sets the size of the article's text and applies it in the web view.
	 */
	public void updateFontSize(int pTextSize) {
		mTextFontSize = pTextSize;
		// Before onCreateView there is no web view, so only the field changes; formatHtml and
		// onPageFinished use it later.
		if (mWebView != null) {
			mWebView.loadUrl("javascript:setFontSize(" + pTextSize + ");");
		}
	}

	/**
	 * @return the html shown above the title: the banner picture
	 */
	protected String getHeaderHtml() {
		return Utils.isStringValid(mBannerUrl) ? "<img class=\"banner\" src=\"" + mBannerUrl + "\"/>" : "";
	}

	/**
	 * @return the room left at the top of the page for the bars over it, in pixels
	 */
	protected int getTopPadding() {
		// Values are device pixels, e.g. a 48 px navbar plus a 50 px ad view gives 98; formatHtml
		// divides by density, so at density 2 the page gets padding-top:49px.
		int top = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		if (mHasAdView) {
			top += getResources().getDimensionPixelSize(R.dimen.ad_view_height);
		}
		return top;
	}

	private String formatHtml() {
		float density = getResources().getDisplayMetrics().density;
		// A density of zero or less would break the pixel-to-CSS divisions below, so it is treated
		// as 1.
		density = (density <= 0) ? 1 : density;
		String content = mArticle.replaceTagsInString(Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId));
		String html = DataManager.instance().getStringFromResources(R.raw.article_html);
		String css = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		if (css != null) {
			// String.replace hits every </style>, so the custom rules follow each template style
			// block and win over equal selectors.
			html = html.replace("</style>", "</style><style type=\"text/css\">" + css + "</style>");
		}
		boolean rtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		html = html.replace("[VIEWPORT]", "width=device-width user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1");
		html = html.replace("[MARGINLEFT]", Settings.getGbsettingsSectionsMarginLeft(mSectionId, false) + "px");
		html = html.replace("[MARGINRIGHT]", Settings.getGbsettingsSectionsMarginRight(mSectionId, false) + "px");
		html = html.replace("[MARGINTOP]", Settings.getGbsettingsSectionsMarginTop(mSectionId, false) + "px");
		html = html.replace("[MARGINBOTTOM]", Settings.getGbsettingsSectionsMarginBottom(mSectionId, false) + "px");
		html = html.replace("[PADDINGLEFT]", "0px").replace("[PADDINGRIGHT]", "0px");
		// Device pixels become CSS pixels and the cast truncates, e.g. 101 px at density 2.0 gives
		// 50px.
		html = html.replace("[PADDINGBOTTOM]", (int) (mAdditionalPaddingBottom / density) + "px");
		// The page is lowered under the bars lying over it (the template's first padding-top).
		html = html.replaceFirst("padding-top:\\d+px", "padding-top:" + (int) (getTopPadding() / density) + "px");
		html = html.replace("[FONT-FACE]", "");
		// A right-to-left section forces right alignment on the title, subtitle and text, whatever
		// alignment the settings give.
		html = html.replace("[TITLEFONT]", Utils.fontCss(Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId),
				Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId), Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId),
				rtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId)));
		html = html.replace("[SUBTITLEFONT]", Utils.fontCss(Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId),
				Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId), Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId),
				rtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId)));
		html = html.replace("[TEXTFONT]", Utils.fontCss(Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId),
				mTextFontSize, Settings.getGbsettingsSectionDetailTextfontColor(mSectionId),
				rtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId)));
		// The current text size, possibly the activity's value, goes into both [TEXTFONT] and
		// [FONTSIZE].
		html = html.replace("[FONTSIZE]", mTextFontSize + "px");
		int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
		// A link colour of 0 counts as unset, so the subtitle colour is used instead.
		html = html.replace("[LINKCOLOR]", UiUtils.colorForCss(linkColor != 0 ? linkColor : Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId)));
		html = html.replace("[BACKGROUNDCOLOR]", UiUtils.colorForCss(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId))));
		html = html.replace("[BORDERCOLOR]", UiUtils.colorForCss(Settings.getGbsettingsSectionsBordercolor(mSectionId)));
		html = html.replace("[BORDER_WIDTH]", "1px");
		html = html.replace("[SEPARATORCOLOR]", UiUtils.colorForCss(Settings.getGbsettingsSectionsSeparatorcolor(mSectionId)));
		html = html.replace("[SEPARATORSTYLE]", UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId)));
		// [CONTENT] is filled last, so placeholder-like text inside the banner or article is never
		// replaced by the earlier steps.
		return html.replace("[CONTENT]", getHeaderHtml() + content);
	}

	@Override
	public void onScroll(int oldY, int newY) {
		// Scrolls are forwarded only to ArticleDetailActivity; under any other host they are
		// ignored.
		if (getActivity() instanceof ArticleDetailActivity) {
			((ArticleDetailActivity) getActivity()).onScroll(oldY, newY);
		}
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		// A deep link that fails falls back to the same view intent used for external links.
		IntentUtils.doActionView(getActivity(), url);
	}
}
