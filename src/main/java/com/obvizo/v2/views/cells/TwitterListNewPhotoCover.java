/*
 * A profile cover header for a Twitter list: each constructor inflates the cover layout into this
 * view, and initUI then finds the child views, styles the texts and the follow button, and starts
 * the cover, blurred cover and profile image loads through DataManager. A click on the follow
 * button (outside sandbox builds) asks TwitterSharer whether the account is followed, the isFollow
 * callback passes that answer to setFollow, and followSuccessfull switches the button's selected
 * state and text. isFollowInSetting and currentOpacity are shared between the click path, the
 * callbacks and the opacity setter. initUI must run before the parallax, opacity and button
 * methods touch the views.
 */
package com.obvizo.v2.views.cells;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nineoldandroids.view.ViewHelper;

public class TwitterListNewPhotoCover extends RelativeLayout implements TwitterSharer.TwitterFollowListener, TwitterSharer.TwitterSharerListener{

	private static final String TAG = TwitterListNewPhotoCover.class.getSimpleName();
	
	private ImageView backgroundCover, backgroundCoverBlur;
	
	private RoundedImageView profileImage;
	
	private TextView username, description, followButton;
	
	private LinearLayout container;
	private LinearLayout banner;
	private RelativeLayout mainContainer;
	private RelativeLayout mainContainer2;
	
	/**
	 * Square size of the follow button's icon in pixels: button height minus padding on both
	 * sides; e.g. a 40px button with 8px padding gives a 24px icon.
	 */
	private int iconBounds;
	
	/**
	 * "Off" colors style the unselected (not following) button, "on" colors the selected
	 * (following) one.
	 */
	private int mOffTextColor, mOffBorderColor, mOnBackgroundColor, mOnTextColor;
    
    private Drawable offIcon, onIcon;
    
    /**
     * Account the follow check and follow request are sent for, set in initUI.
     */
    private String screenNameTarget;
    
	/**
	 * Set on a click and cleared in followSuccessfull and in both error callbacks, so clicks are
	 * ignored while a request runs.
	 */
	private boolean isFollowInSetting = false;
	/**
	 * Cleared by setOpacity once the profile image has a drawable with positive intrinsic width
	 * and height; set back to true when setOpacity runs before initUI.
	 */
	private boolean isFirstTime = true;
	/**
	 * Last value given to setOpacity, starting fully opaque, so that a change of follow state
	 * reapplies the current alpha instead of resetting it.
	 */
	private float currentOpacity = 1;

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this view; they are
	 * only looked up later, in initUI.
	 */
	public TwitterListNewPhotoCover(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    LayoutInflater.from(context).inflate(R.layout.twiiter_list_newphoto_cover_cell, this, true); 
	}
	
	public TwitterListNewPhotoCover(Context context, AttributeSet attrs) {
		super(context, attrs);
	    LayoutInflater.from(context).inflate(R.layout.twiiter_list_newphoto_cover_cell, this, true); 
	}
	public TwitterListNewPhotoCover(Context c){
		super(c);
		LayoutInflater.from(c).inflate(R.layout.twiiter_list_newphoto_cover_cell, this, true);
	}

