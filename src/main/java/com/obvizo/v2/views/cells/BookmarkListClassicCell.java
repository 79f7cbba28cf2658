/*
 * Shows one bookmarked article, photo, video or sound. Each row has a thumbnail, a type badge, an
 * optional date line, and an edit-mode overlay with a delete button. Video and sound rows can also
 * show download progress. initUI runs once to find the views and wire the delete listener. refresh
 * rebinds the row for each item and increments mBindGeneration. For a queued download,
 * refreshProgressBarWithDownloadReference polls GBDownloadManager every 800 ms on one static
 * daemon Timer and posts text and visibility changes through mCurrentActivity.runOnUiThread.
 * Polling stops when progress reports 100, -2 or -1, or when the cell has been rebound to another
 * item.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.BookmarkListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class BookmarkListClassicCell extends CommonCell2
{

    /* Members
     ****************************************************************************************************/
    protected int mCesureOffset;
    /**
     * Read by refresh to decide whether the posted-on date line is shown.
     */
    protected boolean mShowInfos;

    public ImageView mIcon;
    public ViewGroup mIconContainer;
    public ImageView mIconLogo;
    public ImageView mIconDownloadLogo;
    protected TextView mTitle;
    protected TextView mSubtitle;
    private ImageView mDeleteIcon;
    /**
     * The item bound by the last refresh; the delete click handler reads it at click time.
     */
    private GBItem mItem;
    private View mOverlay;
    private ViewGroup mProgressContainer;
    private TextView mPercentTextview;
    private TextView mDownloadText;
    private ProgressBar mProgressBar;
    /**
     * One background timer thread, shared by all cells, drives the repeating progress polls.
     */
    private static final Timer mTimer = new Timer("progress", true);
    /**
     * The activity used to post view changes from the Timer thread back to the UI thread.
     */
    private Activity mCurrentActivity;
    private boolean mIsEditMode = false;
    /**
     * Incremented by every refresh. Each scheduled poll compares it with the value it captured, so
     * polls for an older binding stop. It is volatile so the Timer thread sees increments made on
     * the UI thread.
     */
    private volatile int mBindGeneration = 0;


    /* Constructors
     ****************************************************************************************************/
    public BookmarkListClassicCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // mContent comes from CommonCell2 and is the container for the inflated row; it is used
        // directly instead of looking up cell_content.
        LayoutInflater.from(context).inflate(R.layout.bookmark_list_classic_cell, mContent, true);
    }

    public BookmarkListClassicCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.bookmark_list_classic_cell, mContent, true);
    }

    public BookmarkListClassicCell(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.bookmark_list_classic_cell, mContent, true);
    }


    /* Public API
     ********************************************************************************************************/
    public void initUI(Activity currentActivity, boolean showInfos, boolean showThumb, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor, boolean isRtl, final BookmarkListClassicAdapter.BookmarkRemoveItemListener listener)
    {
        // The superclass gets only the activity, border and separator; the background colour is
        // applied further down with setBackgroundColor.
        super.initUI(currentActivity, borderColor, separatorType, separatorColor);

        addCommonPadding();

        mCurrentActivity = currentActivity;

        mTitle = (TextView) findViewById(R.id.bookmark_title);
        mSubtitle = (TextView) findViewById(R.id.bookmark_infos);

        // Position
        mIcon = thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView)findViewById(R.id.bookmark_icon_left_image) : (ImageView)findViewById(R.id.bookmark_icon_right_image);
        mIconContainer = thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ViewGroup)findViewById(R.id.bookmark_icon_left_container) : (ViewGroup)findViewById(R.id.bookmark_icon_right_container);
        mIconLogo = thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView)findViewById(R.id.bookmark_icon_left_logo) : (ImageView)findViewById(R.id.bookmark_icon_right_logo);
        mOverlay = findViewById(R.id.bookmark_overlay);
        mIconDownloadLogo = thumbPosition == SettingsConstants.ThumbPosition.LEFT ? (ImageView)findViewById(R.id.bookmark_icon_left_logo_download) : (ImageView)findViewById(R.id.bookmark_icon_right_logo_download);
        mProgressContainer = (ViewGroup) findViewById(R.id.download_progress_container);
        mPercentTextview = (TextView) findViewById(R.id.download_progress_percent);
        mDownloadText = (TextView) findViewById(R.id.download_progress_text);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mDeleteIcon = (ImageView) findViewById(R.id.bookmark_delete_button);
        // The handler reads mItem when it is clicked, so the listener gets the item from the
        // latest refresh, not the one bound when initUI ran.
        mDeleteIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onDeleteTap(mItem, BookmarkListClassicCell.this);
            }
        });

        mShowInfos = showInfos;
        mCesureOffset = cesureOffset;
        this.setBackgroundColor(backgroundColor);
        // Here the thumbnail size goes on the container view rather than on the image view itself.
        ViewGroup.LayoutParams params = mIconContainer.getLayoutParams();

        if (showThumb)
        {
            mIconContainer.setVisibility(View.VISIBLE);
            // A format other than SQUARE or WIDE keeps the container size from the layout.
            switch (thumbFormat)
            {
                case SQUARE:
                    params.width = this.getResources().getDimensionPixelSize(R.dimen.bookmark_classic_icon_square_w);
                    params.height = this.getResources().getDimensionPixelSize(R.dimen.bookmark_classic_icon_square_h);
                    break;

                case WIDE:
                    params.width = this.getResources().getDimensionPixelSize(R.dimen.bookmark_classic_icon_rectangle_w);
                    params.height = this.getResources().getDimensionPixelSize(R.dimen.bookmark_classic_icon_rectangle_h);
                    break;
            }
            mIconContainer.setLayoutParams(params);
        }

        // Styles
        mTitle.setTextColor(titleColor);
        mTitle.setTypeface(titleTypeface);
        mTitle.setTextSize(titleSize);

        mSubtitle.setTextColor(subtitleColor);
        mSubtitle.setTypeface(subtitleTypeface);
        mSubtitle.setTextSize(subtitleSize);

        if (isRtl)
        {
            mTitle.setGravity(Gravity.RIGHT);
            mSubtitle.setGravity(Gravity.RIGHT);
        }

        // The download caption is set once from Languages and does not change per item.
        mDownloadText.setText(Languages.getDownloadInProgress());
    }



    public void refresh(GBItem bookmark, Bitmap defaultIcon, boolean isEditMode)
    {
        mIsEditMode = isEditMode;
        mItem = bookmark;
        // The generation changes before any other work, so a poll still scheduled for the previous
        // item sees a mismatch and does not reschedule.
        mBindGeneration++;
        // Title and subtitle
        mTitle.setText(bookmark.getTitle());


        String url = null;
        // INVISIBLE keeps the views' space in the layout. The progress container and the download
        // badge are reset to hidden on every bind, and only the video and sound branches may show
        // them again, so a recycled row does not keep the previous item's download state.
        mOverlay.setVisibility(mIsEditMode ? View.VISIBLE : View.INVISIBLE);
        mDeleteIcon.setVisibility(isEditMode?View.VISIBLE:View.INVISIBLE);
        mProgressContainer.setVisibility(View.INVISIBLE);
        mIconDownloadLogo.setVisibility(View.INVISIBLE);
        //Icon
        if(bookmark instanceof GBArticle)
        {
            url = ((GBArticle) bookmark).getThumbnail();
            mIconLogo.setImageDrawable(null);
        }
        else if(bookmark instanceof GBPhoto)
        {
            url = ((GBPhoto) bookmark).getPhotoImage().getUrl();
            mIconLogo.setImageResource(R.drawable.fav_photo);
        }
        else if(bookmark instanceof GBVideo)
        {
            url = ((GBVideo) bookmark).getThumbnail();
            mIconLogo.setImageResource(R.drawable.fav_video);
            // Only videos and sounds go through the download check.
            manageDownloadUIWithItem(bookmark);
        }
        else if(bookmark instanceof GBSound)
        {
            url = ((GBSound) bookmark).getSmallThumbnail();
            mIconLogo.setImageResource(R.drawable.fav_sound);
            manageDownloadUIWithItem(bookmark);
        }

        // Infos
        if (mShowInfos)
        {
            // The subtitle shows the posting date when mShowInfos is set, and is GONE otherwise.
            mSubtitle.setText(bookmark.getPostedOnString());
            mSubtitle.setVisibility(View.VISIBLE);
        }
        else
            mSubtitle.setVisibility(View.GONE);

        // The URL picked by the type branch above is loaded here, together with the default icon.
        DataManager.instance().loadItemImage(url, mIcon, defaultIcon);
    }

    /**
     * Two independent checks. A reference still in the queue shows the progress bar and forces the
     * overlay visible even outside edit mode. Being downloaded or downloading shows the download
     * badge.
     */
    private void manageDownloadUIWithItem(GBItem item)
    {
        // Download state is only managed from Gingerbread (API 9) on
        if(Utils.hasGingerbread_API9())
        {
            long downloadReference = GBDownloadManager.instance().getReferenceOfItemIfInQueue(item);
            // A reference of -1 means the item is not in the download queue.
            if (downloadReference != -1)
            {
                mProgressContainer.setVisibility(View.VISIBLE);
                mOverlay.setVisibility(View.VISIBLE);
                refreshProgressBarWithDownloadReference(downloadReference);
            }
            else
            {
                mProgressContainer.setVisibility(View.INVISIBLE);
                // When nothing is queued, the overlay goes back to matching edit mode alone.
                mOverlay.setVisibility(mIsEditMode ? View.VISIBLE : View.INVISIBLE);
            }

            if(GBDownloadManager.instance().isItemDownloadedOrDownloading(item))
            {
                mIconDownloadLogo.setVisibility(View.VISIBLE);
            }
            else
            {
                mIconDownloadLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The first call comes from refresh on the UI thread; later calls come from the Timer thread,
     * which is why visibility and text changes are posted with runOnUiThread. Progress 100 ends
     * polling, -2 ends polling and restores the overlay, -1 ends polling with no change on screen,
     * and any other value updates the bar and schedules the next poll.
     */
    private void refreshProgressBarWithDownloadReference(final long reference) {

        final int progress = GBDownloadManager.instance().getDownloadProgress(reference);
        // When progress reaches 100, the progress view and overlay are hidden and no new task is
        // scheduled, so polling ends here.
        if (progress == 100)
        {
            mCurrentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressContainer.setVisibility(View.INVISIBLE);
                    mOverlay.setVisibility(View.INVISIBLE);
                }
            });
            mTimer.purge();
        } else if(progress == -2)
        {
            mCurrentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mProgressContainer.setVisibility(View.INVISIBLE);
                    mOverlay.setVisibility(mIsEditMode ? View.VISIBLE : View.INVISIBLE);
                }
            });
            mTimer.purge();
        }else if(progress == -1)
        {
            // On -1, nothing is shown and nothing is rescheduled, so the last progress value stays
            // on screen.
            ;// nothing error
        }else
        {
            // For example, a progress of 42 sets the bar to 42 and the percent text to "42%".
            mProgressBar.setProgress(progress);
            mCurrentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mPercentTextview.setText(String.valueOf(progress) + "%");
                }
            });
            // The generation is captured when the poll is scheduled. Example: a bind sets the
            // generation to 5 and this poll captures 5; if the row is rebound within 800 ms the
            // field becomes 6, so the task sees 5 != 6 and the chain ends. Otherwise the task
            // calls this method again, giving one poll every 800 ms.
            final int generation = mBindGeneration;
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    mTimer.purge();
                    if (generation == mBindGeneration)
                        refreshProgressBarWithDownloadReference(reference);
                }
            }, 800);
        }
    }
}
