package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.TabbarRootMenu;
import com.obvizo.v2.views.cells.TabbarRootOtherCell;

import java.util.Arrays;

/**
 * Rows of the tab bar's "others" list: the fragment's first cell under the navbar, then one
 * TabbarRootOtherCell per root target from the "others" tab on, with the icon, title and colours
 * of its section's tab. Each row carries its section id in its tag.
 */
public class TabbarRootOthersAdapter extends BaseAdapter {

	private final SimpleNavbarFragment mFragment;
	private final String[] mTargets;

	public TabbarRootOthersAdapter(SimpleNavbarFragment fragment) {
		mFragment = fragment;
		String[] targets = Settings.getGbsettingsRootTargets();
		// The settings must hold at least OTHERS_INDEX root targets, or copyOfRange throws.
		// Exactly that many gives an empty list.
		mTargets = Arrays.copyOfRange(targets, TabbarRootMenu.OTHERS_INDEX, targets.length);
	}

	@Override
	public int getCount() {
		// One more than the targets for the first cell. getItem shifts by one to match.
		return mTargets.length + 1;
	}

	@Override
	public String getItem(int position) {
		return (position == 0) ? null : mTargets[position - 1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		if (position == 0) {
			// The first cell is as high as the navbar. It never takes convertView and is always
			// the fragment's view.
			int height = context.getResources().getDimensionPixelSize(R.dimen.navbar_height);
			mFragment.mFirstCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			return mFragment.mFirstCell;
		}
		String id = getItem(position);
		// the first cell may come back as convertView for a row
		TabbarRootOtherCell cell = (convertView instanceof TabbarRootOtherCell) ? (TabbarRootOtherCell) convertView : new TabbarRootOtherCell(context);
		// Every bind sets the whole cell again, so a reused cell keeps nothing of its former
		// section.
		cell.initUI(context, TabbarRootMenu.iconDrawable(context.getResources(), DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsIconImageImageUrl(id)),
				Settings.getGbsettingsSectionsMenuIconNormaltextureImageurl(id), Settings.getGbsettingsSectionsMenuIconNormalcolor(id)),
				Settings.getGbsettingsSectionsTitle(id), Settings.getGbsettingsSectionsMenuTextfontColor(id), Settings.getGbsettingsSectionsMenuTextfontSize(id),
				DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(id)), 0, null, 0, 0, 0, 0, 0,
				Settings.getGbsettingsRootMenuSeparatortype(), Settings.getGbsettingsRootMenuSeparatorcolor());
		cell.setBackgroundColor(Settings.getGbsettingsSectionsMenuCellbackgroundcolor(id));
		// The tag is the section id, the same as getItem for this position.
		cell.setTag(id);
		return cell;
	}
}
