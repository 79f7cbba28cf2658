/*
 * Shows a tweet list under a profile cover cell, and moves, fades and scales that cover as the
 * list scrolls or is pulled. onCreateView builds the list inside a PullToRefreshLayout and
 * requests the first page from DataManager. The result comes back through itemsRetrieved or
 * itemsNotRetrieved, which fill the list and set up the cover. After that, onListScroll drives
 * setAnimationScrollingList, and the PullToRefreshLayout.HeaderListener callbacks drive the pull
 * effects. The shared isPulling flag is set while the header is being dragged and blocks tweet
 * clicks until the cover has settled.
 */
package com.obvizo.v2.fragments.twitter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.adapters.TwitterListNewPhotoAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBTwitterPageInfos;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCover;

import java.util.ArrayList;
import java.util.Collection;

public class TwitterListNewPhoto extends SimpleMulticatListFragment implements PullToRefreshLayout.HeaderListener{

	private static final String TAG = TwitterListNewPhoto.class.getSimpleName();
	/**
	 * Profile data from the latest page; stays null until the first itemsRetrieved, and that null
	 * also changes the click offset.
	 */
	private GBTwitterPageInfos mPageInfos = null;

	private ArrayList<GBTwitter>                   mListTweets      = new ArrayList<GBTwitter>(0);
	private ListView                               tweetsList;
	private TwitterListNewPhotoAdapter 			   adapter;
	private TwitterListNewPhotoCover               firstCell;

	private int navbarHeight;
	/**
	 * Cover height including the navbar; every scroll, opacity and scale formula divides by it.
	 */
	private int firstCellHeight;
	private int screenWidth;

	private PullToRefreshLayout pullLayout;
	/**
	 * Multiplier for the blur opacity during a pull: with a 300 px cover, the blur is full once
	 * the pull reaches 60 px.
	 */
	private float opacityIntensity = 5f;
	/**
	 * Set by onPullMoveExpand and cleared once the cover returns to rest; item clicks are ignored
	 * while it is true.
	 */
	private boolean isPulling = false;

	public TwitterListNewPhoto() {}

	public TwitterListNewPhoto(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_separated_fragment, getContentView(), true);

		firstCell = (TwitterListNewPhotoCover) view.findViewById(R.id.firstCell);

		int marginLeft 	  = 0;
		int marginRight   = 0;
		int marginBottom  = 0;

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		navbarHeight   = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		// The navbar height is added because the list is shifted up under the navbar by that
		// amount.
		firstCellHeight = getResources().getDimensionPixelSize(R.dimen.twitter_newphoto_cover_h) + navbarHeight;
		int paddingTop = firstCellHeight;

		View underNavBarRef = mFirstCell;
		pullLayout = (PullToRefreshLayout) view.findViewById(R.id.items_list);
		tweetsList = (ListView) pullLayout.initUIwithHeader(getActivity()
				,this
				,PullToRefreshLayout.AbsListViewType.LISTVIEW
				,firstCellHeight
				,marginBottom
				,mUnderNavbar
				,underNavBarRef
				,mCategoryTemplate
				,mSectionId
				,(SimpleNavbarPagerFragment) getParentFragment()
				,this);

		//comes after initUI
        pullLayout.setIsImageUnderNavBar(true);
        // Registers this fragment for the pull callbacks below that animate the cover.
        pullLayout.setOnHeaderListener(this);

        // list sits under the navbar, with the cover height as top padding
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tweetsList.getLayoutParams();
        // The negative top margin pulls the list up behind the navbar, and the top padding leaves
        // the cover visible above the first tweet.
        lp.setMargins(marginLeft, -navbarHeight, marginRight, 0);
        tweetsList.setPadding(0, paddingTop, 0, marginBottom);

