/*
 * Shows a section's events as a pager of subsection lists. The pages are supplied by
 * EventListPagerAdapter, built from the section id, first cell, under-navbar view and template
 * type.
 */
package com.obvizo.v2.fragments.events;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.EventListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

public class EventListPagerFragment extends SimpleNavbarPagerFragment
{
	
	private SettingsConstants.TemplateType mTemplateType;
	private EventListPagerAdapter adapter;

	public EventListPagerFragment() {}

	public EventListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template)
	{
		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (mTemplateType == null) {
			// Made again by the system: the template comes from the settings.
			mTemplateType = Settings.getGbsettingsSectionsTemplate(mSectionId);
		}

		// The pager layout has to be inflated before multicat_pager can be found in it.
		inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);
		
		// Pager
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		// mPager must be assigned before initPagerBehaviour runs, because that call works on the
		// pager held by the parent class.
		adapter = new EventListPagerAdapter(getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar, mTemplateType);
		mPager.setAdapter(adapter);
		
		initPagerBehaviour();
		
		return v;
	}
}
