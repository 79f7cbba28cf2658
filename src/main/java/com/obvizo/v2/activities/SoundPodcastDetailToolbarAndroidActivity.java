/*
 * Opens a podcast detail screen that uses a mini player and a collapsible action toolbar.
 * startActivity puts the item list, start index and section id into the intent. After the
 * superclass runs, onCreate builds the navbar, toolbar, background, mini player and pager, then
 * selects the start sound without autoplay. Each page change runs setCurrentSound, which updates
 * the mini player and the toolbar's favorite, comment, like and purchase buttons. The like
 * callbacks keep the stored liked state and the like button in step.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.obvizo.v2.views.SoundPodcastDetailToolbarAndroid;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;

import java.util.ArrayList;

public class SoundPodcastDetailToolbarAndroidActivity extends SoundPodcastNewDetailActivity {

    /**
     * Action toolbar that the overflow button shows and hides, refreshed for each selected sound.
     */
    private SoundPodcastDetailToolbarAndroid mTb;
    
	/**
	 * Stores the items under "items", the start index under "selectedItem" and the section id
	 * under "sectionIndex", then plays a right-to-left slide.
	 */
	public static void startActivity(Activity ctx, ArrayList<GBItem> items, int posItem, String idSection)
	{
		final Intent intent = new Intent(ctx, SoundPodcastDetailToolbarAndroidActivity.class);
		intent.putParcelableArrayListExtra("items", items);
		intent.putExtra("selectedItem", posItem);
		intent.putExtra("sectionIndex", idSection);
		ctx.startActivity(intent);
		// Called right after startActivity so that the slide applies to this launch.
		ctx.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// mSectionId, mSounds and mSelectedIndex are read below, so they are expected to be filled
		// by super.onCreate.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sound_podcast_detail_toolbar_android_activity);
		
	    nb = (CommonNavbar) findViewById(R.id.navbar);
        nb.initUI(mSectionId, -1);

        //===BACK BUTTON===
        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        nb.addLeftButton(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //===MORE BUTTON===
        CommonNavbarButton more = CommonNavbarButton.createOverflowButton(this, mSectionId);
        nb.addRightButton(more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding starts the out animation and then sets GONE; showing sets VISIBLE first
                // so the in animation has a visible view to run on.
                if(mTb.isShown()){
                    Animation a = AnimationUtils.loadAnimation(SoundPodcastDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_out);
                    a.reset();
                    mTb.clearAnimation();
                    mTb.startAnimation(a);
                    mTb.setVisibility(View.GONE);
                }
                else{
                    Animation a = AnimationUtils.loadAnimation(SoundPodcastDetailToolbarAndroidActivity.this, R.anim.toolbar_article_detail_android_animation_in);
                    a.reset();
                    mTb.clearAnimation();
                    mTb.setVisibility(View.VISIBLE);
                    mTb.startAnimation(a);
                }
            }
        });
        
        mTb = (SoundPodcastDetailToolbarAndroid) findViewById(R.id.toolbar_android);
        mTb.initUI(SoundPodcastDetailToolbarAndroidActivity.this, mSectionId, this);
        // Like state is set up only when the toolbar shows a like button.
        if(mTb.isLikeButtonVisible()){
            launchLikeInit();
        }

        // Keeps the navbar drawn above its sibling views.
        nb.bringToFront();

        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable d = DataManager.getDefaultDrawable(
                Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)
                );
        background.setImageDrawable(d);
        
        mPodcastUnderNavbar = findViewById(R.id.podcast_undernavbar);
        mPodcastUnderNavbar.setBackgroundColor(Settings.getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));
        
        mMiniPlayer = (SoundPodcastMiniPlayer) findViewById(R.id.sound_miniplayer);
        mMiniPlayer.initUI(this, Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId), Settings.getGbsettingsSectionDetailMiniplayerbackgroundcolor(mSectionId));

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();
        
        // Cleared before the first setCurrentSound so that opening the screen does not start
        // playback.
        shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurrentSound(position);
                StatsManager.getInstance().trackPageView("PodcastDetail");
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
                // Unlike the classic screen, every page change here also calls simulateScroll.
                simulateScroll();
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }
        });
	}

    /**
     * Same player update as the classic screen, plus a toolbar refresh for the selected sound: its
     * favorite state, a comment button shown only when comments are enabled, the like state stored
     * for this position, and a purchase button only for a valid purchase URL.
     */
    public void setCurrentSound(int in) {
        currentPosition = in;
        GBSound sound = mSounds.get(in);
        
        if (sound != null) {
            mMiniPlayer.songChanged(sound, shouldAutoplay);
        }
        
        shouldAutoplay = false;
        // With 3 sounds, index 0 disables rewind and index 2 disables forward.
        mMiniPlayer.setRewindEnabled(in != 0);
        mMiniPlayer.setForwardEnabled(in != mSounds.size() - 1);
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(sound));
        mTb.showCommentButtonUsingVisibilityGone(sound.isCommentsEnabled(), View.VISIBLE);
        mTb.refreshLikeButton(isItemLikedWithItsPosition(in), -1);
        mTb.showPurchaseButtonUsingVisibilityGone(Utils.isStringValid(sound.getPurchaseUrl()));
    }
	
    @Override
    public void onLikeSuccess(){
        // Records the like for the page now on screen, then refreshes the button and shows a
        // success status.
        setItemLikedOnList(mPager.getCurrentItem(), true);
        mTb.refreshLikeButton(true, -1);
        showLikeStatus(SoundPodcastDetailToolbarAndroidActivity.this, true);        
    }

    @Override
    public void onLikeError(){
        // A failed like leaves the stored state and the button unchanged and only shows the
        // failure status.
        showLikeStatus(SoundPodcastDetailToolbarAndroidActivity.this, false);        
    }

    @Override
    public void onUnlikeSuccess(){
        // Clears the liked state for the page on screen before refreshing the button and showing
        // the status.
        setItemLikedOnList(mPager.getCurrentItem(), false);
        mTb.refreshLikeButton(false, -1);
        showUnlikeStatus(SoundPodcastDetailToolbarAndroidActivity.this, true);        
    }
    
    @Override
    public void onUnlikeError(){
        // A failed unlike changes no state and only shows the failure status.
        showUnlikeStatus(SoundPodcastDetailToolbarAndroidActivity.this, false);        
    }
}
