/*
 * Renders a profile header for one Twitter account: a rounded profile picture, the account name,
 * tweet, follower and following counts with their localized captions, and a follow button. initUI
 * must run before anything else, because it stores the target screen name and the colors that
 * setTwitterButtonUIState reuses later. A tap on the button starts a two-step exchange with the
 * shared TwitterSharer. isFollowing is asked first and its answer arrives in isFollow, which
 * passes it to setFollow; the outcome then comes back through followSuccessfull or followError.
 * The isFollowInSetting flag stops a second tap from starting another exchange while one is
 * pending.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;

public class TwitterListBannerCoverCell extends RelativeLayout implements TwitterSharer.TwitterFollowListener, TwitterSharer.TwitterSharerListener {
    
    private static final String TAG = TwitterListBannerCoverCell.class.getSimpleName();
    
    /**
     * Text color of the button while unselected (not following). It also tints the follow icon.
     */
    private int mOffTextColor;
    /**
     * Background and text colors used while the button is selected, that is, shown as following.
     * Both are set in initUI.
     */
    private int mOnBackgroundColor;
    private int mOnTextColor;
    private TextView followButton;
    /**
     * Screen name passed to every TwitterSharer call. It is null until initUI runs.
     */
    private String screenNameTarget;
    /**
     * Set by a tap and cleared by followSuccessfull, followError or isFollowError. isFollow leaves
     * it set because the exchange is still in progress at that point.
     */
    private boolean isFollowInSetting =  false;
    
    public TwitterListBannerCoverCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_banner_cover_cell, this,
                true);
    }

    public TwitterListBannerCoverCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_banner_cover_cell, this,
                true);
    }

    public TwitterListBannerCoverCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_banner_cover_cell, this,
                true);
    }

    /**
     * Binds all colors, fonts, sizes and texts in one pass, and shows the counts exactly as given.
     * It calls setTwitterButtonUIState(false) last, so the button always starts in the follow
     * state, whatever the account's real state is.
     */
    public void initUI(Context c, int backgroundColor, 
                        String profilPicUrl, float profilPicRadius,
                        String userName, int userNameColor, Typeface usernameTypeFace, int usernameSize,
                        String TweetsCount, String followersCount, String followingCount, int infosTextColor,  Typeface infosTextTypeFace, int infosTextSize,
                        int followBorderColor, int followBackgroundcolor, int followTextColor, int followingBackgroundColor, int followingTextColor, String twitterScreenname) {
        
        screenNameTarget = twitterScreenname;
        
        RoundedImageView profilePicture = (RoundedImageView) findViewById(R.id.profile_pic);
        TextView twitterName = (TextView) findViewById(R.id.user_name);
        TextView nbTweets = (TextView) findViewById(R.id.tweets_nb);
        TextView tweetsStr = (TextView) findViewById(R.id.tweets_str);
        TextView nbFollowers = (TextView) findViewById(R.id.followers_nb);
        TextView followersStr = (TextView) findViewById(R.id.followers_str);
        TextView nbFollowing = (TextView) findViewById(R.id.following_nb);
        TextView followingStr = (TextView) findViewById(R.id.following_str);
        
        setBackgroundColor(backgroundColor);
        
        mOffTextColor = followTextColor;
        mOnBackgroundColor = followingBackgroundColor;
        mOnTextColor = followingTextColor;
        
        followButton = (TextView) findViewById(R.id.follow_button);
        followButton.setTypeface(usernameTypeFace);
        // The icon side is the button height minus the padding on both sides. For example, a 40px
        // button with 8px padding gives a 24px square icon.
        int drawableWidth = getResources().getDimensionPixelSize(R.dimen.twitter_newphoto_follow_button_h) - 2*getResources().getDimensionPixelSize(R.dimen.common_padding);
        // Each icon is tinted with the text color of its own state, so the icon and the label
        // match.
        Drawable offIcon = new BitmapDrawable(getResources(), UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.twitter_follow_retina), null, mOffTextColor));
        Drawable onIcon = new BitmapDrawable(getResources(),UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.twitter_check_following_icon), null, mOnTextColor));
        StateListDrawable drawableIcon = new StateListDrawable();
        // The selection state picks the icon: unselected shows the follow icon and selected shows
        // the check icon. setTwitterButtonUIState is what toggles selection.
        drawableIcon.addState(new int[]{-android.R.attr.state_selected}, offIcon);
        drawableIcon.addState(new int[]{android.R.attr.state_selected}, onIcon);
        // setCompoundDrawables draws with the drawable's own bounds, so without this call the icon
        // would have zero size.
        drawableIcon.setBounds( 0, 0, drawableWidth, drawableWidth);
        followButton.setCompoundDrawables(drawableIcon, null, null, null);
        
        StateListDrawable stateListDrawableBck = new StateListDrawable();
        Drawable border = getResources().getDrawable(R.drawable.follow_border);
        stateListDrawableBck.addState(new int[]{-android.R.attr.state_selected}, border);
        // Unselected uses the border drawable, and selected uses a solid fill in the following
        // background color.
        stateListDrawableBck.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(mOnBackgroundColor));
        followButton.setBackgroundDrawable(stateListDrawableBck);
        
        followButton.setTextSize(16);
        // Sandbox builds only show a toast, so no follow request is sent there.
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GBApplication.isSandboxApp()) {
                    Utils.showSandboxDisableFeatureToast();
                } else {
                    twitterFollowingClick();
                }
            }
        });
        
        twitterName.setText(userName);
        twitterName.setTextSize(usernameSize);
        twitterName.setTextColor(userNameColor);
        twitterName.setTypeface(usernameTypeFace);
        
        nbTweets.setText(TweetsCount);
        // Counts are drawn 5 units larger than their captions; captions at 12 give counts at 17.
        nbTweets.setTextSize(infosTextSize+5);
        nbTweets.setTextColor(infosTextColor);
        nbTweets.setTypeface(infosTextTypeFace);
        
        tweetsStr.setText(Languages.getTweetsString());
        tweetsStr.setTextSize(infosTextSize);
        tweetsStr.setTextColor(infosTextColor);
        tweetsStr.setTypeface(infosTextTypeFace);
        
        nbFollowers.setText(followersCount);
        nbFollowers.setTextSize(infosTextSize+5);
        nbFollowers.setTextColor(infosTextColor);
        nbFollowers.setTypeface(infosTextTypeFace);

        followersStr.setText(Languages.getFollowers());
        followersStr.setTextSize(infosTextSize);
        followersStr.setTextColor(infosTextColor);
        followersStr.setTypeface(infosTextTypeFace);
        
        nbFollowing.setText(followingCount);
        nbFollowing.setTextColor(infosTextColor);
        nbFollowing.setTextSize(infosTextSize+5);
        nbFollowing.setTypeface(infosTextTypeFace);
        
        followingStr.setText(Languages.getFollowing());
        followingStr.setTextSize(infosTextSize);
        followingStr.setTextColor(infosTextColor);
        followingStr.setTypeface(infosTextTypeFace);
        
        profilePicture.setImageRadius(profilPicRadius);  
        // The profile picture loads through DataManager with no fallback image.
        DataManager.instance().loadItemImage(profilPicUrl, profilePicture, null);
        
        int paddingCover = this.getResources().getDimensionPixelSize(R.dimen.twitter_banner_padding_cover);
        this.setPadding(paddingCover, paddingCover, paddingCover, 0);

        setTwitterButtonUIState(false);
    }
    
    /**
     * Switches the label, text color and selection together. The selection flag is what swaps the
     * icon and background StateListDrawables set up in initUI.
     */
    private void setTwitterButtonUIState(boolean setFollowState)
    {
        if (setFollowState)
        {
            followButton.setText(Languages.getFollowing().toUpperCase());
            followButton.setTextColor(mOnTextColor);
            followButton.setSelected(true);
        }
        else
        {
            followButton.setText(Languages.getFollow().toUpperCase());
            followButton.setTextColor(mOffTextColor);
            followButton.setSelected(false);
        }
    }
    
    /**
     * Both tweet callbacks are required by TwitterSharerListener. This cell only calls isFollowing
     * and setFollow, so they do nothing.
     */
    @Override
    public void tweetError() {
    }

    @Override
    public void tweetSuccessfull() {
    }
    
    /**
     * Does nothing while a request is pending. Otherwise it sets the flag before calling
     * isFollowing, so a fast second tap is dropped.
     */
    private void twitterFollowingClick()
    {
        if (!isFollowInSetting)
        {
            GBLog.i(TAG, "twitterFollowing click");
            isFollowInSetting = true;
            TwitterSharer.getInstance().isFollowing(getContext(), screenNameTarget, this);
        }
    }

    /**
     * Hands the looked-up state straight to setFollow, again with this cell as the listener. The
     * flag stays set until the final callback arrives.
     */
    @Override
    public void isFollow(boolean result) {
        GBLog.i(TAG, "twitterFollowing");
        TwitterSharer.getInstance().setFollow(getContext(), screenNameTarget, this, result);
    }

    /**
     * A null error is logged without a message. Clearing the flag lets the next tap retry, and the
     * button keeps its current state.
     */
    @Override
    public void isFollowError(Exception error) {
        if (error != null)
            GBLog.i(TAG, "isFollowError "+ error.getMessage());
        else
            GBLog.i(TAG, "isFollowError ");
        isFollowInSetting = false;
    }

    @Override
    public void followSuccessfull(boolean follow) {
        GBLog.i(TAG, "followSuccessfull");
        // The button shows the state reported back by TwitterSharer rather than flipping its own
        // state.
        setTwitterButtonUIState(follow);
        isFollowInSetting = false;
    }

    @Override
    public void followError(Exception error) {
        // Handled the same way as isFollowError: it logs, clears the flag and leaves the button
        // unchanged.
        if (error != null)
            GBLog.i(TAG, "followError "+ error.getMessage());        
        else
            GBLog.i(TAG, "followError ");
        isFollowInSetting = false;
    }
}
