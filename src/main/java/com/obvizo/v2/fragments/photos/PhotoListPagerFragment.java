/*
 * Shows a section's photo lists in a ViewPager. It builds the base navbar view, inflates the
 * shared pager layout into the content area, and builds a PhotoListPagerAdapter from the child
 * fragment manager, section id, first cell, under-navbar flag and template type. It then calls
 * initPagerBehaviour.
 */
package com.obvizo.v2.fragments.photos;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.PhotoListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

public class PhotoListPagerFragment extends SimpleNavbarPagerFragment {

	private PhotoListPagerAdapter adapter;
	/**
	 * Null when the no-argument constructor was used. onCreateView then reads it from the section
	 * settings before the adapter is built, so the adapter always gets a value.
	 */
	private SettingsConstants.TemplateType mTemplateType;
	
	public PhotoListPagerFragment() {
		
	}
	
	public PhotoListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		super(pSectionId, pSubsectionIndex);	
		mTemplateType=template;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (mTemplateType == null) {
			// Made again by the system: the template comes from the settings.
			mTemplateType = Settings.getGbsettingsSectionsTemplate(mSectionId);
		}
		inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);

		adapter = new PhotoListPagerAdapter(getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar,mTemplateType);

		mPager.setAdapter(adapter);
		initPagerBehaviour();
		
		return v;
	}
}