	/**
	 * Binds and styles every child view; call once before any other public method except the
	 * constructors.
	 */
	@SuppressLint("NewApi")
	public void initUI(Context c, String backgroundPic, String profilePic, String userName, int userNameColor,
            Typeface usernameTypeFace, int usernameSize, String userDescription, int userDesciptionColor, Typeface userDescriptionTypeFace
            , int userDescriptionSize, String nbTweets, String nbFollowers, String nbFollowing, int infosTextColor, Typeface infosTextTypeFace, 
            int infosTextSize, int followBorderColor, int followBackgroundcolor, int followTextColor, int followingBackgroundColor, int followingTextColor, 
            float profileCornerRadius, int defaultBackgroundColor, String screenName){
		
		this.screenNameTarget = screenName;
		
		backgroundCover 	= (ImageView)  findViewById(R.id.cover_pic);
		
		backgroundCoverBlur 	= (ImageView)  findViewById(R.id.cover_pic_blur);
		
		profileImage = (RoundedImageView) findViewById(R.id.profile_pic);
		
		username 	= (TextView) findViewById(R.id.user_name);
		description = (TextView) findViewById(R.id.user_description);
		
		TextView tweetsNb 	 = (TextView) findViewById(R.id.tweets_nb);
		TextView tweetsString = (TextView) findViewById(R.id.tweets_str);
		
		TextView followersNb 	 = (TextView) findViewById(R.id.followers_nb);
		TextView followersString = (TextView) findViewById(R.id.followers_str);
		
		TextView followingNb 	= (TextView) findViewById(R.id.following_nb);
		TextView followingString = (TextView) findViewById(R.id.following_str);
		
		container = (LinearLayout) findViewById(R.id.container);
		banner = (LinearLayout) findViewById(R.id.banner);
		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		mainContainer2 = (RelativeLayout) findViewById(R.id.mainContainer2);
		
		// Keeps children drawn inside mainContainer's bounds, so content moved by the parallax
		// margins does not spill out.
		mainContainer.setClipChildren(true);
		
		profileImage.setImageRadius(profileCornerRadius);
		
		mOffBorderColor = followBorderColor;
    	mOffTextColor = followTextColor;
    	
    	mOnBackgroundColor = followingBackgroundColor;
    	mOnTextColor = followingTextColor;
		
    	followButton = (TextView) findViewById(R.id.follow_button);
    	followButton.setTypeface(usernameTypeFace);
    	iconBounds = getResources().getDimensionPixelSize(R.dimen.twitter_newphoto_follow_button_h) - getResources().getDimensionPixelSize(R.dimen.common_padding)*2;
    	
        // Both icons are bitmaps tinted with the matching text color, so the icon and the label
        // share a color in each state.
        offIcon = new BitmapDrawable(getResources(), UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.twitter_follow_retina), null, mOffTextColor));
        onIcon =  new BitmapDrawable(getResources(), UiUtils.createTexturedOrColoredBitmap(DataManager.instance().getBitmapFromResources(R.drawable.twitter_check_following_icon), null, mOnTextColor));
        
        // The button's selected state picks the icon: unselected shows offIcon, selected shows
        // onIcon; setFollowButtonLayout flips it through setSelected.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected},
        		offIcon);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                onIcon);
        // setCompoundDrawables draws a drawable at its own bounds, so without these bounds the
        // icon would have zero size.
        stateListDrawable.setBounds(0, 0, iconBounds, iconBounds);
        
        followButton.setCompoundDrawables(stateListDrawable, null, null, null);
    
        // Same selected-state switch for the background: the tinted border when not following, a
        // solid following color when following.
        StateListDrawable backgroundStateListDrawable = new StateListDrawable();
        Drawable d = getResources().getDrawable(R.drawable.follow_border);
        // Tints the unselected border background with the follow border color passed in.
        d.setColorFilter(mOffBorderColor, PorterDuff.Mode.MULTIPLY);
        
        backgroundStateListDrawable.addState(new int[]{-android.R.attr.state_selected},
        		d);
        backgroundStateListDrawable.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(mOnBackgroundColor));
        
        // setBackground only exists from API 16; older versions fall back to
        // setBackgroundDrawable.
        if(Utils.hasJellyBean_API16()){
			followButton.setBackground(backgroundStateListDrawable);
		}else{
			followButton.setBackgroundDrawable(backgroundStateListDrawable);
		}
        
        followButton.setTextSize(20);
        
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Sandbox builds show a toast and never reach TwitterSharer.
            	if(GBApplication.isSandboxApp()){
            		Utils.showSandboxDisableFeatureToast();
            	}
            	else{
            		twitterFollowingClick();
            	}
            }
        });
        
		username.setText(userName);
		username.setTextSize(usernameSize);
		username.setTextColor(userNameColor);
		username.setTypeface(usernameTypeFace);
		
		description.setText(userDescription);
		description.setTextSize(userDescriptionSize);
		description.setTextColor(userDesciptionColor);
		description.setTypeface(userDescriptionTypeFace);
	
		tweetsNb.setText(nbTweets);
		// Counts are drawn 8 sp larger than their labels; e.g. infosTextSize 12 gives 20 sp
		// numbers over 12 sp labels.
		tweetsNb.setTextSize(infosTextSize + 8);
		tweetsNb.setTextColor(infosTextColor);
		tweetsNb.setTypeface(infosTextTypeFace);
		
		tweetsString.setText(Languages.getTweetsString());
		tweetsString.setTextColor(infosTextColor);
		tweetsString.setTextSize(infosTextSize);
		tweetsString.setTypeface(infosTextTypeFace);
		
		followersNb.setText(nbFollowers);
		followersNb.setTextSize(infosTextSize + 8);
		followersNb.setTextColor(infosTextColor);
		followersNb.setTypeface(infosTextTypeFace);
		
		followersString.setText(Languages.getFollowers());
		followersString.setTextColor(infosTextColor);
		followersString.setTypeface(infosTextTypeFace);
		followersString.setTextSize(infosTextSize);
		
		followingNb.setText(nbFollowing);
		followingNb.setTextColor(infosTextColor);
		followingNb.setTextSize(infosTextSize + 8);
		followingNb.setTypeface(infosTextTypeFace);
		
		followingString.setText(Languages.getFollowing());
		followingString.setTextColor(infosTextColor);
		followingString.setTypeface(infosTextTypeFace);
		followingString.setTextSize(infosTextSize);
		
		// This color shows behind the cover image until and unless the image loads.
		backgroundCover.setBackgroundColor(defaultBackgroundColor);
		DataManager.instance().loadItemImage(backgroundPic, backgroundCover, null );
		
		DataManager.instance().loadItemImage(profilePic, profileImage, null );
		
		// add blur bitmap
		DataManager.instance().loadItemImage(backgroundPic, backgroundCoverBlur, null, false, true, true);
		
		// The blurred copy starts fully transparent; callers fade it in later with
		// setAlphaBlurImage.
		setAlphaBlurImage(0);
		
		// The button starts in the not-following state; the real state is only shown after a click
		// completes the follow round trip.
		setTwitterButtonUIState(false);
		
		// Both covers are at least as wide as the screen.
		backgroundCover.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
		backgroundCoverBlur.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
	}
	
	/**
	 * Sets the blurred cover's alpha, 0 transparent to 1 opaque, through ViewHelper; the check on
	 * backgroundCover, which initUI sets together with the blur view, makes this a no-op before
	 * initUI.
	 */
	public void setAlphaBlurImage(float n) {
	   if(backgroundCover != null) { 
		ViewHelper.setAlpha(backgroundCoverBlur, n);
	   }
	}
	
	@SuppressLint("NewApi")
	private void setFollowButtonLayout(boolean hasbeenFollow, float opacity){
				
		followButton.setSelected(hasbeenFollow);
		if(Utils.hasHoneycomb_API11())
			container.setAlpha(opacity);
		else 
			ViewHelper.setAlpha(container, opacity);
	}

	/**
	 * Sets the label, its color and the selected state together so text, icon and background
	 * always match one state.
	 */
	private void setTwitterButtonUIState(boolean isFollowing) {
    	if (isFollowing) {
    		GBLog.i(TAG, "isFollowing");
    		followButton.setText(Languages.getFollowing().toUpperCase());
    		followButton.setTextColor(mOnTextColor);
    		setFollowButtonLayout(true, currentOpacity);
		} else {
			GBLog.i(TAG, "not isFollowing");
			followButton.setText(Languages.getFollow().toUpperCase());
			followButton.setTextColor(mOffTextColor);
			setFollowButtonLayout(false, currentOpacity);
		}
    }
	
	/**
	 * Tweet callbacks come with the TwitterSharerListener interface and have no effect in this
	 * view.
	 */
	@Override
	public void tweetSuccessfull() {} // nothing
	
	@Override
	public void tweetError() {} // nothing
	
	/**
	 * First step of the follow round trip; the flag blocks further clicks until followSuccessfull,
	 * followError or isFollowError clears it.
	 */
	private void twitterFollowingClick(){
    	if(!isFollowInSetting){
    		GBLog.i(TAG, "twitterFollowing click");
    		isFollowInSetting = true;
    		TwitterSharer.getInstance().isFollowing(getContext(), screenNameTarget, this);
    	}
    }

	/**
	 * Second step: forwards the reported state unchanged to setFollow with this view as listener,
	 * so isFollowInSetting stays set until a follow callback arrives.
	 */
	@Override
	public void isFollow(boolean isFollow) {
		GBLog.i(TAG, "twitterFollowing");
		TwitterSharer.getInstance().setFollow(getContext(), screenNameTarget, this, isFollow);
		
	}
	@Override
	public void isFollowError(Exception e) {
		if(e != null)
			GBLog.i(TAG, "isFollowError " + e.getMessage());
		else
			GBLog.i(TAG, "isFollowError ");			
		isFollowInSetting = false;
	}

	@Override
	public void followSuccessfull(boolean setFollow) {
		GBLog.i(TAG, "followSuccessfull");
		setTwitterButtonUIState(setFollow);
		isFollowInSetting = false;
	}

	@Override
	public void followError(Exception e) {
		if(e != null)
			GBLog.i(TAG, "followError " + e.getMessage());
		else
			GBLog.i(TAG, "followError ");	
		isFollowInSetting = false;
	}
	
    /**
     * The opacity is stored even before initUI, so the first later button update already uses it.
     */
    public void setOpacity(float opacity){
		
		currentOpacity = opacity;
		
		if(followButton != null){
			// Skipped while the profile image has no drawable yet.
			if(isFirstTime && profileImage.getDrawable() != null && profileImage.getDrawable().getIntrinsicHeight() > 0 && profileImage.getDrawable().getIntrinsicWidth() > 0){
				isFirstTime = false;
			}
			setFollowButtonLayout(followButton.isSelected(), opacity);
		}
		else {
			isFirstTime = true;
		}
    }
    
	/**
	 * Moves the container up by half the scroll distance; the cast applies to -scrolly before the
	 * integer division, e.g. scrolly 101.6 gives (int) -101.6 = -101, then -101 / 2 = -50.
	 */
	public void setParallax(float scrolly) {
		if (container != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
			params.topMargin = (int) -scrolly / 2;
			container.setLayoutParams(params);
			container.requestLayout();
		}
	}

	@SuppressLint("NewApi") 
	public void setParallaxWithAnimation(float scrolly) {
		
		int initialY = container.getTop();
		int targetY = (int) scrolly / 2;
		ValueAnimator va = ValueAnimator.ofInt(initialY, targetY);
	    va.setDuration(200);
	    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            Integer value = (Integer) animation.getAnimatedValue();
	            // The margin is changed on the existing params object, and requestLayout makes
	            // each new value take effect.
	            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
				params.topMargin = value;
				container.requestLayout();
	        }
	    });
	    va.start();
	}
	
	/**
	 * These getters return null until initUI has run.
	 */
	public View getContainer(){
		return container;
	}
	public View getBanner(){
		return banner;
	}
	public View getBackgroundImage(){
		return backgroundCover;
	}
	public View getBackgroundImageBlur(){
		return backgroundCoverBlur;
	}
	public View getMainContainer(){
		return mainContainer;
	}
	public View getMainContainer2(){
		return mainContainer2;
	}
}
