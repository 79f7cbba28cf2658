package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;

import com.obvizo.v2.models.GBArticle;

/**
 * Article page of the BANNER_NO_NAVBAR content template: the navbar is transparent (see
 * ArticleDetailActivity.manageNavbarCustomization), so the banner starts at the top of the screen
 * under it; only an ad takes room above it.
 */
public class ArticleDetailBannerNoNavbarFragment extends ArticleDetailBannerFragment {

	public ArticleDetailBannerNoNavbarFragment() {
	}

	@SuppressLint("ValidFragment")
	public ArticleDetailBannerNoNavbarFragment(String pSectionId, GBArticle pArticle, int pTextFontSize, int pAdditionalPaddingBottom,
			boolean pHasAdView) {
		super(pSectionId, pArticle, pTextFontSize, pAdditionalPaddingBottom, pHasAdView, null);
	}

	@Override
	protected int getTopPadding() {
		// No navbar height is added here, so the banner starts at the very top. Only a shown ad
		// pushes it down, by the ad's height.
		return mHasAdView ? getResources().getDimensionPixelSize(com.obvizo.lifeinsideuk2.R.dimen.ad_view_height) : 0;
	}
}
