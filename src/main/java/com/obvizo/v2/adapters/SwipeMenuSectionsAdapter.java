/*
 * Builds the expandable side menu: one group row per section id in the targets array, and one
 * child row per subsection for sections configured as expandable categories with more than one
 * subsection. The constructor resolves the group and child styling up front into parallel arrays
 * indexed by group position, choosing background images over plain colours, and derives a selected
 * and an unselected icon from each section image. getGroupView and getChildView hand these values
 * to SwipeMenuCell, take the current selection from the SwipeMenu, and for the first group may
 * show the logged-in user's profile picture. Tapping a child calls into SwipeActivity, so the
 * context passed in must be a SwipeActivity.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.SwipeMenu;
import com.obvizo.v2.views.cells.SwipeMenuCell;

public class SwipeMenuSectionsAdapter extends BaseExpandableListAdapter {

	private static final String TAG = SwipeMenuSectionsAdapter.class.getSimpleName();
    /**
     * Indexed by group position like the private arrays below; an entry stays null when its
     * section has no icon image or no title.
     */
    public Drawable[] mIconsOn;
    public Drawable[] mIconsOff;
    public String[] mTitles;
    private final SwipeMenu mSwipeMenu;
	private Context mContext;
	private String[] mTargets;
	/**
	 * Number of groups: the targets length, or 0 when targets is null.
	 */
	private int mNbSections;
	private int mDividerColor;
	private SettingsConstants.SeparatorType mDividerType;
	/**
	 * Every per-section array has one entry per target and is indexed by group position.
	 */
	private int[] mTitleOffColor;
	private int[] mTitleOnColor;

	private int[] mTitleFontSize;
	private Typeface[] mTitleTypeface;
	private Drawable[] mBackgroundMaskOn;
	private Drawable[] mBackgroundMaskOff;

	private int[] mSubsectionsTitleOffColor;
	private int[] mSubsectionsTitleOnColor;
	private Drawable[] mSubsectionsBackgroundMaskOn;
	private Drawable[] mSubsectionsBackgroundMaskOff;
	private int[] mSubsectionsDividerColor;
	private SettingsConstants.SeparatorType[] mSubsectionsDividerType;


	/**
	 * Group styling, icons and titles are read once here; child titles, the selection and the
	 * profile state are read again on each bind.
	 */
	public SwipeMenuSectionsAdapter(SwipeMenu swipeMenu, Context context, String[] targets) {
        mSwipeMenu = swipeMenu;

		mContext = context;
		mTargets = targets;
        // With null targets the group count is zero and none of the arrays are allocated.
        if (mTargets == null) {
            GBLog.w(TAG, "targets is null !!!!");
            mNbSections = 0;
        } else {
            mNbSections = mTargets.length;
            mDividerColor = Settings.getGbsettingsRootMenuSeparatorcolor();
            mDividerType = Settings.getGbsettingsRootMenuSeparatortype();

            mTitleOffColor = new int[mNbSections];
            mTitleOnColor = new int[mNbSections];
            mTitleFontSize = new int[mNbSections];
            mTitleTypeface = new Typeface[mNbSections];
            mBackgroundMaskOn = new Drawable[mNbSections];
            mBackgroundMaskOff = new Drawable[mNbSections];
            mIconsOn = new Drawable[mNbSections];
            mIconsOff = new Drawable[mNbSections];
            mTitles = new String[mNbSections];

            mSubsectionsTitleOffColor = new int[mNbSections];
            mSubsectionsTitleOnColor = new int[mNbSections];
            mSubsectionsBackgroundMaskOn = new Drawable[mNbSections];
            mSubsectionsBackgroundMaskOff = new Drawable[mNbSections];
            mSubsectionsDividerColor = new int[mNbSections];
            mSubsectionsDividerType = new SettingsConstants.SeparatorType[mNbSections];

            for (int i = 0; i < mNbSections; i++) {
                String sectionId = mTargets[i];
                // Each background prefers an image and otherwise falls back to a ColorDrawable of
                // the configured colour, so both mask arrays get an entry for every section.
                String image = Settings.getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(sectionId);
                if (image != null) {
                    mBackgroundMaskOn[i] = DataManager.instance().getSettingsDrawable(image);
                } else {
                    mBackgroundMaskOn[i] = new ColorDrawable(Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(sectionId));
                }
                image = Settings.getGbsettingsSectionsMenuCellbackgroundimageImageurl(sectionId);
                if (image != null) {
                    mBackgroundMaskOff[i] = DataManager.instance().getSettingsDrawable(image);
                } else {
                    mBackgroundMaskOff[i] = new ColorDrawable(Settings.getGbsettingsSectionsMenuCellbackgroundcolor(sectionId));
                }
                String offTextureName = Settings.getGbsettingsSectionsMenuIconNormaltextureImageurl(sectionId);
                // Each texture stays null when no texture image is configured, and the matching
                // colour is passed alongside it.
                Bitmap iconOffTexture = null;
                if (offTextureName != null) {
                    iconOffTexture = DataManager.instance().getSettingsBitmap(offTextureName);
                }
                int iconOffColor = Settings.getGbsettingsSectionsMenuIconNormalcolor(sectionId);
                String onTextureName = Settings.getGbsettingsSectionsMenuIconSelectedtextureImageurl(sectionId);
                Bitmap iconOnTexture = null;
                if (onTextureName != null) {
                    iconOnTexture = DataManager.instance().getSettingsBitmap(onTextureName);
                }
                int iconOnColor = Settings.getGbsettingsSectionsMenuIconSelectedcolor(sectionId);
                mTitleOffColor[i] = Settings.getGbsettingsSectionsMenuTextfontColor(sectionId);
                mTitleOnColor[i] = Settings.getGbsettingsSectionsMenuSelectedtextcolor(sectionId);
                mTitleFontSize[i] = Settings.getGbsettingsSectionsMenuTextfontSize(sectionId);
                mTitleTypeface[i] = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(sectionId));

                String imageUrl = Settings.getGbsettingsSectionsIconImageImageUrl(sectionId);
                // One base bitmap yields both icon states: the selected texture and colour for the
                // on icon, the normal ones for the off icon. Without an image URL both entries
                // stay null.
                if (imageUrl != null) {
                    Bitmap bmp = DataManager.instance().getSettingsBitmap(imageUrl);
                    mIconsOn[i] = new BitmapDrawable(UiUtils.createTexturedOrColoredBitmap(bmp, iconOnTexture, iconOnColor));
                    mIconsOff[i] = new BitmapDrawable(UiUtils.createTexturedOrColoredBitmap(bmp, iconOffTexture, iconOffColor));
                }
                String title = Settings.getGbsettingsSectionsTitle(sectionId);
                // A null title leaves the entry null, and the cell then receives null.
                if (title != null) {
                    mTitles[i] = title;
                }
            }

            // Second pass for child-row styling, which reads the section's expandable-category
            // settings instead of its menu settings.
            for (int i = 0; i < mNbSections; i++) {
                String sectionId = mTargets[i];
                mSubsectionsDividerColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatorcolor(sectionId);
                mSubsectionsDividerType[i] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatortype(sectionId);
                String image = Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundimageImageurl(sectionId);
                if (image != null) {
                    mSubsectionsBackgroundMaskOn[i] = DataManager.instance().getSettingsDrawable(image);
                } else {
                    mSubsectionsBackgroundMaskOn[i] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(sectionId));
                }
                image = Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundimageImageurl(sectionId);
                if (image != null) {
                    mSubsectionsBackgroundMaskOff[i] = DataManager.instance().getSettingsDrawable(image);
                } else {
                    mSubsectionsBackgroundMaskOff[i] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(sectionId));
                }

                mSubsectionsTitleOffColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableTextcolor(sectionId);
                mSubsectionsTitleOnColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(sectionId);
            }
        }
		
	}

	/**
	 * No child objects are kept; getChildView looks up each subsection title by its position.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * Every child reports id 0.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A child view is styled only when it is created. A recycled view is reused only when it
		// was built for the same group and isLastChild position; otherwise a new one is created.
		String styleKey = groupPosition + ":" + isLastChild;
		// For example, a cell tagged "2:false" is reused for any non-last child of group 2, where
		// only its title and selection change. The last child, tagged "2:true", always gets a
		// separate cell because its divider differs.
		if (convertView == null || !styleKey.equals(convertView.getTag())) {
			// Children have no icons and use their group's menu font size and typeface; the last
			// child takes the root menu divider so it closes the group like a section row.
			convertView = new SwipeMenuCell(mContext);
			convertView.setTag(styleKey);
			((SwipeMenuCell)convertView).initUI(mContext, null, null, 
					Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[groupPosition], childPosition), 
					mSubsectionsTitleOnColor[groupPosition], mSubsectionsTitleOffColor[groupPosition], 
					mTitleFontSize[groupPosition], mTitleTypeface[groupPosition], 
					mSubsectionsBackgroundMaskOn[groupPosition], mSubsectionsBackgroundMaskOff[groupPosition], 
					(isLastChild) ? mDividerColor : mSubsectionsDividerColor[groupPosition], 
					(isLastChild) ? mDividerType : mSubsectionsDividerType[groupPosition]);
			((SwipeMenuCell)convertView).showBottomDivider(true);
			((SwipeMenuCell)convertView).showTopDivider(false);
		}
		((SwipeMenuCell)convertView).refresh(Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[groupPosition], childPosition), null, null);
		((SwipeMenuCell)convertView).setStillSelected(mSwipeMenu.getSelectedSubindex() == childPosition);
		// The listener is replaced on every bind because a recycled cell may now stand for a
		// different child of the same group.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SwipeActivity)mContext).switchSwipeCategorieEntry(mTargets[groupPosition], childPosition);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Example: enabled, expandable template and count 3 give three children; a count of 1
		// gives none, so a single subsection adds no child rows.
		return (mTargets.length > 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(mTargets[groupPosition])
                && Settings.getGbsettingsSectionsCategoriesTemplate(mTargets[groupPosition]) == SettingsConstants.CategoryTemplate.EXPANDABLE
                        && Settings.getGbsettingsSectionsSubsectionsCount(mTargets[groupPosition]) > 1)?
                                Settings.getGbsettingsSectionsSubsectionsCount(mTargets[groupPosition]):0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mNbSections;
	}

	@Override
	public long getGroupId(int position) {
		// Group ids are just positions, and hasStableIds is false.
		return position;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
		// The group style is also fixed at creation, so a cell built for another group is not
		// reused. Only the top divider, the content and the selection state are set on every bind.
		if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
			convertView = new SwipeMenuCell(mContext);
			// The tag is a boxed Integer, so the equals test above matches only a cell created for
			// this same position.
			convertView.setTag(position);
			((SwipeMenuCell)convertView).initUI(mContext, mIconsOn[position], mIconsOff[position], 
					mTitles[position], mTitleOnColor[position], mTitleOffColor[position], 
					mTitleFontSize[position], mTitleTypeface[position], mBackgroundMaskOn[position], mBackgroundMaskOff[position], 
					mDividerColor, mDividerType);
			((SwipeMenuCell)convertView).showBottomDivider(true);
		}
		((SwipeMenuCell)convertView).showTopDivider(position == 0);
		// The top divider set above appears only on the first group. That group can also show the
		// profile picture, using the placeholder from resources and the user's picture URL; its
		// selection then uses the custom-image variant.
		if (position == 0 && showProfilePicture(0)) {
			((SwipeMenuCell)convertView).refreshWithCustomImage(mTitles[position], 
					DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder), 
					GBAppApiUser.instance().getProfilePictureUrl(), mIconsOn[position], mIconsOff[position]);
			((SwipeMenuCell)convertView).setStillSelectedWithCustomImage(mSwipeMenu.getSelectedIndex() == position);
		} else {
			((SwipeMenuCell)convertView).refresh(mTitles[position], mIconsOn[position], mIconsOff[position]);
			((SwipeMenuCell)convertView).setStillSelected(mSwipeMenu.getSelectedIndex() == position);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
	
	/**
	 * Passes only when the login setting hooks the user profile, the menu has sections, the
	 * section at the index is a PROFILE module, the user is logged in, and that section allows an
	 * avatar. The length check covers index 0, the only index this class passes.
	 */
	private boolean showProfilePicture(int profileSectionIndex) {
		return Settings.getGbsettingsLoginHookuserprofile()
				&& mTargets.length > 0
				&& Settings.getGbsettingsSectionsType(mTargets[profileSectionIndex]) == SettingsConstants.ModuleType.PROFILE
				&& GBApiUserManager.instance().isLoggedIn() && Settings.getGbsettingsSectionsAllowavatar(mTargets[profileSectionIndex]);
	}

}
