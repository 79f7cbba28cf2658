/*
 * Shows a swipeable pager of one section's videos under a navbar with a back button and a fixed
 * classic toolbar. onCreate sets up the navbar, toolbar, background, fullscreen container and
 * pager in that order. The page listener and the private setCurrentSelection then keep several
 * things in step with the visible page: the toolbar's favorite, comment and like states, stats
 * tracking, and the optional page-number result. The like callbacks store the like flag for the
 * current page's item, redraw the toolbar button and report the status.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.ArticleDetailClassicToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class VideoDetailClassicActivity extends VideoDetailActivity {

	/** The toolbar of the activity */
	private ArticleDetailClassicToolbar mTb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setting layout
		setContentView(R.layout.video_detail_classic_activity);

		/* ACTIONBAR */
		nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);
		nb.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		mParams = (RelativeLayout.LayoutParams) nb.getLayoutParams();

		// Add back button
		CommonNavbarButton b = CommonNavbarButton.createBackButton(this, mSectionId);
		nb.addLeftButton(b, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		/* TOOLBAR */
		mTb = (ArticleDetailClassicToolbar) findViewById(R.id.toolbar);
		mTb.initUI(this, mSectionId, this);
		if (mTb.isLikeButtonVisible())
			launchLikeInit();

		/* BACKGROUND */
		ImageView background = (ImageView) findViewById(R.id.main_background);
		// The section's background image URL and background colour both go to
		// DataManager.getDefaultDrawable, which yields the single drawable shown behind the pager.
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		// Initializing fullscreen video
		mFullscreenVideo = (RelativeLayout) findViewById(R.id.fullscreen_video);
		// Additionnal padding to add to the webview, we always have a toolbar
		mWebviewAdditionnalPadding = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);

		// Setting the pager correctly
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(mPagerAdapter);
		// The listener is attached only after setCurrentItem, so the initial page never reaches
		// onPageSelected. setCurrentSelection is called directly to fill the toolbar and count the
		// first view, and no result is set for that page.
		mPager.setCurrentItem(mSelectedIndex);
		setCurrentSelection(mSelectedIndex);
		// Read once and captured by the listener; if the caller put no pageNumberReturn extra, the
		// default false leaves the activity result untouched on every page change.
		boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The result code is the new page index, except that page 0 is reported as -555,
				// since 0 equals Activity.RESULT_CANCELED. For example, selecting page 3 sets 3,
				// and going back to page 0 sets -555.
				if (needToReturnPageNumber) setResult((position == 0)?-555:position);
				mSelectedIndex = position;
				setCurrentSelection(mSelectedIndex);
				onScroll(0f, 0f);
				
				if (bannerManager != null)
					bannerManager.refreshBanner(VideoDetailClassicActivity.this);
			}
			@Override public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			@Override public void onPageScrollStateChanged(int state) {}
		});
		
		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

	/**
	 * The video is taken from the pager's current item, while the like state uses index, so
	 * callers pass the page the pager is showing. A null or empty list returns before any toolbar
	 * change or stats call.
	 */
	private void setCurrentSelection(int index) {
		if (mVideos == null || mVideos.size() == 0)
			return;

		GBVideo currentVideo = mVideos.get(mPager.getCurrentItem());
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentVideo));
		mTb.showCommentButton(currentVideo.isCommentsEnabled(), false, currentVideo.getNbComments());
		mTb.refreshLikeButton(isItemLikedWithItsPosition(index), -1);
		
		// Each call counts another VideoDetail page view, so the initial page and every later
		// selection are tracked.
		StatsManager.getInstance().trackPageView("VideoDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(currentVideo, currentVideo.getThumbnail(), mSectionId);
	}

	@Override
	public void onLikeSuccess() {
		// The liked flag is stored for the page the pager shows when this callback runs, then the
		// button is redrawn as liked.
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		
		showLikeStatus(this, true);
	}
	
	@Override
	public void onLikeError() {
		// On failure the list and button keep their previous state; only the error status is
		// shown.
		showLikeStatus(this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		// Mirrors onLikeSuccess: the current page's item is marked not liked before the button and
		// status are updated.
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		
		showUnlikeStatus(this, true);
	}
	
	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
