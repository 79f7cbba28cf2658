package com.obvizo.v2.fragments.bookmarks;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.adapters.BookmarkListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.cells.BookmarkListClassicCell;

import java.util.ArrayList;

/**
 * Page of the BOOKMARK section: the items the user made favorites (favorite button of the detail
 * screens), newest stored first as DataManager keeps them. A tap opens the item's detail screen
 * in its own section; the navbar's edit button shows the delete buttons, and a delete removes
 * the favorite.
 */
public class BookmarkListClassic extends SimpleNavbarFragment implements BookmarkListClassicAdapter.BookmarkRemoveItemListener {

	private ListView mList;
	private TextView mEmptyText;
	private BookmarkListClassicAdapter mAdapter;
	private CommonNavbarButton mEditButton;

	public BookmarkListClassic() {
	}

	@SuppressLint("ValidFragment")
	public BookmarkListClassic(String pSectionId) {
		// Subsection index -1 means the section's own single page.
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.bookmark_list_fragment, getContentView(), true);
		mList = (ListView) v.findViewById(R.id.bookmark_list);
		mEmptyText = (TextView) v.findViewById(R.id.bookmark_empty);
		mAdapter = new BookmarkListClassicAdapter(getActivity(), mSectionId, mFirstCell, this);
		mList.setAdapter(mAdapter);
		mList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), 0,
				Settings.getGbsettingsSectionsMarginRight(mSectionId, true), Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDetail(mAdapter.getItem(position));
			}
		});

		mEditButton = CommonNavbarButton.createOverflowButton(getActivity(), mSectionId);
		mNavbar.addRightButton(mEditButton, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mAdapter.setEditMode(!mAdapter.isEditMode());
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsManager.getInstance().trackPageView("BookmarkList");
		// Favorites change on the detail screens.
		refresh();
	}

	private void refresh() {
		mAdapter.refresh();
		// Empty at a count of 1, not 0: the adapter counts one row beside the favorites.
		boolean empty = mAdapter.getCount() == 1;
		mEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
		mEditButton.setVisibility(empty ? View.GONE : View.VISIBLE);
		// Edit mode is left when the last favorite goes, because the edit button that would turn
		// it off is now hidden.
		if (empty) {
			mAdapter.setEditMode(false);
		}
	}

	/**
	 * Opens the item alone in the detail screen of the section it was made a favorite in.
	 */
	private void openDetail(GBItem pItem) {
		if (pItem == null) {
			return;
		}
		// The item opens in the section it was made a favorite in, not in this BOOKMARK section,
		// so its detail is built for that section.
		String sectionId = mAdapter.getSectionOf(pItem);
		ArrayList<GBItem> items = new ArrayList<GBItem>();
		items.add(pItem);
		// A one-item list at index 0, so the detail screen has no neighbours to swipe to. A null
		// intent opens nothing.
		Intent i = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(getActivity(), sectionId, items, 0);
		if (i != null) {
			getActivity().startActivity(i);
			getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
		}
	}

	@Override
	public void onDeleteTap(GBItem item, BookmarkListClassicCell cell) {
		// The list is refreshed at once, so the empty text and the edit button follow the new
		// count.
		DataManager.instance().deleteFavorite(item);
		refresh();
	}
}
