/*
 * Lists the target sections of one section as rows, with a first row at the top that comes from
 * the fragment. The constructor reads the title font, size, separator color, icon and title
 * visibility, and text direction from the section's template. It also fills per-target arrays,
 * where index i belongs to mTargets[i], and getView shifts list positions by one to read them. In
 * color mode each row gets an icon URL with its own color and texture. Otherwise the icon slot
 * carries the cell background image URL.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.views.cells.CommonCell2;
import com.obvizo.v2.views.cells.NodeListClassicCell;

public class NodeListClassicAdapter extends BaseAdapter
{
	
	private boolean mIsColorMode = false;
	private String[] mTargets;
   private Integer[] mTitleColorList;
	private String[] mIconsList;
	/**
	 * These are only allocated in color mode, and only getView's color-mode branch reads them.
	 */
	private Integer[] mIconColorList;
	private String[] mIconTextureList; 
	
   private SimpleNavbarFragment mFragment;

	
   private Typeface mTitleTypeface;
   private int mTitleSize;
   private int mSeparatorColor;
	private boolean mShowIcon;
	private boolean mShowTitle;
	
	private boolean mIsRtl;
	
	
	/**
    * Lists the target sections of a section, after a first cell taken from the fragment.
    * @param target id of the section whose targets are listed
    */
   public NodeListClassicAdapter(String target, SimpleNavbarFragment fragment, boolean isColorMode)
   {
		String tpl = Settings.getGbsettingsSectionsTemplateString(target);
		mFragment = fragment;
		mIsColorMode = isColorMode;

		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTemplatetokenTitlefontUrl(target, tpl));
      mTitleSize = Settings.getGbsettingsSectionsTemplatetokenTitlefontSize(target, tpl);
      
      mShowIcon = Settings.getGbsettingsSectionsTemplatetokenShowicon(target, tpl, true);
      // The title is forced on when icons are hidden, so a row never shows neither.
      mShowTitle = mShowIcon ? Settings.getGbsettingsSectionsTemplatetokenShowtitle(target, tpl) : true;
      
      mIsRtl = Settings.getGbsettingsSectionsIsrtl(target);
      mTargets = Settings.getGbsettingsSectionsTargets(target);
      
      // This fallback separator color is used when the template sets none.
      mSeparatorColor = Settings.getGbsettingsSectionsTemplatetokenSeparatorcolor(target, tpl, Color.parseColor("#dbdbdb"));
      
      int nbSection = mTargets.length;
      
      mTitleColorList = new Integer[nbSection];
		mIconsList = new String[nbSection];
		if (isColorMode)
      {
         mIconColorList = new Integer[nbSection];
			mIconTextureList = new String[nbSection];
         for (int i = 0; i < nbSection; i++)
         {
        		mIconsList[i] = Settings.getGbsettingsSectionsIconImageImageUrl(mTargets[i]);
				
        		mTitleColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(target, tpl, mTargets[i]);
					mIconColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIconcolor(target, tpl, mTargets[i]);
					mIconTextureList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsIcontextureImageurl(target, tpl, mTargets[i]);
      	}
      }
      else
      {
	      for (int i = 0; i < nbSection; i++)
	      {
	      	// In this mode the icon slot holds the cell background image rather than the section
	      	// icon, and no icon color or texture is read.
	      	mIconsList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsCellbackgroundimageImageUrl(target, tpl, mTargets[i]);
	      
	      	mTitleColorList[i] = Settings.getGbsettingsSectionsTemplatetokenSectionparamsTitlecolor(target, tpl, mTargets[i]);
	   	}
		}
   }
   

   @Override
   public int getItemViewType(int position)
   {
      // Two view types keep the recycled first cell apart from the target rows. Because of this,
      // the convertView that getView receives for position 0 is never a NodeListClassicCell, and
      // the reverse also holds.
      return position == 0 ? 0 : 1;
   }
   
   
   @Override
   public int getViewTypeCount()
   {
      return 2;
   }


   @Override
   public int getCount()
   {
      // There is one extra row for the first cell, so with null targets only that cell is listed.
      return mTargets != null ? mTargets.length + 1 : 1;
   }


   @Override
   public String getItem(int position)
   {
      // This applies the same -1 offset as getView, so it matches the displayed target. The first
      // cell has no target.
      return mTargets != null && position > 0 ? mTargets[position - 1] : null;
   }


   @Override
   public long getItemId(int position)
   {
      return position;
   }


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(getItemViewType(position) == 0)  // First cell
		{
			if (convertView == null)
			{
	         // The fragment's own view serves as the first cell. Its height is set to the navbar
	         // dimension only when it is first handed out, not when it is recycled.
	         convertView = mFragment.mFirstCell;
	         
	         Context ctx = parent.getContext();
	         int height = ctx.getResources().getDimensionPixelSize(R.dimen.navbar_height);
	         convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	      }
		}
		else 
		{
			// Position 1 maps to mTargets[0] and to index 0 of every per-target array.
			int itemPosition = position - 1;
			
			String name = mTargets[itemPosition];
			
			if (convertView == null)
			{
				// A cell is styled once, when it is created. refresh then updates its title,
				// colors and icon on every bind.
				NodeListClassicCell cell = new NodeListClassicCell(parent.getContext());
				cell.initUI(mTitleTypeface, mTitleSize, mSeparatorColor, mShowIcon, mShowTitle, mIsRtl, mIsColorMode);
				convertView = cell;
			}

			if (mIsColorMode)
				((NodeListClassicCell) convertView).refreshColorMode(Settings.getGbsettingsSectionsTitle(name), mTitleColorList[itemPosition], 
					mIconsList[itemPosition], mIconColorList[itemPosition], mIconTextureList[itemPosition]);
			else
				((NodeListClassicCell) convertView).refresh(Settings.getGbsettingsSectionsTitle(name), mTitleColorList[itemPosition], mIconsList[itemPosition]);

			((CommonCell2) convertView).showDivider(true);
			// The tag is the section id shown by this row.
			convertView.setTag(name);
		}
		return convertView;
	}
}
