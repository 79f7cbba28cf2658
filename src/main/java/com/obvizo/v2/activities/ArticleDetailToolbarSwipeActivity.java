/*
 * Shows a section's articles in a swipeable pager, with the article action toolbar held in a side
 * sliding menu that the navbar's overflow button opens. onCreate builds the navbar, toolbar,
 * background, page indicator and pager, then registers one page listener that handles every later
 * selection: it updates the selected index, the optional result code, the toolbar state through
 * setCurrentSelection, the App Indexing views and the banner. The listener and the onStart/onStop
 * pair share the App Indexing state (enableAppIndexing, mClient, mCurrent): the client is
 * connected on start, and the last viewed article's view is ended on stop. The like and unlike
 * callbacks write the liked flag for the pager's current page and redraw the toolbar's like
 * button.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.ArticleDetailToolbarSwipe;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * An article detail activity that uses a {@link ArticleDetailToolbarSwipe}
 */
public class ArticleDetailToolbarSwipeActivity extends ArticleDetailActivity {

    /**
     * Log tag, used when the page number is returned to the caller.
     */
    private static final String TAG = ArticleDetailToolbarSwipeActivity.class.getSimpleName();
    /**
     * Action toolbar that becomes the content of the sliding menu rather than sitting in the
     * navbar.
     */
    private ArticleDetailToolbarSwipe mTb;
    /**
     * Page indicator strip, sized to the article count and moved to each selected page.
     */
    private ArticleDetailToolbarUpViewPager mToolbarPager;
    /**
     * Created near the end of onCreate; the overflow listener reads it only on a click, by which
     * time it is set.
     */
    private SlidingMenu mToolbarSwipeSliding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail_toolbar_swipe_activity);
        nb = ((CommonNavbar) findViewById(R.id.navbar));

        nb.initUI(mSectionId, -1);
        nb.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId),mSectionId);
        mParams = (RelativeLayout.LayoutParams) nb.getLayoutParams();

        manageNavbarCustomization(nb);

        final CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
        nb.addRightButton(more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the menu whose content is mTb.
                mToolbarSwipeSliding.showMenu();
            }
        });

        mTb = new ArticleDetailToolbarSwipe(this);
        mTb.initUI(this, mSectionId, this);
        if (mTb.isLikeButtonVisible()) {
            launchLikeInit();
        }

        final ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);
        mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);


        mPager = (ViewPager) findViewById(R.id.viewpager);

        // The intent must carry an extras bundle, or this call fails; the flag is false when the
        // key is absent.
        final boolean needToReturnPageNumber = (getIntent().getExtras().getBoolean("pageNumberReturn", false));


        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}             
            @Override
            public void onPageSelected(int position)
            {
                if(needToReturnPageNumber) {
                    // -555 stands for the first page, since 0 can't be told apart from a plain result
                    setResult((position == 0) ? -555 : position);
                    GBLog.v(TAG, "need to return number with position == " + position);
                }

                mSelectedIndex = position;

                setCurrentSelection(mSelectedIndex);

                onScroll(0, 0);
                
                // enableAppIndexing is assigned further down in onCreate, but the listener reads
                // it when it runs, so it sees the final value.
                if (enableAppIndexing) {
                    // If there is already an AppURI set on mCurrent, it means that we've viewed another page of the pager. 
                    // In order to keep the backstack clean, we have to notify the App Indexing API that we view the new one, 
                    // and that the screen representing the last one is over.                  
                    if ( mCurrent != null )
                    {
                        // Ends the previous article's view before the new one starts. Example:
                        // opening at index 3 sets mCurrent to article 0 during onCreate;
                        // setCurrentItem(3) then ends article 0's view here and starts article
                        // 3's.
                        AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailToolbarSwipeActivity.this, mCurrent.getAppURI());    
                    }

                    mCurrent = mArticles.get(mSelectedIndex);
                    mCurrent.setAppURI(mSectionId);
                    AppIndex.AppIndexApi.view(mClient, ArticleDetailToolbarSwipeActivity.this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
                }
                
                if(bannerManager != null){
                    bannerManager.refreshBanner(ArticleDetailToolbarSwipeActivity.this);
                }
            }
        });


        mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
        mToolbarPager.initUI(this, mSectionId, mArticles != null ? mArticles.size() : 0);
        // This runs before the adapter is set, for the first page only: setCurrentItem below fires
        // the listener for any other. setCurrentSelection returns without doing anything when the
        // list is null or empty.
        if (mSelectedIndex == 0)
            setCurrentSelection(mPager.getCurrentItem());

        final String service = Settings.getGbsettingsSectionsServiceName(mSectionId);
        
        if ( service != null )
            enableAppIndexing = ( servicesNotSupported.indexOf(service) == -1 && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId) ) == true;

        if (enableAppIndexing) {
            // Create the Google Api Client with access to App Indexing
            mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

            // We bind the current article as soon as the activity is created
            mCurrent = mArticles.get(mPager.getCurrentItem());
            mCurrent.setAppURI(mSectionId);
            AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);        
        }
        mPager.setAdapter(mPagerAdapter);
        // For a non-zero mSelectedIndex this fires onPageSelected, which refreshes the toolbar and
        // indexing for that page.
        mPager.setCurrentItem(mSelectedIndex);

        mPagerAdapter.notifyDataSetChanged();

        mToolbarSwipeSliding = new SlidingMenu(this);
        mToolbarSwipeSliding.setMode(1);
        mToolbarSwipeSliding.setTouchModeAbove(0);
        mToolbarSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
        mToolbarSwipeSliding.setShadowDrawable(R.drawable.facebook_cover_gradient);
        mToolbarSwipeSliding.setBehindWidthRes(R.dimen.article_detail_toolbar_swipe_width);
        mToolbarSwipeSliding.setFadeDegree(0.35f);
        mToolbarSwipeSliding.attachToActivity(this, 1);
        mToolbarSwipeSliding.setMenu(mTb);

        // A CLASSIC content template uses the ad_view container; every other template uses
        // ad_view_bottom.
        mAdView = (ViewGroup) findViewById(mContentTemplateType == SettingsConstants.ContentTemplateType.CLASSIC ? R.id.ad_view : R.id.ad_view_bottom);

    }


    //to integrate the built version with AppIndexing
    @Override
    public void onStart() {
        super.onStart();
        if (enableAppIndexing)
            mClient.connect();
    }


    //to integrate the built version with AppIndexing
    @Override
    public void onStop() {
        super.onStop();
        if (enableAppIndexing) {
            // viewEnd is sent through mClient, so it comes before the client is disconnected.
            AppIndex.AppIndexApi.viewEnd(mClient, this, mCurrent.getAppURI());
            mClient.disconnect();
        }
    }


    /**
     * Moves the indicator to pos and sets the favorite and comment buttons from the article at the
     * pager's current item, while the like state is looked up by pos. Each call also records that
     * article for stats.
     */
    private void setCurrentSelection(int pos) {
        if (mArticles != null && mArticles.size() != 0) {
            mToolbarPager.setSelection(pos);
            final GBArticle currentArticle = mArticles.get(mPager.getCurrentItem());
            mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentArticle));
            mTb.showCommentButtonUsingVisibilityGone(currentArticle.isCommentsEnabled(), currentArticle.getNbComments());
            mTb.refreshLikeButton(isItemLikedWithItsPosition(pos), -1);


            // For stats update, we send a page view information each time an article is selected.
            StatsManager.getInstance().trackPageView("ArticleDetail");
            StatsManager.getInstance().checkListAndAddItemForStats(currentArticle, currentArticle.getThumbnail(), mSectionId);

        }
    }

    @Override
    public void onLikeSuccess() {
        // Stores the like against the page showing now and marks the button as liked before the
        // base class shows the outcome.
        this.setItemLikedOnList(mPager.getCurrentItem(), true);
        mTb.refreshLikeButton(true, -1);
        super.showLikeStatus(this, true);
    }

    @Override
    public void onLikeError() {
        super.showLikeStatus(this, false);
    }

    /**
     * Mirrors onLikeSuccess: clears the liked flag for the current page and redraws the button as
     * not liked.
     */
    @Override
    public void onUnlikeSuccess() {
        this.setItemLikedOnList(mPager.getCurrentItem(), false);
        mTb.refreshLikeButton(false, -1);
        super.showUnlikeStatus(this, true);
    }

    @Override
    public void onUnlikeError() {
        super.showUnlikeStatus(this, false);
    }





}
