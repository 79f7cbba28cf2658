/*
 * Shows a swipeable pager of sound episodes passed in through the launching Intent, one detail
 * fragment per sound, and handles the toolbar and player buttons for the sound on the current
 * page. onCreate must run first, because it reads the section id and the sound list that
 * newFragment, nbFragments and every button handler index into. A font size change is pushed to
 * each live fragment held in mFragList and then written to shared preferences. The like state of
 * each sound is filled by a sharer callback and read back by position. Scroll offsets from the
 * current fragment move or scale the navbar and decide whether the mini player fades in or out.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.fragments.sound.SoundPodcastNewDetailFragment;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.obvizo.v2.views.SoundPodcastNewPlayer;
import com.obvizo.v2.views.SoundPodcastPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the sharer, toolbar and player listener interfaces, so the activity passes itself as
 * the callback to those calls and receives their results here.
 */
public abstract class SoundPodcastNewDetailActivity extends DetailSwipeActivity implements FacebookSharer.FacebookSharerLikesListener, FacebookSharer.FacebookSharerListener, AbstractToolbar.CommonToolbarListener, SoundPodcastPlayer.PodcastPlayerListener {

    private static final String TAG = SoundPodcastNewDetailActivity.class.getSimpleName();

    /**
     * Comes from the "items" extra, and pager positions are indexes into this list, so the page
     * count always equals its size.
     */
    protected List<GBSound> mSounds;

    protected String mSectionId;
    /**
     * Read from the "selectedItem" extra in onCreate.
     */
    protected int mSelectedIndex;
    /**
     * True only when the bookmark module is present, downloads are not disabled for this section
     * and the device is on API 9 or later; it decides whether adding a favourite offers a
     * download.
     */
    private boolean mIsDownloadEnabled;
    private SharedPreferences mSharedPreferences;

    protected SoundPodcastMiniPlayer mMiniPlayer;
    protected View mPodcastUnderNavbar;

    /**
     * Font sizes move in steps of 3 and are clamped to the range 12 to 25.
     */
    protected static int FONT_SIZE_GAP = 3;
    protected static int FONT_SIZE_MIN = 12;
    protected static int FONT_SIZE_MAX = 25;
    /**
     * Used when the section setting returns 0, which is treated as no setting.
     */
    private static int FONT_SIZE_DEFAULT = 15;
    /**
     * One text size shared by all pages, so every fragment shows the same size.
     */
    protected int mSoundTextSize;
    /**
     * The font button pressed last. It is re-enabled when either font button is pressed, so a
     * button disabled at a limit comes back once the size moves away from it.
     */
    protected CommonToolbarItem mLastFontItem;

    /**
     * Parallel to mSounds by index once the sharer callback fills it; until then it is empty and
     * every sound counts as not liked.
     */
    private ArrayList<Boolean> mSoundsLikedByUser = new ArrayList<Boolean>();
    private ArrayList<Integer> mSoundNbLikes = new ArrayList<Integer>();

    protected boolean isLikeEnabled = false;

    /**
     * Page index used by previous/next, the page player refresh, the scroll handlers and both
     * dialogs.
     */
    protected int currentPosition;
    /**
     * Set to true just before previous/next changes the page.
     */
    protected boolean shouldAutoplay;

    /**
     * Navbar whose mNavbarEffect selects how scrolling moves the navbar and the mini player.
     */
    protected CommonNavbar nb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // The section id keys every settings lookup and favourite call below.
        mSectionId = bundle.getString("sectionIndex");
        mSelectedIndex = bundle.getInt("selectedItem");
        mSounds = getIntent().getParcelableArrayListExtra("items");

        mSoundTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
        // A stored 0 falls back to 15; any other stored value is used as it is, without clamping.
        mSoundTextSize = (mSoundTextSize == 0) ? FONT_SIZE_DEFAULT : mSoundTextSize;

