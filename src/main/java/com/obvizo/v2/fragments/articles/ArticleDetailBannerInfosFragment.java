package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obvizo.v2.models.GBArticle;

/**
 * Article page of the BANNER_INFOS content template: the banner with the article's infos line
 * (author, date... as the section formats them) written on its lower edge.
 */
public class ArticleDetailBannerInfosFragment extends ArticleDetailBannerFragment {

	public ArticleDetailBannerInfosFragment() {
	}

	@SuppressLint("ValidFragment")
	public ArticleDetailBannerInfosFragment(String pSectionId, GBArticle pArticle, int pTextFontSize, int pAdditionalPaddingBottom,
			boolean pHasAdView) {
		// The infos div sits inside banner-box, after the banner's own header. The infos are
		// HTML-encoded, and a null infos line gives an empty div.
		super(pSectionId, pArticle, pTextFontSize, pAdditionalPaddingBottom, pHasAdView, null);
	}

	@Override
	protected String getHeaderHtml() {
		String infos = mArticle.formatSubtitle(mSectionId);
		return "<div class=\"banner-box\">" + super.getHeaderHtml()
				+ "<div class=\"banner-infos\">" + TextUtils.htmlEncode(infos != null ? infos : "") + "</div></div>";
	}
}
