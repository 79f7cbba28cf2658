/*
 * An abstract, swipeable detail screen for a list of videos passed in the launching intent, with
 * one pager page per video built as either a banner or a classic detail fragment. onCreate reads
 * the section id, start index, video list, stored text size and template choice. onResume starts
 * or refreshes the ad banner. The first ad callback, success or failure, is what attaches the
 * pager adapter, so pages are only built once the ad state is known. Toolbar actions (font size,
 * favorite/download, share, comments, Facebook like, Pocket) act on the page currently shown, and
 * font changes are pushed to every live fragment and saved in shared preferences.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.video.VideoDetailBannerFragment;
import com.obvizo.v2.fragments.video.VideoDetailClassicFragment;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonToolbarItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * mAdView, nb, mParams and mFullscreenVideo are not assigned in this class. They must be set
 * before the ad callbacks, scrolling or fragment creation use them.
 */
public abstract class VideoDetailActivity extends DetailSwipeActivity implements AdsManagerListener, FacebookSharer.FacebookSharerLikesListener, FacebookSharer.FacebookSharerListener, AbstractToolbar.CommonToolbarListener {

	private static final String TAG = VideoDetailActivity.class.getSimpleName();

	protected String mSectionId;
	/**
	 * Index of the video the screen was opened on. The ad callbacks use it to position the pager
	 * and to pick which pages to notify; nothing in this class updates it on swipe.
	 */
	protected int mSelectedIndex;
	protected ViewGroup mAdView;
	protected CommonNavbar nb;
	protected List<GBVideo> mVideos;
	protected AdsBannerManager bannerManager;
	protected CommonToolbarItem mLastFontItem;
	protected int mArticleTextSize;
	/**
	 * Each font button press moves the size by this step, clamped to [FONT_SIZE_MIN,
	 * FONT_SIZE_MAX]. From the default 15, pressing plus gives 18, 21, 24, then 27, which is
	 * clamped to 25.
	 */
	protected static int FONT_SIZE_GAP = 3;
	protected static int FONT_SIZE_MIN = 12;
	protected static int FONT_SIZE_MAX = 25;
	/**
	 * Used when neither preferences nor section settings give a size; section settings report 0
	 * for "unset".
	 */
	private static int FONT_SIZE_DEFAULT = 15;
	private SharedPreferences mSharedPreferences;
	protected RelativeLayout.LayoutParams mParams;

	protected RelativeLayout mFullscreenVideo;

