/*
 * Shows a section's articles in a ViewPager whose action toolbar is shown or hidden from a navbar
 * overflow button, with a second strip, ArticleDetailToolbarUpViewPager, that follows the current
 * position among the articles. onCreate builds the navbar and toggle, toolbar, page listener and
 * strip, then indexes the first page before attaching the adapter, relying on the listener to move
 * selection and indexing to the requested start page. Each page change updates the strip, toolbar
 * and stats, can return the page number as the activity result, switches the indexed article and
 * refreshes the banner. onStart and onStop connect and close the indexing client.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.views.ArticleDetailToolbarAndroid;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class ArticleDetailToolbarAndroidActivity extends ArticleDetailActivity {
	
	private ArticleDetailToolbarUpViewPager mToolbarPager;
	
	private ArticleDetailToolbarAndroid mTb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.article_detail_toolbar_android_activity);
		
		nb = (CommonNavbar)findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);
		nb.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		// Built before the indexing settings are read, so mClient is non-null even when indexing
		// stays off.
		mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		manageNavbarCustomization(nb);
		
		CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
		
		// The overflow button toggles the toolbar between visible and gone, playing the matching
		// in or out animation each time.
		nb.addRightButton(more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mTb.isShown()) {
					Animation animation = AnimationUtils.loadAnimation(ArticleDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out );
					animation.reset();
					// Clearing any running animation first lets a quick second tap start fresh
					// rather than stack animations.
					mTb.clearAnimation();
					mTb.startAnimation(animation);
					mTb.setVisibility(View.GONE);
				} else {
					Animation animation = AnimationUtils.loadAnimation(ArticleDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in );
					animation.reset();
					mTb.clearAnimation();
					// Visibility is set before the in animation starts so it plays on a shown
					// view; on the way out the animation starts before the view is hidden.
					mTb.setVisibility(View.VISIBLE);
					mTb.startAnimation(animation);
				}
			}

		});

		mTb = (ArticleDetailToolbarAndroid)findViewById(R.id.toolbar_android);
		mTb.initUI(this, mSectionId, this);
		if (mTb.isLikeButtonVisible())
			launchLikeInit();

		mParams = (RelativeLayout.LayoutParams) nb.getLayoutParams();
		// Raised above its siblings so the navbar draws over the pager and toolbar.
		nb.bringToFront();
		
		// Set backgroundimage
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);
		
		// Bottom padding here comes from the strip pager's height rather than the toolbar height
		// used by the classic layout.
		mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		// Read once and captured by the listener, so the return mode is fixed for the activity's
		// lifetime.
		final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (needToReturnPageNumber) {
					// Page 0 is sent as -555 since a result of 0 equals RESULT_CANCELED; page 2,
					// for example, returns 2.
					setResult(position == 0 ? -555 : position);
				}
				mSelectedIndex = position;
				setCurrentSelection(mSelectedIndex);
				onScroll(0f, 0f);
				if (enableAppIndexing) {
					// Access to the detail of an article has ended
					if (mCurrent != null)
						AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailToolbarAndroidActivity.this, mCurrent.getAppURI());
					// We have a new article for indexing
					mCurrent = mArticles.get(mSelectedIndex);
					mCurrent.setAppURI(mSectionId);
					AppIndex.AppIndexApi.view(mClient, ArticleDetailToolbarAndroidActivity.this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
				}
				if (bannerManager != null) {
					bannerManager.refreshBanner(ArticleDetailToolbarAndroidActivity.this);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mToolbarPager = (ArticleDetailToolbarUpViewPager)findViewById(R.id.custom_view_pager);
		// The strip is sized from the article count, so mArticles must already be loaded by the
		// base class at this point.
		mToolbarPager.initUI(this, mSectionId, mArticles.size());
		// This runs before the adapter is set, so getCurrentItem returns 0 here. setCurrentItem
		// below fires the listener for any other index, which syncs the selection.
		if (mSelectedIndex == 0)
			setCurrentSelection(mPager.getCurrentItem());
		String service = Settings.getGbsettingsSectionsServiceName(mSectionId);
		if (service != null)
			enableAppIndexing = (servicesNotSupported.indexOf(service) == -1) && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId);
		if (enableAppIndexing) {
			// Replaces the client built earlier; this is the instance onStart connects and onStop
			// disconnects.
			mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();;
			// With no adapter yet, getCurrentItem is 0 and article 0 is indexed first; with
			// mSelectedIndex 3, setCurrentItem below fires the listener, which ends article 0's
			// view and starts article 3's.
			mCurrent = mArticles.get(mPager.getCurrentItem());
			mCurrent.setAppURI(mSectionId);
			AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
		}
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();
		mAdView = (ViewGroup)findViewById(mContentTemplateType != SettingsConstants.ContentTemplateType.CLASSIC ?R.id.ad_view_bottom : R.id.ad_view);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (enableAppIndexing) 
			mClient.connect();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the view of whichever article was indexed last, then disconnects the client
		// connected in onStart.
		if (enableAppIndexing) {
			// Access to the detail of an article has ended
			AppIndex.AppIndexApi.viewEnd(mClient, this, mCurrent.getAppURI());
			mClient.disconnect();
		}
	}
	
	private void setCurrentSelection(int index) {
		// The strip selection is updated before the empty check, so it follows the index even with
		// no articles; the toolbar and stats are touched only when at least one article exists.
		mToolbarPager.setSelection(index);
		if (mArticles.size() == 0) return;
		GBArticle item = mArticles.get(mPager.getCurrentItem());

		mTb.setFavoriteSelected(DataManager.instance().isFavorite(item));
		mTb.showCommentButtonUsingVisibilityGone(item.isCommentsEnabled(), item.getNbComments());
		mTb.refreshLikeButton(isItemLikedWithItsPosition(index), -1);

		StatsManager.getInstance().trackPageView("ArticleDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(item, item.getThumbnail(), mSectionId);
	}

	@Override
	public void onLikeSuccess() {
		// Marks the current page as liked before redrawing the button, so returning to this page
		// later shows it liked.
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		showLikeStatus(this, true);
	}

	@Override
	public void onLikeError() {
		showLikeStatus(this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		// Stores the unliked state for the current page so it persists across page changes.
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		showUnlikeStatus(this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
