package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.TabBarRootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;

import java.util.ArrayList;

/**
 * Tab bar at the bottom of TabBarRootActivity: one tab (icon and title) per root target, at most
 * five. With more than five targets the fifth tab is "others", which opens the "others" entry of
 * the activity (the list of the remaining targets). Tabs take the colours of their section's menu
 * entry; the "others" tab those of the first target it holds.
 */
public class TabbarRootMenu extends LinearLayout {

	private static final int MAX_TABS = 5;
	/** Index of the "others" tab, and the tab bar index the activity uses for it. */
	public static final int OTHERS_INDEX = MAX_TABS - 1;
	public static final String OTHERS_ENTRY = "others";

	private Tab[] mTabs = new Tab[0];
	private boolean mHasOthers;
	private int mSelectedTab = -1;

	public TabbarRootMenu(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TabbarRootMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Builds the tabs. A click on a tab opens its section (or the "others" entry) in the activity;
	 * a click-to section runs its link and the selected tab stays.
	 */
	public void initUI(final TabBarRootActivity activity, ArrayList<String> targets) {
		removeAllViews();
		// Example: seven targets give five tabs, and the fifth holds targets 4 to 6. Four targets
		// give four plain tabs.
		mHasOthers = targets.size() > MAX_TABS;
		int nbTabs = Math.min(targets.size(), MAX_TABS);
		mTabs = new Tab[nbTabs];
		mSelectedTab = -1;

		for (int i = 0; i < nbTabs; i++) {
			final int index = i;
			// With exactly five targets the fifth tab is an ordinary section tab.
			final boolean isOthers = mHasOthers && i == OTHERS_INDEX;
			// For the "others" tab this is the first target it holds, and its colours come from
			// it.
			final String sectionId = targets.get(i);
			Tab tab = new Tab(getContext(), sectionId, isOthers);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isOthers) {
						activity.setTabbarIndex(OTHERS_INDEX);
						activity.switchMenuEntry(OTHERS_ENTRY);
						selectTab(index);
					} else if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO) {
						activity.switchMenuEntry(sectionId);
					} else {
						activity.setTabbarIndex(index);
						activity.switchMenuEntry(sectionId);
						selectTab(index);
					}
				}
			});
			mTabs[i] = tab;
			// Width 0 with weight 1 gives every tab an equal share of the bar.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// The Tab constructor sets no colours, so this paints every tab in its unselected state.
		selectTab(-1);
	}

	/**
	 * Selects the tab that shows the target at index (nothing for -1).
	 *
	 * @return true when that target is reached through the "others" tab, which is then selected
	 */
	public boolean setTabbarRootMenuItemStillSelectedAtAndReturnIsOther(int index) {
		// When there are more than five targets, every index from the fifth onward is shown by the
		// "others" tab. Example: index 6 of seven returns true.
		if (mHasOthers && index >= OTHERS_INDEX) {
			selectTab(OTHERS_INDEX);
			return true;
		}
		selectTab(index >= 0 && index < mTabs.length ? index : -1);
		return false;
	}

	private void selectTab(int index) {
		mSelectedTab = index;
		for (int i = 0; i < mTabs.length; i++) {
			// Every tab is repainted, so the one selected before loses its state.
			mTabs[i].setSelectedState(i == mSelectedTab);
		}
	}

	/**
	 * An icon as the tabs show it: the mask painted with the colour, or with the texture image;
	 * null without mask.
	 */
	public static Drawable iconDrawable(Resources res, Bitmap mask, String textureUrl, int color) {
		// The tab then has no icon drawable.
		if (mask == null) {
			return null;
		}
		Bitmap texture = (textureUrl != null) ? DataManager.instance().getSettingsBitmap(textureUrl) : null;
		return new BitmapDrawable(res, UiUtils.createTexturedOrColoredBitmap(mask, texture, color));
	}

	/**
	 * One tab: icon above title, coloured for its state.
	 */
	private static class Tab extends LinearLayout {
		private final ImageView mIcon;
		private final TextView mTitle;
		private final Drawable mIconOn;
		private final Drawable mIconOff;
		private final int mTitleColorOn;
		private final int mTitleColorOff;
		private final int mBackgroundOn;
		private final int mBackgroundOff;

		Tab(Context context, String sectionId, boolean isOthers) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			int padding = getResources().getDimensionPixelOffset(R.dimen.tabbar_root_menu_padding);
			setPadding(padding, padding, padding, padding);

			mTitleColorOn = Settings.getGbsettingsSectionsMenuSelectedtextcolor(sectionId);
			mTitleColorOff = Settings.getGbsettingsSectionsMenuTextfontColor(sectionId);
			mBackgroundOn = Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(sectionId);
			mBackgroundOff = Settings.getGbsettingsSectionsMenuCellbackgroundcolor(sectionId);

			// The icon is a mask painted with the normal and the selected icon colour (or texture)
			Bitmap mask;
			if (isOthers) {
				// The "others" tab uses a built-in mask instead of a section icon.
				mask = DataManager.instance().getBitmapFromResources(R.drawable.root_tabbar_others);
			} else {
				String iconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(sectionId);
				mask = (iconUrl != null) ? DataManager.instance().getSettingsBitmap(iconUrl) : null;
			}
			String onTexture = Settings.getGbsettingsSectionsMenuIconSelectedtextureImageurl(sectionId);
			String offTexture = Settings.getGbsettingsSectionsMenuIconNormaltextureImageurl(sectionId);
			mIconOn = iconDrawable(getResources(), mask, onTexture, Settings.getGbsettingsSectionsMenuIconSelectedcolor(sectionId));
			mIconOff = iconDrawable(getResources(), mask, offTexture, Settings.getGbsettingsSectionsMenuIconNormalcolor(sectionId));

			int iconSize = getResources().getDimensionPixelSize(R.dimen.tabbar_root_menu_icon_size);
			mIcon = new ImageView(context);
			mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			addView(mIcon, new LayoutParams(iconSize, iconSize));

			mTitle = new TextView(context);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setSingleLine(true);
			mTitle.setEllipsize(TextUtils.TruncateAt.END);
			// getDimension already returns pixels, so the unit is PX; the default unit (sp) would
			// scale the size again.
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tabbar_root_menu_text_size));
			String fontUrl = Settings.getGbsettingsSectionsMenuTextfontUrl(sectionId);
			if (fontUrl != null) {
				Typeface typeface = DataManager.instance().getTypeface(fontUrl);
				mTitle.setTypeface(typeface);
			}
			if (isOthers) {
				// The text comes from the language strings, with the app resource as fallback.
				mTitle.setText(Languages.getLanguageByKey("others", context.getString(R.string.root_tabbar_others)));
			} else {
				mTitle.setText(Settings.getGbsettingsSectionsTitle(sectionId));
			}
			addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		void setSelectedState(boolean selected) {
			mIcon.setImageDrawable(selected ? mIconOn : mIconOff);
			mTitle.setTextColor(selected ? mTitleColorOn : mTitleColorOff);
			setBackgroundColor(selected ? mBackgroundOn : mBackgroundOff);
		}
	}
}
