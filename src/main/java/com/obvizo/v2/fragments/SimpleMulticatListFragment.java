package com.obvizo.v2.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;

/**
 * Item list of one subsection (category) of a section. It is usually a page of a
 * SimpleNavbarPagerFragment, which shows the navbar, category selector, background and banner:
 * the page then hides its own, and its list scrolls under the pager's bars. Alone, it shows them
 * as any SimpleNavbarListFragment. Subclasses keep the next page's url in mNextPage, which the
 * load-more gesture asks for.
 */
public abstract class SimpleMulticatListFragment extends SimpleNavbarListFragment {

	/** Url of the next page of items, null when the last page is shown. */
	protected String mNextPage;

	public SimpleMulticatListFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public SimpleMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// This runs after super.onCreateView, so the bar views hidden below already exist.
		if (isPagerPage()) {
			hidePageChrome();
			// The pager's selector picks the page: the page keeps the subsection it was made for.
			mSubsectionIndex = getArguments().getInt("subsection_index", -1);
		}
		return v;
	}

	/**
	 * @return true when the fragment is a page of a pager fragment, which owns the bars
	 */
	protected boolean isPagerPage() {
		// Only a direct parent counts; a pager further up does not.
		return getParentFragment() instanceof SimpleNavbarPagerFragment;
	}

	/**
	 * The pager's navbar, category selectors, background and login form are the ones on screen.
	 */
	private void hidePageChrome() {
		// mNavbar and mUnderNavbar are assumed non-null. The selectors below may be null and are
		// checked.
		mNavbar.setVisibility(View.GONE);
		mUnderNavbar.setVisibility(View.GONE);
		View[] selectors = { mCircleBand, mCategorieIconCircleBand, mCategorieDropdown, mCategoryPagerIndicator,
				mLeftArrow, mRightArrow, mAdView };
		for (View selector : selectors) {
			if (selector != null) {
				selector.setVisibility(View.GONE);
			}
		}
		ImageView background = (ImageView) mRootView.findViewById(R.id.main_background);
		// Only the picture is removed and the view stays in the layout, so the pager's background
		// shows through.
		background.setImageDrawable(null);
		if (mGBCommonLoginView != null) {
			mGBCommonLoginView.setVisibility(View.GONE);
		}
	}

	/**
	 * In a pager the banner is the pager's.
	 */
	@Override
	public void onAdExists(View banner) {
		if (isPagerPage()) {
			// mAdView is assumed to exist whenever an ad arrives for a page.
			mAdView.setVisibility(View.GONE);
		} else {
			super.onAdExists(banner);
		}
	}

	/**
	 * Loads the page after the last one loaded; nothing when there is none.
	 */
	@Override
	public void onRefreshRTLM() {
		// A null mNextPage means the last page is shown, so the load-more gesture does nothing.
		if (mNextPage != null) {
			DataManager.instance().getItems(this, mNextPage, mSectionId, mSubsectionIndex, false, true, true, false);
		}
	}
}
