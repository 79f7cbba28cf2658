/*
 * Abstract base fragment that pairs a ViewPager of subsections with a category selector in the
 * navbar. onCreateView reads the section's category template from Settings and shows and
 * initialises the matching selector, or uses NONE when subsections are disabled or there are fewer
 * than two, then applies the navbar effect. mPager is not assigned here, so it must be set before
 * initPagerBehaviour, notifyChangeSubsection or onViewStateRestored run, since each one
 * dereferences it. The selector and the pager stay in step through mSubsectionIndex: a selector
 * pick calls notifyChangeSubsection to move the pager, and a swipe calls setSelection to update
 * the selector. onResume creates or refreshes the ad banner, and the ad callbacks show or hide
 * mAdView.
 */
package com.obvizo.v2.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;

public abstract class SimpleNavbarPagerFragment extends SimpleNavbarFragment implements RootActivity.SubsectionChangeListener, AdsManagerListener {

    private static final String TAG = SimpleNavbarListFragment.class.getSimpleName();
    
    protected ViewPager mPager;
    /**
     * Starts true, so runArrowAnimation does nothing unless the ARROW template sets it to false;
     * the first run sets it back to true, so the arrows fade only once.
     */
    private boolean mArrowHelperAlreadyDone=true;
    /**
     * Built only for the ARROW template, so it is null otherwise; runArrowAnimation reads it only
     * after that template has cleared the flag above.
     */
    AlphaAnimation mArrowsDisappearAnimation;

    public CategoryTemplate mCategoryTemplate;
    public NavbarEffect mNavBarEffect;
    
    /*
     * Nullary Constructor */
    public SimpleNavbarPagerFragment() {
        
    }

    /*
     * Constructor */
    @SuppressLint("ValidFragment")
    public SimpleNavbarPagerFragment(String sectionId, int pSubsectionIndex) {
        super(sectionId, pSubsectionIndex);
    }

