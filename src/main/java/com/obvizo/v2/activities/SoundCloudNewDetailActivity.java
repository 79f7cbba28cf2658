/*
 * Shows the same swipeable SoundCloud detail screen as the classic version, with a player tinted
 * from section settings and an equalizer overlay that follows the play state. Callers use
 * startActivity, which packs the sound list, the selected index and the section id into the extras
 * that onCreate reads back. Page changes go through setCurrentSound. The player's previous and
 * next buttons set an autoplay flag before moving the pager, so only button navigation starts the
 * next song. The player's start and stop callbacks drive the equalizer and record the state in
 * shouldStart.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundCloudNewDetailFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.SoundCloudNewPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoundCloudNewDetailActivity extends DetailSwipeActivity implements SoundCloudNewPlayer.SoundCloudNewPlayerListener {

    /**
     * Starts the sound detail screen and sends it the relevant parameters
     * @param from
     * @param sounds the parcelable array used as the source of data
     * @param selectedSound the index of the selected item in the array above
     * @param sectionId the section the sounds belong to
     */
    public static void startActivity(Activity from, ArrayList<GBSoundCloud> sounds, int selectedSound, String sectionId) {
        // These extra keys must match the ones read in onCreate, and "sectionIndex" carries the
        // section id. The new screen slides in from right to left.
        Intent intent = new Intent(from, SoundCloudNewDetailActivity.class);
        intent.putParcelableArrayListExtra("items", sounds);
        intent.putExtra("selectedItem", selectedSound);
        intent.putExtra("sectionIndex", sectionId);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
    }

    protected String                mSectionId;
    protected int                   mSelectedIndex;
    protected List<GBSoundCloud>	mSounds;
    private int 					currentPosition;
    private SoundCloudNewPlayer     mPlayer;

    /**
     * Set to true only by the previous and next buttons and cleared after each setCurrentSound, so
     * a manual swipe does not autoplay.
     */
    private boolean 				shouldAutoplay;
    /**
     * Holds the last play state reported by the player, so onCreate can start the equalizer if
     * playback began before the equalizer existed.
     */
    private boolean                  shouldStart;

    //Translucide view
    private LinearLayout            llMainContainerEqualizator;
    private EqualizatorLayout       equalizatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        mSectionId = args.getString("sectionIndex");
        mSelectedIndex = args.getInt("selectedItem");
        mSounds = getIntent().getParcelableArrayListExtra("items");

        setContentView(R.layout.sound_cloud_new_detail_classic_activity);

        CommonNavbar souncloudNavbar = (CommonNavbar) findViewById(R.id.souncloud_navbar);
        souncloudNavbar.initUI(mSectionId, -1);

        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        souncloudNavbar.addLeftButton(backButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CommonNavbarButton shareButton = CommonNavbarButton.createShareButton(this, mSectionId);
        souncloudNavbar.addRightButton(shareButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GBSoundCloud currentSound = mSounds.get(mPager.getCurrentItem());
                SharingManagerActivity.startActivity(SoundCloudNewDetailActivity.this, mSectionId, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId());
            }
        });

        mPlayer = (SoundCloudNewPlayer) findViewById(R.id.souncloud_player);
        // The listener is registered before initUI and the first setCurrentSound, so player
        // callbacks can arrive while onCreate is still running.
        mPlayer.setListener(this);
        int mainColor = Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId);
        mPlayer.initUI(this,mainColor);

        mPager = (ViewPager) findViewById(R.id.souncloud_viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);

        mPagerAdapter.notifyDataSetChanged();

        shouldAutoplay = false;

        // The page listener is attached later, so the initial sound is loaded into the player and
        // counted for stats here.
        setCurrentSound(mSelectedIndex);	

        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(),mSectionId);

        ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int newIndex) {
                setCurrentSound(newIndex);
                StatsManager.getInstance().trackPageView("SoundCloudDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };

        mPager.setOnPageChangeListener(onPageChange);
        //Init Equalizator view
        llMainContainerEqualizator = (LinearLayout) findViewById(R.id.llMainContainerEqualizator);
        // The equalizer is always created, so the start and stop callbacks have a target, but it
        // is added to the container only when the section enables it. Its color gets the
        // configured opacity through UiUtils.addOpacity.
        equalizatorLayout          = new EqualizatorLayout(this);

        int colorEqualiztor        = Settings.getGbsettingsSectionDetailEqualizerColor(mSectionId);
        float opacityEqualiztor    = Settings.getGbsettingsSectionDetailEqualizerOpacity(mSectionId);
        equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(colorEqualiztor, opacityEqualiztor));

        boolean enableEqualiztor = Settings.getGbsettingsSectionDetailEqualizerEnabled(mSectionId);
        if(enableEqualiztor){
            llMainContainerEqualizator.addView(equalizatorLayout);
        }

        // If clickOnStart ran during initUI or setCurrentSound above, equalizatorLayout was still
        // null at that point and only shouldStart was recorded, so the animation starts here.
        if(shouldStart && equalizatorLayout != null){
            equalizatorLayout.start();
        }
    }

    /**
     * Stores the index for the button handlers, passes the current autoplay flag to the player,
     * and then clears the flag. Rewind is disabled at index 0 and forward at the last index: with
     * 4 sounds, index 3 allows only rewind.
     */
    public void setCurrentSound(int newIndex) {
        currentPosition = newIndex;
        if(mSounds != null){
            GBSoundCloud sound = mSounds.get(newIndex);
            if(sound != null){
                mPlayer.songChanged(sound, shouldAutoplay);
            }
        }


        shouldAutoplay = false;

        mPlayer.setRewindEnabled(newIndex != 0);
        mPlayer.setForwardEnabled(newIndex != (mSounds.size() -1));
    }

    @Override
    protected Fragment newFragment(int position) {
        return new SoundCloudNewDetailFragment(mSectionId, mSounds.get(position));
    }

    @Override
    protected int nbFragments() {
        return mSounds.size();
    }

    @Override
    public void clickOnPrevious() {
        if(currentPosition > 0){
        	// Setting the flag before the scroll makes the setCurrentSound call in onPageSelected
        	// start the previous song.
        	shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition - 1, true);
        }

    }

    @Override
    public void clickOnNext() {
        if(currentPosition <= mSounds.size() - 1){
        	// Works like clickOnPrevious but moves one page forward; setCurrentSound disables the
        	// forward button on the last page.
        	shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition + 1, true);
        }
    }

    @Override
    public void clickOnStart() {
        //start equalizator
        if(equalizatorLayout != null){
            // equalizatorLayout is null only before onCreate has created it, and shouldStart
            // records the request for that case.
            equalizatorLayout.start();
        }
        shouldStart = true;

    }

    @Override
    public void clickOnStop() {
        //stop
        if(equalizatorLayout != null){
            equalizatorLayout.stop();
        }
        shouldStart = false;
    }
}
