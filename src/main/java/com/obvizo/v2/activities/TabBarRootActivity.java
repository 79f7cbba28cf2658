/*
 * Root activity that shows the root sections in a tab bar above a content area, both taken from
 * the tabbar_root_activity layout. onCreate fills the tab bar with the configured root targets and
 * runs the base onCreate. It then picks a tab and opens its section, and a click-to section from
 * the intent is opened last, on top of a regular one. The navigation depth is raised in onCreate
 * and lowered in onDestroy, and the login view is hidden once the user manager no longer asks for
 * it.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.views.TabbarRootMenu;
import com.obvizo.v2.views.login.GBLoginViewSocial;

import java.util.ArrayList;
import java.util.Arrays;

public class TabBarRootActivity extends RootActivity implements GBApiUserManager.GBApiUserListener{
	
	private TabbarRootMenu mTabbarMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tabbar_root_activity);
		mContent = (ViewGroup) findViewById(R.id.root_tabbar_content);
		mTabbarMenu = (TabbarRootMenu) findViewById(R.id.root_tabbar_menu);
		
        ArrayList<String> targets;
        // A missing root target list gives an empty tab bar instead of a null list.
        if(Settings.getGbsettingsRootTargets() != null)
        	targets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
        else
        	targets = new ArrayList<String>();

		mTabbarMenu.initUI(this, targets);

        super.onCreate(savedInstanceState);
        
        GBApplication.incrementNavigationDepth();
		inflateLoginViewIfNecessary();
		
		String sectionID = getIntent().getStringExtra("sectionId");
		String clickToCallSectionFromNotification = null; 
		// With no extra, or a click-to section in the extra, the first non-click-to section is
		// chosen. A click-to id is kept and opened at the end.
		if (sectionID == null) {
			sectionID = getFirstNotClickToSectionId(targets);
		}else if(Settings.getGbsettingsSectionsType(sectionID) == SettingsConstants.ModuleType.CLICKTO) {
			clickToCallSectionFromNotification = sectionID;
			sectionID = getFirstNotClickToSectionId(targets);
		}
		
		// indexOf gives -1 for a null or unknown section, as when targets is empty.
		int menuIndexEntry = targets.indexOf(sectionID);
		// When this call returns true, the Others tab is selected and its entry opened before the
		// section itself is shown. Otherwise the section's own tab is selected and opened.
		if (mTabbarMenu
				.setTabbarRootMenuItemStillSelectedAtAndReturnIsOther(menuIndexEntry)) {
			setTabbarIndex(TabbarRootMenu.OTHERS_INDEX);
			switchMenuEntry(TabbarRootMenu.OTHERS_ENTRY);
			showSectionOrCategories(sectionID);
		} else {
			setTabbarIndex(menuIndexEntry);
			switchMenuEntry(sectionID);
		}
			

		
		if(clickToCallSectionFromNotification != null) {
			switchMenuEntry(clickToCallSectionFromNotification);
		}
	}
	
	@Override
	public void onDestroy () {
		GBApplication.decrementNavigationDepth();
		super.onDestroy();
	}
	
	
	/**
	 * Returns the first id whose type is not CLICKTO, or null for an empty list. The first pass
	 * reads index 0 twice, and a list that is all click-to returns its last id.
	 */
	private String getFirstNotClickToSectionId(ArrayList<String> targets) {
		
		if (targets.size() <= 0)
			return null;

		String sectionId = targets.get(0);
		int i = 0;
		while(Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO && i < targets.size()) {
			sectionId = targets.get(i);
			i++;
		}
		
		return sectionId;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mGBCommonLoginView != null && mGBCommonLoginView instanceof GBLoginViewSocial)
			((GBLoginViewSocial)mGBCommonLoginView).checkSocialConnectionState();
		if(mGBCommonLoginView != null && !GBApiUserManager.instance().showLoginView()) mGBCommonLoginView.setVisibility(View.GONE);
	}
	
	@Override
	public void onRequestSuccess() {
		// Only hides the login view; the menu is not refreshed here.
		if(mGBCommonLoginView != null && mGBCommonLoginView.isShown() && !GBApiUserManager.instance().showLoginView()) {
			mGBCommonLoginView.setVisibility(View.GONE);
		}
	}

	

	@Override
	public void onRequestFailed() {
	}


}
