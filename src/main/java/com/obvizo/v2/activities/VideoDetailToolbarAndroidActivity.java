/*
 * Shows a swipeable pager of one section's videos with a navbar back button and an overflow button
 * that slides an Android-style toolbar in and out. A small toolbar pager mirrors the current page.
 * onCreate wires the navbar, toolbar, background, page listener and toolbar pager, and only then
 * attaches the adapter and jumps to the selected page, so the already registered listener can sync
 * the toolbar. The private setCurrentSelection pushes the current video's favorite, comment and
 * like state to the toolbar, moves the toolbar pager and records stats. The like callbacks update
 * the current item's flag and button.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.views.ArticleDetailToolbarAndroid;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class VideoDetailToolbarAndroidActivity extends VideoDetailActivity {

	/** The toolbar of the activity */
	private ArticleDetailToolbarAndroid mTb;
	private ArticleDetailToolbarUpViewPager mToolbarPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting layout
		setContentView(R.layout.article_detail_toolbar_android_activity);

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
				// mTb is assigned further down in onCreate, but a click can only arrive after
				// onCreate returns, so it is set by then. When hiding, the out animation is
				// started before the view goes GONE. When showing, the view is made VISIBLE first
				// so the in animation has something to draw.
				if (mTb.isShown()) {
					Animation animation = AnimationUtils.loadAnimation(VideoDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out);
					animation.reset();
					// clearAnimation drops any animation still running on the toolbar, so a quick
					// second tap starts from a known state.
					mTb.clearAnimation();
					mTb.startAnimation(animation);
					mTb.setVisibility(View.GONE);
				} else {
					Animation animation = AnimationUtils.loadAnimation(VideoDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in);
					animation.reset();
					mTb.clearAnimation();
					mTb.setVisibility(View.VISIBLE);
					mTb.startAnimation(animation);
				}
			}
		});

		/* TOOLBAR */
		mTb = (ArticleDetailToolbarAndroid) findViewById(R.id.toolbar_android);
		mTb.initUI(this, mSectionId, this);
		// Like initialisation is started only when this toolbar actually displays a like button.
		if (mTb.isLikeButtonVisible())
			launchLikeInit();
		
		// Make sure the navbar is on top
		nb.bringToFront();

		/* BACKGROUND */
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		// Additionnal padding to add to the webview, we always have a toolbar
		mWebviewAdditionnalPadding = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);

		// Setting the pager correctly
		mPager = (ViewPager) findViewById(R.id.viewpager);
		
		// Captured by the listener below; a missing pageNumberReturn extra defaults to false, and
		// then page changes never set a result.
		boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page index as result code, with page 0 sent as -555 so it does not equal
				// RESULT_CANCELED (0); page 2 yields 2.
				if (needToReturnPageNumber) setResult((position == 0)?-555:position);
				mSelectedIndex = position;
				// Runs for every page change, including the jump made by setCurrentItem further
				// down once the adapter is attached.
				setCurrentSelection(mSelectedIndex);
				onScroll(0f, 0f);

				if (bannerManager != null)
					bannerManager.refreshBanner(VideoDetailToolbarAndroidActivity.this);
			}
		});
		

		// Making the custom pager
		mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
		// mVideos must already be non-null here, unlike in setCurrentSelection, which tolerates
		// null. Its size is handed to the toolbar pager.
		mToolbarPager.initUI(this, mSectionId, mVideos.size());
		// The pager in the toolbar must have the same selection than the one in the fragments view pager
		if (mSelectedIndex == 0)
			setCurrentSelection(mPager.getCurrentItem());
		mPager.setAdapter(mPagerAdapter);
		// Moving to mSelectedIndex after the adapter is attached fires onPageSelected for any
		// other page, which syncs the toolbar.
		mPager.setCurrentItem(mSelectedIndex);
		// The adapter is told its data changed only after the pager already sits on the selected
		// page.
		mPagerAdapter.notifyDataSetChanged();

		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

	/**
	 * Moves the toolbar pager to index and fills the toolbar for the video at the pager's current
	 * item. The comment button uses the GONE-visibility variant with the comment count. A null or
	 * empty list returns early, with no toolbar or stats change.
	 */
	private void setCurrentSelection(int index) {
		if (mVideos == null || mVideos.size() == 0)
			return;
		
		mToolbarPager.setSelection(index);
		GBVideo currentVideo = mVideos.get(mPager.getCurrentItem());
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentVideo));
		mTb.showCommentButtonUsingVisibilityGone((currentVideo.isCommentsEnabled()), currentVideo.getNbComments());
		// Like state is looked up by index, not by the pager's item, so both must refer to the
		// same page.
		mTb.refreshLikeButton(isItemLikedWithItsPosition(index), -1);
		
		// Each sync records a VideoDetail page view and registers the video with its thumbnail and
		// section.
		StatsManager.getInstance().trackPageView("VideoDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(currentVideo, currentVideo.getThumbnail(), mSectionId);
	}

	@Override
	public void onLikeSuccess() {
		// Stores the liked flag for the page shown when the callback runs, then redraws the button
		// as liked.
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		
		showLikeStatus(this, true);
	}
	
	@Override
	public void onLikeError() {
		// Only the failure status is shown; the stored flag and button are left as they were.
		showLikeStatus(this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		// The current page's item is marked not liked before the button and status are updated.
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		
		showUnlikeStatus(this, true);
	}
	
	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
