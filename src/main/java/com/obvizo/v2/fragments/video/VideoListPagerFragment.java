/*
 * Shows a section's videos as swipeable pages inside the navbar layout built by the parent
 * fragment. When the system recreates the fragment through the empty constructor, no template is
 * passed, so it is read from Settings for the section id. onCreateView inflates the pager into the
 * parent's content view, then binds a VideosListPagerAdapter and calls initPagerBehaviour.
 */
package com.obvizo.v2.fragments.video;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.VideosListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

public class VideoListPagerFragment extends SimpleNavbarPagerFragment {

    private VideosListPagerAdapter adapter;

    /**
     * Null after the no-argument constructor until onCreateView fills it.
     */
    private SettingsConstants.TemplateType mTemplateType;

    public VideoListPagerFragment(){
        super();
    }

    public VideoListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
        super(pSectionId, pSubsectionIndex);

        mTemplateType = template;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =  super.onCreateView(inflater,container,savedInstanceState);
        if (mTemplateType == null) {
            // Made again by the system: the template comes from the settings.
            mTemplateType = Settings.getGbsettingsSectionsTemplate(mSectionId);
        }

        //We inflate the pager layout into the content view from the superclass
        inflater.inflate(R.layout.common_pager_fragment,getContentView(),true);
        mPager = (ViewPager)v.findViewById(R.id.multicat_pager);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        adapter = new VideosListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType);

        mPager.setAdapter(adapter);

        initPagerBehaviour();

        return v;
    }
}