        adapter = new TwitterListNewPhotoAdapter(this, getActivity(), mSectionId);
		tweetsList.setAdapter(adapter);
		tweetsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, final View row, final int position, long id)
			{
				if(!isPulling )
				{
					int itemPosition = -1;
	                // Maps the list position to a tweet index, offset by one once page infos exist
	                // and by two otherwise; a negative result opens nothing.
	                if (mPageInfos != null)
	                    itemPosition = position - 1;
	                else
	                    itemPosition = position - 2;

	                SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
	                GBLog.i(TAG, "itemPosition " + itemPosition);
	                if(type == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC && itemPosition >= 0)
	                {
                        Intent intent = new Intent(getActivity(),TweetDetailActivity.class);
                        // The detail screen gets the whole tweet list plus the chosen index, so it
                        // can page between tweets.
                        intent.putParcelableArrayListExtra("items", getmListTweets());

                        intent.putExtra("selectedItem", itemPosition);
                        intent.putExtra("sectionIndex", mSectionId);

                        Activity activity = getActivity();
                        GBLog.w(TAG, activity.getClass().getName());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	                }
				}
			}
		});


		// Loading is asynchronous; the page comes back through itemsRetrieved or
		// itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return view;
	}

    /**
     * Shrinks and fades the cover as the list scrolls up by scrollListY pixels, and hides it once
     * the whole cover has scrolled off.
     */
    public void setAnimationScrollingList(int scrollListY) {

        if ((scrollListY >= 0+firstCellHeight) ) {
            firstCell.setVisibility(View.INVISIBLE);
        } else {
            firstCell.setVisibility(View.VISIBLE);
    		
    		// With a 300 px cover and a 60 px scroll, the cover's bottom edge moves to 240.
    		int bottom = -scrollListY + firstCellHeight + 0;
    		firstCell.layout(0, 0
    				, screenWidth, bottom);
    		if (firstCell.getBackgroundImage() != null) {
    			firstCell.getMainContainer2().layout(0, -scrollListY,screenWidth , bottom+scrollListY);
                firstCell.getBackgroundImage().layout(0, scrollListY, screenWidth, bottom+scrollListY);
                firstCell.getBackgroundImageBlur().layout(0, scrollListY, screenWidth, bottom+scrollListY);
                // The text container moves by only two thirds of the scroll, which gives a
                // parallax effect against the background.
                firstCell.getContainer().layout(0, scrollListY - scrollListY/3 + navbarHeight, screenWidth, bottom+scrollListY);
    		}
    		float velocityOpacity = 2f ;
    		// Fades twice as fast as the scroll: with a 300 px cover, 60 px gives 0.6 and 150 px
    		// or more gives 0 after clamping.
    		float opacity = 1f - (float)scrollListY*velocityOpacity/ (float)firstCellHeight;

    		if(opacity>1) opacity = 1;
    		if(opacity<0) opacity = 0;

    		firstCell.setOpacity(opacity);
        }
    }
	
    @Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		GBLog.i(TAG, "itemsRetrieved");

        // Stored before initFirstCell reads it, and it also decides the click offset.
        setmPageInfos((GBTwitterPageInfos) container.infos);

        unlockFromGoneFishing(tweetsList, adapter);

        // A pull-to-refresh replaces the list and a load-more appends to it; any other arrival is
        // treated as a fresh load and also replaces it.
        if (pullLayout.isPtrRefreshed())
        {
            pullLayout.hidePullToRefresh(true);
            getmListTweets().clear();
        }
        else if (pullLayout.isRtlmRefreshed())
        {
            pullLayout.hideReleaseToLoadMore();
        }
        else
        {
            getmListTweets().clear();
        }

        mNextPage = container.nextPage;
        // A null next page marks the last page, so the layout stops offering load-more.
        pullLayout.setNoMore(mNextPage == null);

        // The double cast through a raw Collection lets the untyped items be added as GBTwitter
        // without a compile error; a wrong element type would only fail later, when it is read.
        getmListTweets().addAll((Collection<? extends GBTwitter>) (Collection) container.items);

        ((BaseAdapter) tweetsList.getAdapter()).notifyDataSetChanged();

        initFirstCell();
	}

	/**
	 * Styles the cover from the section's banner and follow-button settings and fills it from the
	 * page infos, then fixes its height to the full cover height.
	 */
	private void initFirstCell(){
		GBLog.i(TAG, "initFirstCell");
		int mUsernameColor = Settings.getGbsettingsSectionsBannertitlefontColor(mSectionId);
		int mUsernameSize = Settings.getGbsettingsSectionsBannertitlefontSize(mSectionId);
		Typeface mUsernameTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannertitlefontUrl(mSectionId));
		int mDescriptionColor = Settings.getGbsettingsSectionsBannersubtitlefontColor(mSectionId);
		int mDescriptionSize = Settings.getGbsettingsSectionsBannersubtitlefontSize(mSectionId);
		Typeface mDescriptionTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannersubtitlefontUrl(mSectionId));
		int mProfileBackgroundColor = Settings.getGbsettingsSectionsBannerbackgroundcolor(mSectionId);

		Typeface mInfosTypeFace = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannerinfosfontUrl(mSectionId));
		int mInfosTextColor = Settings.getGbsettingsSectionsBannerinfosfontColor(mSectionId);
		int mInfosTextSize = Settings.getGbsettingsSectionsBannerinfosfontSize(mSectionId);

		int mFollowBackgroundColor = Color.TRANSPARENT;
		int mFollowTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);
		int mFollowingBackgroundColor = Settings.getGbsettingsSectionsFollowbuttonfillcolor(mSectionId);
		int mFollowingTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloron(mSectionId);
		int mFollowBorderColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);
		float mProfileCornerRadius = Settings.getGbsettingsSectionsProfilepicradius(mSectionId);

		// Without page infos the cover keeps its earlier content, but its height is still reset
		// below.
		if (getmPageInfos() != null) {
			firstCell.initUI(getActivity(), getmPageInfos().getBannerImage(),
					getmPageInfos().getLargethumbnail(), getmPageInfos()
							.getFullName(), mUsernameColor, mUsernameTypeface,
					mUsernameSize,
					getmPageInfos().getBio(), mDescriptionColor,
					mDescriptionTypeface, mDescriptionSize, getmPageInfos()
							.getNbTweets(), getmPageInfos().getNbFollowers(),
					getmPageInfos().getNbFollowing(), mInfosTextColor,
					mInfosTypeFace, mInfosTextSize, mFollowBorderColor,
					mFollowBackgroundColor, mFollowTextColor,
					mFollowingBackgroundColor, mFollowingTextColor,
					mProfileCornerRadius, mProfileBackgroundColor,
					getmPageInfos().getScreenName());
		}


		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstCell.getLayoutParams();
		params.height = firstCellHeight;
		params.setMargins(0, 0, 0, 0);
		firstCell.setLayoutParams(params);
	}
	
	@Override
	public void itemsNotRetrieved() {
		GBLog.i(TAG, "itemsNotRetrieved");
        // A failed pull-to-refresh closes the indicator with false, unlike the success path, which
        // passes true.
        if (pullLayout.isPtrRefreshed())
        {
            pullLayout.hidePullToRefresh(false);
        }
        else if (pullLayout.isRtlmRefreshed())
        {
            pullLayout.hideReleaseToLoadMore();
        }
		// When the app is deactivated, loading more is turned off and the gone-fishing state
		// replaces the list.
		if(DataManager.instance().isAppDeactivate()){
			pullLayout.setNoMore(true);
			processGoneFishing(tweetsList);	
		}
	}

	public ArrayList<GBTwitter> getmListTweets() {
		return mListTweets;
	}

	public GBTwitterPageInfos getmPageInfos() {
		return mPageInfos;
	}

	public void setmPageInfos(GBTwitterPageInfos mPageInfos) {
		this.mPageInfos = mPageInfos;
	}

    @SuppressLint("NewApi")
    @Override
    public void onFinishLoading() {
		GBLog.i(TAG, "onFinishLoading");
		int bottom = firstCellHeight + 0;
		firstCell.layout(0, 0
				, screenWidth, bottom);
		// Property animation needs API 11, so older devices get a view animation whose fill-after
		// keeps the final position.
		if(Utils.hasHoneycomb_API11()){
			firstCell.clearAnimation();
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", new float[]{pullLayout.getPullToRefreshHeight(), 0f });
			transAnimation.setDuration(200);
			transAnimation.start();
		}else{
			TranslateAnimation animList =new TranslateAnimation(0
					, 0,pullLayout.getPullToRefreshHeight(), 0);
			this.setAnim(animList, 200, firstCell);

		}
		isPulling= false;
		firstCell.setAlphaBlurImage(0f);
    }
    
	@Override
	public void onPullMoveExpand(float currentY, float moveDelta) {
		isPulling=true;
		GBLog.i(TAG, "currentY " + currentY);
		// Blur opacity grows with the drag distance: a 30 px pull on a 300 px cover gives 0.5.
		float opacity = opacityIntensity*currentY/ (float)firstCellHeight;

		if(opacity>1) opacity = 1;
		if(opacity<0) opacity = 0;
		firstCell.setAlphaBlurImage(opacity);
		int bottom = (int) ((float)firstCellHeight + currentY + 0);
		// The cover moves down by the drag distance while keeping its height.
		firstCell.layout(0, (int)(0 + currentY)
				, screenWidth, bottom);
		AnimationSet  setChild = new AnimationSet(true); 
		float oldY = currentY;
		float newY = currentY + moveDelta;
		// Scale factors grow from 1 with the pull: a 30 px pull moved by 15 on a 300 px cover
		// scales from 1.1 to 1.15. Both are clamped so the image never shrinks.
		float from = 1f + oldY/firstCellHeight;
		float to = 1f + newY / firstCellHeight;
		if(from < 1f) from = 1f;
		if(to < 1f) to = 1f;
		Animation anim = new ScaleAnimation(from, to,from, to
				,Animation.RELATIVE_TO_SELF,0.5f
				,Animation.RELATIVE_TO_SELF,0.5f);
		setChild.addAnimation(anim);
		// A zero duration with fill-after applies the scale at once and keeps it; both background
		// layers get the same set, so they stay aligned.
		setAnim(setChild, 0, firstCell.getBackgroundImage());
		setAnim(setChild, 0, firstCell.getBackgroundImageBlur());		
	}

	@SuppressLint("NewApi")
	@Override
	public void onPullUpExpand(float currentY) {
		GBLog.i(TAG, "onPullUpExpand");
		int bottom =  firstCellHeight + 0;
		firstCell.layout(0, 0
				, screenWidth, bottom);
		if(Utils.hasHoneycomb_API11()){
			firstCell.clearAnimation();
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", new float[]{currentY,0});
			transAnimation.setDuration(200);
			transAnimation.start();
			transAnimation.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) {
					// On API 11 and later, clicks stay blocked until the slide-back animation has
					// ended.
					isPulling= false;				
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
			});
		}else{
			TranslateAnimation animList =new TranslateAnimation(0
							, 0,currentY,0);
			this.setAnim(animList, 200, firstCell);

		}
		
		firstCell.setAlphaBlurImage(0f);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPullUpExpandWithRefreshing(float currentY) {
		GBLog.i(TAG, "onPullUpExpandWithRefreshing");
		int bottom = firstCellHeight + navbarHeight;
		firstCell.layout(0, navbarHeight, screenWidth, bottom);
		
		if(Utils.hasHoneycomb_API11()){
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", new float[]{currentY, pullLayout.getPullToRefreshHeight()});
			transAnimation.setDuration(200);
			transAnimation.start();
		}else{
			TranslateAnimation animList =new TranslateAnimation(0
							, 0,currentY, pullLayout.getPullToRefreshHeight());
			this.setAnim(animList, 200, firstCell);
		}
		float opacity = opacityIntensity*currentY/ (float)firstCellHeight;

		if(opacity>1) opacity = 1;
		if(opacity<0) opacity = 0;
		firstCell.setAlphaBlurImage(opacity);
	}

	/**
	 * Fill-after keeps the view at the animation's end state; a null view is skipped.
	 */
	private void setAnim(Animation anim, int animDuration, View view){
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setDuration(animDuration);
		if(view!=null){
			view.startAnimation(anim);
		}
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View c = tweetsList.getChildAt(0); // this is the first visible row
		if(c!=null){
			// Converts the first visible row's top into a scroll distance past the cover. For the
			// first row, a top equal to the padding gives 0.
			int scrollListY = -(c.getTop())+firstCellHeight;
			// Once the first row has left the screen, adding the row height makes the value
			// larger: a second row with top -20 and height 100 gives 320 + 100 = 420, which hides
			// a 300 px cover.
			if(firstVisibleItem != 0)
				scrollListY += c.getHeight();
			GBLog.i(TAG, "scrollListY " + scrollListY);
			setAnimationScrollingList(scrollListY);
		}
		else{
			GBLog.i(TAG, " c NULL ");
		}
	}
}
