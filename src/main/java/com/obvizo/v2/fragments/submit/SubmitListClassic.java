/*
 * Builds a vertical list with one styled cell per submit service configured for the section. It
 * also sets the screen's padding. In onCreateView the parent builds the navbar frame, this layout
 * is inflated into the parent's content view, and the section's font, colour, border, divider and
 * RTL settings are read into fields. The cells are created from those fields. Every cell shares
 * one icon texture and one icon colour. Each cell is added with equal weight, so together they
 * fill the container.
 */
package com.obvizo.v2.fragments.submit;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.SubmitListClassicCell;

public class SubmitListClassic extends SimpleNavbarFragment {

	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;

	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;

	private int mCellBackgroundColor;
	private int mBorderColor;

	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;

	private boolean mIsRtl;

	private LinearLayout mSubmitServices;


	public SubmitListClassic() {
		mIsRtl = false;
	}

	/**
	 * The section id goes to the parent constructor with -1 as the second argument; the
	 * no-argument constructor leaves the section id to whatever the parent's default provides.
	 */
	public SubmitListClassic(String pSectionId) {
		super(pSectionId, -1);
		mIsRtl = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent must build its view first, because the layout below is inflated into
		// getContentView(), which that call prepares.
		View v =  super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.submit_list_classic_fragment, getContentView(),true);

		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId,true);
		// The top padding adds the navbar_height dimension to the section's top margin, so the
		// list starts below that height rather than at the very top.
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId,true) + getResources().getDimensionPixelOffset(R.dimen.navbar_height);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId,true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId,true);

		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);

		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);

		//Couleur de la cellule
		mCellBackgroundColor= Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		// The list opacity is folded into the background colour once here, and every cell receives
		// the same combined colour.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

		//Couleur des bordures
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);

		//Le tracé entre les cellules
		mDividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
		mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		//Container holding one cell per submit service
		mSubmitServices = (LinearLayout)v.findViewById(R.id.submit_list_classic_container);

		mSubmitServices.setPadding(marginLeft,  marginTop,  marginRight,  marginBottom);

		//Init logo (couleur, texture)
		String textureName = Settings.getGbsettingsSectionsSubmiticonNormaltextureImageurl(mSectionId);
		// The texture bitmap is fetched at most once and shared by all cells; with no texture URL
		// the cells receive null and only the icon colour.
		Bitmap iconTexture = null;
		if (textureName != null){
			iconTexture = DataManager.instance().getSettingsBitmap(textureName);
		}
		int iconColor = Settings.getGbsettingsSectionsSubmiticonNormalcolor(mSectionId);
		// With a service count of zero the container stays empty. The loop index is also passed to
		// each cell so it can look up its own service settings.
		for (int i = 0; i< Settings.getGbsettingsSectionsServicesCount(mSectionId);i++){
			String serviceType = Settings.getGbsettingsSectionsServicesType(mSectionId, i);
			SubmitListClassicCell newCell = new SubmitListClassicCell(getActivity());
			newCell.initUI(getActivity(), mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor, mBorderColor,
					serviceType, mDividerType, mDividerColor, mSectionId, i, iconTexture, iconColor, mIsRtl);
			// Weight 1 on every cell splits the container's space equally along its orientation;
			// for example, three services each get a third.
			newCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			// Only the first cell turns on all four border flags; every later cell turns the
			// second flag off and keeps the other three on.
			if(i == 0){
				newCell.showBorders(true, true, true, true);
			}else{
				newCell.showBorders(true, false, true, true);
			}
			newCell.showDivider(true);
			newCell.setUpTheRightOnClickListener();
			mSubmitServices.addView(newCell);
		}

		return v;
	}
}
