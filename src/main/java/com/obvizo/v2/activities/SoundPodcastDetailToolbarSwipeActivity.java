/*
 * Shows a pageable list of podcast sounds with a shared mini player and a toolbar that sits in a
 * sliding side menu rather than in the navbar. onCreate builds the navbar, toolbar, background,
 * mini player and pager, then shows the selected sound. Each later page change goes through
 * setCurrentSound, which hands the sound to the mini player and refreshes the toolbar buttons. The
 * like callbacks update the liked flag of the item currently in the pager. mSounds, mSectionId and
 * mSelectedIndex are inherited from the parent activity.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastDetailToolbarSwipe;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarSwipeActivity extends SoundPodcastNewDetailActivity {
    private SoundPodcastDetailToolbarSwipe mTb;
    private SlidingMenu mToolbarSwipeSliding;

    /**
     * Puts the sound list, start index and section id into the intent under "items",
     * "selectedItem" and "sectionIndex", then plays the right-to-left swipe transition on the
     * calling activity.
     */
    public static void startActivity(Activity from, ArrayList<GBItem> songs,
            int selectedPosition, String sectionId) {
        Intent i = new Intent(from, SoundPodcastDetailToolbarSwipeActivity.class);
        i.putParcelableArrayListExtra("items", songs);
        i.putExtra("selectedItem", selectedPosition);
        i.putExtra("sectionIndex", sectionId);
        from.startActivity(i);
        from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sound_podcast_detail_toolbar_android_activity);

        nb = (CommonNavbar) findViewById(R.id.navbar);
        nb.initUI(mSectionId, -1);

        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        nb.addLeftButton(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
        nb.addRightButton(more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mToolbarSwipeSliding is assigned only near the end of onCreate, but this runs on
                // a click after onCreate has returned, so the menu exists by then.
                mToolbarSwipeSliding.showMenu();
            }
        });

        mTb = new SoundPodcastDetailToolbarSwipe(this);
        mTb.initUI(this, mSectionId, this);

        // launchLikeInit is skipped when the toolbar hides its like button.
        if(mTb.isLikeButtonVisible()){
        	launchLikeInit();
        }
        
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(
                Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);

        mPodcastUnderNavbar = findViewById(R.id.podcast_undernavbar);
        mPodcastUnderNavbar.setBackgroundColor(Settings
                .getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));

        mMiniPlayer = (SoundPodcastMiniPlayer) findViewById(R.id.sound_miniplayer);
        mMiniPlayer.initUI(this,
                Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId),
                Settings.getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        // The page listener is attached only later, so this start page fires no onPageSelected,
        // and the first sound and its stats entry are handled by hand below.
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();

        // Forced to false so that opening the screen passes the first sound to the mini player
        // without autoplay.
        shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);
        StatsManager.getInstance().checkListAndAddItemForStats(
                mSounds.get(mPager.getCurrentItem()),
                mSounds.get(mPager.getCurrentItem()).getThumbnail(),
                mSectionId);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each swipe records a page view and a stats entry, but opening the screen records
                // only the stats entry.
                setCurrentSound(position);
                StatsManager.getInstance().trackPageView("PodcastDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(
                        mSounds.get(mPager.getCurrentItem()),
                        mSounds.get(mPager.getCurrentItem()).getThumbnail(),
                        mSectionId);
                simulateScroll();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Toolbar slides in from the right, opened only through the overflow button
        mToolbarSwipeSliding = new SlidingMenu(this);
        mToolbarSwipeSliding.setMode(1);
        mToolbarSwipeSliding.setTouchModeAbove(0);
        mToolbarSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
        mToolbarSwipeSliding.setShadowDrawable(R.drawable.facebook_cover_gradient);
        mToolbarSwipeSliding.setBehindWidthRes(R.dimen.article_detail_toolbar_swipe_width);
        mToolbarSwipeSliding.setFadeDegree(0.35f);
        mToolbarSwipeSliding.attachToActivity(this, 1);
        mToolbarSwipeSliding.setMenu(mTb);
    }

    /**
     * Makes position the current sound: stores it in currentPosition, passes the sound to the mini
     * player and syncs the favorite, comment, like and purchase buttons. shouldAutoplay is reset
     * to false after use, so a true value affects only one call.
     */
    public void setCurrentSound(int position){
        currentPosition = position;
        GBSound song = mSounds.get(position);
        if (song != null) {
        	mMiniPlayer.songChanged(song, shouldAutoplay);
        }
        shouldAutoplay = false;

        // With 5 sounds, position 0 disables rewind and position 4 disables forward because 4 == 5
        // - 1, and a one-sound list disables both.
        mMiniPlayer.setRewindEnabled(position != 0);
        mMiniPlayer.setForwardEnabled(position != mSounds.size() - 1);

        mTb.setFavoriteSelected(DataManager.instance().isFavorite(song));
        mTb.showCommentButtonUsingVisibilityGone(song.isCommentsEnabled(), 0);
        mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
        mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(song.getPurchaseUrl()));
}

	/**
	 * Marks the pager's current item as liked, redraws the like button as liked and shows the
	 * success status.
	 */
	@Override
	public void onLikeSuccess() {
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		showLikeStatus(this, true);
	}
	
	/**
	 * On failure only the status is shown, and the stored flag and button keep their state.
	 */
	@Override
	public void onLikeError() {
		showLikeStatus(this, false);
	}
	
	/**
	 * Clears the current item's liked flag and redraws the button as not liked.
	 */
	@Override
	public void onUnlikeSuccess() {
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		showUnlikeStatus(this, true);
	}
	
	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
