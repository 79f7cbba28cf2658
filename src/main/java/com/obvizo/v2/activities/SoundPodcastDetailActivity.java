/*
 * Shows a swipeable list of sound podcasts for one section, with one shared player that follows
 * the page on screen. onCreate reads the section id, start index and sound list from the intent,
 * builds the navbar, background, player and pager, then selects the start sound without autoplay.
 * Every later page change goes through setCurrentSound, which feeds the player and sets its rewind
 * and forward buttons. clickOnPrevious and clickOnNext set shouldAutoplay before moving the pager,
 * so the next setCurrentSound starts playback. Favorite clicks add or remove the current sound and
 * may open dialogs to download it or delete its file, and onScroll slides and fades the navbar
 * when the hide effect is on.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundPodcastDetailFragment;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SoundPodcastPlayer;

import java.util.List;

public class SoundPodcastDetailActivity extends DetailSwipeActivity implements SoundPodcastPlayer.PodcastPlayerListener {

	/**
	 * Index last passed to setCurrentSound; the two dialogs and previous/next read it, while
	 * favorite and share read the pager's current item instead.
	 */
	private int currentPosition;
	protected List<GBSound> mSounds;
	protected String mSectionId;
	protected int mSelectedIndex;
	private SoundPodcastPlayer mPlayer;
	private boolean mIsDownloadEnabled;
	/**
	 * Set just before a button-driven page change so that the following setCurrentSound autoplays;
	 * setCurrentSound clears it every time, so swipes and the first selection do not autoplay.
	 */
	private boolean shouldAutoplay;
    /**
     * Text size handed to every page fragment, read from the section settings.
     */
    protected int mSoundTextSize;
    protected static int FONT_SIZE_GAP = 3;
    protected static int FONT_SIZE_MIN = 12;
    protected static int FONT_SIZE_MAX = 25;
    private static int FONT_SIZE_DEFAULT = 15;
    
    private CommonNavbar nb;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		mSectionId = b.getString("sectionIndex");
		mSelectedIndex = b.getInt("selectedItem");
		mSounds = getIntent().getParcelableArrayListExtra("items");

        mSoundTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
        // A stored size of 0 means no size is set, so 15 is used instead.
        mSoundTextSize = mSoundTextSize == 0 ? FONT_SIZE_DEFAULT : mSoundTextSize;
        
		// All three must hold for downloads to be offered: the bookmark module is present,
		// downloads are not disabled for this section, and the device is on API 9 or later.
		mIsDownloadEnabled = Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK) && !Settings.getGbsettingsSectionsDownloaddisabled(mSectionId) && Utils.hasGingerbread_API9();

		setContentView(R.layout.sound_podcast_detail_classic_activity);

		nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(mSectionId, -1);

		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
		nb.addLeftButton(backButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView background = (ImageView) findViewById(R.id.main_background);
		Drawable d = DataManager.getDefaultDrawable(
				Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)
				);
		background.setImageDrawable(d);

		mPlayer = (SoundPodcastPlayer) findViewById(R.id.sound_player);
		mPlayer.initUI(this, Settings.getGbsettingsSectionsPlayerMaincolor(mSectionId));
		mPlayer.setListener(this);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		mPagerAdapter.notifyDataSetChanged();
		
		// Cleared before the first setCurrentSound so that opening the screen loads the chosen
		// sound without playing it.
		shouldAutoplay = false;
		setCurrentSound(mSelectedIndex);
		// Records the opening sound for stats; the page listener below does the same for each
		// later page and also logs a page view.
		StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

		// Attached after the start page is set, so the initial selection is not reported a second
		// time through this listener.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentSound(position);
				StatsManager.getInstance().trackPageView("PodcastDetail");
				StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override public void onPageScrollStateChanged(int state) { }
		});
	}

	/**
	 * Makes sound in the current one: stores the index, hands the sound to the player with the
	 * pending autoplay flag, then clears the flag. Rewind is off only at index 0 and forward only
	 * at the last index; with 5 sounds, index 4 enables rewind and disables forward, and with a
	 * single sound both are off.
	 */
	public void setCurrentSound(int in) {
		currentPosition = in;
		GBSound sound = mSounds.get(in);
		
		// A null entry leaves the player on its previous sound, but the position and the buttons
		// still move.
		if (sound != null) {
			mPlayer.songChanged(sound, shouldAutoplay);
		}
		
		shouldAutoplay = false;
		mPlayer.setRewindEnabled(in != 0);
		mPlayer.setForwardEnabled(in != mSounds.size() - 1);
	}

	@Override
	protected Fragment newFragment(int index) {
		// Each page gets the section id, its own sound, the shared text size and the toolbar
		// height in pixels.
		return new SoundPodcastDetailFragment(mSectionId, mSounds.get(index), mSoundTextSize, getResources().getDimensionPixelSize(R.dimen.toolbar_height));
	}

	@Override
	protected int nbFragments() {
		return mSounds.size();
	}

	@Override
	public void clickOnPrevious() {
		// The guard at 0 keeps the pager from being asked for index -1; the flag makes the
		// resulting page change autoplay.
		if (currentPosition > 0) {
			shouldAutoplay = true;
			mPager.setCurrentItem(currentPosition - 1, true);
		}
	}

	@Override
	public void clickOnNext() {
		if (currentPosition <= mSounds.size() - 1) {
			// The page-selected listener then calls setCurrentSound, which reads this flag.
			shouldAutoplay = true;
			mPager.setCurrentItem(currentPosition + 1, true);
		}
	}

	@Override
	public void clickOnFavorite(final View v) {
		final GBSound currentSound = mSounds.get(mPager.getCurrentItem());
		if (v.isSelected()) {
			// When the sound has a downloaded or downloading file, the user chooses between
			// removing the favorite together with its file, or only the file.
			if (Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentSound)) {
				buildAlertDialogToRemovePodcast(this, v).show();
			}
			else {
				DataManager.instance().deleteFavorite(currentSound);
			}
		}
		else {
			DataManager.instance().addFavorite(currentSound, mSectionId);
			StatsManager.getInstance().trackItemFavorite(currentSound, mSectionId, currentSound.getThumbnail());
			// A download is offered only when downloads are enabled and the sound has a non-empty
			// download URL.
			if (mIsDownloadEnabled && currentSound.getDownloadUrl() != null && currentSound.getDownloadUrl().length() > 0) {
				buildAlertDialogToDownloadPodcast(this).show();
			}
		}
		// Syncs the view with the stored state; if the removal dialog was opened, the sound is
		// still a favorite here, and the dialog's favorite button syncs the view again later.
		v.setSelected(DataManager.instance().isFavorite(currentSound));
	}

	@Override
	public void clickOnShare() {
		GBSound currentSound = mSounds.get(mPager.getCurrentItem());
		SharingManagerActivity.startActivity(this, mSectionId, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId());
	}

	@SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToRemovePodcast(Context context, final View v) {
		AlertDialog.Builder adb;
		if (Utils.hasHoneycomb_API11())
		{
			adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
		}
		else
		{
			adb = new AlertDialog.Builder(context);
		}
		// The sound is fixed when the dialog is built, so a page change while the dialog is open
		// does not change what gets removed.
		final GBSound currentSound = mSounds.get(currentPosition);
		adb.setMessage(Languages.getRemoveFileOrFavorite());
		// This button removes both the favorite and the downloaded file, then updates the favorite
		// view.
		adb.setNegativeButton(Languages.getFavorites(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DataManager.instance().deleteFavorite(currentSound);
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
				v.setSelected(DataManager.instance().isFavorite(currentSound));
			}
		});
		// This button deletes only the file and keeps the favorite.
		adb.setPositiveButton(Languages.getFileInCache(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
			}
		});

		return adb;
	}

	@SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToDownloadPodcast(final Context context) {
		AlertDialog.Builder adb;
		if (Utils.hasHoneycomb_API11())
		{
			adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
		}
		else
		{
			adb = new AlertDialog.Builder(context);
		}
		final GBSound currentSound = mSounds.get(currentPosition);
		adb.setMessage(Languages.getDoYouWantToDownloadFile());

		adb.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// beginDownload returning false is reported as another download still running.
				if (!GBDownloadManager.instance().beginDownload(currentSound, mSectionId)) {
					Toast.makeText(context, "A content is already downloading, please try later", Toast.LENGTH_SHORT).show();
				}
			}
		});
		adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		return adb;
	}
	
	/**
	 * Moves the navbar along with the content scroll, but only when the navbar effect is HIDE;
	 * otherwise it does nothing.
	 */
	public void onScroll(float oldY, float newY)
	{
	    if(nb.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE)
	    {
	        Resources resources = getResources();
	        final float navbarHeight;
	        // The bar height follows the detail template: the toolbar height for the toolbar-up
	        // template, and the navbar height for any other template.
	        if(Settings.getGbsettingsSectionDetailTemplate(mSectionId) == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP)
	        {
	            navbarHeight = resources.getDimension(R.dimen.toolbar_height);
	        }
	        else
	        {
	            navbarHeight = resources.getDimension(R.dimen.navbar_height);
	        }

            // Fades in proportion to the offset. For example, with a 56 px bar, newY = 28
            // gives 1 − 28/56 = 0.5, and 56 px or more gives 0 or below.
            final float newScaleY = 1 - Math.abs(newY) / navbarHeight;
            final float oldScaleY = 1 - Math.abs(oldY) / navbarHeight;
            final int displayWidth = resources.getDisplayMetrics().widthPixels;
            // The container and background are moved up by newY while keeping the full bar
            // height.
            nb.getContainer().layout(0, (int) -newY, displayWidth, (int) (-newY + navbarHeight));
            nb.getBackgroundImage().layout(0, (int) -newY, displayWidth, (int) (-newY + navbarHeight));
            // For a 56 px bar and newY = 20, the bar spans -20 to 36, so 36 is passed here as the
            // visible bottom edge.
            nb.checkNavBarLayout((int)(-newY + navbarHeight));
            // Animates from the scale of the previous scroll position to the new one.
            nb.setAspectScaleAnim(oldScaleY, newScaleY);
	    }
	}
}
