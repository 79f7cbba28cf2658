package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.articles.ArticleListClassic;
import com.obvizo.v2.fragments.articles.ArticleListClassicUne;
import com.obvizo.v2.fragments.articles.ArticleListGrid;
import com.obvizo.v2.fragments.articles.ArticleListSlideshow;
import com.obvizo.v2.fragments.articles.ArticleListVisuels;
import com.obvizo.v2.utils.GBLog;

import java.lang.ref.WeakReference;

/**
 * Pages of an article section: one article list of the section's list template per enabled
 * subsection, or a single one (subsection -1) when subsections are off.
 */
public class ArticleListPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG = ArticleListPagerAdapter.class.getSimpleName();

	/** Pages by subsection index, rebuilt when collected. */
	private final SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();
	private final String mSectionId;
	private final SettingsConstants.TemplateType mTemplateType;
	private final boolean mHasSubsections;
	private final int mCount;

	public ArticleListPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType pTemplate) {
		super(fm);
		mSectionId = pSectionId;
		mTemplateType = pTemplate;
		int subsections = Settings.getGbsettingsSectionsSubsectionsCount(pSectionId);
		mHasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && subsections != 0;
		mCount = mHasSubsections ? subsections : 1;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Fragment getItem(int position) {
		int subsection = mHasSubsections ? position : -1;
		WeakReference<Fragment> ref = mFragList.get(subsection);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		Fragment f = createList(subsection);
		mFragList.put(subsection, new WeakReference<Fragment>(f));
		return f;
	}

	private Fragment createList(int pSubsectionIndex) {
		switch (mTemplateType) {
		case ARTICLE_LIST_CLASSIC:
			return new ArticleListClassic(mSectionId, pSubsectionIndex);
		case ARTICLE_LIST_CLASSIC_UNE:
			return new ArticleListClassicUne(mSectionId, pSubsectionIndex);
		case ARTICLE_LIST_UNEGRID:
		case ARTICLE_LIST_GRID_CLASSIC:
			return new ArticleListGrid(mSectionId, pSubsectionIndex);
		case ARTICLE_LIST_SLIDESHOW:
			return new ArticleListSlideshow(mSectionId, pSubsectionIndex);
		case ARTICLE_LIST_VISUELS:
			return new ArticleListVisuels(mSectionId, pSubsectionIndex);
		default:
			GBLog.w(TAG, "No article list for template " + mTemplateType + " of section " + mSectionId);
			return new SoonAvailableFragment(mSectionId);
		}
	}
}
