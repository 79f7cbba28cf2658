package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.ArticleListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;

/**
 * Page of an article section: its subsections' article lists side by side in a pager, switched
 * by swiping or by the section's category selector (dropdown, circle band, pager, icons).
 */
public class ArticleListPagerFragment extends SimpleNavbarPagerFragment {

	private SettingsConstants.TemplateType mTemplateType;

	public ArticleListPagerFragment() {
	}

	/**
	 * The template is kept only in a field, not in the arguments. It is therefore null when the
	 * system recreates the page through the empty constructor.
	 */
	@SuppressLint("ValidFragment")
	public ArticleListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType pTemplate) {
		super(pSectionId, pSubsectionIndex);
		mTemplateType = pTemplate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (mTemplateType == null) {
			// Made again by the system: the template comes from the settings.
			mTemplateType = Settings.getGbsettingsSectionsTemplate(mSectionId);
		}
		// The pager's layout goes into the navbar page's content view. initPagerBehaviour comes
		// last, after mPager and its adapter are set.
		inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		mPager.setAdapter(new ArticleListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType));
		initPagerBehaviour();
		return v;
	}
}
