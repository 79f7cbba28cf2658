package com.obvizo.v2.fragments.node;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.adapters.NodeListClassicAdapter;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;

/**
 * A node section (NODE_LIST_CLASSIC, NODE_LIST_CLASSIC_COLOR): its target sections as a list; a
 * tapped row opens its section on a page of its own, as the home menus do.
 */
public class NodeListClassic extends SimpleNavbarFragment {

	protected ListView mList;

	public NodeListClassic() {
		super();
	}

	public NodeListClassic(String pSectionId) {
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Attached to the navbar fragment's content view, which lies inside v, so v.findViewById
		// finds the list.
		inflater.inflate(R.layout.node_list_fragment, getContentView(), true);
		mList = (ListView) v.findViewById(R.id.node_list);
		mList.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// Subclasses give other rows by overriding createAdapter (NodeListGrid).
		mList.setAdapter(createAdapter());
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first cell (under the navbar) has no section; each row carries its target in its tag
				if (position > 0 && view.getTag() instanceof String)
					openTarget((String) view.getTag());
			}
		});
		return v;
	}

	protected ListAdapter createAdapter() {
		// The color template is the same list in its color look.
		boolean colorMode = Settings.getGbsettingsSectionsTemplate(mSectionId) == SettingsConstants.TemplateType.NODE_LIST_CLASSIC_COLOR;
		return new NodeListClassicAdapter(mSectionId, this, colorMode);
	}

	/** Opens a target section: a click-to link runs its action, any other section gets its page. */
	protected void openTarget(String target) {
		// A click-to section has no page of its own; the links manager runs its action instead.
		if (Settings.getGbsettingsSectionsType(target) == SettingsConstants.ModuleType.CLICKTO) {
			GBLinksManager.instance().manageClickToCallLink(getActivity(), target);
		} else {
			// Each target gets a new HomeRootActivity, which is given only the section id.
			Intent intent = new Intent(getActivity(), HomeRootActivity.class);
			intent.putExtra("sectionId", target);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}
}
