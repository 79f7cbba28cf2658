/*
 * Pages through the events from the "items" extra with one EventDetailMapFragment each, under a
 * navbar that holds a back button and a map toolbar. The toolbar's share item opens the sharing
 * screen for the visible event. As in EventDetailActivity, the pager gets its adapter only from
 * the first ad callback, so fragments are built with the final mHasAdView value. Page changes
 * track stats, refresh the banner and can return the page as the activity result.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.events.EventDetailMapFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.MapsDetailClassicToolbar;

import java.util.ArrayList;

public class EventDetailMapActivity extends DetailSwipeActivity implements AdsManagerListener, AbstractToolbar.CommonToolbarListener {

	private CommonNavbar nb;
	private ViewGroup mAdView;
	private ArrayList<GBEvent> mEvents;
	private boolean mHasAdView;
	private AdsBannerManager bannerManager;
	private String mSectionId;
	private Activity mActivity;
	/**
	 * Holds the clamped starting page, then is updated on each page change so that later ad
	 * callbacks reach the visible page's fragment.
	 */
	private int mSelectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		
		mSectionId = this.getIntent().getExtras().getString("sectionIndex");
		mEvents = this.getIntent().getParcelableArrayListExtra("items");
		// The page shown first: the event tapped in the list ("selectedItem", 0 when absent; kept
		// within "items", as the map sends its one event with its index in the whole list).
		mSelectedIndex = Math.max(0, Math.min(this.getIntent().getExtras().getInt("selectedItem", 0), mEvents.size() - 1));

		setContentView(R.layout.event_detail_activity);

		nb = (CommonNavbar)findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);

		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
		nb.addLeftButton(backButton, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		MapsDetailClassicToolbar mTb = new MapsDetailClassicToolbar(this);
		mTb.initUI(this, mSectionId, this);
		// The toolbar is placed inside the navbar, and the section's show-navbar-title setting is
		// passed for both of its flags.
		nb.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));
		
		ImageView background = (ImageView)findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		mPager = (ViewPager)findViewById(R.id.viewpager);

		StatsManager.getInstance().trackPageView("EventDetail");

		//check if list and add items for stats
		StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
		
		final boolean needToReturnPageNumber = this.getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			public void onPageSelected(int position) {

				if (needToReturnPageNumber)
				{
					// Page 0 is reported as -555 because result code 0 is
					// Activity.RESULT_CANCELED; every other page is reported as its index.
					setResult(position == 0 ? -555 : position);
				}
				
				mSelectedIndex = position;

				StatsManager.getInstance().trackPageView("EventDetail");
				StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
				
				if(bannerManager != null) {
					bannerManager.refreshBanner(mActivity);
				}
				
			}

			public void onPageScrollStateChanged(int state) {

			}});

		mAdView = (ViewGroup)findViewById(R.id.ad_view);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The manager is created once, on the first resume, and later resumes refresh the existing
		// banner. Until that first resume, the page listener skips its refresh.
		if(bannerManager == null) {
			bannerManager = new AdsBannerManager(this, this, true);
		}
		else {
			bannerManager.refreshBanner(this);
		}
	}

	@Override
	protected Fragment newFragment(int position) {
		// This runs only after an ad callback has attached the adapter, so the fragment receives
		// the final mHasAdView value.
		return new EventDetailMapFragment(mSectionId, mEvents.get(position), mHasAdView);
	}

	@Override
	protected int nbFragments()
	{
		return mEvents.size();
	}


	@Override
	public void onAdExists(View v) {
		mAdView.removeAllViews();
		mAdView.addView(v);
		mAdView.setVisibility(View.VISIBLE);
		mHasAdView = true;
		// Whichever ad callback comes first attaches the adapter and jumps to mSelectedIndex.
		// Later callbacks only notify the fragment at that index.
		if(mPager.getAdapter() == null) {
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mSelectedIndex);
		}
		else {
			final EventDetailMapFragment f = (EventDetailMapFragment)mPagerAdapter.getItem(mSelectedIndex);
			f.onAdRetrieved();
		}

	}

	@Override
	public void onAdFailed() {
		// Hides the banner area and marks the ad absent, then attaches the adapter or notifies the
		// selected fragment, as onAdExists does.
		mAdView.setVisibility(View.GONE);
		mHasAdView = false;
		if(mPager.getAdapter() == null) {
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mSelectedIndex);
		}
		else {
			final EventDetailMapFragment f = (EventDetailMapFragment)mPagerAdapter.getItem(mSelectedIndex);
			f.onAdRetrieved();
		}
	}

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem i) {
		
		// The event comes from the pager's current item at the moment of the tap, not from
		// mSelectedIndex.
		GBEvent currentEvent = mEvents.get(mPager.getCurrentItem());
		
		// SHARE is the only item handled, and other item types are ignored. The sharing screen
		// gets the event's title, URL and id.
		switch (i.getType()) {
		case SHARE:
			SharingManagerActivity.startActivity(this, mSectionId, currentEvent.getTitle(), currentEvent.getUrl(), currentEvent.getId());
			break;
		}
		
	}
}
