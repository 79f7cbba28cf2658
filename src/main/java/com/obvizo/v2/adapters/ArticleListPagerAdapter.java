/*
 * Picks the fragment for each subsection page of an article section from the section's list
 * template. The pager base class calls createList with a subsection index.
 */
package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SoonAvailableFragment;
import com.obvizo.v2.fragments.articles.ArticleListClassic;
import com.obvizo.v2.fragments.articles.ArticleListClassicUne;
import com.obvizo.v2.fragments.articles.ArticleListGrid;
import com.obvizo.v2.fragments.articles.ArticleListSlideshow;
import com.obvizo.v2.fragments.articles.ArticleListVisuels;
import com.obvizo.v2.utils.GBLog;

/**
 * Pages of an article section: one article list of the section's list template per enabled
 * subsection, or a single one (subsection -1) when subsections are off.
 */
public class ArticleListPagerAdapter extends SubsectionsPagerAdapter {

	private static final String TAG = ArticleListPagerAdapter.class.getSimpleName();

	public ArticleListPagerAdapter(FragmentManager fm, String pSectionId, SettingsConstants.TemplateType pTemplate) {
		super(fm, pSectionId, pTemplate);
	}

	@Override
	protected Fragment createList(int pSubsectionIndex) {
		// mTemplateType and mSectionId are inherited fields set through the super constructor.
		// Every page of one adapter therefore gets the same kind of list and differs only by
		// subsection index.
		switch (mTemplateType) {
		case ARTICLE_LIST_CLASSIC:
			return new ArticleListClassic(mSectionId, pSubsectionIndex);
		case ARTICLE_LIST_CLASSIC_UNE:
			return new ArticleListClassicUne(mSectionId, pSubsectionIndex);
		// Both grid templates fall through to the same ArticleListGrid page.
		case ARTICLE_LIST_UNEGRID:
		case ARTICLE_LIST_GRID_CLASSIC:
			return new ArticleListGrid(mSectionId, pSubsectionIndex);
		case ARTICLE_LIST_SLIDESHOW:
			return new ArticleListSlideshow(mSectionId, pSubsectionIndex);
		case ARTICLE_LIST_VISUELS:
			return new ArticleListVisuels(mSectionId, pSubsectionIndex);
		// Any other template still gets a page: a SoonAvailableFragment plus a warning in the log.
		// Every branch returns a new fragment, so createList never returns null.
		default:
			GBLog.w(TAG, "No article list for template " + mTemplateType + " of section " + mSectionId);
			return new SoonAvailableFragment(mSectionId);
		}
	}
}
