/*
 * A list row for a downloadable video or sound item, built on CommonCell. The constructor inflates
 * the row into the content area; initUI picks the left or right thumbnail views and sets sizes,
 * fonts and colours; refresh binds one item. For a queued item, refresh starts a poll that reads
 * progress from GBDownloadManager every 800 ms on a shared daemon Timer. The poll updates the bar,
 * and on the manager's codes 100 or -2 it hides the progress or the whole row. initUI must run
 * before refresh, which uses the views that initUI looks up.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadsListClassicCell extends CommonCell {

	public ImageView mIcon;
	public ImageView mIconLogo;
	protected TextView mTitle;
	protected TextView mSubtitle;
	protected boolean mShowInfos;
	protected int mCesureOffset;
	public ViewGroup mIconContainer;

	private ViewGroup mProgressContainer;
	private ProgressBar mProgressBar;

	/**
	 * One named background Timer, shared by all cells; poll tasks are scheduled on it.
	 */
	private static final Timer mTimer = new Timer("progress", true);	
	/**
	 * Download queue reference of the bound item, or -1 when the item is not queued;
	 * refreshProgressBar polls with it.
	 */
	private long mReferenceIfDownload = -1;
	/**
	 * Pending poll task for this cell. Each refresh cancels it, so a reused row stops polling for
	 * the item it showed before.
	 */
	private TimerTask mPollTask;
	/**
	 * Kept so that callbacks from polls running on the timer thread can post view changes through
	 * runOnUiThread.
	 */
	private Activity currentActivity;
	
	public DownloadsListClassicCell(Activity context) {
		super(context);
		// Inflates into CommonCell's mContent instead of into this view, so the row sits inside
		// the borders and the content padding.
		LayoutInflater.from(context).inflate(R.layout.downloads_list_classic_cell, mContent, true);
		currentActivity = context;
	}

	public void initUI(Context context, boolean showInfos, boolean showThumb,
			Typeface titleFont, int titleSize, int titleColor, Typeface txtFont, int txtSize, int infosColor, int backgroundColor,
			SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor, SettingsConstants.SeparatorType divider, int dividerColor) {
		super.initUI(context, borderColor, divider, dividerColor);
		addCommonPadding();

		mTitle = (TextView) findViewById(R.id.download_title);
		mSubtitle = (TextView) findViewById(R.id.download_infos);
		// The position picks one of two parallel view sets; any value other than LEFT selects the
		// right-hand set.
		mIcon = thumbPosition==SettingsConstants.ThumbPosition.LEFT?(ImageView) findViewById(R.id.download_icon_left_image):(ImageView) findViewById(R.id.download_icon_right_image);
		mIconContainer =  thumbPosition==SettingsConstants.ThumbPosition.LEFT?(ViewGroup) findViewById(R.id.download_icon_left_container):(ViewGroup) findViewById(R.id.download_icon_right_container);
		mIconLogo = thumbPosition==SettingsConstants.ThumbPosition.LEFT?(ImageView) findViewById(R.id.download_icon_left_logo):(ImageView) findViewById(R.id.download_icon_right_logo);

		mShowInfos = showInfos;
		mCesureOffset = cesureOffset;
		
		mProgressContainer = (ViewGroup) findViewById(R.id.download_progress_container);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		setBackgroundColor(backgroundColor);

		// Only SQUARE and WIDE resize the thumbnail; any other format keeps the layout's size.
		// When showThumb is false, the container's visibility is left as the layout defines it.
		ViewGroup.LayoutParams params = mIconContainer.getLayoutParams();
		if(showThumb){
			mIconContainer.setVisibility(VISIBLE);
			switch (thumbFormat) {
			case SQUARE:
				params.width = getResources().getDimensionPixelSize(R.dimen.downloads_classic_icon_square_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.downloads_classic_icon_square_h);
				break;

			case WIDE:
				params.width = getResources().getDimensionPixelSize(R.dimen.downloads_classic_icon_rectangle_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.downloads_classic_icon_rectangle_h);
				break;

			default:
				break;
			}
			mIconContainer.setLayoutParams(params);
		}

		//Titres
		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleFont);
		mTitle.setTextSize(titleSize);

		//Sous-textes
		mSubtitle.setTextColor(infosColor);
		mSubtitle.setTypeface(txtFont);
		mSubtitle.setTextSize(txtSize);

	}

	/**
	 * Sets the row visible first, because an earlier poll may have set it GONE. Items that are
	 * neither GBVideo nor GBSound pass a null URL to the image loader and keep the logo left from
	 * before.
	 */
	public void refresh(GBItem item, Bitmap defaultIcon, boolean isDownloading) {
		setVisibility(VISIBLE);
		mTitle.setText(item.getTitle());
		
		String iconUrl = null;
		if(item instanceof GBVideo){
			iconUrl = ((GBVideo)item).getThumbnail();
			mIconLogo.setImageResource(R.drawable.fav_video);
		}else if(item instanceof GBSound){
			iconUrl = ((GBSound)item).getSmallThumbnail();
			mIconLogo.setImageResource(R.drawable.fav_sound);
		}
		if (mShowInfos) {
			mSubtitle.setText(item.getPostedOnString());
			mSubtitle.setVisibility(VISIBLE);
		} else
			mSubtitle.setVisibility(GONE);

		DataManager.instance().loadItemImage(iconUrl, mIcon, defaultIcon);
		
		// Cancelling before the new reference is looked up keeps an older task from writing
		// progress into this row.
		if(mPollTask!=null){
			mPollTask.cancel();
			mPollTask = null;
		}
		long reference = GBDownloadManager.instance().getReferenceOfItemIfInQueue(item);
		// -1 means the item is not queued; the progress container is shown for queued items and
		// hidden otherwise.
		if(reference!=-1){
			mProgressContainer.setVisibility(VISIBLE);
			mReferenceIfDownload = reference;
			refreshProgressBar();
		}else{
			mProgressContainer.setVisibility(INVISIBLE);
			mReferenceIfDownload = -1;
		}

	}
	
	private void refreshProgressBar(){
		// Runs first on the caller's thread and on the Timer thread for every later poll. A value
		// of 100 hides the progress, -2 hides the whole row, -1 stops polling with no view change,
		// and any other value updates the bar and schedules one more check. For example, 40 then
		// 100 shows 40 and then hides the bar.
		int progress = GBDownloadManager.instance().getDownloadProgress(mReferenceIfDownload);
		if(progress==100){
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressContainer.setVisibility(INVISIBLE);
				}
			});
			// purge only drops cancelled tasks from the timer queue; it does not stop a task that
			// is already running.
			mTimer.purge();
		}else if(progress == -2){
			currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setVisibility(GONE);
				}
			});
			mTimer.purge();
		}else if(progress != -1){
			mProgressBar.setProgress(progress);
			// Each poll schedules a single one-shot run 800 ms later, so polling goes on as a
			// chain and ends when a run takes any other branch.
			mPollTask = new TimerTask() {
				
				@Override
				public void run() {
					mTimer.purge();
					refreshProgressBar();
				}
			};
			mTimer.schedule(mPollTask, 800);
		}
	}

}
