/*
 * Shows a Facebook-style item list under a page-info header cell. The header shrinks with parallax
 * as the list scrolls, and stretches, blurs and springs back when the user pulls down.
 * onCreateView wraps a ListView in a PullToRefreshLayout, pads its top by the header height,
 * attaches the adapter and asks DataManager for items. itemsRetrieved then fills the item list,
 * numbers the item types, refreshes the adapter and sets up the header through initFirstCell.
 * onListScroll turns the first row's offset into a scroll distance for setAnimationScrollingList,
 * while the PullToRefreshLayout header callbacks drive the pull animations. firstCellHeight,
 * navbarHeight and screenWidth are read in onCreateView before those listeners are attached.
 */
package com.obvizo.v2.fragments.facebook;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.FacebookListCoverAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.FacebookListCoverPageInfosCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Facebook list with header fragment
 */
public class FacebookListCover extends SimpleNavbarListFragment implements PullToRefreshLayout.HeaderListener {

	static final String TAG = FacebookListCover.class.getSimpleName();
	
	// ////////////////////////////////////////////////////////////////
	// ==========================
	// ===== VARIABLES ==========
	// ==========================
	// ////////////////////////////////////////////////////////////////
	private float opacityIntensity = 5.0f;
	/**
	 * Backing list for the adapter, exposed through getmListItems; itemsRetrieved either replaces
	 * or appends to it, depending on which refresh gesture triggered the load.
	 */
	private ArrayList<GBItem> mListItems = new ArrayList<GBItem>(0);
	/**
	 * Maps each item type string to a number starting at 1, in order of first appearance in the
	 * current item list; it is rebuilt on every successful load.
	 */
	private Map<String, Integer> itemsTypes = new HashMap<String, Integer>(0);
	/**
	 * Page metadata from the last successful load; when it is null, initFirstCell hides the header
	 * and pads the list for the navbar instead.
	 */
	private GBFacebookPageinfo mPageInfos = null;
	private PullToRefreshLayout pullLayout;
	private ListView facebookList;
	private FacebookListCoverPageInfosCell firstCell;
	/**
	 * Pixel sizes cached once in onCreateView; the scroll and pull math below divides by
	 * firstCellHeight and offsets by navbarHeight.
	 */
	private int navbarHeight;
	private int firstCellHeight;
	private int screenWidth;
	private FacebookListCoverAdapter adapter;

	public FacebookListCover() {
		
	}
	
