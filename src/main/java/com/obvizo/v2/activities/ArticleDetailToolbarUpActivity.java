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
import com.obvizo.v2.views.ArticleDetailToolbarUp;
import com.obvizo.v2.views.ArticleDetailToolbarUpViewPager;
import com.obvizo.v2.views.CommonNavbar;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class ArticleDetailToolbarUpActivity extends ArticleDetailActivity {


    ArticleDetailToolbarUp mTb;
    private ArticleDetailToolbarUpViewPager mToolbarPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.article_detail_toolbarup_activity);
        // The navbar can only be looked up after setContentView, and its layout params are kept in
        // mParams.
        nb = ((CommonNavbar) findViewById(R.id.navbar));
        nb.initUI(mSectionId, -1);
        nb.setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(mSectionId), mSectionId);
        mParams = (RelativeLayout.LayoutParams) nb.getLayoutParams();

        manageNavbarCustomization(nb);

        mTb = new ArticleDetailToolbarUp(this);
        mTb.initUI(this, mSectionId, this);

        // Here the toolbar sits inside the navbar. The same title setting is passed for both
        // flags.
        nb.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));
        if (mTb.isLikeButtonVisible()) {
            launchLikeInit();
        }

        final ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);



        // The bottom padding reserves the height of the article_detail_pager_height dimension for
        // the toolbar pager.
        mWebviewAdditionnalPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.article_detail_pager_height);

        mPager = (ViewPager) findViewById(R.id.viewpager);

        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        final boolean needToReturnPageNumber = (getIntent().getExtras().getBoolean("pageNumberReturn", false));

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {}


            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int position) {
                // -555 stands for the first page, since 0 can't be told apart from a plain result
                if (needToReturnPageNumber)
                    setResult(position == 0 ? -555 : position);

                // mSelectedIndex must be set before the app indexing block, which reads mArticles
                // at that index.
                mSelectedIndex = position;

                setCurrentSelection(mSelectedIndex);

                onScroll(0, 0);

                if (enableAppIndexing) {
                    // If there is already an AppURI set on mCurrent, it means that we've viewed another page of the pager.
                    // In order to keep the backstack clean, we have to notify the App Indexing API that we view the new one, 
                    // and that the screen representing the last one is over.                  
                    if ( mCurrent != null )
                    {
                        // The previous article's view is ended before mCurrent moves to the new
                        // page.
                        AppIndex.AppIndexApi.viewEnd(mClient, ArticleDetailToolbarUpActivity.this, mCurrent.getAppURI());    
                    }

                    mCurrent = mArticles.get(mSelectedIndex);
                    mCurrent.setAppURI(mSectionId);
                    AppIndex.AppIndexApi.view(mClient, ArticleDetailToolbarUpActivity.this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);
                }
                
                if(bannerManager != null){
                    bannerManager.refreshBanner(ArticleDetailToolbarUpActivity.this);
                }
            }
        });

        mToolbarPager = (ArticleDetailToolbarUpViewPager) findViewById(R.id.custom_view_pager);
        // A null article list gives the toolbar pager a count of 0.
        mToolbarPager.initUI(this, mSectionId, mArticles != null ? mArticles.size() : 0);
        // This runs before the adapter is set, for the first page only: setCurrentItem below fires
        // the listener for any other. setCurrentSelection skips everything for a null or empty list.
        if (mSelectedIndex == 0)
            setCurrentSelection(mPager.getCurrentItem());

        final String service = Settings.getGbsettingsSectionsServiceName(mSectionId);
        
        // With a null service name, enableAppIndexing keeps its earlier value.
        if ( service != null )
            enableAppIndexing = ( servicesNotSupported.indexOf(service) == -1 && !Settings.getGbsettingsSectionsDisableappindexing(mSectionId) ) == true;
                
        // mArticles must be non-null and contain the current pager item for this lookup.
        if (enableAppIndexing) {
            // Create the Google Api Client with access to App Indexing
            mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

            // We bind the current article as soon as the activity is created
            mCurrent = mArticles.get(mPager.getCurrentItem());
            mCurrent.setAppURI(mSectionId);
            AppIndex.AppIndexApi.view(mClient, this, mCurrent.getAppURI(), mCurrent.getTitle(), Uri.parse(mCurrent.getUrl()), null);        
        }
        
        // The adapter must be in place before setCurrentItem so that the index refers to one of
        // its pages.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);

        mPagerAdapter.notifyDataSetChanged();

        mAdView = (ViewGroup) findViewById(mContentTemplateType == SettingsConstants.ContentTemplateType.CLASSIC ? R.id.ad_view : R.id.ad_view_bottom);



    }




    //to integrate the built version with AppIndexing
    @Override
    public void onStart() {
        super.onStart();
        // mClient is built only when enableAppIndexing was true in onCreate. connect here pairs
        // with disconnect in onStop.
        if (enableAppIndexing)
            mClient.connect();
    }

    //to integrate the built version with AppIndexing
    @Override
    public void onStop() {
        super.onStop();

        if (enableAppIndexing) {
            // The view is ended while the client is still connected, before disconnect.
            AppIndex.AppIndexApi.viewEnd(mClient, this, mCurrent.getAppURI());
            mClient.disconnect();
        }
    }

    /**
     * pos updates the toolbar pager and the like state, while the article is read from
     * mPager.getCurrentItem(). The two can differ before setCurrentItem runs in onCreate.
     */
    private void setCurrentSelection(int pos) {
        if (mArticles != null && mArticles.size() != 0) {

            mToolbarPager.setSelection(pos);
            final GBArticle currentArticle = mArticles.get(mPager.getCurrentItem());
            mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentArticle));

            // Unlike the swipe variant, this uses showCommentButton with true as its second
            // argument.
            mTb.showCommentButton(currentArticle.isCommentsEnabled(), true, currentArticle.getNbComments());
            mTb.refreshLikeButton(isItemLikedWithItsPosition(pos), -1);


            // For stats update, we send a page view information each time an article is selected.
            StatsManager.getInstance().trackPageView("ArticleDetail");
            StatsManager.getInstance().checkListAndAddItemForStats(currentArticle, currentArticle.getThumbnail(), mSectionId);

        }
    }

    @Override
    public void onLikeSuccess() {
        // The like is stored for whichever item is current when the callback arrives.
        this.setItemLikedOnList(mPager.getCurrentItem(), true);
        mTb.refreshLikeButton(true, -1);
        super.showLikeStatus(this, true);
    }

    @Override
    public void onLikeError() {
        super.showLikeStatus(this, false);
    }

    @Override
    public void onUnlikeSuccess() {
        // The like flag is cleared for the current pager item, which mirrors onLikeSuccess.
        this.setItemLikedOnList(mPager.getCurrentItem(), false);
        mTb.refreshLikeButton(false, -1);
        super.showUnlikeStatus(this, true);
    }

    @Override
    public void onUnlikeError() {
        super.showUnlikeStatus(this, false);
    }

}
