/*
 * Runs the root screen: a sliding side menu that lists the root sections, with the chosen
 * section's content shown beside it. onCreate builds the ordered target list, makes a menu group
 * click either open a section or expand its sub-entries, sets up the SlidingMenu, and then opens a
 * first section chosen from the "sectionId" intent extra or from the targets. selectedIndex and
 * selectedSubindex hold the highlighted menu entry, and their setters refresh the menu adapter so
 * the rows redraw. Login view visibility is checked again on resume and after a successful user
 * API request.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.NewSwipeMenuLayout;
import com.obvizo.v2.views.login.GBCommonLoginView;
import com.obvizo.v2.views.login.GBLoginViewSocial;

import java.util.ArrayList;
import java.util.Arrays;

public class NewSwipeActivity extends RootActivity implements GBApiUserManager.GBApiUserListener {

	NewSwipeMenuLayout mMenu;
	SlidingMenu mMenuSwipeSliding;
	ArrayList<String> mTargets;
	
	/**
	 * -1 means nothing is highlighted; it stays that way until a section is opened.
	 */
	private int selectedIndex = -1;
	private int selectedSubindex = -1;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GBApplication.incrementNavigationDepth();
        
        setContentView(R.layout.new_swipe_activity);
        
        // With the profile hook on and a valid profile section id, the profile section is placed
        // first and skipped among the root targets so it appears once, e.g. targets [A, P, B] with
        // profile P give [P, A, B].
        if (Settings.getGbsettingsLoginHookuserprofile() && Utils.isStringValid(Settings.getProfileSectionId())){
            String profileSection = Settings.getProfileSectionId();
            String targets[] = Settings.getGbsettingsRootTargets();
            int nb = targets.length;
            mTargets = new ArrayList<String>();
            mTargets.add(profileSection);
            for (int i =0; i<nb; ++i){
                if (!profileSection.contentEquals(targets[i]))
                    mTargets.add(targets[i]);
            }
        } else {
            mTargets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
        }
        mMenu = new NewSwipeMenuLayout(this);
        mContent = (ViewGroup)findViewById(R.id.swipe_menu_activity_background);
        ImageView background = (ImageView)findViewById(R.id.swipe_menu_activity_content);
        
        // The group click handler always returns true, so the list view's own expand handling
        // never runs and this code decides every expand or collapse.
        mMenu.initUI(this, mTargets.toArray(new String[mTargets.size()]),  new ExpandableListView.OnGroupClickListener(){
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition))
                    parent.collapseGroup(groupPosition);
                else {
                    // A group with no children opens its section directly and clears the
                    // sub-selection. A group with children is expanded on its own, after the
                    // others close, and the content does not change.
                    if (mMenu.getSwipeMenuAdapter().getChildrenCount(groupPosition) == 0) {
                        mMenu.closeAllGroups();
                        setSelectedSubindex(-1);
                        switchMenuEntry(mTargets.get(groupPosition));
                    }
                    else {
                        mMenu.closeAllGroups();
                        parent.expandGroup(groupPosition);
                    }
                }
                return true;
            }
        });
        
        int deviceWidth = getResources().getDisplayMetrics().widthPixels;
        
        mMenuSwipeSliding = new SlidingMenu(this);
        mMenuSwipeSliding.setMode(0);
        mMenuSwipeSliding.setTouchModeAbove(0);
        mMenuSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
        mMenuSwipeSliding.setShadowDrawable(R.drawable.little_swipe_border_gradient);
        // The menu takes 80% of the screen width, e.g. 1080 px gives 864 px.
        mMenuSwipeSliding.setBehindWidth((int) Math.round(deviceWidth*0.8));
        mMenuSwipeSliding.setFadeDegree(0.35f);
        mMenuSwipeSliding.attachToActivity(this, 1);
        mMenuSwipeSliding.setBehindScrollScale(0.25f);
        mMenuSwipeSliding.setMenu(mMenu);
        
        final String backgroundImageUrl = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();
        if (backgroundImageUrl != null) {
            final Drawable b = DataManager.instance().getSettingsDrawable(backgroundImageUrl);
            background.setImageDrawable(b);
        } else {
            background.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
        }        
        inflateLoginViewIfNecessary();
        
        String sectionId = getIntent().getStringExtra("sectionId");
        String clickToCallSectionFromNotification = null;
        // With no extra, the first regular section goes through switchMenuEntryInit, which expands
        // its group and selects sub-entry 0. It is then passed to switchMenuEntry again below.
        if (sectionId == null){
        	sectionId = getFirstNotClickToOrProfileSectionId(mTargets);
        	switchMenuEntryInit(sectionId);
        }
        else if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO
                || (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.PROFILE && Settings.getGbsettingsLoginHookuserprofile())){
        	clickToCallSectionFromNotification = sectionId;
        	sectionId = getFirstNotClickToOrProfileSectionId(mTargets);
        }
        switchMenuEntry(sectionId);
        if(clickToCallSectionFromNotification != null){
        	switchMenuEntry(clickToCallSectionFromNotification); 
        }
    }
    
    @Override
	public void onDestroy() {
        // Pairs with the increment in onCreate.
        GBApplication.decrementNavigationDepth();
        super.onDestroy();
    }
    
    // First target that is neither click-to nor profile; the last target if all of them are.
    private String getFirstNotClickToOrProfileSectionId(ArrayList<String> targets){
    	// An empty list returns null, which is then passed on to the switch calls. Because i
    	// starts at 0, the first pass of the loop reads index 0 again before moving forward.
    	if (targets.size() >0){
    	String sectionId = targets.get(0);
    	int i = 0;
    	while (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO 
    			|| Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.PROFILE){
    		if (i<targets.size())
    			sectionId = targets.get(i++);
    		else
    			break;
    	}
    	return sectionId;
    	}
    	return null;
    }

    public void toggleMenu() {
        mMenuSwipeSliding.toggle();
    }

    @Override
    public void switchMenuEntry(final String sectionId) {
        super.switchMenuEntry(sectionId);
        // Click-to sections leave the highlight unchanged. A sectionId missing from mTargets gives
        // indexOf -1, which clears the highlight.
        if (Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.CLICKTO)
            setSelectedIndex(mTargets.indexOf(sectionId));
        // Every section switch toggles the sliding menu.
        mMenuSwipeSliding.toggle();
    }

    @Override
    public void switchSwipeCategorieEntry(String sectionId, int position) {
        super.switchSwipeCategorieEntry(sectionId, position);
        mMenuSwipeSliding.toggle();
    }
    
    /**
     * Calls the parent directly, so the override's setSelectedIndex is skipped. InitSelectedStates
     * sets the index without calling notifyDataSetChanged.
     */
    private void switchMenuEntryInit(final String sectionId) {
        super.switchMenuEntry(sectionId);
        mMenuSwipeSliding.toggle();
        InitSelectedStates(mTargets.indexOf(sectionId));
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    public void InitSelectedStates(int i){
    	selectedIndex = i;
        // If the opening section has sub-entries, its group is expanded and the first sub-entry is
        // selected.
        if (mMenu.getSwipeMenuAdapter().getChildrenCount(i) !=0){
            mMenu.getSwipeMenuExpandableListView().expandGroup(i);
            setSelectedSubindex(0);
        }
    }

    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
        mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
    }
    
    public void setSelectedSubindex(final int i) {
        this.selectedSubindex = i;
        mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
    }

    public int getSelectedSubindex() {
        return selectedSubindex;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (mGBCommonLoginView != null && mGBCommonLoginView instanceof GBLoginViewSocial)
            ((GBLoginViewSocial)mGBCommonLoginView).checkSocialConnectionState();
        // Hides the login view when the user manager no longer asks for it, e.g. after logging in
        // from another screen.
        if (mGBCommonLoginView != null && ! GBApiUserManager.instance().showLoginView()) {
            mGBCommonLoginView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestSuccess() {
        // Acts only while the login view is on screen. It then hides the view and redraws the menu
        // so the section list can reflect the new user state.
        if (mGBCommonLoginView != null && mGBCommonLoginView.isShown() 
                && ! GBApiUserManager.instance().showLoginView()) {
            mGBCommonLoginView.setVisibility(View.GONE);
            updateSectionsList();
        }
    }

    @Override
    public void onRequestFailed() {    }
    
    public void updateSectionsList() {
        mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
    }
    
    /**
     * Handed out through getGBUserApiLoginListener. A successful login only refreshes the menu
     * rows.
     */
    private GBCommonLoginView.GBUserApiLoginListener mLoginListener = new GBCommonLoginView.GBUserApiLoginListener() {
        
        @Override
        public void loginSuccessful() {
            updateSectionsList();
        }
    };
    
    public GBCommonLoginView.GBUserApiLoginListener getGBUserApiLoginListener() {
        return mLoginListener;
    }
}
