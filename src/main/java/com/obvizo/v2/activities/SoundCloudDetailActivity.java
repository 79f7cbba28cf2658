/*
 * Shows the SoundCloud sounds from the intent's "items" list in a swipeable pager, starting at
 * "selectedItem", with one shared player view that tracks the selected page. The pager and its
 * adapter come from DetailSwipeActivity, which gets its pages from newFragment and their count
 * from nbFragments. Each page change goes through setCurrentSound, which loads the sound into the
 * player and sets its rewind and forward buttons. The player's previous and next callbacks move
 * the pager by one page, which then takes the same path.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundCloudDetailFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundCloudPlayer;

import java.util.List;

public class SoundCloudDetailActivity extends DetailSwipeActivity implements SoundCloudPlayer.SoundCloudPlayerListener {

	protected String				mSectionId;
	protected int					mSelectedIndex;
	protected List<GBSoundCloud>	mSounds;
	private int 					currentPosition;
	private SoundCloudPlayer		mPlayer;
	
	/**
	 * Passed to the player on each song change; this class only ever sets it to false.
	 */
	private boolean 				shouldAutoplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		mSectionId = args.getString("sectionIndex");
		mSelectedIndex = args.getInt("selectedItem");
		mSounds = getIntent().getParcelableArrayListExtra("items");

		setContentView(R.layout.sound_cloud_detail_classic_activity);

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
				SharingManagerActivity.startActivity(SoundCloudDetailActivity.this, mSectionId, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId());
			}
		});

		mPlayer = (SoundCloudPlayer) findViewById(R.id.souncloud_player);
		SettingsConstants.PlayerColor mainColor = Settings.getGbsettingsSectionsPlayerMaincolor(mSectionId);
		mPlayer.initUI(this,mainColor);
		mPlayer.setListener(this);

		mPager = (ViewPager) findViewById(R.id.souncloud_viewpager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);

		mPagerAdapter.notifyDataSetChanged();

		shouldAutoplay = false;

		// The page listener is attached only at the end of onCreate, so the initial sound is
		// loaded into the player and counted for stats here by hand.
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
	}

	/**
	 * Records the index for clickOnPrevious and clickOnNext, hands the sound to the player, and
	 * resets autoplay. For 3 sounds at index 2, rewind is enabled and forward disabled; at index 0
	 * it is the reverse.
	 */
	public void setCurrentSound(int newIndex) {
		currentPosition = newIndex;
		GBSoundCloud sound = mSounds.get(newIndex);
		if(sound != null){
			mPlayer.songChanged(sound, shouldAutoplay);
		}
		
		shouldAutoplay = false;

		mPlayer.setRewindEnabled(newIndex != 0);
		mPlayer.setForwardEnabled(newIndex != (mSounds.size() -1));
	}

	@Override
	protected Fragment newFragment(int position) {
		return new SoundCloudDetailFragment(mSectionId, mSounds.get(position));
	}

	@Override
	protected int nbFragments() {
		return mSounds.size();
	}

	@Override
	public void clickOnPrevious() {
		// Does nothing on the first page; otherwise it scrolls smoothly back one page, and
		// onPageSelected then updates the player.
		if(currentPosition > 0){
			mPager.setCurrentItem(currentPosition - 1, true);
		}
		
	}

	@Override
	public void clickOnNext() {
		// Scrolls one page forward; setCurrentSound has already disabled the player's forward
		// button on the last page.
		if(currentPosition <= mSounds.size() - 1){
			mPager.setCurrentItem(currentPosition + 1, true);
		}
		
	}
}
