package com.obvizo.v2.fragments;

import android.widget.ListAdapter;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.TabbarRootOthersAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.node.NodeListClassic;

import java.util.Arrays;

/**
 * The tab bar's "others" entry (its "More" tab, TabbarRootMenu.OTHERS_ENTRY): the root's sections
 * from the fifth on, listed as a node lists its targets; a tapped one is shown inside the entry.
 */
public class TabbarRootOthersList extends NodeListClassic {

	public TabbarRootOthersList() {
		super();
	}

	public TabbarRootOthersList(String pSectionId) {
		super(pSectionId);
	}

	@Override
	protected ListAdapter createAdapter() {
		return new TabbarRootOthersAdapter(this);
	}

	@Override
	protected void openTarget(String target) {
		// Assumes the host is a RootActivity; any other host throws ClassCastException.
		RootActivity root = (RootActivity) getActivity();
		// the section's place among the root's targets, as a tab sets it: back then leads to "others"
		root.setTabbarIndex(Arrays.asList(Settings.getGbsettingsRootTargets()).indexOf(target));
		root.showSectionOrCategories(target);
	}
}