	public FacebookListCover(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);

	}
	
	// ////////////////////////////////////////////////////////////////
	// ==========================
	// ===== LIFECYCLE ==========
	// ==========================
	// ////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The fragment layout is inflated into the parent's content view and attached at once, so
		// the view lookups below can find the header cell and the pull layout through v.
		inflater.inflate(R.layout.common_list_facebook_separated_fragment,this.getContentView(), true);

		firstCell = (FacebookListCoverPageInfosCell) v.findViewById(R.id.firstCell);
		// The bottom margin is passed to initUIwithHeader and also reused as the list's bottom
		// padding.
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		View underNavBarRef = this.mFirstCell;

		navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		firstCellHeight = getResources().getDimensionPixelSize(R.dimen.facebook_cell_pageinfo_cover_h);
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);

		// Ajout du listener de remplissage automatique
		facebookList = (ListView) pullLayout.initUIwithHeader(getActivity(), this,PullToRefreshLayout.AbsListViewType.LISTVIEW, firstCellHeight, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, this);

		pullLayout.setIsImageUnderNavBar(true);
		pullLayout.setOnHeaderListener(this);

		facebookList.setDivider(new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) facebookList.getLayoutParams();
		// A negative top margin of one navbar height pulls the list up under the navbar, so the
		// header can sit behind a see-through navbar.
		lp.setMargins(0, -navbarHeight, 0, 0);

		// The top padding of exactly firstCellHeight leaves room for the header cell drawn behind
		// the list; the first row starts right where the header ends.
		facebookList.setPadding(
				Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), 
				firstCellHeight, 
				Settings.getGbsettingsSectionsMarginRight(mSectionId, true), 
				marginBottom);

		// The scrollbar is drawn over the padding instead of inside it, so the large top padding
		// does not shift the scrollbar track.
		facebookList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		adapter = new FacebookListCoverAdapter(this, this.getActivity(), mSectionId);

		// The adapter is set before the first data request, so that itemsRetrieved can call
		// notifyDataSetChanged on it.
		facebookList.setAdapter(adapter);

		// Remplissage initial
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;

	}

	// ////////////////////////////////////////////////////////////////
	// ==========================
	// ===== METHODS ============
	// ==========================
	// ////////////////////////////////////////////////////////////////
	
	public void setAnimationScrollingList(int scrollListY){		
		
		// Once the list has scrolled a full header height, the header is fully covered and is just
		// hidden. Otherwise it is laid out with height firstCellHeight minus the scroll.
		if(scrollListY >= (0 + firstCellHeight)){
			// if ListView get over the top of the Cell then cell is not visible
			
			firstCell.setVisibility(View.INVISIBLE);
			
		}else{
			
			// if ListView is in the Cell then cell shrinks
			
			firstCell.setVisibility(View.VISIBLE);
			
			int width = getResources().getDisplayMetrics().widthPixels;
			// Example: with firstCellHeight 300 and scrollListY 100, the header is laid out from 0
			// to 200 px.
			int top = -scrollListY + firstCellHeight;
			firstCell.layout(0, 0, width, top);
			
			// The parallax needs a background image, and getBackgroundImage may return null.
			if(firstCell.getBackgroundImage() != null){
				// parallax is enable if there is backgroundImage
				
				firstCell.getMainContainer().layout(0, -scrollListY/4, width, top + scrollListY);
				// The bottom edge top + scrollListY always equals firstCellHeight, so the image
				// keeps its full height while its top moves by a quarter of the scroll. For
				// example, a scroll of 100 lays it from 25 to 300 as the visible cell shrinks to
				// 200.
				firstCell.getBackgroundImage().layout(0, scrollListY/4, width, top + scrollListY);
				firstCell.getBackgroundImageBlur().layout(0, scrollListY/4, width, top + scrollListY);
				
			}
		}
	}

	/**
	 * Handles a successful load. A pull-to-refresh replaces the list, a release-to-load-more
	 * appends to it, and the first load also replaces it.
	 */
	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {

		GBLog.i(TAG, "itemsRetrieved ");

		// Restores the list and adapter in case an earlier failure called processGoneFishing.
		unlockFromGoneFishing(facebookList, adapter);

		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else {
			getmListItems().clear();
		}

		nextPage = container.nextPage;
		// A null next page marks the end of the data, which stops further load-more requests.
		pullLayout.setNoMore(nextPage == null);
		getmListItems().addAll(container.items);

		setmPageInfos((GBFacebookPageinfo) container.infos);

		itemsTypes = getItemsTypes();
		itemsTypes.clear();

		// Set types numbers
		int nbType = 1;
		// Numbers the types in order of first appearance. Example: the types photo, link, photo
		// give photo=1 and link=2, and a duplicate never takes a new number.
		for (GBItem item : getmListItems()) {
			String type = item.getType();
			if (!itemsTypes.containsKey(type)) {
				itemsTypes.put(type, nbType);
				nbType++;
			}
		}

		// Print types
		Set<String> sortedKeys = new TreeSet<String>();
		// A TreeSet sorts the keys alphabetically, only so that the debug log is stable; the
		// numbering itself is not affected.
		sortedKeys.addAll(itemsTypes.keySet());

		for (String key : sortedKeys) {
			GBLog.d(TAG, key + ":" + itemsTypes.get(key));
		}

		((BaseAdapter) facebookList.getAdapter()).notifyDataSetChanged();
		// The header is set up after every load, because the page info may have changed or become
		// null.
		this.initFirstCell();
	}
	
	/**
	 * Reads the section's banner settings and passes them to the header cell. It then shows the
	 * page's thumbnail and cover, or hides the header when no page info came back.
	 */
	private void initFirstCell(){
		GBLog.i(TAG, "initFirstCell ");
		
		Typeface mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannerTextfontUrl(mSectionId));
		int mTitleSize = Settings.getGbsettingsSectionsBannerTextfontSize(mSectionId);
		int mTitleColor = Settings.getGbsettingsSectionsBannerTextfontColor(mSectionId);

		Typeface categorieFont = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));

		int mCellBackgroundColor = Settings.getGbsettingsSectionsBannerBackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsBannerBackgroundopacity(mSectionId);
		// The banner opacity setting is merged into the background colour here, once, before the
		// colour is handed to the cell.
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

		Bitmap mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));

		int mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		SettingsConstants.SeparatorType mDividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
		int mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		boolean mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		
		firstCell.initUI(
				getActivity(), 
				mDefaultThumb, 
				mTitleTypeface,
				mTitleSize,
				mTitleColor,
				categorieFont,
				mCellBackgroundColor,
				mBorderColor,
				mDividerType,
				mDividerColor,
				mIsRtl);

		if (this.getmPageInfos() != null) {
			
			String facebookThumbUrl = this.getmPageInfos().getThumbnail();
			String facebookCoverUrl = this.getmPageInfos().getCover();
			firstCell.refresh(this.getmPageInfos(), facebookThumbUrl, facebookCoverUrl);
			
			// Resets the header to its full height with no margins, in case earlier layouts or
			// animations changed it.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstCell.getLayoutParams();
			params.height =  firstCellHeight;
			params.setMargins(0, 0, 0, 0);
			firstCell.setLayoutParams(params);			
						
		} else {

			// if no page infos, facebook page probably return an error message
			// or there is no item (or no more item)
			facebookList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true),
					Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + navbarHeight,
					Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
					Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));

			// With no header, the top padding becomes the section's top margin plus the navbar
			// height, replacing the firstCellHeight padding set in onCreateView.
			firstCell.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Closes whichever refresh indicator is showing; the pull-to-refresh one gets false here where
	 * the success path passes true.
	 */
	@Override
	public void itemsNotRetrieved() {

		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(false);
		} else if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		}

		if(DataManager.instance().isAppDeactivate()){
			// When the app is deactivated, paging is stopped first, so that the gone-fishing
			// screen is not followed by more load attempts.
			pullLayout.setNoMore(true); // stop page incrementation
			processGoneFishing(facebookList);
		}
	}

	public ArrayList<GBItem> getmListItems() {
		return mListItems;
	}

	public GBFacebookPageinfo getmPageInfos() {
		return mPageInfos;
	}

	public void setmPageInfos(GBFacebookPageinfo mPageInfos) {
		this.mPageInfos = mPageInfos;
	}

	public Map<String, Integer> getItemsTypes() {
		return itemsTypes;
	}
	// ////////////////////////////////////////////////////////////////
    // ==========================
	// ======== HEADER ==========
	// ==========================
    // ////////////////////////////////////////////////////////////////

	@SuppressLint("NewApi")
	@Override
	public void onFinishLoading() {	
		//------------------------
		// In this fonction we can set the headerView's layout and (or) animate listView translation 
		//------------------------
		
		int top = firstCellHeight + 0;
		// Called when a pull refresh finishes. The header is put back at full height at the top
		// before it slides from the pull height back to 0 over 200 ms.
		firstCell.layout(0, 0, screenWidth, top);
		
		// Animation (2 methods) 	** create translation in the view top to bottom (like iphone)

		if (Utils.hasHoneycomb_API11()) {
			
			// method 1 : using ObjectAnimator from the API 11 (not working with API 1 to 10)
			
			firstCell.clearAnimation();
			// ObjectAnimator changes the real translationY property; older API levels fall back to
			// a view animation, which only moves what is drawn.
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", pullLayout.getPullToRefreshHeight(), 0);
			transAnimation.setDuration(200);
			transAnimation.start();
			
		} else {
			
			// method 2 : using TranslateAnimation for older API levels

			TranslateAnimation animList = new TranslateAnimation(0, 0, pullLayout.getPullToRefreshHeight(), 0);
			setAnim(animList, 200, firstCell);
		}
		
		// Scale animation on cell cover, keeping last scale, and alpha on blur switch
		
		firstCell.setAlphaBlurImage(0);
		AnimationSet setChild = new AnimationSet(true);
		
		// The cover starts at the scale it had while stretched and settles just above 1. Example:
		// a pull height of 60 with firstCellHeight 300 gives from 1.2 and to about 1.0033.
		float from = 1 + ((float) pullLayout.getPullToRefreshHeight())/ firstCellHeight;
		float to = 1 + 1f / firstCellHeight;
		// Clamping at 1 keeps the cover from shrinking below its natural size when the pull height
		// is zero or negative.
		if (from < 1) {
			from = 1;
		}
		if (to < 1) {
			to = 1;
		}
		
		GBLog.i(TAG, "from " + from);
		GBLog.i(TAG, "to " + to);
		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		setChild.addAnimation(anim);

		// The same scale set goes to both the sharp and the blurred cover, so they stay aligned; a
		// duration of 0 with fill-after applies the end scale at once.
		setAnim(setChild, 0, firstCell.getBackgroundImage());
		setAnim(setChild, 0, firstCell.getBackgroundImageBlur());

	}

	/**
	 * Follows the finger while pulling down: it fades in the blur, moves the header down by
	 * currentY and scales the cover from its current stretch to the next one.
	 */
	@Override
	public void onPullMoveExpand(float currentY, float moveDelta) {
		GBLog.i(TAG, "currentY " + currentY);
		
		// Alpha on blur cover
		float opacity = (opacityIntensity * currentY/firstCellHeight);
		
		if(opacity > 1){
			opacity = 1;
		}
		if(opacity < 0){
			opacity = 0;
		}
		firstCell.setAlphaBlurImage(opacity);
 
		// Layout cell
		int top =  (int) (firstCellHeight + currentY + 0);
		// The header keeps its full height but its top moves down by the pull distance, so it
		// follows the list.
		firstCell.layout(0, (int) (currentY - 0), screenWidth, top);
		
		// Scale cell
		AnimationSet setChild = new AnimationSet(true);

		float from = 1 + currentY / firstCellHeight;// <-- pulling
		// Example: currentY 60, moveDelta 15 and firstCellHeight 300 scale from 1.2 to 1.25,
		// around the centre of the image.
		float to = 1 + (moveDelta + currentY) / firstCellHeight;// <-- pulling
		if (from < 1) {
			from = 1;
		}
		if (to < 1) {
			to = 1;
		}

		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		setChild.addAnimation(anim);

		setAnim(setChild, 0, firstCell.getBackgroundImage());
		setAnim(setChild, 0, firstCell.getBackgroundImageBlur());
	}

	/**
	 * Called when the pull is released without a refresh. The header snaps from currentY back to 0
	 * over 200 ms, and the blur and stretch are reset.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPullUpExpand(float currentY) {

		// Translate list
		GBLog.i(TAG, "onPullUpExpand");
		
		int width = screenWidth;
		int top = firstCellHeight + 0;
		firstCell.layout(0, 0, width, top);
		
		// Animation (2 methods)
		
		if (Utils.hasHoneycomb_API11()) {
			
			// method 1 : using ObjectAnimator from the API 11 (not working  with API 1 to 10)
			
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", currentY, 0);
			transAnimation.setDuration(200);
			transAnimation.start();
			
		}else{
			
			// method 2 : using TranslateAnimation for older API levels

			TranslateAnimation animList = new TranslateAnimation(1, 1, currentY, 0);
			setAnim(animList, 200, firstCell);
		}
			
		 
		// Scale cell and alpha on blur switch
				
		firstCell.setAlphaBlurImage(0); // <-- set 0 alpha to reset alpha animation
		AnimationSet setChild = new AnimationSet(true);

		float from = 1 + currentY / firstCellHeight;// <-- pulling
		float to = 1 + 1f / firstCellHeight;// <-- pulling
		if (from < 1) {
			from = 1;
		}
		if (to < 1) {
			to = 1;
		}

		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		setChild.addAnimation(anim);

		setAnim(setChild, 0, firstCell.getBackgroundImage());
		setAnim(setChild, 0, firstCell.getBackgroundImageBlur());
	}

	/**
	 * Called when the pull is released far enough to refresh. The header is laid out one navbar
	 * height down and animated to rest at the pull-to-refresh height while loading.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPullUpExpandWithRefreshing(float currentY) {
		// Layout cell
		int top =  firstCellHeight + navbarHeight;
		// The layout offset by navbarHeight matches the list's negative top margin, so the header
		// lines up with the list below the navbar.
		firstCell.layout(0, navbarHeight, screenWidth, top);
		
		if (Utils.hasHoneycomb_API11()) {
			ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", currentY, pullLayout.getPullToRefreshHeight());
			transAnimation.setDuration(200);
			transAnimation.start();
		}else{
			TranslateAnimation animList = new TranslateAnimation(0, 0, currentY , pullLayout.getPullToRefreshHeight());
			setAnim(animList, 200, firstCell);
		}

		// Alpha on blur cover
		float opacity = (opacityIntensity * currentY/firstCellHeight);
		
		if(opacity > 1){
			opacity = 1;
		}
		if(opacity < 0){
			opacity = 0;
		}
		firstCell.setAlphaBlurImage(opacity);
		
		// Scale cell
		AnimationSet setChild = new AnimationSet(true);

		float from = 1 + currentY / firstCellHeight;// <-- pulling
		float to = 1 + 1f / firstCellHeight;// <-- pulling
		if (from < 1) {
			from = 1;
		}
		if (to < 1) {
			to = 1;
		}

		Animation anim = new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		setChild.addAnimation(anim);

		setAnim(setChild, 0, firstCell.getBackgroundImage());
		setAnim(setChild, 0, firstCell.getBackgroundImageBlur());
	}

	/**
	 * fillEnabled and fillAfter keep the end state of the animation after it finishes; without
	 * them the scaled cover would jump back to its normal size. A null view is skipped, since the
	 * background views may be absent.
	 */
	private void setAnim(Animation anim, int animDuration, View view) {
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setDuration(animDuration);
		if (view != null) {
			view.startAnimation(anim);
		}
		
	}
	

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only the first visible row is measured; with no rows on screen the header is left as it
		// is.
		View c = facebookList.getChildAt(0);
        if (c != null) {
            // Turns the row's top into how far the list has scrolled past the header. Example:
            // firstCellHeight 300, navbarHeight 50 and a row top of 200 give 50. Once the first
            // item has scrolled off, one row height is added, which pushes the value past the
            // header height.
            int scrollListY = -c.getTop() + firstCellHeight - navbarHeight;
            if(firstVisibleItem != 0){
            	scrollListY += c.getHeight();
            }
            GBLog.i(TAG, "scrollListY " + scrollListY);
            
            setAnimationScrollingList(scrollListY);
		} else {
			GBLog.i(TAG, " c NULL ");
		}
		
	}
	
}