	/**
	 * Handed to each fragment when it is created, so pages built after the first ad callback know
	 * whether an ad occupies the screen.
	 */
	private boolean mHasAdView;
	protected int mWebviewAdditionnalPadding = 0;
	/**
	 * Read once from resources when the activity is constructed. onScroll never moves the navbar
	 * further up than this.
	 */
	private int mNavbarHeight = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.navbar_height);

	private boolean mIsDownloadEnabled;
	/**
	 * Stays UNKNOWN only until onCreate resolves it from section settings or from the concrete
	 * subclass.
	 */
	protected ContentTemplateType mContentTemplateType = ContentTemplateType.UNKNOWN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		mSectionId = b.getString("sectionIndex");
		mSelectedIndex = b.getInt("selectedItem");
		mVideos = getIntent().getParcelableArrayListExtra("items");

		// Read shared preferences to get the text size
		mSharedPreferences = getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE);
		// -1 marks that no size has been saved yet. In that case the section setting is used,
		// falling back to 15 when it is 0, and the result is stored so later screens reuse it.
		mArticleTextSize = mSharedPreferences.getInt("textSize", -1);
		if (mArticleTextSize == -1) {
			mArticleTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
			mArticleTextSize = (mArticleTextSize == 0) ? FONT_SIZE_DEFAULT : mArticleTextSize;
			Editor e = mSharedPreferences.edit();
			e.putInt("textSize", mArticleTextSize);
			// commit writes synchronously, so the stored size is in place before any fragment is
			// created.
			e.commit();
		}

		// Downloads are offered only when the bookmark module exists, the section does not disable
		// downloads, and the device is at API 9 or later.
		mIsDownloadEnabled = (Settings.isModulePresent(ModuleType.BOOKMARK)
				&& !Settings.getGbsettingsSectionsDownloaddisabled(mSectionId)
				&& Utils.hasGingerbread_API9());

		// The section's template is the default for pages whose video carries no template of its
		// own.
		mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId);
			if (mContentTemplateType == ContentTemplateType.UNKNOWN) {
				mContentTemplateType = getContentTypeByDefault();
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume creates the manager, which reports back through onAdExists or
		// onAdFailed. Later resumes only ask it for a fresh banner.
		if (bannerManager == null) {
			bannerManager = new AdsBannerManager(this, this, true);
		} else {
			bannerManager.refreshBanner(this);
		}
	}

	@Override
	public void onAdExists(View v) {
		// Clears any earlier banner first so only one ad view sits in the container.
		mAdView.removeAllViews();
		mAdView.addView(v);
		mAdView.setVisibility(View.VISIBLE);
		mHasAdView = true;
		// With no adapter yet, this is the first ad result, so the pager is populated here and
		// opened on the starting video.
		if (mPager.getAdapter() == null) {
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mSelectedIndex);
		} else {
			// Ad Impression

			if (mPagerAdapter.getItem(mSelectedIndex) instanceof VideoDetailClassicFragment) {
				VideoDetailClassicFragment f = (VideoDetailClassicFragment) mPagerAdapter.getItem(mSelectedIndex);
				f.onAdRetrieved();
	
				try {
					// The last page has no next neighbour and the first has no previous one, which
					// keeps the index inside the adapter's range.
					if (mSelectedIndex != (mPagerAdapter.getCount() - 1)) {
						// Next page
						f = (VideoDetailClassicFragment) mPagerAdapter.getItem(mSelectedIndex + 1);
	
						if (f != null) {
							f.onAdRetrieved();
						}
					}
	
					if (mSelectedIndex != 0) {
						// Previous page
						f = (VideoDetailClassicFragment) mPagerAdapter.getItem(mSelectedIndex - 1);
	
						if (f != null) {
							f.onAdRetrieved();
						}
					}
	
				} catch (Exception e) {
					GBLog.e(TAG, "Error on Updating detail with ads", e);
				}
				
			}  else if (mPagerAdapter.getItem(mSelectedIndex) instanceof VideoDetailBannerFragment) {
				VideoDetailBannerFragment f = (VideoDetailBannerFragment) mPagerAdapter.getItem(mSelectedIndex);
				f.onAdRetrieved();
	
				try {
					if (mSelectedIndex != (mPagerAdapter.getCount() - 1)) {
						// Next page
						f = (VideoDetailBannerFragment) mPagerAdapter.getItem(mSelectedIndex + 1);
	
						if (f != null) {
							f.onAdRetrieved();
						}
					}
	
					if (mSelectedIndex != 0) {
						// Previous page
						f = (VideoDetailBannerFragment) mPagerAdapter.getItem(mSelectedIndex - 1);
	
						if (f != null) {
							f.onAdRetrieved();
						}
					}
	
				} catch (Exception e) {
					GBLog.e(TAG, "Error on Updating detail with ads", e);
				}
				
			}			
		}
	}

	@Override
	public void onAdFailed() {
		// Collapses the ad area. Unlike the success path, only the selected page is notified here.
		mAdView.setVisibility(View.GONE);
		mHasAdView = false;
		if (mPager.getAdapter() == null) {
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mSelectedIndex);
		} else {
			if (mPagerAdapter.getItem(mSelectedIndex) instanceof VideoDetailClassicFragment) {
				VideoDetailClassicFragment f = (VideoDetailClassicFragment) mPagerAdapter.getItem(mSelectedIndex);
				f.onAdNotRetrieved();
			} else if (mPagerAdapter.getItem(mSelectedIndex) instanceof VideoDetailBannerFragment) {
				VideoDetailBannerFragment f = (VideoDetailBannerFragment) mPagerAdapter.getItem(mSelectedIndex);
				f.onAdNotRetrieved();
			}
		}
	}

	@Override
	protected Fragment newFragment(int position) {
		Fragment t = null;
		// Out-of-range positions give null instead of a fragment.
		if (position < mVideos.size() && position > -1) {

			ContentTemplateType videoContentType;
			// A template set on the video overrides the section-wide template.
			if (mVideos.get(position).getContentTemplate() != null){
				videoContentType = getVideoContentTemplateType(mVideos.get(position).getContentTemplate());
			} else {
				videoContentType = mContentTemplateType;
			}

			// Only BANNER gets the banner fragment. Every other value, CLASSIC included, falls to
			// the default branch, logs a warning, and builds a classic fragment.
			switch (videoContentType) {
			case BANNER:
				t = new VideoDetailBannerFragment(mSectionId, mVideos.get(position), mArticleTextSize, mWebviewAdditionnalPadding, mFullscreenVideo, mHasAdView);
				break;

			default:
				GBLog.w(TAG, "Cannot instanciate contentTemplate fragment for section" + mSectionId);
				t = new VideoDetailClassicFragment(mSectionId, mVideos.get(position), mArticleTextSize, mWebviewAdditionnalPadding, mFullscreenVideo, mHasAdView);
				break;
			}
		}

		return t;
	}

	@Override
	protected int nbFragments() {
		return mVideos.size();
	}

	// ///////////////////////////////
	// COMMON ACTIONS ON ACTIONBARS //
	// ///////////////////////////////

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem i) {

		// Actions use the pager's current page, not mSelectedIndex, so they follow the user's
		// swipes.
		GBVideo currentVideo = mVideos.get(mPager.getCurrentItem());

		switch (i.getType()) {
		case FONT_MINUS:
			// Re-enable the last font button clicked
			if (mLastFontItem != null)
				mLastFontItem.setEnabled(true);

			// Only the last-pressed font button can be disabled. Re-enabling the previous one
			// first means reaching the minimum and then pressing plus turns minus back on.
			mLastFontItem = i;

			mArticleTextSize -= FONT_SIZE_GAP;

			// If new fontsize reach the min allowed, disable the button
			if (mArticleTextSize <= FONT_SIZE_MIN) {
				mArticleTextSize = FONT_SIZE_MIN;
				i.setEnabled(false);
			} else {
				i.setEnabled(true);
			}

			StatsManager.getInstance().trackEvent("Article font", "Decreased", currentVideo.getTitle());
			setFontSizeInFragments();

			break;

		case FONT_PLUS:
			// Re-enable the last font button clicked
			if (mLastFontItem != null)
				mLastFontItem.setEnabled(true);

			mLastFontItem = i;

			mArticleTextSize += FONT_SIZE_GAP;

			// If new fontsize reach the max allowed, disable the button
			if (mArticleTextSize >= FONT_SIZE_MAX) {
				mArticleTextSize = FONT_SIZE_MAX;
				i.setEnabled(false);
			} else {
				i.setEnabled(true);
			}

			StatsManager.getInstance().trackEvent("Article font", "Increased", currentVideo.getTitle());
			setFontSizeInFragments();

			break;

		case FAVORITE:
			// A selected button means the video is currently a favorite, so this branch removes
			// it.
			if (i.isSelected()) {
				// In case this video got downloaded, display an alertdialog asking what the user wants to do with the video
				if (Utils.hasGingerbread_API9()
						&& GBDownloadManager.instance().isItemDownloadedOrDownloading(currentVideo)) {
					AlertDialog.Builder adb = buildAlertDialogToRemoveVideo(VideoDetailActivity.this, i, currentVideo);
					adb.show();
				} else {
					// Remove from favorites
					DataManager.instance().deleteFavorite(currentVideo);
				}
			} else {
				// Add to favorites
				DataManager.instance().addFavorite(currentVideo, mSectionId);
				StatsManager.getInstance().trackItemFavorite(currentVideo, mSectionId, currentVideo.getThumbnail());
				// After adding a favorite, a download is offered only if downloads are enabled and
				// the video has a non-empty download URL.
				if (mIsDownloadEnabled && currentVideo.getDownloadUrl() != null && currentVideo.getDownloadUrl().length() > 0 ){
					AlertDialog.Builder adb = buildAlertDialogToDownloadVideo(VideoDetailActivity.this, currentVideo);
					adb.show();
				}
			}
			// The button state is re-read from DataManager after any branch. When the removal
			// dialog is shown, the favorite still exists at this point; the dialog's own handler
			// updates the button later.
			i.setSelected(DataManager.instance().isFavorite(currentVideo));
			break;

		case SHARE:
			SharingManagerActivity.startActivity(this, mSectionId, currentVideo.getTitle(), currentVideo.getUrl(),
					currentVideo.getId());
			break;

		case COMMENT:
			CommentListActivity.startActivity(this, mSectionId, currentVideo.getCommentsUrl(), currentVideo.getCommentsPostUrl(),
					currentVideo.getId(), currentVideo.getTitle());
			break;

		case LIKE:
			if (GBApplication.isSandboxApp()) {
				Utils.showSandboxDisableFeatureToast();
				return;
			}
			if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
				// An empty like list means statuses have not loaded yet, so the video is treated
				// as not liked and a like is sent.
				if ((mVideosLikedByUser.size() == 0) || !mVideosLikedByUser.get(mPager.getCurrentItem())) {
					FacebookSharer.getInstance().doLike(VideoDetailActivity.this, currentVideo.getUrl(), this);
				} else {
					FacebookSharer.getInstance().doUnlike(VideoDetailActivity.this, currentVideo.getUrl(), this);
				}
			} else {
				// After login, FacebookSharer calls updateUIAfterFacebookLogin, which loads the
				// like statuses.
				FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(VideoDetailActivity.this, this);
			}
			break;

		case POCKET:
			if (GBApplication.isSandboxApp()) {
				Utils.showSandboxDisableFeatureToast();
				return;
			}
			// Without a Pocket login, this only starts the login; the item is not added on this
			// press.
			if (PocketSharer.getInstance().isLoggedWithPocket())
				PocketSharer.getInstance().addItemToPocket(currentVideo.getUrl(),VideoDetailActivity.this);
			else
				PocketSharer.getInstance().loginWithPocket(this);
			break;

		default:
			break;
		}

	}

	private void setFontSizeInFragments() {
		// Fragments are held through weak references, so pages already collected are skipped. Any
		// fragment that is not classic is cast to the banner type.
		for (int j = 0; j < mFragList.size(); j++) {
			int key = mFragList.keyAt(j);
			WeakReference<Fragment> wrf = mFragList.get(key);
			if (wrf != null && wrf.get() != null) {
				if (wrf.get() instanceof VideoDetailClassicFragment) {
					((VideoDetailClassicFragment) wrf.get()).updateFontSize(mArticleTextSize);	
				} else {
					((VideoDetailBannerFragment) wrf.get()).updateFontSize(mArticleTextSize);
				}
			}
		}

		// Write new fontsize value in preferences
		Editor e = mSharedPreferences.edit();
		// Persisting here makes the new size the starting size the next time onCreate runs.
		e.putInt("textSize", mArticleTextSize);
		e.commit();
	}

	public int getmArticleTextSize() {
		return mArticleTextSize;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request codes 1 and 101 go only to the fragment of the current page, which mFragList
		// stores by pager position.
		if (requestCode == 1 || requestCode == 101) {
			WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
			if (wrf != null && wrf.get() != null) {
				if (wrf.get() instanceof VideoDetailClassicFragment) {
					((VideoDetailClassicFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
				} else {
					((VideoDetailBannerFragment) wrf.get()).onActivityResult(requestCode, resultCode, data);
				}
			}

		} else {
			
			// Other results may come from the Facebook login flow, so they are passed to the
			// active session. Any exception from it is logged as a warning.
			super.onActivityResult(requestCode, resultCode, data);
			try {
				// This will be called from facebook logging in after selecting all the permissions
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
			} catch (Exception e) {
				GBLog.w(TAG, e.toString());
			}
			// A non-cancelled result for request 100 while logged in triggers a permission check.
			if (requestCode == 100 && resultCode != RESULT_CANCELED) {
				if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
					GBLog.d(TAG, "Reauthorizing...");
					FacebookSharer.getInstance().checkForPermissions();
				}
			}
		}
	}

	// ////////////////
	// LIKES METHODS //
	// ////////////////

	// Components for Like action
	private ArrayList<Boolean> mVideosLikedByUser = new ArrayList<Boolean>();
	@SuppressWarnings("unused")
	private ArrayList<Integer> mVideosNbLikes = new ArrayList<Integer>();
	/**
	 * Becomes true on the first launchLikeInit call, even when no Facebook session exists.
	 */
	protected boolean isLikeEnabled = false;

	/**
	 * Sends all video URLs in pager order. The answers arrive through updateLikedItems and are
	 * indexed by page position.
	 */
	protected void launchLikeInit() {
		isLikeEnabled = true;
		if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
			FacebookSharer.getInstance().getAreLikesItems(getUrlsListOfVideos(mVideos), this);
		}
	}

	private ArrayList<String> getUrlsListOfVideos(List<GBVideo> listOfVideos) {
		ArrayList<String> listOfUrls = new ArrayList<String>(listOfVideos.size());
		for (GBVideo video : listOfVideos) {
			listOfUrls.add(video.getUrl());
		}
		return listOfUrls;
	}

	protected boolean isItemLikedWithItsPosition(int itemPosition) {
		// Before the like statuses load, every item reads as not liked.
		return (mVideosLikedByUser.size() != 0 ? mVideosLikedByUser.get(itemPosition) : false);
	}

	@Override
	public void updateUIAfterFacebookLogin() {
		launchLikeInit();
	}

	@Override
	public void updateLikedItems(List<Boolean> areLiked) {
		// An empty answer keeps the previous statuses instead of wiping them.
		if (areLiked.size() != 0) {
			mVideosLikedByUser.clear();
			mVideosLikedByUser.addAll(areLiked);
		}
	}

	protected void setItemLikedOnList(int index, boolean isLiked) {
		// Requires the statuses to be loaded; on an empty list ArrayList.set throws
		// IndexOutOfBoundsException.
		mVideosLikedByUser.set(index, isLiked);
	}

	/**
	 * Shows the localized success or failure text for a like in a dialog with a single OK button
	 * that dismisses it.
	 */
	protected void showLikeStatus(Context c, boolean statusSuccess) {
		String s = statusSuccess ? Languages.getLikeSuccess() : Languages.getLikeFailed();
		AlertDialog.Builder al = new AlertDialog.Builder(c);
		al.setMessage(s).setNeutralButton("OK", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		al.show();
	}

	/**
	 * Same as showLikeStatus, but with the unlike messages.
	 */
	protected void showUnlikeStatus(Context c, boolean statusSuccess) {
		String s = statusSuccess ? Languages.getUnlikeSuccess() : Languages.getUnlikeFailed();
		AlertDialog.Builder al = new AlertDialog.Builder(c);
		al.setMessage(s).setNeutralButton("OK", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		al.show();
	}

	public void onScroll(float oldY, float newY) {
		// Only the HIDE navbar effect reacts to scrolling.
		if (nb.mNavbarEffect == NavbarEffect.HIDE) {
				// Scale shrinks linearly with scroll offset. If NAVBAR_HEIGHT were 100, an offset
				// of 25 would give 0.75.
				float newScaleY = 1f - (Math.abs(newY) / CommonConstants.NAVBAR_HEIGHT);
				float oldScaleY = 1f - (Math.abs(oldY) / CommonConstants.NAVBAR_HEIGHT);
				
				// The navbar slides up by the scroll offset, stopping once it has moved a full
				// navbar height.
				mParams.topMargin = (newY>mNavbarHeight) ? -mNavbarHeight : (int) -newY;
				nb.setLayoutParams(mParams);
				
				nb.setAspectScaleAnim(oldScaleY, newScaleY);
		}
	}
	
	/**
	 * Offers two choices. The negative button removes both the favorite and the downloaded file,
	 * then re-syncs the toolbar button. The positive button deletes only the file and leaves the
	 * favorite.
	 */
	@SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToRemoveVideo(Context c,final View v, final GBVideo currentVideo) {
		
		AlertDialog.Builder adb;
		
		// The dark Holo theme constructor exists only from API 11, so older devices get the
		// default theme.
		if(Utils.hasHoneycomb_API11()){
			adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
		}
		else{
			adb = new AlertDialog.Builder(c);		
		}
		
		adb.setMessage(Languages.getRemoveFileOrFavorite());
		adb.setNegativeButton(Languages.getFavorites(), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DataManager.instance().deleteFavorite(currentVideo);
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentVideo);
				// Change AppBar button Favorite state
				v.setSelected(DataManager.instance().isFavorite(currentVideo));
			}
		});
		adb.setPositiveButton(Languages.getFileInCache(), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentVideo);
			}
		});
		return adb;
	}
	
	@SuppressLint("NewApi")
	private AlertDialog.Builder buildAlertDialogToDownloadVideo(final Context c, final GBVideo currentVideo) {
		AlertDialog.Builder adb;
		
		if(Utils.hasHoneycomb_API11()){
			adb = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_DARK);
		}
		else{
			adb = new AlertDialog.Builder(c);
		}
		
		adb.setMessage(Languages.getDoYouWantToDownloadFile());
		adb.setPositiveButton(Languages.getYes(), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// beginDownload returns false when it refuses to start, and the user is told
				// another download is in progress.
				if (!GBDownloadManager.instance().beginDownload(currentVideo, mSectionId)) {
					Toast.makeText(c, "A content is already downloading, please try later", Toast.LENGTH_SHORT).show();
				}
			}
		});
		adb.setNegativeButton(Languages.getNo(), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return adb;
	}
		
	// Default content template when none is set for the section
	private ContentTemplateType getContentTypeByDefault() {
		
		// Depending on which class instanciate, return correctly.
		if (this instanceof VideoDetailClassicActivity){
			return ContentTemplateType.BANNER;
		} else if (this instanceof VideoDetailToolbarUpActivity) {
			return ContentTemplateType.BANNER;
		} else if (this instanceof VideoDetailToolbarSwipeActivity) {
			return ContentTemplateType.BANNER;
		} else {
			return ContentTemplateType.CLASSIC;			
		}
		
	}
	
	// Maps a content template string to its type
	private static ContentTemplateType getVideoContentTemplateType(String value) {
		try {
			if ("GBArticleContentTemplateTypeBanner".equals(value)) {
				return ContentTemplateType.BANNER;
			} else if ("GBArticleContentTemplateTypeBannerInfos".equals(value)) {
				return ContentTemplateType.BANNER;
			} else {
				return ContentTemplateType.CLASSIC;
			}
		} catch (Exception e) {
			GBLog.v(TAG, "ContentTemplate type impossible to get " + value);
			return ContentTemplateType.CLASSIC;
		}
	}
	
}
