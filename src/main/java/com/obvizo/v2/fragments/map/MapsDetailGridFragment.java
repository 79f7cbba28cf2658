package com.obvizo.v2.fragments.map;

import android.annotation.SuppressLint;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBMaps;

/**
 * Page of a place whose content template is HTML ("GBMapsContentTemplateTypeHTML"): as
 * MapsDetailFragment, the description being the place's HTML template (its content and a grid of
 * its address, comment count and link) with the place's tags replaced (GBMaps.replaceTagsInString).
 */
public class MapsDetailGridFragment extends MapsDetailFragment {

	public MapsDetailGridFragment() {
	}

	@SuppressLint("ValidFragment")
	public MapsDetailGridFragment(String pSectionId, GBMaps pPlace, boolean pHasAdView) {
		super(pSectionId, pPlace, pHasAdView);
	}

	@Override
	protected String buildHtml() {
		// The grid template replaces the whole description page, so none of MapsDetailFragment's
		// font placeholders are filled. The place fills its own tags.
		return mPlace.replaceTagsInString(DataManager.instance().getStringFromResources(R.raw.maps_grid_html));
	}
}
