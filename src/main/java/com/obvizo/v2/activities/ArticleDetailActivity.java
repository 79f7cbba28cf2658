/*
 * Shows a swipeable pager of articles from one section, building one fragment per article whose
 * layout template comes from the article itself, the section settings or the concrete subclass, in
 * that order of priority. onCreate reads the section id, start index and article list from the
 * intent and restores the shared text size, and the pager adapter is attached in onAdExists or
 * onAdFailed when none is set yet, so new fragments know whether an ad takes space. Toolbar clicks
 * act on the article at the pager's current page: font changes are pushed to every live fragment
 * in mFragList and saved, while favorite, share, comment, like and Pocket actions go to their
 * managers. Facebook like states are kept in a list indexed like mArticles, filled by
 * launchLikeInit through updateLikedItems.
 */
package com.obvizo.v2.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerInfosFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerNoNavbarFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <b> Activity allowing users to display articles </b>
 */
public abstract class ArticleDetailActivity extends DetailSwipeActivity implements AdsManagerListener,
        FacebookSharer.FacebookSharerLikesListener, FacebookSharer.FacebookSharerListener, AbstractToolbar.CommonToolbarListener {

    private static final String TAG = ArticleDetailActivity.class.getSimpleName();

    /**
     * Step and bounds for the font buttons; starting from the default of 15, one decrease gives 15
     * - 3 = 12, which reaches the minimum and disables the minus button.
     */
    protected static int FONT_SIZE_GAP = 3;
    protected static int FONT_SIZE_MIN = 12;
    protected static int FONT_SIZE_MAX = 25;
    private static int FONT_SIZE_DEFAULT = 15;

    public static List<String> servicesNotSupported = Arrays.asList("rss", "custom", "wordpressdotcom");

    protected AdsBannerManager bannerManager;

    /**
     * Index into mArticles of the article the user opened; used as the pager's first page and to
     * pick which fragments hear about ad results.
     */
    protected int mSelectedIndex;
    protected String mSectionId;
    protected List<GBArticle> mArticles;
    protected ViewGroup mAdView;
    protected int mArticleTextSize;

    /**
     * Set by onAdExists and cleared by onAdFailed; its value at creation time is passed into every
     * new fragment.
     */
    private boolean mHasAdView;

    protected RelativeLayout.LayoutParams mParams;

    private SharedPreferences mSharedPreferences;

    protected CommonToolbarItem mLastFontItem;

    /**
     * Liked flags at the same indices as mArticles; it stays empty until updateLikedItems receives
     * a non-empty list, and an empty list is read as nothing liked.
     */
    private ArrayList<Boolean> mArticlesLikedByUser = new ArrayList<Boolean>();
    private ArrayList<Integer> mArticlesNbLikes = new ArrayList<Integer>();
    protected boolean isLikeEnabled = false;

    /**
     * Extra bottom padding passed to every fragment; 0 unless a subclass changes it before pages
     * are created.
     */
    protected int mWebviewAdditionnalPaddingBottom = 0;

    protected GoogleApiClient mClient = null;
    protected GBItem mCurrent = null;
    protected boolean enableAppIndexing = false;

    protected final int mDeviceHeight = UiUtils.getScreenDimensions(GBApplication.getAppContext()).y;
    /**
     * Navbar height in pixels, used in onScroll to cap how far the navbar is pushed up.
     */
    private int mNavbarHeight = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.navbar_height);

    /**
     * Section-wide default template, used for any article that carries no template of its own;
     * resolved in onCreate.
     */
    protected SettingsConstants.ContentTemplateType mContentTemplateType = SettingsConstants.ContentTemplateType.UNKNOWN;
    protected CommonNavbar nb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments
        Bundle bundle = getIntent().getExtras();
        // Both extras must be present: the section id drives every settings lookup below and the
        // index selects the first page.
        mSectionId = bundle.getString("sectionIndex");
        mSelectedIndex = bundle.getInt("selectedItem");

        // Retreive list of articles
        mArticles = getIntent().getParcelableArrayListExtra("items_parcel");
        // When no parcelled list was sent, the articles are looked up in the cache by id; the cast
        // through the raw List turns the cache's item list into an article list.
        if (mArticles == null) {
            ArrayList<String> ids = bundle.getStringArrayList("items");
            mArticles = (List<GBArticle>)(List)DataManager.instance().getItemsFromCacheForDetails(ids);
        }

        // Set settings
        mSharedPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE);
        // -1 means no size was saved yet; the saved size is shared by all sections because the
        // preference key does not include the section id.
        mArticleTextSize = mSharedPreferences.getInt("textSize", -1);

        if (mArticleTextSize == -1) {
            // A section setting of 0 counts as unset and falls back to 15; the result is saved so
            // later launches skip this branch.
            mArticleTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
            mArticleTextSize = (mArticleTextSize == 0) ? FONT_SIZE_DEFAULT : mArticleTextSize;

            SharedPreferences.Editor e = mSharedPreferences.edit();
            e.putInt("textSize", mArticleTextSize);
            e.commit();
        }

        // An UNKNOWN section template is replaced by the default chosen from the concrete
        // subclass.
        mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId);
        if(mContentTemplateType == SettingsConstants.ContentTemplateType.UNKNOWN) {
            mContentTemplateType = getContentTypeByDefault();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Keeps up to two pages on each side of the current one alive, so mFragList holds them for
        // the font and ad updates below.
        mPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // init banner
        if(bannerManager == null) {
            // The first resume creates the banner manager, which reports back through onAdExists
            // or onAdFailed; later resumes only refresh it.
            bannerManager = new AdsBannerManager(this, this, true);
        }
        else {
            bannerManager.refreshBanner(this);
        }
    }

    /**
     * Once the advertising is retreived, we add it to the ad block.
     * We must rebuild all information requiring size calculation.
     */
    @Override
    public void onAdExists(View adView) {
        // Remove and add the views again
        mAdView.removeAllViews();
        // The ad view is swapped in on every callback, but the pages are rebuilt only the first
        // time an ad arrives, while mHasAdView is still false.
        mAdView.addView(adView);
        mAdView.setVisibility(View.VISIBLE);

        // Adjust article webview
        if(!mHasAdView) {
            mHasAdView = true;

            // With no adapter yet, attaching it now creates the fragments with mHasAdView true, so
            // they need no notice; otherwise the existing classic fragments are told of the ad.
            if(mPager.getAdapter() == null) {
                mPager.setAdapter(mPagerAdapter);
                mPager.setCurrentItem(mSelectedIndex);
            }
            else if(mPagerAdapter.getItem(mSelectedIndex) instanceof ArticleDetailClassicFragment) {
                ArticleDetailClassicFragment f = (ArticleDetailClassicFragment)mPagerAdapter.getItem(mSelectedIndex);
                f.onAdRetrieved();

                try {
                    // The next page exists only if the selected one is not the last, and the
                    // previous only if it is not index 0; the casts sit in the try so a failure
                    // there is only logged.
                    if(mSelectedIndex != mPagerAdapter.getCount() - 1) {
                        f = (ArticleDetailClassicFragment)mPagerAdapter.getItem(mSelectedIndex + 1);
                        if(f != null) f.onAdRetrieved();
                    }
                    if(mSelectedIndex != 0) {
                        f = (ArticleDetailClassicFragment)mPagerAdapter.getItem(mSelectedIndex - 1);
                        if(f != null) f.onAdRetrieved();
                    }
                }
                catch (Exception e) {
                    GBLog.e(TAG, "Error on Updating detail with ads", e);
                }
            }
        }
    }

    @Override
    public void onAdFailed() {
        // Unlike onAdExists, this runs on every failure, hiding the ad block and clearing the flag
        // even after an earlier success.
        mAdView.setVisibility(View.GONE);
        mHasAdView = false;

        if(mPager.getAdapter() == null) {
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(mSelectedIndex);
        }
        else if(mPagerAdapter.getItem(mSelectedIndex) instanceof ArticleDetailClassicFragment) {
            ArticleDetailClassicFragment f = (ArticleDetailClassicFragment)mPagerAdapter.getItem(mSelectedIndex);
            f.onAdNotRetrieved();
        }
    }

    @Override
    protected Fragment newFragment(int position) {
        Fragment fragment = null;

        // Out-of-range positions return null.
        if(position < mArticles.size() && position > -1) {
            SettingsConstants.ContentTemplateType articleContentType;

            // An article's own template string wins over the section default; strings other than
            // the two known ones map to CLASSIC.
            if(mArticles.get(position).getContentTemplate() != null)
                articleContentType = getArticleContentTemplateType(mArticles.get(position).getContentTemplate());
            else articleContentType = mContentTemplateType;

            switch(articleContentType) {
                case BANNER:
                    fragment = new ArticleDetailBannerFragment(mSectionId,
                            mArticles.get(position), mArticleTextSize, mWebviewAdditionnalPaddingBottom, mHasAdView, null);
                    break;
                case BANNER_INFOS:
                    fragment = new ArticleDetailBannerInfosFragment(mSectionId,
                            mArticles.get(position), mArticleTextSize, mWebviewAdditionnalPaddingBottom, mHasAdView);
                    break;
                case BANNER_NO_NAVBAR:
                    fragment = new ArticleDetailBannerNoNavbarFragment(mSectionId,
                            mArticles.get(position), mArticleTextSize, mWebviewAdditionnalPaddingBottom, mHasAdView);
                    break;
                default:
                    // CLASSIC and UNKNOWN land here with a warning, then get the classic fragment
                    // below.
                    GBLog.w(TAG, "Cannot instanciate contentTemplate fragment for section" + mSectionId);
            }

            // Default behaviour
            if(fragment == null)
                fragment = new ArticleDetailClassicFragment(mSectionId,
                        mArticles.get(position), mArticleTextSize, mWebviewAdditionnalPaddingBottom, mHasAdView);
        }

        return fragment;
    }

    @Override
    protected int nbFragments() {
        // Zero pages when no article list could be found.
        return (mArticles != null) ? mArticles.size() : 0;
    }


    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem item) {
        // Every action applies to the article on the pager's current page, not to mSelectedIndex.
        GBArticle currentArticle = mArticles.get(mPager.getCurrentItem());

        switch(item.getType())
        {
            case FONT_MINUS:
                if(mLastFontItem != null)
                    mLastFontItem.setEnabled(true);
                mLastFontItem = item;

                // Pressing either font button re-enables the one last disabled at a bound; for
                // example 24 + 3 = 27 is clamped to 25 and the plus button is disabled.
                mArticleTextSize -= FONT_SIZE_GAP;
                if(mArticleTextSize <= FONT_SIZE_MIN) {
                    mArticleTextSize = FONT_SIZE_MIN;
                    item.setEnabled(false);
                }
                else item.setEnabled(true);

                StatsManager.getInstance().trackEvent("Article font", "Decreased", currentArticle.getTitle());
                setFontSizeInFragments();

                GBLog.d(TAG, "New font size is " + mArticleTextSize);
                break;
            case FONT_PLUS:
                if(mLastFontItem != null)
                    mLastFontItem.setEnabled(true);
                mLastFontItem = item;

                mArticleTextSize += FONT_SIZE_GAP;
                if(mArticleTextSize >= FONT_SIZE_MAX) {
                    mArticleTextSize = FONT_SIZE_MAX;
                    item.setEnabled(false);
                }
                else item.setEnabled(true);

                StatsManager.getInstance().trackEvent("Article font", "Increased", currentArticle.getTitle());
                setFontSizeInFragments();

                GBLog.d(TAG, "New font size is " + mArticleTextSize);
                break;
            case FAVORITE:
                // A selected button means the article is already a favorite; the selection is then
                // re-read from DataManager so it shows the stored state.
                if(item.isSelected()) {
                    DataManager.instance().deleteFavorite(currentArticle);
                }
                else {
                    DataManager.instance().addFavorite(currentArticle, mSectionId);
                    StatsManager.getInstance().trackItemFavorite(currentArticle, mSectionId, currentArticle.getThumbnail());
                }

                item.setSelected(DataManager.instance().isFavorite(currentArticle));
                break;
            case SHARE:
                SharingManagerActivity.startActivity(this, mSectionId,
                        currentArticle.getTitle(), currentArticle.getUrl(), currentArticle.getId());
                break;
            case COMMENT:
                // Sections with Disqus enabled open Disqus comments by the section's short name;
                // the rest use the article's own comment URLs.
                if(Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
                    DisqusCommentsActivity.startActivity(this, mSectionId,
                            Settings.getGbsettingsSectionsDisqusshortname(mSectionId),
                            currentArticle.getUrl(), currentArticle.getTitle());
                }
                else {
                    CommentListActivity.startActivity(this, mSectionId,
                                                    currentArticle.getCommentsUrl(), currentArticle.getCommentsPostUrl(),
                                                    currentArticle.getId(), currentArticle.getTitle());
                }
                break;
            case LIKE:
                // Sandbox builds show a toast and skip liking.
                if (GBApplication.isSandboxApp()) {
                    Utils.showSandboxDisableFeatureToast();
                    break;
                }
                if(FacebookSharer.getInstance().isLoggedOnFacebook()) {
                    // An empty liked list counts as not liked, so the button then sends a like
                    // rather than an unlike.
                    if(mArticlesLikedByUser.size() == 0 || !mArticlesLikedByUser.get(mPager.getCurrentItem())) {
                        FacebookSharer.getInstance().doLike(this, currentArticle.getUrl(), this);
                    }
                    else {
                        FacebookSharer.getInstance().doUnlike(this, currentArticle.getUrl(), this);
                    }
                }
                else {
                    // When not logged in, a login is started; its callback
                    // updateUIAfterFacebookLogin then loads the like states.
                    FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(this, this);
                }
                break;
            case POCKET:
                if (GBApplication.isSandboxApp()) {
                    Utils.showSandboxDisableFeatureToast();
                    break;
                }
                if ( PocketSharer.getInstance().isLoggedWithPocket() ) {
                    PocketSharer.getInstance().addItemToPocket(currentArticle.getUrl(), this);
                }
                else {
                    PocketSharer.getInstance().loginWithPocket(this);
                }
                break;
            default:
                break;
        }
    }

    private void setFontSizeInFragments() {
        // mFragList is a sparse map keyed by page; cleared weak references are skipped, and any
        // fragment that is not classic is treated as a banner fragment.
        for(int j = 0; j < mFragList.size(); j++) {
            int key = mFragList.keyAt(j);
            WeakReference<Fragment> wrf = mFragList.get(key);

            if (wrf != null && wrf.get() != null) {
                if (wrf.get() instanceof ArticleDetailClassicFragment)
                    ((ArticleDetailClassicFragment) wrf.get()).updateFontSize(mArticleTextSize);
                else ((ArticleDetailBannerFragment) wrf.get()).updateFontSize(mArticleTextSize);
            }
        }

        // Save font size in settings
        SharedPreferences.Editor e = mSharedPreferences.edit();
        // The new size is saved so the next article screen opens with it.
        e.putInt("textSize", mArticleTextSize);
        e.commit();
    }

    public int getmArticleTextSize() {
        return mArticleTextSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 goes only to the current page's fragment; every other code goes to the
        // superclass and the active Facebook session, whose exceptions are ignored.
        if(requestCode == 101) {
            WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());

            if (wrf != null && wrf.get() != null) {
                if (wrf.get() instanceof ArticleDetailClassicFragment)
                    ((ArticleDetailClassicFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
                else ((ArticleDetailBannerFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);

            try {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }
            catch(Exception e) {}

            // Continue Facebook reauthorization process
            if (requestCode == 100) {
                if (resultCode != RESULT_CANCELED && FacebookSharer.getInstance().isLoggedOnFacebook()) {
                    GBLog.d(TAG, "Reauthorizing...");
                    FacebookSharer.getInstance().checkForPermissions();
                }
            }
        }
    }


    protected void launchLikeInit() {
        // The flag is set even when not logged in; the states are requested only with a live login
        // and come back in updateLikedItems.
        isLikeEnabled = true;
        if (FacebookSharer.getInstance().isLoggedOnFacebook())
            FacebookSharer.getInstance().getAreLikesItems(getUrlsListOfArticles(mArticles), this);
    }

    private ArrayList<String> getUrlsListOfArticles(List<GBArticle> listOfArticles) {
        // URLs keep the order of mArticles, so the returned flags line up with pager positions.
        ArrayList<String> listOfUrls = new ArrayList<String>(listOfArticles.size());
        for (GBArticle article : listOfArticles)
            listOfUrls.add(article.getUrl());
        return listOfUrls;
    }

    protected boolean isItemLikedWithItsPosition(int itemPosition) {
        // Before any states arrive every position reads as not liked.
        return (mArticlesLikedByUser.size() != 0) ? mArticlesLikedByUser.get(itemPosition) : false;
    }

    @Override
    public void updateUIAfterFacebookLogin() {
        launchLikeInit();
    }

    @Override
    public void updateLikedItems(List<Boolean> areLiked) {
        // An empty reply is ignored so earlier states are kept.
        if (areLiked.size() != 0) {
            mArticlesLikedByUser.clear();
            mArticlesLikedByUser.addAll(areLiked);
        }
    }

    protected void setItemLikedOnList(int index, boolean isLiked) {
        // Valid only once updateLikedItems has filled the list, since set does not grow it.
        mArticlesLikedByUser.set(index, isLiked);
    }

    protected void showLikeStatus(Context context, boolean statusSuccess) {
        // Shows a one-button dialog with the localized like result.
        String message = (statusSuccess) ? Languages.getLikeSuccess() : Languages.getLikeFailed();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    protected void showUnlikeStatus(Context context, boolean statusSuccess) {
        // Same dialog as showLikeStatus, with the unlike messages.
        String message = (statusSuccess) ? Languages.getUnlikeSuccess() : Languages.getUnlikeFailed();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private SettingsConstants.ContentTemplateType getContentTypeByDefault() {
        // The first matching subclass wins; any other subclass gets CLASSIC.
        return  (this instanceof ArticleDetailClassicActivity) ? SettingsConstants.ContentTemplateType.BANNER_NO_NAVBAR :
                (this instanceof ArticleDetailToolbarUpActivity) ? SettingsConstants.ContentTemplateType.BANNER :
                (this instanceof ArticleDetailToolbarAndroidActivity) ? SettingsConstants.ContentTemplateType.CLASSIC :
                (this instanceof ArticleDetailToolbarSwipeActivity) ? SettingsConstants.ContentTemplateType.BANNER_INFOS : SettingsConstants.ContentTemplateType.CLASSIC;
    }

    public void onScroll(float oldY, float newY) {
        if(nb.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {
            // Scale falls linearly with scroll, for example 1 - 20 / NAVBAR_HEIGHT at 20, while
            // the margin follows the scroll until it reaches the navbar height and then stays at
            // minus that height.
            float newScaleY = 1.0f - Math.abs(newY) / CommonConstants.NAVBAR_HEIGHT;
            float oldScaleY = 1.0f - Math.abs(oldY) / CommonConstants.NAVBAR_HEIGHT;

            mParams.topMargin = (newY > mNavbarHeight) ? -mNavbarHeight : (int)-newY;
            nb.setLayoutParams(mParams);
            nb.setAspectScaleAnim(oldScaleY, newScaleY);
        }
    }

    public void manageNavbarCustomization(CommonNavbar nb) {
        // The no-navbar template gets a transparent navbar with a custom-colour back button; all
        // others get the standard back button; both buttons finish the activity.
        switch(mContentTemplateType) {
            case BANNER_NO_NAVBAR:
                CommonNavbarButton backButton = CommonNavbarButton.createCustomColorsBackButton(this, mSectionId, -1, 0);
                nb.addLeftButton(backButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                nb.setNavbarTransparent();
                break;
            default:
                backButton = CommonNavbarButton.createBackButton(this, mSectionId);
                nb.addLeftButton(backButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
        }
    }

    private static SettingsConstants.ContentTemplateType getArticleContentTemplateType(String value) {
        SettingsConstants.ContentTemplateType type;

        try {
            // Literal-first equals makes null fall through to CLASSIC without throwing;
            // BANNER_NO_NAVBAR cannot come from an article string, only from section settings or
            // the subclass default.
            type = ("GBArticleContentTemplateTypeBanner".equals(value)) ? SettingsConstants.ContentTemplateType.BANNER :
                    ("GBArticleContentTemplateTypeBannerInfos".equals(value)) ? SettingsConstants.ContentTemplateType.BANNER_INFOS : SettingsConstants.ContentTemplateType.CLASSIC;
        }
        catch(Exception e) {
            GBLog.v(TAG, "ContentTemplate type impossible to get " + value);
            type = SettingsConstants.ContentTemplateType.CLASSIC;
        }

        return type;
    }
}
