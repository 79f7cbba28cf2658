/*
 * Builds the pager for a Twitter section: a TwitterListPagerAdapter is created from the section
 * id, the template type and the inherited header views, then attached to the pager before the
 * shared pager behaviour is set up.
 */
package com.obvizo.v2.fragments.twitter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.TwitterListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

public class TwitterListPagerFragment extends SimpleNavbarPagerFragment
{   
    private TwitterListPagerAdapter adapter;
    
    private SettingsConstants.TemplateType mTemplateType;
    
    public TwitterListPagerFragment() {}
    
    /**
     * The template given here is kept for onCreateView, where a missing value is read from the
     * section settings.
     */
    public TwitterListPagerFragment(String pSectionId, int pSubsectionIndex,SettingsConstants.TemplateType pTemplate)
    {
        super(pSectionId, pSubsectionIndex);
        mTemplateType = pTemplate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (mTemplateType == null) {
            // Made again by the system: the template comes from the settings.
            mTemplateType = Settings.getGbsettingsSectionsTemplate(mSectionId);
        }
        
        inflater.inflate(R.layout.common_pager_fragment, getContentView(),true);        
        mPager = (ViewPager) view.findViewById(R.id.multicat_pager);
        // Child fragment manager is used because the pages are fragments nested inside this one.
        adapter = new TwitterListPagerAdapter(getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar, mTemplateType);
        mPager.setAdapter(adapter);
        
        // Runs after the adapter is set, so it applies to the populated pager.
        initPagerBehaviour();
        return view;
    }
}
