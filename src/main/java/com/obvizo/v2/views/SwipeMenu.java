package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.adapters.SwipeMenuSectionsAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

/**
 * Menu of SwipeActivity: background, header and an expandable list of the sections, whose children
 * are the subsections of expandable sections. It keeps which section (and subsection) is selected.
 */
public class SwipeMenu extends RelativeLayout {

	private SwipeMenuSectionsAdapter mAdapter;
	private ExpandableListView mMenuList;

	/** Group and child positions of the highlighted entry; -1 means none. */
	private int mSelectedIndex = -1;
	private int mSelectedSubindex = -1;

	public SwipeMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
	}

	/**
	 * Styles the menu from the settings and lists the targets. A section without subsections
	 * opens when its row is clicked; one with subsections opens its children instead (closing the
	 * others), and the adapter's child rows open the subsections.
	 */
	public void initUI(final SwipeActivity activity, final String[] targets) {
		ImageView headerBanner = (ImageView) findViewById(R.id.swipe_menu_header_banner);
		TextView headerTitle = (TextView) findViewById(R.id.swipe_menu_header_title);
		ImageView background = (ImageView) findViewById(R.id.swipe_menu_background);
		mMenuList = (ExpandableListView) findViewById(R.id.swipe_menu_list);

		// Background: image if any, colour otherwise
		String backgroundImageUrl = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();
		if (backgroundImageUrl != null) {
			background.setImageDrawable(DataManager.instance().getSettingsDrawable(backgroundImageUrl));
		} else {
			background.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
		}

		// Header: image if any, colour otherwise
		String headerImageUrl = Settings.getGbsettingsRootHeaderBackgroundimageImageurl();
		if (headerImageUrl != null) {
			headerBanner.setImageBitmap(DataManager.instance().getSettingsBitmap(headerImageUrl));
		} else {
			headerBanner.setBackgroundColor(Settings.getGbsettingsRootHeaderBackgroundcolor());
		}

		// Header title: a title image wins over the text
		String headerTitleImage = Settings.getGbsettingsRootHeaderTitleimageImageurl();
		String title = Settings.getGbsettingsRootHeaderTitle();
		if (headerTitleImage != null) {
			Bitmap b = DataManager.instance().getSettingsBitmap(headerTitleImage);
			// With a title image, the image is set as the title's background and no text is set.
			headerTitle.setBackground(new BitmapDrawable(getResources(), b));
		} else if (title != null) {
			headerTitle.setText(title);
			headerTitle.setTextColor(Settings.getGbsettingsRootHeaderTitlefontColor());
			headerTitle.setTextSize(Settings.getGbsettingsRootHeaderTitlefontSize());
			headerTitle.setShadowLayer(Settings.getGbsettingsRootHeaderTitlefontShadowSize(),
					Settings.getGbsettingsRootHeaderTitlefontShadowOrientationleft(),
					Settings.getGbsettingsRootHeaderTitlefontShadowOrientationtop(),
					Settings.getGbsettingsRootHeaderTitlefontShadowColor());
			String fontUrl = Settings.getGbsettingsRootHeaderTitlefontUrl();
			if (fontUrl != null) {
				headerTitle.setTypeface(DataManager.instance().getTypeface(fontUrl));
			}
			// Right alignment applies only to the text title.
			if (Settings.getGbsettingsIsrtl()) {
				headerTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
		}

		// The other methods use mAdapter and mMenuList, so this must run before them.
		mAdapter = new SwipeMenuSectionsAdapter(this, activity, targets);
		mMenuList.setAdapter(mAdapter);
		// Removes the list's default expand arrow.
		mMenuList.setGroupIndicator(null);
		mMenuList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		mMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A click on an open section only closes it; it opens nothing.
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else if (mAdapter.getChildrenCount(groupPosition) == 0) {
					closeAllGroups();
					// A section without children has no subsection to highlight.
					mSelectedSubindex = -1;
					// Group positions index targets, so the adapter must list the groups in the
					// same order as targets.
					activity.switchMenuEntry(targets[groupPosition]);
				} else {
					closeAllGroups();
					parent.expandGroup(groupPosition);
				}
				// Consumed: the list must not expand or collapse on its own as well
				return true;
			}
		});
	}

	private void closeAllGroups() {
		// Collapsing a group that is already closed changes nothing.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mMenuList.collapseGroup(i);
		}
	}

	public SwipeMenuSectionsAdapter getSwipeMenuAdapter() {
		return mAdapter;
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public int getSelectedSubindex() {
		return mSelectedSubindex;
	}

	/**
	 * Highlights the section at index (-1: none) and redraws the rows.
	 */
	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
		// The adapter was given this menu, so redrawing makes the rows show the new selection.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * First selection: a section with subsections is shown open, on its first subsection.
	 */
	public void InitSelectedStates(int index) {
		mSelectedIndex = index;
		// An index of -1 or out of range is only stored. Nothing is expanded, and the subindex
		// keeps its value.
		if (index >= 0 && index < mAdapter.getGroupCount() && mAdapter.getChildrenCount(index) != 0) {
			mMenuList.expandGroup(index);
			mSelectedSubindex = 0;
		}
		mAdapter.notifyDataSetChanged();
	}
}
