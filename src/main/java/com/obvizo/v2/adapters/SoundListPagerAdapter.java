/*
 * Supplies the pages of a swipeable sound list for one section: one page per subsection when
 * subsections are enabled with a non-zero count, otherwise a single page. getItem obtains each
 * page from createSoundFragment, which picks a SoundCloud list, a podcast list or a placeholder
 * from the template type and the section's service. Built pages are cached weakly by index, so a
 * page still in memory is returned again instead of being rebuilt.
 */
package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.sound.SoundCloudListClassic;
import com.obvizo.v2.fragments.sound.SoundPodcastListClassic;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

public class SoundListPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = SoundListPagerAdapter.class.getSimpleName();
	
	/**
	 * Keyed by subsection index, or by -1 when there are no subsections; weak references let built
	 * pages be collected even while this cache holds them.
	 */
	protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();

    private int mSubsectionsCount;

    private boolean hasSubsections = false;
    private SettingsConstants.TemplateType mTemplateType;
    private String mSectionId;	
    
	public SoundListPagerAdapter(FragmentManager fm, String pSectionId, View firstCell, View underNavbar, SettingsConstants.TemplateType pTemplateType) {
		super(fm);
        mTemplateType = pTemplateType;
        mSectionId = pSectionId;

        // Example: enabled with count 3 gives three pages; enabled with count 0, or disabled with
        // any count, gives one page.
        mSubsectionsCount =Settings.getGbsettingsSectionsSubsectionsCount(pSectionId)  !=0 &&
                Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) ?
                Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) : 1;
		hasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) &&
                Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) != 0;
	}

	@Override
	public int getCount() {
		return mSubsectionsCount;
	}

	@Override
	public Fragment getItem(int position) {
        Fragment fragment;
		// Without subsections the single page is built and cached under index -1, and that -1 is
		// the subsection index the fragment receives.
		if (!hasSubsections)
            position = -1;
        // A new fragment is made both when the index was never built and when its fragment has
        // been garbage collected; either way it replaces the cache entry.
        if (mFragList.get(position) == null || mFragList.get(position).get() == null) {
            fragment = createSoundFragment(mSectionId, position, mTemplateType);
            mFragList.put(position, new WeakReference<Fragment>(fragment));
        } else {
            fragment = mFragList.get(position).get();
        }
        
		return  fragment;
	}

	private Fragment createSoundFragment(String sectionId, int pSubsectionIndex, SettingsConstants.TemplateType pTemplateType) {
		Fragment soundFragment;
		// Only SOUND_LIST_CLASSIC gets a real list; any other template logs a warning and gets a
		// placeholder fragment.
		switch (pTemplateType) {
		case SOUND_LIST_CLASSIC:
			if(Settings.getGbsettingsSectionsService(sectionId) == SettingsConstants.Service.SOUNDCLOUD){
                soundFragment = new SoundCloudListClassic(sectionId, pSubsectionIndex);
            }else{
                soundFragment = new SoundPodcastListClassic(sectionId, pSubsectionIndex);
            }
			break;
		default:
			GBLog.w(TAG, "Cannot instanciate list template for section" + sectionId);
			soundFragment = new SoonAvailableFragment(sectionId);
			break;
		}
		return soundFragment;
	}

}
