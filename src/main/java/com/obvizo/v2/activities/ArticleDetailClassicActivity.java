/*
 * Shows a section's articles in a swipeable ViewPager under a navbar and a toolbar with favorite,
 * comment and like controls, building on the shared article-detail base activity. onCreate wires
 * the views and selects the starting article, then installs a page listener. Each page change
 * refreshes the toolbar and stats through setCurrentSelection, can return the page number as the
 * activity result, moves the app-indexing view to the new article and refreshes the banner. When
 * app indexing is on, onStart connects the indexing client and onStop closes the current article's
 * view and disconnects.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.ArticleDetailClassicToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class ArticleDetailClassicActivity extends ArticleDetailActivity {
	
	private static final String TAG = ArticleDetailClassicActivity.class.getSimpleName();
	
	private ArticleDetailClassicToolbar mTb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GBLog.i(TAG, "onCreate ");
		
		setContentView(R.layout.article_detail_classic_activity);
		
		// The navbar is set up for this section with -1 and given the section's configured effect;
		// its layout params are kept in mParams.
		nb = (CommonNavbar)findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);
		nb.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
		mParams = (RelativeLayout.LayoutParams) nb.getLayoutParams();
		
		manageNavbarCustomization(nb);

		mTb = (ArticleDetailClassicToolbar)findViewById(R.id.toolbar);
		mTb.initUI(this, mSectionId, this);
		// Like state is initialised only when the toolbar actually shows a like button.
		if (mTb.isLikeButtonVisible())
			launchLikeInit();

		// Set backgroundimage
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
		background.setImageDrawable(backgroundDrawable);
		
		mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
		
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		
		// The page listener is attached after setCurrentItem, so it does not fire for the starting
		// page; this call syncs the toolbar and stats for that page.
		setCurrentSelection(mSelectedIndex);
		String service = Settings.getGbsettingsSectionsServiceName(mSectionId);
		// Indexing is on only if the section's service is not in servicesNotSupported and indexing
		// is not disabled for the section; with a null service name the flag keeps its prior
		// value.
		if (service != null)
			enableAppIndexing = (servicesNotSupported.indexOf(service) == -1) && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId); 
		if (enableAppIndexing) {
			mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();;
			// getCurrentItem already equals mSelectedIndex here, so the first indexed view is the
			// starting article.
			mCurrent = mArticles.get(mPager.getCurrentItem());
			mCurrent.setAppURI(mSectionId);
			AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
		}
		final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (needToReturnPageNumber) {
					// Page 0 is sent as -555 because a result code of 0 equals
					// Activity.RESULT_CANCELED; any other page returns its own index, so page 4
					// gives 4.
					setResult(position == 0 ? -555 : position);
				}
				mSelectedIndex = position;
				setCurrentSelection(mSelectedIndex);
				onScroll(0f, 0f);
				if (enableAppIndexing) {
					// Access to the detail of an article has ended
					if (mCurrent != null)
						AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailClassicActivity.this, mCurrent.getAppURI());
					// We have a new article for indexing
					mCurrent = mArticles.get(mSelectedIndex);
					mCurrent.setAppURI(mSectionId);
					AppIndex.AppIndexApi.view(mClient, ArticleDetailClassicActivity.this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
				}
				if (bannerManager != null) {
					bannerManager.refreshBanner(ArticleDetailClassicActivity.this);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mPagerAdapter.notifyDataSetChanged();
		
		// Templates other than CLASSIC place the ad in the bottom container; CLASSIC uses ad_view.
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
		// mCurrent is set in onCreate whenever indexing is on, so the view opened there or by the
		// last page change is closed before disconnecting.
		if (enableAppIndexing) {
			// Access to the detail of an article has ended
			AppIndex.AppIndexApi.viewEnd(mClient, this, mCurrent.getAppURI());
			mClient.disconnect();
		}
	}
	
	/**
	 * Returns without touching the toolbar or stats when there are no articles; the article is
	 * read from the pager's current item while the liked state is looked up by index.
	 */
	private void setCurrentSelection(int index) {
		if(mArticles == null || mArticles.size() == 0) return;
		
		GBArticle item = mArticles.get(mPager.getCurrentItem());

		mTb.setFavoriteSelected(DataManager.instance().isFavorite(item));
		mTb.showCommentButton(item.isCommentsEnabled(), false, item.getNbComments());
		mTb.refreshLikeButton(isItemLikedWithItsPosition(index), -1);

		StatsManager.getInstance().trackPageView("ArticleDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(item, item.getThumbnail(), mSectionId);
	}

	@Override
	public void onLikeSuccess() {
		// The liked flag is stored for the current page before the button is redrawn, so a later
		// setCurrentSelection for this page reads it as liked.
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
		// Stores the unliked state for the current page so it persists when the user swipes away
		// and back.
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		showUnlikeStatus(this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
