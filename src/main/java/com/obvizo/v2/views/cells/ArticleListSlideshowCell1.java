/*
 * Shows a row whose ViewPager pages are built from mItems, one page per item, with a label giving
 * the current page against the item count. initUI must run first: it sets mPager, which refresh
 * and getCurrentIndex use, and wires the page label to page changes. refresh copies the new items
 * into mItems and notifies the adapter; because getItemPosition answers POSITION_NONE, every page
 * is then destroyed and rebuilt from the new list. A tap on a page passes that page's index, which
 * is its index in mItems, to the listener.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * First row of the slideshow article and video lists: the first items as pages (large picture, title on
 * a dark band) swiped sideways, with the page number. A tap on a page tells the listener.
 */
public class ArticleListSlideshowCell1 extends RelativeLayout {

	/** Told of a tap on an article of the slideshow (or of the list under it). */
	public interface SlideshowListener {
		/**
		 * @param position index of the article in the list's items
		 */
		void onClickItem(int position);
	}

	private ViewPager mPager;
	private TextView mPageNumber;
	/**
	 * Shared by the cell and SlidesAdapter; refresh replaces its contents in place, so the adapter
	 * keeps reading the same list object.
	 */
	private final List<GBItem> mItems = new ArrayList<GBItem>();
	private Bitmap mDefaultIcon;
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private SlideshowListener mListener;

	public ArticleListSlideshowCell1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_1, this, true);
	}

	public ArticleListSlideshowCell1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_1, this, true);
	}

	public ArticleListSlideshowCell1(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_list_4_slideshow_cell_1, this, true);
	}

	/**
	 * The row height is fixed by the slideshow dimension, and the pager needs no further setup
	 * before refresh fills it.
	 */
	public void initUI(Context pContext, Typeface pTitleTypeface, int pTitleSize, String pSectionId, SlideshowListener pListener) {
		mTitleTypeface = pTitleTypeface;
		mTitleSize = pTitleSize;
		mListener = pListener;
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.article_slideshow_height)));
		mPager = (ViewPager) findViewById(R.id.slideshow_pager);
		mPageNumber = (TextView) findViewById(R.id.slideshow_page_number);
		mPager.setAdapter(new SlidesAdapter());
		// Keeps the label in step with swipes; refresh sets it itself for the current page.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNumber(position);
			}
		});
	}

	/**
	 * @param pItems articles of the slideshow, in list order
	 */
	public void refresh(List<GBItem> pItems, Bitmap pDefaultIcon) {
		mDefaultIcon = pDefaultIcon;
		// Clearing and adding copies the caller's references, so later changes to pItems do not
		// reach the pager until the next refresh.
		mItems.clear();
		mItems.addAll(pItems);
		mPager.getAdapter().notifyDataSetChanged();
		// For example, current page index 2 with 5 items shows 3/5.
		showPageNumber(mPager.getCurrentItem());
	}

	/**
	 * @return the index of the article shown
	 */
	public int getCurrentIndex() {
		return mPager.getCurrentItem();
	}

	private void showPageNumber(int pPosition) {
		// With no items the label is empty rather than showing a count such as 1/0.
		mPageNumber.setText(mItems.isEmpty() ? "" : (pPosition + 1) + "/" + mItems.size());
	}

	private class SlidesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt when the list is refreshed.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Context c = container.getContext();
			RelativeLayout page = new RelativeLayout(c);
			ImageView image = new ImageView(c);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			page.addView(image, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			TextView title = new TextView(c);
			// Page positions are indexes into mItems, which holds the items in list order, so
			// position 0 is the first item.
			GBItem item = mItems.get(position);
			title.setText(item.getTitle());
			title.setTypeface(mTitleTypeface);
			title.setTextSize(mTitleSize);
			title.setTextColor(Color.WHITE);
			title.setBackgroundColor(0x99000000);
			title.setGravity(Gravity.CENTER_VERTICAL);
			int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
			title.setPadding(padding, padding, padding, padding * 3);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			page.addView(title, lp);

			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// The captured position stays valid because pages are rebuilt whenever
						// mItems changes.
						mListener.onClickItem(position);
					}
				}
			});
			// The video slideshow (VideosListSlideshowAdapter) shows videos, the others articles.
			String picture = (item instanceof GBVideo) ? ((GBVideo) item).getLargeThumbnail() : ((GBArticle) item).getLargeThumbnail();
			DataManager.instance().loadItemImage(picture, image, mDefaultIcon);
			// The page is added to the container and also returned as the key, which is why
			// isViewFromObject can compare the view with the key directly.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page that instantiateItem added, since the key is that view.
			container.removeView((View) object);
		}
	}
}
