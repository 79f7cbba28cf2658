/*
 * Shows a swipeable pager of event details, one page per event from the "items" extra, with a back
 * button, an add-to-calendar button and an ad banner. The pager gets its adapter only in
 * onAdExists or onAdFailed, so each page fragment is built with the final mHasAdView value before
 * the pager jumps to mSelectedIndex. Page changes update mSelectedIndex, record stats, refresh the
 * banner and, when the caller asks, report the page as the activity result. onScroll slides and
 * shrinks the navbar, and the banner under it, when the section uses the hide navbar effect.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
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
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.events.EventDetailFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;

import java.util.ArrayList;

public class EventDetailActivity extends DetailSwipeActivity implements AdsManagerListener, AbstractToolbar.CommonToolbarListener {

	private CommonNavbar nb;
	private ViewGroup mAdView;
	private ArrayList<GBEvent> mEvents;
	private boolean mHasAdView;
	/**
	 * Created on the first onResume and null before it, which is why the page listener checks it.
	 */
	private AdsBannerManager bannerManager;
	private String mSectionId;
	private Activity mActivity;
	/**
	 * Index of the page to open once the adapter is attached; after that it is the page whose
	 * fragment hears about later ad results.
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

		CommonNavbarButton addCalendarButton = CommonNavbarButton.createAddCalendarButton(this, mSectionId);
		nb.addRightButton(addCalendarButton, new View.OnClickListener() {
			public void onClick(View v) {
				StatsManager.getInstance().trackEvent("Event add calendar", "Clicked", mEvents.get(mPager.getCurrentItem()).getTitle());
				
				GBEvent currentEvent = mEvents.get(mPager.getCurrentItem());		            
				
				// ACTION_EDIT with the calendar event item type asks a calendar app to open a
				// prefilled event editor. beginTime and endTime are epoch milliseconds from the
				// event's parsed start and end dates.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", currentEvent.getDateObject(currentEvent.getDate()).getTime());
		        intent.putExtra("allDay", currentEvent.isAllDay());
		        intent.putExtra("endTime", currentEvent.getDateObject(currentEvent.getEndDate()).getTime());
				intent.putExtra("title", currentEvent.getTitle());
				intent.putExtra("description", currentEvent.getContent());
				intent.putExtra("eventLocation", currentEvent.getAddress());
		            
				EventDetailActivity.this.startActivity(intent);
			}
		});

		ImageView background = (ImageView)findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		mPager = (ViewPager)findViewById(R.id.viewpager);

		StatsManager.getInstance().trackPageView("EventDetail");

		//check if list and add items for stats
		StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
		
		// When the caller sets "pageNumberReturn", each page change is written back as the
		// activity result.
		final boolean needToReturnPageNumber = this.getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			public void onPageSelected(int position) {

				if (needToReturnPageNumber)
				{
					// Result code 0 is Activity.RESULT_CANCELED, so page 0 is sent as -555 and
					// cannot be mistaken for a cancel; page 3 is sent as 3.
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

		// The first resume creates the banner manager. Each later resume reuses it and only
		// refreshes the banner.
		if(bannerManager == null) {
			bannerManager = new AdsBannerManager(this, this, true);
		}
		else {
			bannerManager.refreshBanner(this);
		}
	}

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem i) {

	}

	@Override
	protected Fragment newFragment(int position) {
		// mHasAdView is read when the fragment is built, which happens after an ad callback
		// because only those callbacks attach the adapter.
		return new EventDetailFragment(mSectionId, mEvents.get(position), mHasAdView);
	}

	@Override
	protected int nbFragments()
	{
		return mEvents.size();
	}


	public void onAdExists(View v) {
		mAdView.removeAllViews();
		mAdView.addView(v);
		mAdView.setVisibility(View.VISIBLE);
		mHasAdView = true;
		// The first ad result, success or failure, attaches the adapter and opens the selected
		// page. Later results instead tell the fragment at mSelectedIndex that the ad state
		// changed.
		if(mPager.getAdapter() == null) {
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mSelectedIndex);
		}
		else {
			final EventDetailFragment f = (EventDetailFragment)mPagerAdapter.getItem(mSelectedIndex);
			f.onAdRetrieved();
		}

	}

	/**
	 * Hides the banner area and marks the ad absent. Then, as in onAdExists, it attaches the
	 * adapter on the first result or notifies the selected page's fragment otherwise.
	 */
	public void onAdFailed() {
		mAdView.setVisibility(View.GONE);
		mHasAdView = false;
		if(mPager.getAdapter() == null) {
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mSelectedIndex);
		}
		else {
			final EventDetailFragment f = (EventDetailFragment)mPagerAdapter.getItem(mSelectedIndex);
			f.onAdRetrieved();
		}
	}

	/**
	 * Only the hide navbar effect reacts here. newY is the scroll offset: the navbar moves up by
	 * that amount and shrinks vertically.
	 */
	public void onScroll(float oldY, float newY) {
		if(nb.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {

			Resources res = getResources();
			SettingsConstants.TemplateType templateType = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

			float toolbarHeight;
			if(templateType == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
				toolbarHeight = res.getDimension(R.dimen.toolbar_height);
			}
			else {
				toolbarHeight = res.getDimension(R.dimen.navbar_height);
			}

			// Scale falls linearly with the offset. With a 100 px bar, newY 25 gives 0.75 and newY
			// 100 gives 0; past the bar height the scale goes negative.
			float newScaleY = 1f - (Math.abs(newY) / toolbarHeight);
			float oldScaleY = 1f - (Math.abs(oldY) / toolbarHeight);

			int screenWidth = res.getDisplayMetrics().widthPixels;

			CommonNavbar root = nb;
			root.getContainer().layout(0, (int)( -newY), screenWidth, (int) (-newY + toolbarHeight) );
			root.getBackgroundImage().layout(0, (int)( -newY), screenWidth, (int) (-newY + toolbarHeight) );
			root.checkNavBarLayout((int) (-newY + toolbarHeight));
			root.setAspectScaleAnim(oldScaleY, newScaleY);

			if(mAdView != null && mAdView.isShown()) {

				// The banner follows the navbar's bottom edge but stops at the top of the screen.
				// With a 100 px bar and newY 130 it would sit at -30, so it is clamped to 0.
				int adViewY = (int) (toolbarHeight - newY);
				if(adViewY < 0) {
					adViewY = 0;
				}

				mAdView.layout(0, adViewY, screenWidth, adViewY + res.getDimensionPixelSize(R.dimen.toolbar_height) );
			}
		}
	}
}
