/*
 * Shows one section at a time inside mContent and keeps a separate stack of fragments for each
 * section id in mStacks, alongside the support FragmentManager back stack. The switch and show
 * methods look the section up in Settings. A click-to-call section is handed to GBLinksManager;
 * otherwise the method reuses the top of that section's stack or creates a fragment through
 * FragmentFactory, and routes it through pushFragments. Back presses pop both the map's stack and
 * the manager's back stack together, and finish when the current section is at its root. onStart
 * and onStop keep an app-wide started-activity counter in step with stats tracking.
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.FragmentFactory;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.TabbarRootMenu;
import com.obvizo.v2.views.login.GBCommonLoginView;
import com.obvizo.v2.views.login.GBLoginViewLong;
import com.obvizo.v2.views.login.GBLoginViewShort;
import com.obvizo.v2.views.login.GBLoginViewSocial;

import java.util.HashMap;
import java.util.Stack;

public abstract class RootActivity extends FragmentActivity{

    static final String TAG = RootActivity.class.getSimpleName();

    public ViewGroup mContent;
    
    /**
     * Maps each section id to its fragments in push order. Entries are created lazily by the
     * switch and show methods, so pushFragment, popFragments and onBackPressed assume the entry
     * for the given or current section already exists.
     */
    protected HashMap<String, Stack<Fragment>> mStacks;
    
    /**
     * Key of the section that back navigation works on. The initial "none" has no stack, so one of
     * the switch or show methods must run before popFragments or onBackPressed.
     */
    protected String mCurrentMenuEntry  = "none";
    protected GBCommonLoginView mGBCommonLoginView;

    
    /**
     * Tab bar position set through setTabbarIndex; -1 means none. Values at or above
     * TabbarRootMenu.OTHERS_INDEX mark a section opened from the others entry, which popFragments
     * and onBackPressed handle specially.
     */
    private int mTabbarIndex = -1;
    public interface SubsectionChangeListener {
    	public void notifyChangeSubsection(int newIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map is created before super.onCreate so it already exists while the framework runs
        // its own creation steps.
        mStacks = new HashMap<String, Stack<Fragment>>();
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Shows fragment by replacing whatever is in mContent. isRootPage adds the slide animations.
     * saveFragment is false when the fragment is already the top of the stack, so it is not pushed
     * twice. Every call adds a FragmentManager back-stack entry, whether or not the section stack
     * was pushed.
     */
    private void pushFragments( String rootPageSectionId, Fragment fragment,boolean isRootPage,boolean saveFragment ){
    	
        if( saveFragment == true ) {
            mStacks.get( rootPageSectionId ).push( fragment );
            GBLog.d(TAG, "We save fragment");
        } else {
        	GBLog.d(TAG,"We don't save fragment");
        }
            
        FragmentManager manager = getSupportFragmentManager();
        
        FragmentTransaction ft = manager.beginTransaction();
        if ( isRootPage == true )
        	ft.setCustomAnimations(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
        
        ft.replace(mContent.getId(), fragment);
        ft.addToBackStack( null );
        ft.commit();
    }
    
    /**
     * Removes the top of the current section's stack and pops one FragmentManager back-stack
     * entry, keeping the two in step; Stack.pop throws EmptyStackException if the stack is already
     * empty.
     */
    public void popFragments() {
        mStacks.get( mCurrentMenuEntry ).pop();
        getSupportFragmentManager().popBackStack();    
        // A tab bar section opened from the others entry that has just become empty hands control
        // back to the others entry, and the index resets to -1.
        if(( this instanceof TabBarRootActivity ) && mTabbarIndex>=TabbarRootMenu.OTHERS_INDEX && mStacks.get(mCurrentMenuEntry).isEmpty()){
        	mTabbarIndex=-1;
        	mCurrentMenuEntry = TabbarRootMenu.OTHERS_ENTRY;
        	}
    }
    
    /**
     * A single fragment on the current stack means the section root is showing, so the activity
     * finishes. The exception is a TabBarRootActivity with index at or above OTHERS_INDEX, an
     * entry other than "others" and an existing others stack. There it pops instead, and
     * popFragments returns to the others entry.
     */
    @Override
    public void onBackPressed() {
        /**
         * Check if we are on the root page of a section
         */
        if (( mStacks.get( mCurrentMenuEntry ).size() == 1 ) && (!(this instanceof TabBarRootActivity) || ( this instanceof TabBarRootActivity ) && (mTabbarIndex<TabbarRootMenu.OTHERS_INDEX || mCurrentMenuEntry == "others" || !mStacks.containsKey(TabbarRootMenu.OTHERS_ENTRY)))){
            finish();
        }
        else {
            
			popFragments();

            // A HomeRootActivity finishes on any back press, even after popping.
            if ( this instanceof HomeRootActivity ){
                finish();
            }
        }
    }
    
    /**
     * Opens a section as a fresh root page with a back button. It always creates and pushes a new
     * fragment, whereas switchMenuEntry reuses the top one. Click-to-call sections go to
     * GBLinksManager and leave mCurrentMenuEntry unchanged.
     */
    public void showSectionOrCategories( String rootPageSectionId ) {
    	  if(Settings.getGbsettingsSectionsType(rootPageSectionId) == SettingsConstants.ModuleType.CLICKTO){
              GBLinksManager.instance().manageClickToCallLink(this, rootPageSectionId);
    	  }
    	  else {
    		        mCurrentMenuEntry = rootPageSectionId;
              
                    boolean hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled( rootPageSectionId );
                    int subsectionNum = Settings.getGbsettingsSectionsSubsectionsCount( rootPageSectionId );
                    
                    // Starts on subsection 0 when subsections are enabled and the count is
                    // positive, otherwise -1. For example, enabled with count 3 gives 0, and
                    // enabled with count 0 gives -1.
                    SimpleNavbarFragment fragmentToDisplay = 
                            FragmentFactory.createSimpleNavbarFragment( rootPageSectionId, 
                                    hasSubsections && subsectionNum > 0 ? 0 : -1, true );
                    
                    fragmentToDisplay.showBackButton(true);
                    
                    if ( mStacks.get( rootPageSectionId ) == null ){
                        mStacks.put( rootPageSectionId, new Stack<Fragment>() );
                        GBLog.d( TAG, "Stack for this index doesn't exist. Creation" );
                    }
                    pushFragments( mCurrentMenuEntry, fragmentToDisplay, true, true );
                }
    }


    /**
     * Switches to a section on the given subsection. With no fragment yet, one is created at
     * subsectionId and saved. Otherwise the top fragment is told to change subsection and shown
     * again without a second push. That top fragment must be a SimpleNavbarPagerFragment or a
     * SimpleNavbarListFragment, or the cast throws ClassCastException.
     */
    public void switchSwipeCategorieEntry(String rootPageSectionId, int subsectionId) {
        if(Settings.getGbsettingsSectionsType(rootPageSectionId) == SettingsConstants.ModuleType.CLICKTO){
            GBLinksManager.instance().manageClickToCallLink(this, rootPageSectionId);
  	  }
	  else {
          mCurrentMenuEntry = rootPageSectionId;         
          boolean saveFragment = false;
        // Create if it does't exist
          if ( mStacks.get( rootPageSectionId ) == null ){
              mStacks.put( rootPageSectionId, new Stack<Fragment>() );
              GBLog.d( TAG, "Stack for this index doesn't exist. Creation" );
          }
          Fragment fragmentToDisplay;
          // Fragment doesn't exists
          if ( mStacks.get( rootPageSectionId ).empty() ) {
              GBLog.d( TAG, "List fragment creation" );
              // Fragment not exists
              fragmentToDisplay =  FragmentFactory.createSimpleNavbarFragment( rootPageSectionId, subsectionId, true );
              saveFragment = true;
          }
          // Fragment exists
          else {    
              GBLog.d( TAG, "Fragment already exists" );
              fragmentToDisplay = mStacks.get( mCurrentMenuEntry ).lastElement();
              if (fragmentToDisplay instanceof SimpleNavbarPagerFragment) {
            	  ((SimpleNavbarPagerFragment)fragmentToDisplay).notifyChangeSubsection(subsectionId);
              }
              else
            	  ((SimpleNavbarListFragment)fragmentToDisplay).notifyChangeSubsection(subsectionId);
      		
          }
          pushFragments( mCurrentMenuEntry, fragmentToDisplay, false, saveFragment);
          StatsManager.getInstance().trackPageView("Section");
          StatsManager.getInstance().trackEvent("Section", "Did Appear", Settings.getGbsettingsSectionsTitle(rootPageSectionId));
          }

    }
    
    
    /**
     * Same flow as switchSwipeCategorieEntry, but an existing fragment keeps its current
     * subsection. A new one starts on 0 when subsections are enabled with at least one, else -1.
     */
    public void switchMenuEntry( String rootPageSectionId ){
        
    	if(Settings.getGbsettingsSectionsType(rootPageSectionId) == SettingsConstants.ModuleType.CLICKTO){
            GBLinksManager.instance().manageClickToCallLink(this, rootPageSectionId);
  	  }

	  else {
            mCurrentMenuEntry = rootPageSectionId;         
            boolean saveFragment = false;
          // Create if it does't exist
            if ( mStacks.get( rootPageSectionId ) == null ){
                mStacks.put( rootPageSectionId, new Stack<Fragment>() );
                GBLog.d( TAG, "Stack for this index doesn't exist. Creation" );
            }
            
            Fragment fragmentToDisplay;
            
            // Fragment doesn't exists
            if ( mStacks.get( rootPageSectionId ).empty() ) {
                GBLog.d( TAG, "List fragment creation" );
                // Fragment not exists: start on the first subsection if there is one
                fragmentToDisplay =  FragmentFactory.createSimpleNavbarFragment( rootPageSectionId, 
						                   ( Settings.getGbsettingsSectionsSubsectionsEnabled(rootPageSectionId) &&
						                     Settings.getGbsettingsSectionsSubsectionsCount(rootPageSectionId) >= 1 ) ? 0 : -1, true );
                saveFragment = true;
            }
            // Fragment exists
            else {    
                GBLog.d( TAG, "Fragment already exists" );
                fragmentToDisplay = mStacks.get( mCurrentMenuEntry ).lastElement();
            }
            pushFragments( mCurrentMenuEntry, fragmentToDisplay, false, saveFragment);
            StatsManager.getInstance().trackPageView("Section");
            StatsManager.getInstance().trackEvent("Section", "Did Appear", Settings.getGbsettingsSectionsTitle(rootPageSectionId));
            }
    }

    /**
     * Forwards each result to the active Facebook Session, if there is one. Request code 100 with
     * a non-cancelled result then re-checks Facebook permissions, but only while logged in.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GBLog.d(TAG, "root onActivityResult");
        if (Session.getActiveSession() != null)
    		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        
        if (requestCode == 100 && resultCode != RESULT_CANCELED) {
        	if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
        	GBLog.d(TAG, "root reauth");
            FacebookSharer.getInstance().checkForPermissions();
        	}
        }
    }
    
    @Override
	public void onStart() {
		// The counter counts started activities. onStop decrements it and stops tracking when it
		// reaches 0.
		GBApplication.incrementCounter();
        // Tracking is off only after every activity stopped, or on first start. The interstitial
        // appears when the recorded background time is 0 or more than 10000 ms old. For example,
        // returning after 4 s shows no interstitial, while returning after 12 s shows it.
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
			long time = StatsManager.getInstance().getTimeInBackground();
			if (time == 0 || System.currentTimeMillis() - time > 10000L) {
				startActivity(new Intent(this, AdInterstitialActivity.class));
				overridePendingTransition(R.anim.stay_animation, R.anim.stay_animation);
			}
		}
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}
    
    @Override
	public void onStop() {
		GBApplication.decrementCounter();
		// Tracking stops only once no activity of the app remains started.
		if (GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}
    
    @Override
	public void onResume() {
    	super.onResume();
    	StatsManager.getInstance().trackPageView("Section");
		if(FacebookSharer.hasValidCredentials()){
			AppEventsLogger.activateApp(this,getString(R.string.app_id_facebook));
		}
    }
    
    /**
     * Adds newFragment over the current one instead of replacing it. The old fragment is only
     * hidden, so it stays in the FragmentManager, and popping the back stack reverses both the
     * hide and the add. The section's stack must exist and be non-empty, because lastElement
     * throws NoSuchElementException on an empty stack.
     */
    public void pushFragment( String rootPageSectionId, Fragment newFragment,
            int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation){
        
        // Read before the push so it refers to the fragment being covered.
        Fragment currentFragment = mStacks.get(rootPageSectionId).lastElement();
        mStacks.get(rootPageSectionId).push(newFragment);

        // Animate the switching of fragments
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation);
        ft.hide(currentFragment);
        ft.add( mContent.getId(), newFragment);
        ft.addToBackStack( null );
        ft.commit();  
        
    }
    
    public void setTabbarIndex (int index) {
   	 mTabbarIndex = index;
   }
    /**
     * Inflates the login overlay only when the user manager asks for it, the app is restricted and
     * the login_stub ViewStub is still in the layout. An inflated ViewStub replaces itself, so
     * later calls find null and never inflate twice. SOCIAL and SHORT each pick their own layout,
     * and every other template uses the long one.
     */
    protected void inflateLoginViewIfNecessary(){
    	
		ViewStub stub = (ViewStub) findViewById(R.id.login_stub);
		if (GBApiUserManager.instance().showLoginView() && stub != null && Settings.getGbsettingsIsrestricted()) {
				SettingsConstants.LoginTemplate loginTemplate = Settings.getGbsettingsLoginTemplate();
				switch (loginTemplate) {
				case SOCIAL:
					stub.setLayoutResource(R.layout.login_view_social_wrapper);
		    		mGBCommonLoginView = (GBLoginViewSocial)stub.inflate();
		    		mGBCommonLoginView.initUI(this, false , false);
					break;
				case SHORT:
					stub.setLayoutResource(R.layout.login_view_short_wrapper);
		    		mGBCommonLoginView = (GBLoginViewShort)stub.inflate();
		    		mGBCommonLoginView.initUI(this, false , false);	
					break;
				default:
					stub.setLayoutResource(R.layout.login_view_long_wrapper);
		    		mGBCommonLoginView = (GBLoginViewLong)stub.inflate();
		    		mGBCommonLoginView.initUI(this, false , false);
					break;
				}
		    	
			}
    }
    
}