        mIsDownloadEnabled = Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK)
                && !Settings.getGbsettingsSectionsDownloaddisabled(mSectionId) && Utils.hasGingerbread_API9();
    }

    @Override
    protected Fragment newFragment(int position) {
        // The fragment is told whether it is the first or the last page; with 3 sounds, position 0
        // gets true/false and position 2 gets false/true.
        return new SoundPodcastNewDetailFragment(mSectionId,
                                                 mSounds.get(position),
                                                 mSoundTextSize,
                                                 position == 0,
                                                 position == nbFragments() - 1);
    }

    @Override
    protected int nbFragments() {
        return mSounds.size();
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem item) {
        // Every toolbar action applies to the sound on the page the pager shows now.
        final GBSound currentSound = mSounds.get(mPager.getCurrentItem());
        switch (item.getType()) {
        case FONT_MINUS:
            if (mLastFontItem != null) {
                mLastFontItem.setEnabled(true);
            }
            mLastFontItem = item;
            // For example, 15 drops to 12 and reaches the minimum, so this button is disabled; 18
            // drops to 15 and the button stays enabled.
            mSoundTextSize -= FONT_SIZE_GAP;
            if (mSoundTextSize <= FONT_SIZE_MIN) {
                mSoundTextSize = FONT_SIZE_MIN;
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
            StatsManager.getInstance().trackEvent("Article font", "Decreased", currentSound.getTitle());
            setFontSizeInFragments();
            GBLog.d(TAG, "New font size is " + mSoundTextSize);
            break;
        case FONT_PLUS:
            if (mLastFontItem != null) {
                mLastFontItem.setEnabled(true);
            }
            mLastFontItem = item;
            // For example, 21 rises to 24 and stays enabled; 24 rises to 27, which is clamped to
            // 25, and the button is disabled.
            mSoundTextSize += FONT_SIZE_GAP;
            if (mSoundTextSize >= FONT_SIZE_MAX) {
                mSoundTextSize = FONT_SIZE_MAX;
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }
            StatsManager.getInstance().trackEvent("Article font", "Increased", currentSound.getTitle());
            setFontSizeInFragments();
            GBLog.d(TAG, "New font size is " + mSoundTextSize);
            break;
        case FAVORITE:
            // A selected item means the sound is already a favourite; if its file is downloaded or
            // still downloading, the user chooses between removing the favourite or only the file.
            if (item.isSelected()) {
                if (Utils.hasGingerbread_API9()
                        && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentSound)) {
                    buildAlertDialogToRemovePodcast(this, item).show();
                } else {
                    DataManager.instance().deleteFavorite(currentSound);
                }
            } else {
                // After the favourite is added, a download is offered only when downloads are
                // enabled and the sound has a non-empty download URL.
                DataManager.instance().addFavorite(currentSound, mSectionId);
                StatsManager.getInstance().trackItemFavorite(currentSound, mSectionId, currentSound.getThumbnail());
                if (mIsDownloadEnabled && currentSound.getDownloadUrl() != null && currentSound.getDownloadUrl().length() > 0) {
                    buildAlertDialogToDownloadPodcast(this).show();
                }
            }
            // The selected state is read back from DataManager rather than toggled, so it matches
            // what is stored even while a dialog is still open.
            item.setSelected(DataManager.instance().isFavorite(currentSound));
            break;
        case SHARE:
            SharingManagerActivity.startActivity(this,
                                                 mSectionId,
                                                 currentSound.getTitle(),
                                                 currentSound.getUrl(),
                                                 currentSound.getId());
            break;
        case COMMENT:
            // When a shortname is set for the section, that comments activity is used; otherwise
            // the app's own comment list is opened with the sound's comment URLs.
            String disqusShortname = Settings.getGbsettingsSectionsDisqusshortname(mSectionId);
            if (disqusShortname != null) {
                DisqusCommentsActivity.startActivity(this, mSectionId, disqusShortname, currentSound.getUrl(), currentSound.getTitle());
            } else {
                CommentListActivity.startActivity(this,
                                                  mSectionId,
                                                  currentSound.getCommentsUrl(),
                                                  currentSound.getCommentsPostUrl(),
                                                  currentSound.getId(),
                                                  currentSound.getTitle());
            }
            break;
        case LIKE:
            // Sandbox builds only show a toast for this feature.
            if (GBApplication.isSandboxApp()) {
                Utils.showSandboxDisableFeatureToast();
            } else if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
                // Unlike runs only when the like list is filled and marks the current page as
                // liked; an empty list leads to a like.
                if ((mSoundsLikedByUser.size() != 0 && mSoundsLikedByUser.get(mPager.getCurrentItem()))) {
                    FacebookSharer.getInstance().doUnlike(this, currentSound.getUrl(), this);
                } else {
                    FacebookSharer.getInstance().doLike(this, currentSound.getUrl(), this);
                }
            } else {
                // Logging in; after it succeeds, updateUIAfterFacebookLogin calls launchLikeInit
                // to fetch the like states.
                FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(this, this);
            }
            break;
        case POCKET:
            if (GBApplication.isSandboxApp()) {
                Utils.showSandboxDisableFeatureToast();
            } else if (PocketSharer.getInstance().isLoggedWithPocket()) {
                PocketSharer.getInstance().addItemToPocket(currentSound.getUrl(), this);
            } else {
                PocketSharer.getInstance().loginWithPocket(this);
            }
            break;
        case PURCHASE:
            // Opens the purchase URL with a view intent.
            IntentUtils.doActionView(this, currentSound.getPurchaseUrl());
            break;
        default:
            break;
        }
    }

    private void setFontSizeInFragments() {
        // mFragList is a sparse map of weak references, so fragments that were already collected
        // or never built are skipped.
        for (int j = 0; j < mFragList.size(); j++) {
            int key = mFragList.keyAt(j);
            WeakReference<Fragment> wrf = mFragList.get(key);
            if (wrf != null && wrf.get() != null)
                ((ArticleDetailClassicFragment) wrf.get()).updateFontSize(mSoundTextSize);
        }

        // The new size is stored under "textSize" and written at once with commit.
        SharedPreferences.Editor e = mSharedPreferences.edit();
        e.putInt("textSize", mSoundTextSize);
        e.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 goes only to the current page's fragment and not to the superclass.
        if (requestCode == 101) {
            WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
            if (wrf != null && wrf.get() != null)
                ((ArticleDetailClassicFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            /* START ToolbarFacebook Stuff */
            try {
                // Any exception from the active session call is swallowed, so the permission check
                // below still runs.
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            } catch (Exception e) {
            }

            // After request 100 returns without being cancelled and the user is logged in,
            // permissions are checked again.
            if (requestCode == 100 && resultCode != Activity.RESULT_CANCELED
                    && FacebookSharer.getInstance().isLoggedOnFacebook()) {
                GBLog.d(TAG, "Reauthorizing...");
                FacebookSharer.getInstance().checkForPermissions();
            }
            /* END ToolbarFacebook Stuff */
        }
    }

    @Override
    public void clickOnPrevious() {
        // There is no page before 0, so the request is ignored there.
        if (currentPosition > 0) {
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition - 1, true);
        }
    }

    @Override
    public void clickOnNext() {
        if (currentPosition <= (mSounds.size() - 1)) {
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition + 1, true);
        }
    }

    @Override
    public void clickOnFavorite(View v) {
        // The same favourite flow as the toolbar FAVORITE case, driven by the player's view.
        final GBSound currentSound = mSounds.get(mPager.getCurrentItem());
        if (v.isSelected()) {
            if (Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentSound)) {
                buildAlertDialogToRemovePodcast(this, v).show();
            } else {
                DataManager.instance().deleteFavorite(currentSound);
            }
        } else {
            DataManager.instance().addFavorite(currentSound, mSectionId);
            StatsManager.getInstance().trackItemFavorite(currentSound, mSectionId, currentSound.getThumbnail());
            if (mIsDownloadEnabled && currentSound.getDownloadUrl() != null && currentSound.getDownloadUrl().length() > 0) {
                buildAlertDialogToDownloadPodcast(this).show();
            }
        }
        v.setSelected(DataManager.instance().isFavorite(currentSound));
    }

    @Override
    public void clickOnShare() {
        final GBSound currentSound = mSounds.get(mPager.getCurrentItem());
        SharingManagerActivity.startActivity(this,
                                             mSectionId,
                                             currentSound.getTitle(),
                                             currentSound.getUrl(),
                                             currentSound.getId());
    }

    /**
     * The shown page's player reads the shared player's state again, after the mini player
     * started its episode.
     */
    public void refreshShownPagePlayer() {
        // Skipped when the fragment was collected or has no view yet; otherwise its sound_player
        // view reloads its UI.
        WeakReference<Fragment> wrf = mFragList.get(currentPosition);
        if (wrf != null && wrf.get() != null && wrf.get().getView() != null)
            ((SoundPodcastNewPlayer) wrf.get().getView().findViewById(R.id.sound_player)).refreshUI();
    }

    /****** BEGIN Facebook Stuff ******/
    protected void launchLikeInit() {

        // Marks likes as active even when not logged in; the like states are fetched only for a
        // logged-in user.
        isLikeEnabled = true;

        if (FacebookSharer.getInstance().isLoggedOnFacebook())
            FacebookSharer.getInstance().getAreLikesItems(getUrlsListOfSounds(mSounds), this);

    }

    private ArrayList<String> getUrlsListOfSounds(List<GBSound> listOfSounds) {
        // URLs keep the order of the sounds, so the returned like flags line up with the sound
        // indexes.
        ArrayList<String> listOfUrls = new ArrayList<String>(listOfSounds.size());
        for (GBSound sound : listOfSounds) {
            listOfUrls.add(sound.getUrl());
        }
        return listOfUrls;
    }

    protected boolean isItemLikedWithItsPosition(int itemPosition) {
        // Returns false for every position until the like list has been filled.
        return mSoundsLikedByUser.size() != 0 ? mSoundsLikedByUser.get(itemPosition) : false;
    }

    @Override
    public void updateUIAfterFacebookLogin() {
        launchLikeInit();
    }

    @Override
    public void updateLikedItems(List<Boolean> areLiked) {
        // An empty result keeps the previous states instead of clearing them.
        if (areLiked.size() != 0) {
            mSoundsLikedByUser.clear();
            mSoundsLikedByUser.addAll(areLiked);
        }
    }

    protected void setItemLikedOnList(int index, boolean isLiked) {
        // List.set needs the list to be filled already and index to be in range, otherwise it
        // throws IndexOutOfBoundsException.
        mSoundsLikedByUser.set(index, isLiked);
    }

    protected void showLikeStatus(Context c, boolean statusSuccess) {
        // The dialog shows the localized success or failure text with one OK button that only
        // dismisses it.
        String s = statusSuccess ? Languages.getLikeSuccess() : Languages.getLikeFailed();
        AlertDialog.Builder al = new AlertDialog.Builder(c);
        al.setMessage(s).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        al.show();
    }

    protected void showUnlikeStatus(Context c, boolean statusSuccess) {
        // The unlike counterpart of showLikeStatus, with the localized unlike texts.
        String s = statusSuccess ? Languages.getUnlikeSuccess() : Languages.getUnlikeFailed();
        AlertDialog.Builder al = new AlertDialog.Builder(c);
        al.setMessage(s).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        al.show();
    }

    /****** END Facebook Stuff ******/

    /****************************** BEGIN SCROLLING STUFF *********************************/

    public void simulateScroll() {
        // Reads the old and new scroll offsets of the current fragment. The player bottom is made
        // relative to the screen: a bottom at 600 with a scroll of 450 gives 150.
        int scrollYOld = ((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).getScrollYCurrentOld();
        int scrollYNew = ((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).getScrollYCurrentNew();
        int podcastPlayerBottom = ((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).getPodcastPlayerBottom() - scrollYNew;

        onScroll(scrollYOld, scrollYNew, podcastPlayerBottom);
    }

    public void onScroll(float oldY, float newY, int podcastPlayerBottom) {

        Resources res = getResources();
        SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
        // With the toolbar-up template the toolbar height is used as the bar height, otherwise the
        // navbar height.
        float nbHeight = 0;
        if (type == TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
            nbHeight = res.getDimension(R.dimen.toolbar_height);
        } else {
            nbHeight = res.getDimension(R.dimen.navbar_height);
        }

        int screenWidth = res.getDisplayMetrics().widthPixels;

        if (nb.mNavbarEffect == NavbarEffect.HIDE) {
            // The scale is 1 minus the share of the bar scrolled away; with a bar height of 48, a
            // scroll of 24 gives 0.5. Math.abs makes the sign of the scroll irrelevant.
            float newScaleY = 1 - (Math.abs(newY) / nbHeight);
            float oldScaleY = 1 - (Math.abs(oldY) / nbHeight);

            // NavBar Animation
            CommonNavbar navBar = nb;
            // The bar is laid out shifted up by the scroll; with newY 20 and a height of 48, top
            // is -20 and bottom is 28, so part of it is off screen.
            int top = (int) (-newY);
            int bottom = (int) ((-newY) + nbHeight);

            GBLog.d(TAG, "top= " + top + " bottom=" + bottom);

            navBar.getContainer().layout(0, top, screenWidth, bottom);
            navBar.getBackgroundImage().layout(0, top, screenWidth, bottom);

            navBar.checkNavBarLayout(bottom);

            // Scale Animation
            navBar.setAspectScaleAnim(oldScaleY, newScaleY);
        }

        // MiniPlayer animation
        float miniplayerHeight = res.getDimension(R.dimen.sound_miniplayer_height);
        // In HIDE mode the mini player appears once the page player's bottom is above the mini
        // player's own height, and its margins are reset to 0. The fade is forced only when it was
        // hidden.
        if (nb.mNavbarEffect == NavbarEffect.HIDE && (podcastPlayerBottom < miniplayerHeight)) {
            boolean animate = !mMiniPlayer.isShown();
            mMiniPlayer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMiniPlayer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mMiniPlayer.setLayoutParams(params);
            GBLog.d(TAG, "layout miniplayer at : l=0" + " t=" + Math.max((int) (-newY + nbHeight), 0)
                    + " r= " + screenWidth + " b= " + Math.max((int) (-newY + nbHeight + miniplayerHeight),(int) miniplayerHeight));
            manageVisibilityAndAnimationOfMiniplayer(animate);

        } else if(nb.mNavbarEffect == NavbarEffect.TRANSPARENT && (podcastPlayerBottom < nbHeight+miniplayerHeight)){
            manageVisibilityAndAnimationOfMiniplayer(false);
        } else if ((nb.mNavbarEffect != NavbarEffect.HIDE && nb.mNavbarEffect != NavbarEffect.TRANSPARENT) && (podcastPlayerBottom < nbHeight+miniplayerHeight)) {
            manageVisibilityAndAnimationOfMiniplayer(false);
        } else if (mMiniPlayer.isShown()) {
            manageInvisibilityAndAnimationOfMiniplayer(false);
        }
    }

    private void manageVisibilityAndAnimationOfMiniplayer(boolean forceAnim) {
        // The fade-in runs only when the mini player is hidden or forced, so repeated scroll
        // events do not restart it. In TRANSPARENT mode the strip under the navbar fades in too,
        // and the navbar is brought to the front to draw above it.
        if (!mMiniPlayer.isShown() || forceAnim) {
            AlphaAnimation aa = new AlphaAnimation(0, 1);
            aa.setDuration(400);
            mMiniPlayer.setVisibility(View.VISIBLE);
            mMiniPlayer.refreshUI();
            mMiniPlayer.startAnimation(aa);
            if(nb.mNavbarEffect == NavbarEffect.TRANSPARENT){
                mPodcastUnderNavbar.setVisibility(View.VISIBLE);
                mPodcastUnderNavbar.startAnimation(aa);
                nb.bringToFront();
            }
        }
    }

    private void manageInvisibilityAndAnimationOfMiniplayer(boolean forceAnim) {
        // A 300 ms fade-out; the mini player is hidden only when it is shown or forced.
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(300);
        if (mMiniPlayer.isShown() || forceAnim) {
            mMiniPlayer.setVisibility(View.INVISIBLE);
            mMiniPlayer.startAnimation(aa);
        }

        // The strip under the navbar exists only in TRANSPARENT mode, so it is hidden only there
        // and only when it is shown.
        if (nb.mNavbarEffect == NavbarEffect.TRANSPARENT && mPodcastUnderNavbar.isShown()) {
            mPodcastUnderNavbar.setVisibility(View.INVISIBLE);
            mPodcastUnderNavbar.startAnimation(aa);
        }
    }

    /****************************** END SCROLLING STUFF *********************************/

    /***** BEGIN AlertDialog management stuff ****/

    @SuppressLint("NewApi")
    private AlertDialog.Builder buildAlertDialogToRemovePodcast(Context c, final View v) {
        // Uses the dark Holo theme on API 11 and later, and the default theme before that.
        final AlertDialog.Builder adb;
        if (Utils.hasHoneycomb_API11()) {
            adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
        } else {
            adb = new AlertDialog.Builder(c);
        }
        // The sound is taken from currentPosition when the dialog is built.
        final GBSound currentSound = mSounds.get(currentPosition);
        adb.setMessage(Languages.getRemoveFileOrFavorite());
        // This button removes both the favourite and the downloaded file, then updates the
        // button's selected state from DataManager.
        adb.setNegativeButton(Languages.getFavorites(), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DataManager.instance().deleteFavorite(currentSound);
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
                v.setSelected(DataManager.instance().isFavorite(currentSound));
            }
        });

        // This button deletes only the downloaded file; the sound stays a favourite and the button
        // stays selected.
        adb.setPositiveButton(Languages.getFileInCache(), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
            }
        });

        return adb;
    }

    @SuppressLint("NewApi")
    private AlertDialog.Builder buildAlertDialogToDownloadPodcast(final Context c) {
        final AlertDialog.Builder adb;
        if (Utils.hasHoneycomb_API11()) {
            adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
        } else {
            adb = new AlertDialog.Builder(c);
        }
        final GBSound currentSound = mSounds.get(currentPosition);
        adb.setMessage(Languages.getDoYouWantToDownloadFile());

        adb.setPositiveButton(Languages.getYes(), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // beginDownload returns false when another download is running, and the user then
                // sees a toast asking them to try later.
                if (!GBDownloadManager.instance().beginDownload(currentSound, mSectionId)) {
                    Toast.makeText(c, "A content is already downloading, please try later", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Declining only closes the dialog; the sound stays a favourite.
        adb.setNegativeButton(Languages.getNo(), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return adb;
    }
    /***** END AlertDialog management stuff ****/
}
