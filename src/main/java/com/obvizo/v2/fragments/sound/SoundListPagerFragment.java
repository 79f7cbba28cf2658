/*
 * Hosts a section's sound lists in a ViewPager below the navbar, leaving page creation to
 * SoundListPagerAdapter. The template type is kept only in a field set by the three-argument
 * constructor, so it is lost when the system recreates the fragment. onCreateView then reads it
 * again from the section settings before building the adapter.
 */
package com.obvizo.v2.fragments.sound;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.SoundListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

public class SoundListPagerFragment extends SimpleNavbarPagerFragment {
	/**
	 * This is null after the system recreates the fragment, until onCreateView fills it in.
	 */
	private SettingsConstants.TemplateType mTemplateType;

	
	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------
	/** The constructor used by the system to instantiate the fragment **/
	public SoundListPagerFragment() { }
	
	public SoundListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		super(pSectionId, pSubsectionIndex);
		
		mTemplateType = template;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (mTemplateType == null) {
			// Made again by the system: the template comes from the settings.
			mTemplateType = Settings.getGbsettingsSectionsTemplate(mSectionId);
		}
		// The pager layout is attached right away inside the parent's content view, so the
		// multicat_pager lookup below finds it.
		inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);
		
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		SoundListPagerAdapter adapter = new SoundListPagerAdapter(getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar, mTemplateType);
		mPager.setAdapter(adapter);
		
		// initPagerBehaviour runs only after mPager has been found and given its adapter.
		initPagerBehaviour();
		
		return v;
	}
}
