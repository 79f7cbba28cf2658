/*
 * Shows a section's tweets as swipeable detail pages, starting at the tapped tweet, with an ad
 * banner above them. The tweet list, section id and start index come from the launching intent.
 * The pager, adapter and page building come from DetailSwipeActivity, and this class overrides
 * newFragment and nbFragments to build one TweetDetailFragment per tweet and report the tweet
 * count. Stats are recorded for the first tweet shown and again on each page change. The banner's
 * arrival or failure moves the pager's top padding between the navbar height and the
 * navbar-plus-ad height.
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
import com.obvizo.v2.fragments.twitter.TweetDetailFragment;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.List;

public class TweetDetailActivity extends DetailSwipeActivity implements AdsManagerListener {

	/**
	 * Filled from the "items" extra; its size bounds every page position used below.
	 */
	protected List<GBTwitter> mTweets;
	
	protected String mSectionId;
	private AdsBannerManager bannerManager;
	private ViewGroup mAdView;
	/**
	 * Kept so the page listener can pass this activity to the banner manager.
	 */
	private Activity mActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		
		Bundle bundle = getIntent().getExtras();
		mSectionId = bundle.getString("sectionIndex");
		// Position of the tapped tweet, used below as the pager's starting page.
		int itemIndex = bundle.getInt("selectedItem");
		
		mTweets = getIntent().getParcelableArrayListExtra("items");
		
		setContentView(R.layout.article_detail_classic_activity);
		
		CommonNavbar nb = (CommonNavbar)findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);
		CommonNavbarButton b = CommonNavbarButton.createBackButton(this, mSectionId);
		nb.addLeftButton(b, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Get the background image and apply it.
		ImageView background = (ImageView)findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings
				.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings
				.getGbsettingsSectionsBackgroundcolor(mSectionId));
		
		background.setImageDrawable(backgroundDrawable);
		
		mPager = (ViewPager)findViewById(R.id.viewpager);
		
		// The adapter is set before setCurrentItem so the requested page exists when it is
		// selected.
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(itemIndex);
		
		// The first tweet is counted here because the page listener is attached only afterwards,
		// so it never sees the initial selection.
		StatsManager.getInstance().checkListAndAddItemForStats(mTweets.get(mPager.getCurrentItem()), mTweets.get(mPager.getCurrentItem()).getThumbnail(), this.mSectionId);

		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Each newly selected page logs a view and its tweet; the banner is null until the
				// first onResume has run.
				StatsManager.getInstance().trackPageView("TweetDetail");
				StatsManager.getInstance().checkListAndAddItemForStats(mTweets.get(mPager.getCurrentItem()), mTweets.get(mPager.getCurrentItem()).getThumbnail(), TweetDetailActivity.this.mSectionId);

				if (bannerManager!=null) {
					bannerManager.refreshBanner(mActivity);
				}
			}
			
		});
		
		mPagerAdapter.notifyDataSetChanged();
		
		// Default padding leaves room for the navbar only, until onAdExists enlarges it.
		mPager.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_height), 0, 0);
		
		mAdView = (ViewGroup)findViewById(R.id.ad_view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first resume creates the banner manager with this activity as listener; later
		// resumes only refresh the existing banner.
		if(bannerManager==null)
			bannerManager = new AdsBannerManager(this,this,true);
		else
			bannerManager.refreshBanner(this);
	}

	
	@Override
	protected Fragment newFragment(int position) {
		return new TweetDetailFragment(mSectionId, mTweets.get(position));
	}

	@Override
	protected int nbFragments() {
		return mTweets.size();
	}

	@Override
	public void onAdExists(View v) {
		mAdView.removeAllViews();
		mAdView.addView(v);
		mAdView.setVisibility(View.VISIBLE);
		// Pushes the pages below both the navbar and the banner so the ad does not cover them.
		mPager.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_plus_ad_view_height), 0, 0);
	}

	@Override
	public void onAdFailed() {
		mAdView.setVisibility(View.GONE);
		// Hides the ad container and returns to navbar-only padding.
		mPager.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.navbar_height), 0, 0);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every close, including the back button, slides out left to right.
		overridePendingTransition (R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
	
}
