/*
 * Adds category selection, an ad banner, pull-to-refresh and paging on top of the navbar fragment
 * for list screens. onCreateView picks at most one category selector from settings and resets the
 * subsection index to 0. Changing the subsection, pulling to refresh and onRefreshRTLM each ask
 * DataManager for items, with this fragment as the items listener. The banner manager is created
 * on the first resume and refreshed on later ones, and it reports through onAdExists or onAdFailed
 * to fill or hide the ad container. Helpers swap a list between a placeholder adapter and the real
 * one, keeping the scroll position.
 */
package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

public abstract class SimpleNavbarListFragment extends SimpleNavbarFragment
        implements RootActivity.SubsectionChangeListener, IDataManager.ItemsListener, AdsManagerListener,
        PullToRefreshLayout.RefreshListener {
    private static final String TAG = SimpleNavbarListFragment.class.getSimpleName();

    /**
     * getmItemsList hands out this list itself, not a copy.
     */
    private ArrayList<GBItem> mItemsList = new ArrayList<GBItem>();
    /**
     * Page reference passed to DataManager by onRefreshRTLM; it is not assigned in this class.
     */
    protected String nextPage;
    public SettingsConstants.CategoryTemplate mCategoryTemplate;
    protected GoneFishingAdapter mGoneFishingAdapter;
    private AdsBannerManager bannerManager;

    public SimpleNavbarListFragment() {
        super();
    }

    public SimpleNavbarListFragment(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent call must come first, since it finds the selector views and the navbar that
        // are used below.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mGoneFishingAdapter = new GoneFishingAdapter(getActivity(), mSectionId);

        // CATEGORY
        if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) &&
                Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
            mCategoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);

            // CIRCLEBAND
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                mCircleBand.setVisibility(View.VISIBLE);
                mCircleBand.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCircleBand.selectSubsection(mSubsectionIndex);
            }

            // ICONCIRCLE
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.ICON_CIRCLEBAND) {
                mCategorieIconCircleBand.setVisibility(View.VISIBLE);
                mCategorieIconCircleBand.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCategorieIconCircleBand.selectSubsection(mSubsectionIndex);

                // The navbar arrow shown here is the one that expandIconCircle and
                // collapseIconCircle rotate.
                mNavbar.showCircleBandArrow(true);
            }

            // DROPDOWN
            if (mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
                mCategorieDropdown.setVisibility(View.VISIBLE);
                mCategorieDropdown.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCategorieDropdown.selectSubsection(mSubsectionIndex);
            }
        } else
            mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;

        // The navbar effect is applied whether or not the section has categories.
        mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
        mNavbar.setNavbarEffect(mNavBarEffect, mSectionId);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates the manager with this fragment as its listener; later resumes
        // reuse it and only refresh the banner.
        if (bannerManager == null) {
            bannerManager = new AdsBannerManager(getActivity(), this, false);
        } else {
            bannerManager.refreshBanner(getActivity());
        }
    }

    @Override
    public void notifyChangeSubsection(int pSubsectionIndex) {
        // The new index is stored before the request, so later refreshes and paging use the
        // selected subsection.
        mSubsectionIndex = pSubsectionIndex;
        DataManager.instance().getItems(this, mSectionId, pSubsectionIndex, true);

        final String sectionName = Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, pSubsectionIndex);
        StatsManager.getInstance().trackEvent("Category", "Did Appear", sectionName);
    }

    @Override
    public void onRefreshPTR() {
        final String sectionName = Settings.getGbsettingsSectionsTitle(mSectionId);
        StatsManager.getInstance().trackEvent("Section", "Refreshed", sectionName);
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, false);
    }

    @Override
    public void onRefreshRTLM() {
        // Asks for the page named by nextPage in the current section and subsection, again with
        // this fragment as the listener.
        DataManager.instance().getItems(this, nextPage, mSectionId, mSubsectionIndex, false, true, true, false);

    }

    @Override
    public void onAdExists(View banner) {

        // Clearing first keeps at most one banner in the container; the logged height is read
        // before the next layout pass, so it may not reflect the new banner yet.
        mAdView.removeAllViews();
        mAdView.addView(banner);
        GBLog.w(TAG, "ad height = " + String.valueOf(mAdView.getHeight()));

        mAdView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAdFailed() {
        mAdView.setVisibility(View.GONE);

    }

    public ArrayList<GBItem> getmItemsList() {
        return mItemsList;
    }

    protected void processGoneFishing(ListView listView) {
        // Shows the placeholder adapter and clears DataManager's items cache at the same time.
        listView.setAdapter(mGoneFishingAdapter);
        DataManager.instance().clearItemsCache();
    }

    protected void unlockFromGoneFishing(ListView listView, BaseAdapter adapter) {
        // SAVE POSITION
        int idx = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // RELOADING DATA
        listView.setAdapter(adapter);
        if (idx != 0) {
            listView.setSelectionFromTop(idx, top);
        }
    }

}
