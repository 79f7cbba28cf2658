package com.obvizo.v2.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Subsection list with a search bar, when the section has a search url (its "search.url" in the
 * settings, with [KEYWORDS] where the words go). The bar (mSearchLL) is the list's second row,
 * after the first cell; its adapters return it as that row. A search shows the items found in
 * the list; subclasses may show them elsewhere by overriding search.
 */
public abstract class SearchMulticatListFragment extends SimpleMulticatListFragment {
	private static final String TAG = SearchMulticatListFragment.class.getSimpleName();

	/** The section can be searched: the search bar exists. */
	public boolean mSearchEnabled = false;
	/** Search bar, a row of the list; null when search is off. */
	public LinearLayout mSearchLL;

	public SearchMulticatListFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public SearchMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// This is decided each time the view is made, from the settings at that moment; a missing
		// or invalid url means no bar.
		mSearchEnabled = Utils.isStringValid(getSearchUrlPattern());
		// mSearchLL stays null when search is off, and removeSearchViewMargin checks for that.
		mSearchLL = mSearchEnabled ? createSearchBar(inflater) : null;
		return v;
	}

	private LinearLayout createSearchBar(LayoutInflater inflater) {
		LinearLayout bar = (LinearLayout) inflater.inflate(R.layout.search_bar, null, false);
		// The bar is a row of the list, so it needs list layout params.
		bar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.search_bar_height)));

		final EditText field = (EditText) bar.findViewById(R.id.search_edit);
		int textColor = Settings.getGbsettingsSectionsTextfontColor(mSectionId);
		// A colour of 0 means none is set, so the layout's colours stay. The hint is the same
		// colour at half opacity.
		if (textColor != 0) {
			field.setTextColor(textColor);
			field.setHintTextColor(UiUtils.addOpacity(textColor, 0.5));
		}
		field.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(mSectionId)));
		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the ACTION_DOWN of a hardware Enter counts, so one key press searches once.
				// event is null for keyboard actions.
				boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
					String keywords = view.getText().toString().trim();
					// Blank input searches nothing but still consumes the action, and the keyboard
					// stays open.
					if (keywords.length() > 0) {
						InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						search(keywords);
					}
					// Returning true stops the editor's default action from running.
					return true;
				}
				return false;
			}
		});
		return bar;
	}

	/**
	 * @return the height of the category bar under the navbar (0 without one). A list showing
	 * its search bar (row 1) this far from its top has the bar hidden under the navbar (both are
	 * as high) and its first item just under the bars.
	 */
	protected int getCategoryOffset() {
		return PullToRefreshLayout.getCategoryBarHeight(getResources(), mCategoryTemplate);
	}

	/**
	 * For lists whose rows take the whole width: the search bar loses its side margins.
	 */
	protected void removeSearchViewMargin() {
		if (mSearchLL != null) {
			// Only the side padding is cleared; the top and bottom padding are kept.
			mSearchLL.setPadding(0, mSearchLL.getPaddingTop(), 0, mSearchLL.getPaddingBottom());
		}
	}

	/**
	 * @return the section's search url, with [KEYWORDS] (and [GEOLOC] for places) to replace; null
	 * when the section cannot be searched
	 */
	protected String getSearchUrlPattern() {
		JsonNode settings = DataManager.instance().getSettings();
		// Without settings or a section id the section counts as not searchable.
		if (settings == null || mSectionId == null) {
			return null;
		}
		// Settings has no getter for it yet: the section's "search.url" is read here.
		for (JsonNode section : settings.path("gbsettings").path("sections")) {
			if (mSectionId.equals(section.path("id").asText())) {
				JsonNode url = section.path("search").path("url");
				// A url that is not text, such as a number or an object, counts as absent.
				return url.isTextual() ? url.asText() : null;
			}
		}
		return null;
	}

	/**
	 * Shows the items found for pKeywords in this list; the next pull to refresh shows the
	 * subsection again.
	 */
	public void search(String pKeywords) {
		// The pattern is read again here, so a search follows the current settings.
		String pattern = getSearchUrlPattern();
		if (pattern == null) {
			return;
		}
		String keywords;
		try {
			// Form encoding turns spaces into '+', e.g. "red shoes" becomes "red+shoes".
			keywords = URLEncoder.encode(pKeywords, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			GBLog.e(TAG, "Cannot encode search keywords", e);
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			return;
		}
		// Stats get the words as typed, not the encoded form.
		StatsManager.getInstance().trackEvent("Search", "Searched", pKeywords);
		// Every [KEYWORDS] in the pattern is replaced.
		DataManager.instance().getItems(this, pattern.replace("[KEYWORDS]", keywords), mSectionId, mSubsectionIndex,
				false, false, false, false);
	}
}
