package com.obvizo.v2.adapters;

/**
 * Grid lists whose rows hold several items (a lead item, then two items a row): their cells tell
 * a GridUneListener which item was tapped, since a row is not one item. Article grids
 * (ArticleListGrid) and video grids use it.
 */
public class VideosListGridUneAdapter {

	/** Told of a tap on an item of a grid row. */
	public interface GridUneListener {
		/**
		 * @param position index of the item in the list's items
		 */
		void onClickItem(int position);
	}
}
