/*
 * Shows a pageable list of podcast sounds with a shared mini player and a toolbar embedded in the
 * navbar. onCreate builds the navbar and toolbar, the background, the mini player and the pager,
 * then shows the selected sound. Each later page change runs setCurrentSound, which hands the
 * sound to the mini player and refreshes the toolbar buttons. Like and unlike callbacks update the
 * liked flag of the current pager item and redraw the like button.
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
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastDetailToolbarUp;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarUpActivity extends SoundPodcastNewDetailActivity {
    /**
     * Created in onCreate and read by setCurrentSound and the like callbacks, so none of them may
     * run before it exists.
     */
    SoundPodcastDetailToolbarUp mTb;

    /**
     * Passes the sound list, start index and section id as intent extras, then plays the
     * right-to-left swipe transition on the caller.
     */
    public static void startActivity(Activity from, ArrayList<GBItem> songs,
            int selectedPosition, String sectionId) {
        Intent i = new Intent(from, SoundPodcastDetailToolbarUpActivity.class);
        i.putParcelableArrayListExtra("items", songs);
        i.putExtra("selectedItem", selectedPosition);
        i.putExtra("sectionIndex", sectionId);
        from.startActivity(i);
        from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sound_podcast_detail_toolbarup_activity);

        nb = (CommonNavbar) findViewById(R.id.navbar);
        nb.initUI(mSectionId, -1);

        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        nb.addLeftButton(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTb = new SoundPodcastDetailToolbarUp(this);
        mTb.initUI(this, mSectionId, this);

        // Places the toolbar inside the navbar, with both flag arguments taken from the same
        // shownavbartitle setting.
        nb.addToolbar(mTb, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId),
                Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));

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
        // No listener is attached yet, so this start page fires no onPageSelected, and the first
        // sound is set up and recorded for stats by hand just below, with autoplay forced off.
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();

        shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);
        StatsManager.getInstance().checkListAndAddItemForStats(
                mSounds.get(mPager.getCurrentItem()),
                mSounds.get(mPager.getCurrentItem()).getThumbnail(),
                mSectionId);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each swipe shows the new sound and records a page view plus a stats entry, while
                // opening the screen records only the stats entry.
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
    }

    /**
     * Stores position in currentPosition and refreshes the mini player and toolbar for that sound.
     * shouldAutoplay is reset to false after use, so a true value covers just one sound change.
     */
    public void setCurrentSound(int position){
        currentPosition = position;
        GBSound song = mSounds.get(position);
        if (song != null) {
            mMiniPlayer.songChanged(song, shouldAutoplay);
        }
        shouldAutoplay = false;

        // With 3 sounds, position 0 allows only forward, position 2 allows only rewind and
        // position 1 allows both.
        mMiniPlayer.setRewindEnabled(position != 0);
        mMiniPlayer.setForwardEnabled(position != mSounds.size() - 1);

        mTb.setFavoriteSelected(DataManager.instance().isFavorite(song));
        mTb.showCommentButtonUsingVisibilityGone(song.isCommentsEnabled(), 0);
        mTb.refreshLikeButton(isItemLikedWithItsPosition(position), -1);
        mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(song.getPurchaseUrl()));
    }

	/**
	 * Records the like against the item now shown in the pager, then redraws the button and shows
	 * the success status.
	 */
	@Override
	public void onLikeSuccess() {
		setItemLikedOnList(mPager.getCurrentItem(), true);
		mTb.refreshLikeButton(true, -1);
		showLikeStatus(this, true);
	}
	
	/**
	 * Errors leave the liked flag and button unchanged and only report the failure.
	 */
	@Override
	public void onLikeError() {
		showLikeStatus(this, false);
	}
	
	@Override
	public void onUnlikeSuccess() {
		// Clears the liked flag of the current pager item and redraws the button as not liked.
		setItemLikedOnList(mPager.getCurrentItem(), false);
		mTb.refreshLikeButton(false, -1);
		showUnlikeStatus(this, true);
	}
	
	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}
}
