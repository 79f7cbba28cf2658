/*
 * Root activity that lays out the section menu, a shadow strip and the section content side by
 * side inside a SwipeLayout that slides the menu. onCreate orders the root sections and builds the
 * views. It then runs the base onCreate and opens a starting section, possibly followed by a
 * click-to section passed in the intent. Every later section switch goes through switchMenuEntry,
 * which closes the menu and moves the menu highlight. The navigation depth is raised in onCreate
 * and lowered in onDestroy, and login callbacks hide the login view and refresh the menu.
 */
package com.obvizo.v2.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.SwipeLayout;
import com.obvizo.v2.views.SwipeMenu;
import com.obvizo.v2.views.login.GBCommonLoginView;
import com.obvizo.v2.views.login.GBLoginViewSocial;

import java.util.ArrayList;
import java.util.Arrays;

public class SwipeActivity extends RootActivity implements GBApiUserManager.GBApiUserListener{
	
	final static String TAG = SwipeActivity.class.getSimpleName();

	/**
	 * Root section ids in menu order. Menu indices given to mMenu are positions in this list, and
	 * a section missing from it gives index -1.
	 */
	private ArrayList<String> mTargets;
	private SwipeMenu mMenu;
	private SwipeLayout mainSwipeLayout;
	
	/**
	 * Refreshes the menu entries after a successful login.
	 */
	private GBCommonLoginView.GBUserApiLoginListener mLoginListener = new GBCommonLoginView.GBUserApiLoginListener() {
		@Override
		public void loginSuccessful() {
			updateSectionsList();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Resources res = getResources();
		int deviceWidth = res.getDisplayMetrics().widthPixels;
		int shadowWidth = res.getDimensionPixelSize(R.dimen.swipe_menu_shadow_width);
		
		// With the profile hook on and a usable profile section id, the profile section moves to
		// the front and is dropped from its usual place: root targets [A, P, B] with profile P
		// give [P, A, B].
		if(Settings.getGbsettingsLoginHookuserprofile() && Utils.isStringValid(Settings.getProfileSectionId())) {
			String profileSection = Settings.getProfileSectionId();
			String[] targets = Settings.getGbsettingsRootTargets();
			int nbTargets = targets.length;
			mTargets = new ArrayList<String>();
			mTargets.add(profileSection);
			for(int i=0; i< nbTargets; i++) {
				if(!profileSection.contentEquals(targets[i])) {
					mTargets.add(targets[i]);
				}
			}			
		}
		else {
			mTargets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
		}

		mMenu = new SwipeMenu(this);
		// Height MATCH_PARENT: the menu is one screen wide and fills the parent's height.
		mMenu.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		mMenu.initUI(this, mTargets.toArray(new String[mTargets.size()]));
		
		LinearLayout globalContent = new LinearLayout(this);
		// The outer content row is one shadow strip wider than the screen: the shadow on the left,
		// then the screen-wide content container.
		globalContent.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth+shadowWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
		View shadow = new View(this);
		shadow.setBackgroundResource(R.drawable.swipemenu_shadow);
		shadow.setLayoutParams(new LinearLayout.LayoutParams(shadowWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		globalContent.addView(shadow);
		mContent = new LinearLayout(this);
		mContent.setId(1234);
		mContent.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
		globalContent.addView(mContent);
		int menuWidth = Settings.getGbsettingsRootMenuWidth();
		// A configured width of -1 means 80% of the screen, so 1080 px gives 864 px. Any other
		// value is taken as dp and converted to pixels.
		if(menuWidth == -1) menuWidth = (int) (deviceWidth * 0.8);
		else menuWidth = UiUtils.convertDpToPixel(menuWidth, this);
		
	   // The login view is not built here: this stub carries the login_stub id, and the view it
	   // inflates will get the login_view id.
	   ViewStub vs = new ViewStub(this);
	   vs.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
	   

	   vs.setId(R.id.login_stub);
	   vs.setInflatedId(R.id.login_view);
	   mainSwipeLayout = new SwipeLayout(this, this, mMenu, globalContent, vs, menuWidth );
					
		setContentView(mainSwipeLayout);
		// The swipe layout is as wide as content, shadow and menu together, e.g. 1080 + shadow +
		// 864 px, so all three fit side by side.
		mainSwipeLayout.setLayoutParams(new FrameLayout.LayoutParams(deviceWidth + menuWidth + shadowWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		
		GBApplication.incrementNavigationDepth();
		// Runs only after the swipe layout holding the login stub has become the content view.
		inflateLoginViewIfNecessary();
		
		// mContent and the content view are already in place when the base onCreate runs.
		super.onCreate(savedInstanceState);

		String clickToCallSectionFromNotification = null;
		String sectionId = getIntent().getStringExtra("sectionId");
		// Without a sectionId extra, the first section that is neither click-to nor profile opens,
		// through the init variant that sets the initial menu states.
		if (sectionId == null) {
			sectionId = getFirstNotClickToOrProfileSectionId(mTargets);
			switchMenuEntryInit(sectionId);
		} else if(Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.CLICKTO &&
				(Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.PROFILE || !Settings.getGbsettingsLoginHookuserprofile())) {
			// A regular section, or a profile section while the profile hook is off, opens
			// directly.
			switchMenuEntry(sectionId);
		} else {
			// A click-to section, or a profile section with the hook on, is held back. The first
			// regular section opens first, and the held section is switched to at the end of
			// onCreate.
			clickToCallSectionFromNotification = sectionId;
			sectionId = getFirstNotClickToOrProfileSectionId(mTargets);
			switchMenuEntry(sectionId);
		}	
		
		if(clickToCallSectionFromNotification != null) {
			switchMenuEntry(clickToCallSectionFromNotification);
		}
	}
	
	/**
	 * Lorsque cette activite est detruite, il faut decrementer le compteur de profondeur de navigation.
	 */
	@Override
	public void onDestroy () {
		GBApplication.decrementNavigationDepth();
		super.onDestroy();
	}
	
	/**
	 * Returns the first id whose type is neither CLICKTO nor PROFILE, or null for an empty list.
	 * The first pass re-reads index 0, so types [CLICKTO, CLICKTO, other] visit indices 0, 0, 1, 2
	 * and return the third id. If every section is click-to or profile, the last id is returned.
	 */
	private String getFirstNotClickToOrProfileSectionId(ArrayList<String> targets) {
		String sectionId = null;
		if (targets.size() > 0) {
			sectionId = targets.get(0);
			int i = 0;
			while((Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO
					|| Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.PROFILE) 
					&& i < targets.size()) {
				sectionId = targets.get(i);
				i++;
			}
		}
		return sectionId;
	}
	
	
	@Override
	public void switchSwipeCategorieEntry(String sectionId, int subsectionIndex) {
		super.switchSwipeCategorieEntry(sectionId, subsectionIndex);
		mainSwipeLayout.closeMenu();
	}
	
	@Override
	public void switchMenuEntry(String sectionId) {
		super.switchMenuEntry(sectionId);
		mainSwipeLayout.closeMenu();
		// Click-to sections leave the highlight where it was. Other sections highlight their
		// position in mTargets.
		if(Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.CLICKTO)
			mMenu.setSelectedIndex(mTargets.indexOf(sectionId));
	}
	
	/**
	 * Used only for the first section in onCreate. It calls the base switch directly, bypassing
	 * this class's override, and sets the selection with InitSelectedStates instead of
	 * setSelectedIndex.
	 */
	private void switchMenuEntryInit(String sectionId) {
		super.switchMenuEntry(sectionId);
		mainSwipeLayout.closeMenu();
		mMenu.InitSelectedStates(mTargets.indexOf(sectionId));
	}
	
	public void setSwipeAnimationListener(SwipeLayout.SwipeAnimationListener swipeAnimationListener) {
		mainSwipeLayout.setSwipeAnimationListener(swipeAnimationListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mGBCommonLoginView != null && mGBCommonLoginView instanceof GBLoginViewSocial)
			((GBLoginViewSocial)mGBCommonLoginView).checkSocialConnectionState();
		// Hides the login view whenever the user manager no longer asks for it.
		if(mGBCommonLoginView != null && !GBApiUserManager.instance().showLoginView()) mGBCommonLoginView.setVisibility(View.GONE);
	}
	
	@Override
	public void onRequestSuccess() {
		// Acts only while the login view is on screen and no longer required: it hides the view
		// and refreshes the menu entries.
		if(mGBCommonLoginView != null && mGBCommonLoginView.isShown() && !GBApiUserManager.instance().showLoginView()) {
			mGBCommonLoginView.setVisibility(View.GONE);
			updateSectionsList();
		}
	}

	

	@Override
	public void onRequestFailed() {
	}

	public void updateSectionsList() {
		mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
	}
	

}
