/*
 * Runs one search request when the view is created and shares its answer between a list of rows
 * and a child PlacesMapFragment. itemsRetrieved and itemsNotRetrieved rebuild mResults, refresh
 * the list adapter and hand the same list to the map. A row tap and a marker's info window both
 * give the detail screen an index into that same list in the same order, so either way the same
 * place opens. The map can receive places before it has resumed: refreshPlaces then only stores
 * them, and the map draws them in its onResume.
 */
package com.obvizo.v2.fragments.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.map.PlacesMapFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ResultSearchCell;

import java.util.ArrayList;

/**
 * Places found by a search of a maps section (pushed by its list): the places on a map, their
 * list under it. A tap on a place (row or info window) opens it in MapsDetailClassicActivity,
 * which pages through the results. The search url (keywords and position filled in) is given by
 * setSearchUrl before the fragment is shown.
 */
public class ResultSearchListWithMap extends SimpleNavbarFragment implements IDataManager.ItemsListener {

	/**
	 * Only the GBMaps of the last answer, in the answer's order; the rows, the map's marker
	 * indices and the detail screen's paging all index this list.
	 */
	private final ArrayList<GBMaps> mResults = new ArrayList<GBMaps>();
	private ListView mList;
	private TextView mNoResult;
	private PlacesMapFragment mMapFragment;
	private ResultsAdapter mAdapter;

	public ResultSearchListWithMap() {
	}

	@SuppressLint("ValidFragment")
	public ResultSearchListWithMap(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	/**
	 * The url is kept in the arguments so it survives the fragment being recreated; only
	 * onCreateView reads it, so a url set after the view exists starts no request until the view
	 * is made again.
	 */
	public void setSearchUrl(String pUrl) {
		Bundle args = createOrGetBundle();
		args.putString("search_url", pUrl);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching so its top padding can be set to the navbar height before
		// addView.
		View content = inflater.inflate(R.layout.result_search_list_with_map, getContentView(), false);
		// under the navbar
		content.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
		getContentView().addView(content);

		mList = (ListView) content.findViewById(R.id.search_results);
		mNoResult = (TextView) content.findViewById(R.id.search_no_result);
		mNoResult.setText(R.string.search_no_result);
		mAdapter = new ResultsAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openPlace(position);
			}
		});

		FrameLayout mapContainer = (FrameLayout) content.findViewById(R.id.map_container);
		// The child fragment manager restores the map after a recreation; the lookup by tag keeps
		// a second map from being added over the restored one.
		mMapFragment = (PlacesMapFragment) getChildFragmentManager().findFragmentByTag("map");
		if (mMapFragment == null) {
			mMapFragment = new PlacesMapFragment(mSectionId);
			getChildFragmentManager().beginTransaction().add(mapContainer.getId(), mMapFragment, "map").commit();
		}

		// Without a url nothing is requested and the results stay empty.
		String url = getArguments() != null ? getArguments().getString("search_url") : null;
		if (url != null) {
			DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, false, false, false, false);
		}
		return v;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer pContainer) {
		// A new answer replaces the former results, and items that are not GBMaps are dropped, so
		// an answer holding none of them shows the no-result text just as an empty answer does.
		mResults.clear();
		for (GBItem item : pContainer.items) {
			if (item instanceof GBMaps) {
				mResults.add((GBMaps) item);
			}
		}
		mAdapter.notifyDataSetChanged();
		mNoResult.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
		mList.setVisibility(mResults.isEmpty() ? View.GONE : View.VISIBLE);
		// refreshPlaces copies the list into the map's own list, so later changes to mResults
		// reach the map only through another call.
		mMapFragment.refreshPlaces(mResults, mSubsectionIndex);
	}

	@Override
	public void itemsNotRetrieved() {
		// A failed request is shown as an empty result, and the map's markers are cleared with it.
		mResults.clear();
		mAdapter.notifyDataSetChanged();
		mNoResult.setVisibility(View.VISIBLE);
		mList.setVisibility(View.GONE);
		mMapFragment.refreshPlaces(mResults, mSubsectionIndex);
	}

	/**
	 * pIndex is the row position; the adapter has no header rows, so it is also the index in
	 * mResults.
	 */
	private void openPlace(int pIndex) {
		Activity a = getActivity();
		Intent i = new Intent(a, MapsDetailClassicActivity.class);
		i.putParcelableArrayListExtra("items_parcel", mResults);
		i.putExtra("selectedItem", pIndex);
		i.putExtra("subsectionIndex", mSubsectionIndex);
		i.putExtra("sectionIndex", mSectionId);
		a.startActivity(i);
		a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

	/** A ResultSearchCell a place, in the section's list look. */
	private class ResultsAdapter extends BaseAdapter {
		/**
		 * Resolved once for each adapter and shared by every cell it makes.
		 */
		private final Typeface mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
		private final Typeface mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
		private final String mDefaultThumb = Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId);
		/**
		 * Null when the section has no default thumbnail.
		 */
		private final Bitmap mDefaultIcon = mDefaultThumb != null ? DataManager.instance().getSettingsBitmap(mDefaultThumb) : null;

		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views were all made by this adapter, so the cast holds; styling is applied
			// only to new cells, and refresh fills in the place for every position.
			ResultSearchCell cell = (ResultSearchCell) convertView;
			if (cell == null) {
				cell = new ResultSearchCell(getActivity());
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				int titleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
				int titleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
				int subtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
				int subtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
				SettingsConstants.SeparatorType separator = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
				// A setting of 0 counts as unset: a title size of 0 becomes 16 and a title colour
				// of 0 becomes 0xFF222222, and the subtitle falls back to 13 and 0xFF666666 in the
				// same way.
				cell.initUI(getActivity(), mTitleTypeface, titleSize != 0 ? titleSize : 16, titleColor != 0 ? titleColor : 0xFF222222,
						mSubtitleTypeface, subtitleSize != 0 ? subtitleSize : 13, subtitleColor != 0 ? subtitleColor : 0xFF666666,
						UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)),
						Settings.getGbsettingsSectionsBordercolor(mSectionId), separator, Settings.getGbsettingsSectionsSeparatorcolor(mSectionId),
						Settings.getGbsettingsSectionsIsrtl(mSectionId));
			}
			cell.refresh(mResults.get(position), mDefaultIcon, mSectionId);
			return cell;
		}
	}
}
