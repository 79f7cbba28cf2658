package com.obvizo.v2.fragments.photos;

import android.annotation.SuppressLint;

import com.obvizo.v2.adapters.ArticlesListAdapter;
import com.obvizo.v2.adapters.PhotoListClassicAdapter;

/**
 * Photo list of PHOTO_LIST_CLASSIC: the photos as square thumbnails, four a row; a tapped
 * thumbnail opens the photo detail.
 */
public class PhotoListClassic extends PhotoListInstagram {

	public PhotoListClassic() {
	}

	@SuppressLint("ValidFragment")
	public PhotoListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	/**
	 * Only the rows differ. Loading, refresh and opening the detail are inherited.
	 */
	@Override
	protected ArticlesListAdapter createAdapter() {
		return new PhotoListClassicAdapter(this, mSectionId);
	}
}