    /*
     * Display according to the category template its associated layout (circleband, arrows, pager, dropdown ...),
     * then applies the section's navbar effect */    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mCategoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
        // The selector appears only when subsections are enabled and there are at least two; with
        // a count of 1 the else branch sets the template to NONE.
        if(Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
                && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1 ) {
            if(mCategoryTemplate == CategoryTemplate.CIRCLEBAND) {
                mCircleBand.setVisibility(View.VISIBLE);
                mCircleBand.initUI(getActivity(), mSectionId, this);
                // Each selector branch sets mSubsectionIndex to 0 whatever its earlier value was,
                // so the selector always starts on the first category.
                mSubsectionIndex = 0;
                mCircleBand.selectSubsection(mSubsectionIndex);
            }
            else if (mCategoryTemplate == CategoryTemplate.ICON_CIRCLEBAND) {
                mCategorieIconCircleBand.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCategorieIconCircleBand.selectSubsection(mSubsectionIndex);
                // Tapping the navbar opens or closes the icon circle depending on
                // mIsIconCircleShown.
                mNavbar.setClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIsIconCircleShown)
                             collapseIconCircle();
                        else expandIconCircle();
                    }
                });
                mNavbar.showCircleBandArrow(true);
            }
            else if(mCategoryTemplate == CategoryTemplate.ARROW) {
                // Arms the one-shot fade of the arrows.
                mArrowHelperAlreadyDone=false;
                mLeftArrow.setVisibility(View.VISIBLE);
                mRightArrow.setVisibility(View.VISIBLE);
                mArrowsDisappearAnimation = new AlphaAnimation(1, 0);
                mArrowsDisappearAnimation.setDuration(500);

                // Posts from the thread running onCreateView, so the fade runs there 5000 ms
                // later, unless a touch on the pager has already triggered it.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        runArrowAnimation();
                    }
                }, 5000);
            } else if(mCategoryTemplate == CategoryTemplate.PAGER) {
                mCategoryPagerIndicator.setVisibility(View.VISIBLE);
                mCategoryPagerIndicator.refreshUI(getActivity(), mSectionId, Settings.getGbsettingsSectionsSubsectionsCount(mSectionId));
                mSubsectionIndex = 0;
                mCategoryPagerIndicator.setSelection(0);
            } else if(mCategoryTemplate == CategoryTemplate.DROPDOWN) {
                mCategorieDropdown.setVisibility(View.VISIBLE);
                mCategorieDropdown.initUI(getActivity(), mSectionId, this);
                mSubsectionIndex = 0;
                mCategorieDropdown.selectSubsection(mSubsectionIndex);
            }
        } else {
            mCategoryTemplate = CategoryTemplate.NONE;
        }
        
        // Applied for every template, NONE included.
        mNavBarEffect = Settings. getGbsettingsSectionsNavbarEffect(mSectionId);
        mNavbar.setNavbarEffect(mNavBarEffect,mSectionId);
		
        return v;
    }

    /**
     * <p><b>runArrowAnimation</b></p>
     * <p>this function animate the arrows used to switch between menu Elt</p>
     * */
    private void runArrowAnimation() {
        // This guard lets both the delayed runnable and each pager touch call this method, while
        // the fade still runs at most once.
        if(!mArrowHelperAlreadyDone) {
            mArrowHelperAlreadyDone = true;
            mLeftArrow.startAnimation(mArrowsDisappearAnimation);
            mRightArrow.startAnimation(mArrowsDisappearAnimation);
            mLeftArrow.setVisibility(View.GONE);
            mRightArrow.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	// The first resume creates the manager with this fragment as its listener; each later
    	// resume only refreshes the existing banner.
    	if (bannerManager == null) {
			bannerManager = new AdsBannerManager(getActivity(), this, false);
		}
		else
		{
			bannerManager.refreshBanner(getActivity());
		}
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Simple implementation of SubsectionChangeListener.
     * A click on a category of the navbar switches the view pager to it*/
    @Override
    public void notifyChangeSubsection(int pSubsectionIndex) {
        // Stored before the pager moves. Smooth-scrolling to a new page fires onPageSelected,
        // which calls setSelection; for example, picking category 2 while on page 0 scrolls the
        // pager to 2, and setSelection(2) then updates the selector and the title.
        mSubsectionIndex = pSubsectionIndex;
        mPager.setCurrentItem(pSubsectionIndex, true);
        // Logs a "Category / Did Appear" event with the subsection title for each pick made
        // through a selector.
        StatsManager.getInstance().trackEvent("Category", "Did Appear", Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, pSubsectionIndex));
    }
    
    /*
     * Keeps the category selector in sync with the view pager.*/
    protected void initPagerBehaviour(){
        
        // Swipe path: every page that becomes selected is passed to setSelection, so the selector
        // and the navbar title follow the pager.
        mPager.setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageSelected(int position) {
                setSelection(position);
            }

            public void onPageScrolled(int position,
                    float positionOffset, int positionOffsetPixels) {
            }
            
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        if(mCategoryTemplate == CategoryTemplate.ARROW) {
            // Returning false leaves the event unconsumed, so the pager still swipes while the
            // first touch fades the arrows.
            mPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    runArrowAnimation();
                    return false;
                }
            });
        }

        // An index of 0 skips the move; setSelection below still runs, so the selector and title
        // match in both cases.
        if(mSubsectionIndex > 0) {
            mPager.setCurrentItem(mSubsectionIndex, true);
        }
        GBLog.i("onViewCreated initBehaviour", "subections index = " + mSubsectionIndex);
        setSelection(mSubsectionIndex);
        // Records the index at init time so onViewStateRestored can compare against it.
        mSubsectionIndexInInitBehaviour = mSubsectionIndex;
    }

    /*
     * Selects the given category in the category selector in use and refreshes the navbar title*/
    public void setSelection(int subsectionIndex) {
        mSubsectionIndex = subsectionIndex;
        // The first matching branch wins: circle band by visibility, icon band and dropdown by
        // initialisation, EXPANDABLE through the activity, then PAGER. ARROW and NONE only refresh
        // the title.
        if (mCircleBand.isShown()) {
            mCircleBand.selectSubsection(subsectionIndex);
        } else if(mCategorieIconCircleBand.hasBeenInitialized()) {
            mCategorieIconCircleBand.selectSubsection(subsectionIndex);
        } else if(mCategorieDropdown.hasBeenInitialized()) {
            mCategorieDropdown.selectSubsection(subsectionIndex);
        } else if ((mCategoryTemplate == CategoryTemplate.EXPANDABLE) && (getActivity() instanceof NewSwipeActivity)) {
            ((NewSwipeActivity)getActivity()).setSelectedSubindex(subsectionIndex);
        } else if (mCategoryTemplate == CategoryTemplate.PAGER) {
            mCategoryPagerIndicator.setSelection(subsectionIndex);
        }
        mNavbar.refreshNavbarTitle(mSectionId, subsectionIndex);
    }
    
    /**
     * -1 means initPagerBehaviour has not run yet, which disables the correction in
     * onViewStateRestored.
     */
    private int mSubsectionIndexInInitBehaviour = -1;
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        GBLog.i("onViewStateRestored", "subections index = " + mSubsectionIndex + 
                " and savedInstance = null ?" + String.valueOf(savedInstanceState == null) +
                " init subsection index = " + mSubsectionIndexInInitBehaviour + 
                " pager current item " + mPager.getCurrentItem());
        
        // Applies only to EXPANDABLE inside NewSwipeActivity. If the index has changed since init
        // and the pager sits on that changed index, the pager goes back to the init index before
        // the superclass restores state. Example: init at 2, later index 0 with the pager on 0, so
        // the pager is set to 2.
        if( (getActivity() instanceof NewSwipeActivity) 
                && (mCategoryTemplate == CategoryTemplate.EXPANDABLE) 
                && (mSubsectionIndexInInitBehaviour != -1)
                && (mSubsectionIndex != mSubsectionIndexInInitBehaviour)
                && (mPager.getCurrentItem() == mSubsectionIndex)) {
            mPager.setCurrentItem(mSubsectionIndexInInitBehaviour);
        }
        super.onViewStateRestored(savedInstanceState);
    }
    
    private AdsBannerManager bannerManager;
 	
 	@Override
	public void onAdExists(View v) {
		// Clears any earlier ad so the container holds only the newest view.
		mAdView.removeAllViews();
		mAdView.addView(v);
		GBLog.w(TAG, "ad height = " + String.valueOf(mAdView.getHeight()));
		mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailed() {
		// Hides the container entirely when no ad is available.
		mAdView.setVisibility(View.GONE);
	}
	
}
