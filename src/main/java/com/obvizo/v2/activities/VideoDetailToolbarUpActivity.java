/*
 * Shows a swipeable pager of one section's videos whose action toolbar is embedded in the navbar,
 * with a toolbar pager mirroring the current page. onCreate first builds the navbar with its back
 * button, creates the toolbar in code and adds it to the navbar. It then sets the background and
 * fullscreen container, registers the page listener, attaches the adapter and moves to the
 * selected page. The page listener and the private setCurrentSelection keep the toolbar, toolbar
 * pager, stats and optional page-number result in step with the visible page. The like callbacks
 * update the current item's like flag and button.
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
import com.obvizo.v2.views.ArticleDetailToolbarUp;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

public class VideoDetailToolbarUpActivity extends VideoDetailActivity {

	/** The toolbar of the activity */
	private ArticleDetailToolbarUp mTb;
	private ArticleDetailToolbarUpViewPager mToolbarPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setting layout
		setContentView(R.layout.video_detail_toolbarup_activity);
		
		/* ACTIONBAR */
		nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);
		nb.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		mParams = (RelativeLayout.LayoutParams) nb.getLayoutParams();

		// Add back button
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
		nb.addLeftButton(backButton, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		/* TOOLBAR */
		mTb = new ArticleDetailToolbarUp(this);
		mTb.initUI(this, mSectionId, this);
		// Like initialisation starts only when the embedded toolbar shows its like button.
		if (mTb.isLikeButtonVisible())
			launchLikeInit();
		
		// Adding the toolbar to navbar
		nb.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));

		/* BACKGROUND */
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);

		// Initializing fullscreen video
		mFullscreenVideo = (RelativeLayout) findViewById(R.id.fullscreen_video);
		// Extra webview padding uses the toolbar pager height here, as in the Android and swipe
		// screens, while the classic screen uses the toolbar height.
		mWebviewAdditionnalPadding = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);

		mPager = (ViewPager) findViewById(R.id.viewpager);

		// Launch stats if changing page
		boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page index as result code, with page 0 sent as -555 because 0 equals
				// RESULT_CANCELED; selecting page 5 sets 5.
				if (needToReturnPageNumber) setResult((position == 0)?-555:position);
				mSelectedIndex = position;
				setCurrentSelection(mSelectedIndex);
				onScroll(0f, 0f);
				
				if (bannerManager != null)
					bannerManager.refreshBanner(VideoDetailToolbarUpActivity.this);
			}
		});

		// Making the custom pager
		mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
		// mVideos must already be non-null here, unlike in setCurrentSelection, which tolerates
		// null; its size goes to the toolbar pager.
		mToolbarPager.initUI(this, mSectionId, mVideos.size());
		// The toolbar pager is pointed at the pager's item before any adapter exists. The listener
		// or the direct call below then moves it to the real page.
		mToolbarPager.setSelection(mPager.getCurrentItem());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		// Unlike the sibling screens, the selection is synced after the adapter and the current
		// item are set, for the first page only: setCurrentItem fires the listener for any other.
		if (mSelectedIndex == 0)
			setCurrentSelection(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();
		
		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

	/**
	 * Moves the toolbar pager to index and fills the embedded toolbar from the video at the
	 * pager's current item, with the like state read by index. A null or empty list returns before
	 * any toolbar or stats change.
	 */
	private void setCurrentSelection(int index) {
		if (mVideos == null || mVideos.size() == 0)
			return;
		
		mToolbarPager.setSelection(index);
		GBVideo currentVideo = mVideos.get(mPager.getCurrentItem());
		mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentVideo));
		// The second argument is true here, whereas the classic screen passes false.
		mTb.showCommentButton((currentVideo.isCommentsEnabled()), true, currentVideo.getNbComments());
		mTb.refreshLikeButton(isItemLikedWithItsPosition(index), -1);
		
		// Each sync counts one VideoDetail page view and registers the video with its thumbnail
		// and section.
		StatsManager.getInstance().trackPageView("VideoDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(currentVideo, currentVideo.getThumbnail(), mSectionId);
	}

	@Override
	public void onLikeSuccess() {
		// The liked flag is stored for the page the pager shows when the callback runs, then the
		// button is redrawn as liked.
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		
		showLikeStatus(this, true);
	}
	
	@Override
	public void onLikeError() {
		// On failure only the error status is shown; the stored flag and button stay unchanged.
		showLikeStatus(this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		// Marks the current page's item not liked before redrawing the button and showing success.
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		
		showUnlikeStatus(this, true);
	}
	
	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
