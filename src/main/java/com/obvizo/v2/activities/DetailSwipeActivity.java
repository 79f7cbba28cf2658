package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.stats.StatsManager;

import java.lang.ref.WeakReference;

/**
 * Base of the detail screens that page through the items of a list: swiping goes to the next or
 * previous item. Subclasses find their ViewPager (mPager) in their layout and give it mPagerAdapter,
 * whose pages are made by newFragment, nbFragments of them.
 * <p>
 * mPagerAdapter.getItem(position) returns the page already made for that position while it is in
 * the pager (mFragList holds them by position), so subclasses can reach the pages on screen
 * and beside it; a position without a page gets a new one.
 */
public abstract class DetailSwipeActivity extends FragmentActivity {

	protected ViewPager mPager;
	protected DetailPagerAdapter mPagerAdapter;
	/** Pages in the pager, by position; an entry goes when the pager drops its page. */
	protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();

	/**
	 * @return the page of the item at position, null for a position without item
	 */
	protected abstract Fragment newFragment(int position);

	/**
	 * @return the number of items to page through
	 */
	protected abstract int nbFragments();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is made here, so a subclass has it once its own onCreate has called super
		// and can give it to mPager.
		mPagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
	}

	@Override
	public void onStart() {
		// The counter counts the app's started screens; onStop stops the stats when it is back to 0.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0) {
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	/**
	 * Back plays the lists' opening animation the other way.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}

	/**
	 * Pages made by newFragment, kept in mFragList while the pager shows them.
	 */
	public class DetailPagerAdapter extends FragmentStatePagerAdapter {

		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			WeakReference<Fragment> ref = mFragList.get(position);
			// Pages are held weakly. A page the system has freed is made again by newFragment.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
			Fragment f = newFragment(position);
			// A null page is not recorded, so a later call asks newFragment again.
			if (f != null) {
				mFragList.put(position, new WeakReference<Fragment>(f));
			}
			return f;
		}

		@Override
		public int getCount() {
			return nbFragments();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages the pager restores from saved state skip getItem, so record them here.
			Object item = super.instantiateItem(container, position);
			if (item instanceof Fragment) {
				mFragList.put(position, new WeakReference<Fragment>((Fragment) item));
			}
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A page the pager dropped is made again (from its saved state) when it comes back.
			WeakReference<Fragment> ref = mFragList.get(position);
			// Only the entry of this very page is removed. A newer page recorded at the same
			// position stays.
			if (ref != null && ref.get() == object) {
				mFragList.remove(position);
			}
			super.destroyItem(container, position, object);
		}
	}
}
