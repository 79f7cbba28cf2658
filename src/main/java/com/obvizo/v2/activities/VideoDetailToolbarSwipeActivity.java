/*
 * Shows a swipeable pager of one section's videos. The action toolbar lives in a sliding menu that
 * the navbar's overflow button opens, and a toolbar pager mirrors the current page. onCreate
 * builds the navbar and creates the toolbar in code, then sets the background and page listener.
 * It then attaches the adapter and jumps to the selected page, and finally wraps the activity in a
 * sliding menu holding the toolbar. The page listener and the private setCurrentSelection keep the
 * toolbar, toolbar pager, stats and optional page-number result in step with the visible page. The
 * like callbacks update the current item's flag and button.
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
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.views.ArticleDetailToolbarSwipe;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class VideoDetailToolbarSwipeActivity extends VideoDetailActivity {

	/** The toolbar of the activity */
	private ArticleDetailToolbarSwipe mTb;
	private SlidingMenu mToolbarSwipeSliding;

	private ArticleDetailToolbarUpViewPager mToolbarPager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting layout
		setContentView(R.layout.video_detail_toolbar_swipe_activity);

		/* ACTIONBAR */
		nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);
		nb.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		mParams = (RelativeLayout.LayoutParams) nb.getLayoutParams();

		// Add back button
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
		nb.addLeftButton(backButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Add menu button
		CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
		nb.addRightButton(more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mToolbarSwipeSliding is only created near the end of onCreate; clicks arrive
				// after onCreate returns, so it exists by then.
				mToolbarSwipeSliding.showMenu();
			}
		});

		/* TOOLBAR */
		mTb = new ArticleDetailToolbarSwipe(this);
		mTb.initUI(this, mSectionId, this);
		// The like lookup is started only when this toolbar shows a like button.
		if (mTb.isLikeButtonVisible())
			launchLikeInit();

		/* BACKGROUND */
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		// Additionnal padding to add to the webview, we always have a toolbar
		mWebviewAdditionnalPadding = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);

		// Setting the pager correctly
		mPager = (ViewPager) findViewById(R.id.viewpager);
		
		// Captured by the listener; a missing pageNumberReturn extra defaults to false, and then
		// no result is ever set.
		boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page index as result code, except that page 0 becomes -555, because 0 equals
				// RESULT_CANCELED; selecting page 4 sets 4.
				if (needToReturnPageNumber) setResult((position == 0)?-555:position);
				mSelectedIndex = position;
				setCurrentSelection(mSelectedIndex);
				onScroll(0f, 0f);

				if (bannerManager != null)
					bannerManager.refreshBanner(VideoDetailToolbarSwipeActivity.this);
			}
		});

		// Making the custom pager
		mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
		// mVideos must be non-null at this point, unlike in setCurrentSelection, which tolerates
		// null; its size is passed to the toolbar pager.
		mToolbarPager.initUI(this, mSectionId, mVideos.size());
		// The pager in the toolbar must have the same selection than the one in the fragments view pager
		// (the page change listener handles any other page; the first page fires no change)
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		if (mPager.getCurrentItem() == 0)
			setCurrentSelection(0);
		// The adapter data refresh comes only after the pager already sits on its starting page.
		mPagerAdapter.notifyDataSetChanged();

		// Making the sliding menu toolbar
		mToolbarSwipeSliding = new SlidingMenu(this);
		// Mode, touch mode and attach use raw numeric values, shadow and menu width come from
		// dimension resources, and the toolbar is set as the menu view last, after attaching to
		// the activity.
		mToolbarSwipeSliding.setMode(1);
		mToolbarSwipeSliding.setTouchModeAbove(0);
		mToolbarSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
		mToolbarSwipeSliding.setShadowDrawable(R.drawable.facebook_cover_gradient);
		mToolbarSwipeSliding.setBehindWidthRes(R.dimen.article_detail_toolbar_swipe_width);
		mToolbarSwipeSliding.setFadeDegree(0.35f);
		mToolbarSwipeSliding.attachToActivity(this, 1);
		mToolbarSwipeSliding.setMenu(mTb);

		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

	/**
	 * Moves the toolbar pager to index and fills the swipe toolbar from the video at the pager's
	 * current item, with the like state read by index. A null or empty list returns before any
	 * toolbar or stats update.
	 */
	private void setCurrentSelection(int index) {
		if (mVideos == null || mVideos.size() == 0)
			return;
		
		mToolbarPager.setSelection(index);
		GBVideo currentVideo = mVideos.get(mPager.getCurrentItem());
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentVideo));
		mTb.showCommentButtonUsingVisibilityGone((currentVideo.isCommentsEnabled()), currentVideo.getNbComments());
		mTb.refreshLikeButton(isItemLikedWithItsPosition(index), -1);
		
		// Every sync counts a VideoDetail page view and registers the video with its thumbnail and
		// section for stats.
		StatsManager.getInstance().trackPageView("VideoDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(currentVideo, currentVideo.getThumbnail(), mSectionId);
	}

	@Override
	public void onLikeSuccess() {
		// The liked flag is stored for whichever page the pager shows when this callback runs.
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		
		showLikeStatus(this, true);
	}

	@Override
	public void onLikeError() {
		// On failure nothing stored changes; only the error status is shown.
		showLikeStatus(this, false);
	}
	
	@Override
	public void onUnlikeSuccess() {
		// Marks the current page's item not liked, then redraws the button and shows success.
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		
		showUnlikeStatus(this, true);
	}
	
	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
