package com.obvizo.v2.fragments;

import android.widget.ListAdapter;

import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.TabbarRootOthersAdapter;
import com.obvizo.v2.fragments.node.NodeListClassic;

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
		((RootActivity) getActivity()).showSectionOrCategories(target);
	}
}
