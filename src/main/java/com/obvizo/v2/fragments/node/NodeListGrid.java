package com.obvizo.v2.fragments.node;

import android.widget.ListAdapter;

import com.obvizo.v2.adapters.NodeListUneGridAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A node section as a grid (NODE_LIST_GRID, NODE_LIST_GRID_COLOR): two tiles per row, a tapped
 * tile opens its section.
 */
public class NodeListGrid extends NodeListClassic implements NodeListUneGridAdapter.NodeGridUneListener {

	public NodeListGrid() {
		super();
	}

	public NodeListGrid(String pSectionId) {
		super(pSectionId);
	}

	@Override
	protected ListAdapter createAdapter() {
		boolean colorMode = Settings.getGbsettingsSectionsTemplate(mSectionId) == SettingsConstants.TemplateType.NODE_LIST_GRID_COLOR;
		// A row holds two tiles, so a row click cannot tell which was tapped. The adapter reports
		// the tapped tile's target through onClickItem.
		return new NodeListUneGridAdapter(mSectionId, this, colorMode, this);
	}

	@Override
	public void onClickItem(String target) {
		openTarget(target);
	}
}
