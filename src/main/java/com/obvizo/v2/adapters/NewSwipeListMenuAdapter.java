/*
 * Feeds an expandable side menu in which each group row is a section from the target id list, and
 * its children are that section's subsections when it is set up as expandable. The constructor
 * reads every per-section style from Settings once into parallel arrays indexed by group position.
 * getGroupView and getChildView only read those arrays, and they build a NewSwipeMenuCell when no
 * matching recycled view is available. Selection state and click handling go through the context,
 * which must be a NewSwipeActivity. Views ask it for the selected index and subindex, and a child
 * click tells it which section entry to switch to.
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
import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.NewSwipeMenuLayout;
import com.obvizo.v2.views.cells.NewSwipeMenuCell;

public class NewSwipeListMenuAdapter extends BaseExpandableListAdapter
{
   private final static String TAG = SwipeMenuSectionsAdapter.class.getSimpleName();

   private final NewSwipeMenuLayout mSwipeMenuLayout;
   
   private Context mContext;
   /**
    * Group count. It is 0 when targets is null, and in that case none of the style arrays below
    * are allocated and all of them stay null.
    */
   private int             mNbSections;
   private String[] mTargets;
   
   private int mDividerColor;
   private SettingsConstants.SeparatorType mDividerType;
   
   /**
    * Each array from here down is parallel to mTargets, so index i holds the style for section
    * mTargets[i].
    */
   private int[] mTitleOffColor;
   private int[] mTitleOnColor;
   private int[] mTitleFontSize;
   private Typeface[] mTitleTypeface;
   private Drawable[] mBackgroundMaskOn;
   private Drawable[] mBackgroundMaskOff;

   /**
    * An entry stays null for a section that has no icon image URL, and it is passed to the cell as
    * is.
    */
   public Drawable[] mIconsOn;
   public Drawable[] mIconsOff;
   /**
    * An entry is null for a section whose title setting is null.
    */
   public String[] mTitles;
   
   /**
    * Child-row styles, one entry per section, are shared by every subsection of that section.
    */
   private int[] mSubsectionsTitleOffColor;
   private int[] mSubsectionsTitleOnColor;
   private Drawable[] mSubsectionsBackgroundMaskOn;
   private Drawable[] mSubsectionsBackgroundMaskOff;
   private int[] mSubsectionsDividerColor;
   private SettingsConstants.SeparatorType[] mSubsectionsDividerType;
   
   /**
    * Constructor
    * @param ctx : Current context
    * @param targets : Child Targets
    */
   public NewSwipeListMenuAdapter(NewSwipeMenuLayout menuLayout, Context ctx, String[] targets) 
   {
	   mSwipeMenuLayout = menuLayout;
      this.mContext = ctx;
      this.mTargets = targets;
      if (mTargets == null)
      {
         GBLog.w(TAG, "targets is null !!!!");
         mNbSections = 0;
      }
      else
      {
         this.mNbSections = this.mTargets.length;
         
         // The root divider is used for every group row and also for the last child row of each
         // group, as getChildView shows.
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
         
         int i;
         for (i = 0; i < mNbSections; i++)
         {
         	String id = mTargets[i];
         	
         	// An image URL takes precedence over a plain color, and the color setting is only read
         	// when no selected-background image is configured. The unselected background below
         	// follows the same rule.
         	String backgroundUrl = Settings.getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(id);
            if (backgroundUrl != null)
               mBackgroundMaskOn[i] = DataManager.instance().getSettingsDrawable(backgroundUrl);
            else
               mBackgroundMaskOn[i] = new ColorDrawable(Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(id));           
            
            backgroundUrl = Settings.getGbsettingsSectionsMenuCellbackgroundimageImageurl(id);
            if (backgroundUrl != null)
               mBackgroundMaskOff[i] = DataManager.instance().getSettingsDrawable(backgroundUrl);
            else
               mBackgroundMaskOff[i] = new ColorDrawable(Settings.getGbsettingsSectionsMenuCellbackgroundcolor(id));

            String textureName;
            // Each texture bitmap stays null when no texture URL is set. The flat color is read
            // regardless, so the icon helper always receives both a texture, possibly null, and a
            // color.
            Bitmap off_icon_texture= null;
            textureName = Settings.getGbsettingsSectionsMenuIconNormaltextureImageurl(id);
            if (textureName != null)
            	off_icon_texture= DataManager.instance().getSettingsBitmap(textureName);
            int off_icon_flat_color = Settings.getGbsettingsSectionsMenuIconNormalcolor(id);
            Bitmap on_icon_texture= null;
            textureName = Settings.getGbsettingsSectionsMenuIconSelectedtextureImageurl(id);
            if (textureName != null)
            	on_icon_texture = DataManager.instance().getSettingsBitmap(textureName);
            int on_icon_flat_color = Settings.getGbsettingsSectionsMenuIconSelectedcolor(id);

            mTitleOffColor[i] = Settings.getGbsettingsSectionsMenuTextfontColor(id);
            mTitleOnColor[i] = Settings.getGbsettingsSectionsMenuSelectedtextcolor(id);
            mTitleFontSize[i] = Settings.getGbsettingsSectionsMenuTextfontSize(id);
            mTitleTypeface[i] = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(id));

            // One source icon bitmap yields two drawables. UiUtils builds the on drawable from it
            // with the selected texture and color, and the off drawable with the normal ones.
            String URLImage = Settings.getGbsettingsSectionsIconImageImageUrl(id);
            if (URLImage != null)
            {
               Bitmap b = DataManager.instance().getSettingsBitmap(URLImage);
               mIconsOn[i] = new BitmapDrawable(UiUtils.createTexturedOrColoredBitmap(b, on_icon_texture, on_icon_flat_color));
               mIconsOff[i] = new BitmapDrawable(UiUtils.createTexturedOrColoredBitmap(b, off_icon_texture, off_icon_flat_color));
            }
            
            String t = Settings.getGbsettingsSectionsTitle(id);
            if (t != null)
            {
               mTitles[i] = t;
            }
         }

         // This second pass fills the child-row styles. It uses the same index as the first pass,
         // so group i and its children both take their styles from mTargets[i].
         for (i = 0; i < mNbSections; i++)
         {
         	String id = mTargets[i];
         	mSubsectionsDividerColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatorcolor(id);
         	mSubsectionsDividerType[i] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatortype(id);
         	
         	String backgroundUrl = Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundimageImageurl(id);
            if (backgroundUrl != null)
            	mSubsectionsBackgroundMaskOn[i] = DataManager.instance().getSettingsDrawable(backgroundUrl);
            else
            	mSubsectionsBackgroundMaskOn[i] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(id));        
            
            backgroundUrl = Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundimageImageurl(id);
            if (backgroundUrl != null)
            	mSubsectionsBackgroundMaskOff[i] = DataManager.instance().getSettingsDrawable(backgroundUrl);
            else
            	mSubsectionsBackgroundMaskOff[i] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(id));

            mSubsectionsTitleOffColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableTextcolor(id);
            mSubsectionsTitleOnColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(id);
         }
      }
   }
   
   /**
    * No child or group object is exposed, and the row content is read from Settings directly in
    * the view methods.
    */
   @Override
   public Object getChild(int groupPosition, int childPosition) 
   {
      return null;
   }

   @Override
   public long getChildId(int groupPosition, int childPosition) 
   {
      return 0;
   }

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		// Styling is applied only when the cell is created. A cell built for another group or
		// divider is not reused, and only the title and selection are refreshed below.
		if (convertView == null || !(groupPosition + ":" + isLastChild).equals(convertView.getTag()))
		{
			// Child rows pass no icons. Font size and typeface are borrowed from the group's title
			// settings, while text colors, backgrounds and the non-last divider come from the
			// subsection arrays.
			convertView = new NewSwipeMenuCell(mContext);
			((NewSwipeMenuCell) convertView).initUI(
					mContext,
					null,
					null,
					Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[groupPosition], childPosition),
					mSubsectionsTitleOnColor[groupPosition],
					mSubsectionsTitleOffColor[groupPosition],
					mTitleFontSize[groupPosition],
					mTitleTypeface[groupPosition],
					mSubsectionsBackgroundMaskOn[groupPosition],
					mSubsectionsBackgroundMaskOff[groupPosition],
					isLastChild ? mDividerColor              : mSubsectionsDividerColor[groupPosition],
					isLastChild ? mDividerType               : mSubsectionsDividerType[groupPosition]);
			
			((NewSwipeMenuCell) convertView).showBottomDivider(true);
			((NewSwipeMenuCell) convertView).showTopDivider(false);
			// The tag combines group and last-child flag: for example, the last child of group 2
			// gets "2:true". A recycled view tagged "2:false" fails the check above and is
			// rebuilt, because its divider style differs.
			convertView.setTag(groupPosition + ":" + isLastChild);
		}
		((NewSwipeMenuCell) convertView).refresh(
				Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[groupPosition], childPosition),
				null,
				null);
		((NewSwipeMenuCell) convertView).setStillSelected(((NewSwipeActivity)mContext).getSelectedSubindex() == childPosition);
		
		// A new listener is set on every bind, so a recycled cell always reports its current group
		// and child. The entry switch is requested first, and only then is the group marked as
		// selected.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((NewSwipeActivity)mContext).switchSwipeCategorieEntry(mTargets[groupPosition],childPosition);
				((NewSwipeActivity)mContext).setSelectedIndex(groupPosition);
			}
		});
		
		return convertView;
	}

   @Override
   public int getChildrenCount(int groupPosition)
   {
   	// A section has children only when its subsections are enabled, its categories template is
   	// EXPANDABLE and it has more than one subsection. For example, with 3 subsections this returns
   	// 3, but with exactly 1 it returns 0, so a lone subsection never appears as a child row.
   	int count = 0;
   	if(mTargets.length > 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(mTargets[groupPosition]) && Settings.getGbsettingsSectionsCategoriesTemplate(mTargets[groupPosition]) == SettingsConstants.CategoryTemplate.EXPANDABLE && Settings.getGbsettingsSectionsSubsectionsCount(mTargets[groupPosition]) > 1)
   	{
	   	count = Settings.getGbsettingsSectionsSubsectionsCount(mTargets[groupPosition]);
   	}
      return count;
   }


   @Override
   public Object getGroup(int groupPosition) 
   {
      return null;
   }

   @Override
   public int getGroupCount()
   {
      return mNbSections;
   }
   
   @Override
   public long getGroupId(int position)
   {
      return position;
   }

	@Override
	public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		// The Integer position tag means a group cell is only reused for the same section. Any
		// other recycled view is discarded and a new cell is styled from the arrays.
		if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag()))
		{
			convertView = new NewSwipeMenuCell(mContext);
			((NewSwipeMenuCell) convertView).initUI(
					mContext,
					mIconsOn[position],
					mIconsOff[position],
					mTitles[position],
					mTitleOnColor[position],
					mTitleOffColor[position],
					mTitleFontSize[position],
					mTitleTypeface[position],
					mBackgroundMaskOn[position],
					mBackgroundMaskOff[position],
					mDividerColor,
					mDividerType);

			((NewSwipeMenuCell) convertView).showBottomDivider(true);
			convertView.setTag(position);
		}
		((NewSwipeMenuCell) convertView).showTopDivider(position == 0);

		// The first group can show the logged-in user's profile picture in place of its icon, with
		// a bundled placeholder bitmap. The selection is then applied through the matching
		// custom-image call rather than setStillSelected.
		if (position == 0 && showProfilePicture(0))
		{
			((NewSwipeMenuCell) convertView).refreshWithCustomImage(mTitles[position],
					DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder),
					GBAppApiUser.instance().getProfilePictureUrl(),
					mIconsOn[position],
					mIconsOff[position]);

			((NewSwipeMenuCell) convertView).setStillSelectedWithCustomImage(((NewSwipeActivity)mContext).getSelectedIndex() == position);
		}
		else
		{
			((NewSwipeMenuCell) convertView).refresh(mTitles[position], mIconsOn[position], mIconsOff[position]);
			((NewSwipeMenuCell) convertView).setStillSelected(((NewSwipeActivity)mContext).getSelectedIndex() == position);
		}
		
		return convertView;
	}

   @Override
   public boolean hasStableIds()
   {
      return false;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition)
   {
      return true;
   }

	/**
	 * Every one of these must hold: the login hook setting, a non-empty target list, a
	 * PROFILE-type section at the given index, a logged-in user, and avatars allowed for that
	 * section. The only caller passes index 0.
	 */
	private boolean showProfilePicture(int profileSectionIndex)
	{
		return (Settings.getGbsettingsLoginHookuserprofile() && mTargets.length > 0)
				  && (Settings.getGbsettingsSectionsType(mTargets[profileSectionIndex]) == SettingsConstants.ModuleType.PROFILE)
				  && (GBApiUserManager.instance().isLoggedIn())
				  && (Settings.getGbsettingsSectionsAllowavatar(mTargets[profileSectionIndex]));
	}

}
