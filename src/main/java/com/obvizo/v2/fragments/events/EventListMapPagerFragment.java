/*
 * Holds a pager of per-subsection event lists beside a single map fragment, inside a horizontal
 * container that switches between the two by scrolling one device width. Each list reports its
 * loaded events through mMapsListListener, and the reports are cached by subsection. The map is
 * redrawn at once when a report is for the visible page or for a section without subsections, and
 * it is redrawn from the cache when the page changes. A button slides between list and map, hiding
 * the category selector while the map shows, and changes its icon to name the view it switches to.
 */
package com.obvizo.v2.fragments.events;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.EventListMapPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;

public class EventListMapPagerFragment extends SimpleNavbarPagerFragment
{
	private static final String TAG = EventListMapPagerFragment.class.getSimpleName();
	
	private int mDeviceWidth;

	private 	SettingsConstants.TemplateType 				mTemplateType;
	private 	EventMapListFragment	 	mEventMapListFragment;
	private 	LinearLayout					mFragmentContainer;
	private ImageButton						mMapButton;
	/**
	 * Keyed by subsection index, with -1 stored under 0. A page that has not reported yet returns
	 * null from get.
	 */
	private SparseArray<List<GBEvent>>		mMapsListItemsBySubsection = new SparseArray<List<GBEvent>>();
	
	private MapsListListener mMapsListListener = new MapsListListener()
	{
		
		@Override
		public void refreshMapPlaces(ArrayList<GBEvent> pointsList, int subsectionIndex)
		{
			// A section without subsections reports -1, and that index is stored under key 0 to
			// match pager position 0.
			int i=subsectionIndex==-1?0:subsectionIndex;
			
			mMapsListItemsBySubsection.put(i,pointsList);
			
			// Lists for pages that are not visible are only cached here, and they reach the map
			// when their page is selected.
			if(subsectionIndex==-1||mPager.getCurrentItem()==subsectionIndex)mEventMapListFragment.refreshEventPoints(pointsList,subsectionIndex);

		}
	};

	public EventListMapPagerFragment() {}

	public EventListMapPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template)
	{
		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		GBLog.i(TAG,"onCreateView");
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.event_list_map_pager_fragment, getContentView(), true);
		// The container holds the list and the map side by side: scrollX 0 shows the list and
		// scrollX equal to mDeviceWidth shows the map.
		mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
		
		FrameLayout mapContainer= (FrameLayout) v.findViewById(R.id.map_container);
		mMapButton=(ImageButton) v.findViewById(R.id.map_button);

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		mDeviceWidth = displaymetrics.widthPixels;

		// Pager
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		FragmentStatePagerAdapter adapter = new EventListMapPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType,mMapsListListener);
		mPager.setAdapter(adapter);

		// The map takes exactly one screen width, so scrolling by mDeviceWidth reveals all of it.
		mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mEventMapListFragment=new EventMapListFragment (mSectionId);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// The tag includes hashCode, so each pager instance adds its map fragment under its own
		// tag.
		ft.add(mapContainer.getId(),mEventMapListFragment, ("map" + hashCode()));

		ft.commit();
		
		// With the list display turned off, the view jumps to the map and the button gets no click
		// listener.
		if(Settings.getGbsettingsSectionsDisplaylist(mSectionId)){
			boolean displayListFirst=Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);

			// Showing the map first keeps the toggle button, with the list icon.
			if(!displayListFirst){
				scrollToMapWithoutAnim();
				mMapButton.setVisibility(View.VISIBLE);
			}
			// The icon names the view the button switches to: the map icon while the list shows,
			// and the list icon while the map shows.
			mMapButton.setImageResource(displayListFirst ? R.drawable.byajaccio_map_icon : R.drawable.byajaccio_list_icon);
			
			mMapButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					toggleButtonBackground();
					toggleMapAndList();
				}
				
			});
		}else{
			scrollToMapWithoutAnim();
		}
		
		
		initPagerBehaviour();
		return v;
	}
	
	private void toggleButtonBackground(){
		
		int imageResource;
		
		if(mFragmentContainer.getScrollX() != 0){
				imageResource=R.drawable.byajaccio_map_icon;
			}else{
				imageResource=R.drawable.byajaccio_list_icon;;
			}	
		
		mMapButton.setImageResource(imageResource);
	}
	
	@Override
	protected void initPagerBehaviour()
	{
		super.initPagerBehaviour();
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position)
			{
				setSelection(position);
				// The map is redrawn from the cached list for the new page, which is null if that
				// page has not loaded yet.
				refreshMarkersOnMap(position);
			}

			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{	
				
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}
	
	private void toggleMapAndList(){
		Animation ani;
		
		// A non-zero scroll means the map is currently showing.
		if(mFragmentContainer.getScrollX() != 0)
		{
			// Slide to List
			ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0); 
			// When sliding back to the list, the categories reappear only after the animation
			// ends. When sliding to the map, they hide at once. Both happen only with more than
			// one subsection.
			if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1)ani.setAnimationListener(new Animation.AnimationListener()
			{

				public void onAnimationStart(Animation animation)
				{
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationEnd(Animation animation)
				{
					EventListMapPagerFragment.this.showOrHideCategorie(true);
				}
			});	

		}
		else
		{
			// slide to Map
			ani = new ScrollAnim(0, mDeviceWidth);
			
			if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1)
				showOrHideCategorie(false);
		}

		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setStartOffset(0);
		mFragmentContainer.startAnimation(ani);
	}
	
	private void showOrHideCategorie(boolean toVisible){
		// Show/Hide the categories
		switch (mCategoryTemplate)
		{
		case CIRCLEBAND:
			mCircleBand.setVisibility(toVisible == true ? View.VISIBLE : View.GONE);
			break;
		case PAGER:
			mCategoryPagerIndicator.setVisibility(toVisible == true ? View.VISIBLE : View.GONE);
			break;
		case DROPDOWN:
			mCategorieDropdown.setVisibility(toVisible == true ? View.VISIBLE : View.GONE);
			break;
		}

		// On hiding, the area under the navbar shrinks to the navbar's own height, which removes
		// the space the categories used.
		if (toVisible == false)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
			params.height = mNavbar.getHeight();

			mUnderNavbar.setLayoutParams(params);
		}
		
	}

	// Anim class
	private class ScrollAnim extends Animation
	{
		private int mInitialX;
		private int mTargetedX;

		public ScrollAnim(int initialX, int targetedX)
		{
			mInitialX = initialX;
			mTargetedX = targetedX;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			// Linear step between the two scroll positions; for example, going from 0 to 1080 at
			// an interpolated time of 0.5 scrolls to 540.
			int newScrollX = (int) (mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
			mFragmentContainer.scrollTo(newScrollX, 0);
		}
	}
	
	/**
	 * Jumps to the map without animation, and the categories are hidden 1200 ms later.
	 */
	private void scrollToMapWithoutAnim(){
		mFragmentContainer.scrollTo(mDeviceWidth, 0);
		
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{

				showOrHideCategorie(false);
			}
		}, 1200);
	
	}


private void refreshMarkersOnMap(int subsectionIndex){
	mEventMapListFragment.refreshEventPoints(mMapsListItemsBySubsection.get(subsectionIndex),subsectionIndex);
}
	/**
	 * Called by each list fragment with its loaded events and its subsection index, which is -1
	 * when the section has none.
	 */
	public interface MapsListListener
	{
		void refreshMapPlaces(ArrayList<GBEvent> pointsList, int subsectionIndex);
	}
}
