package com.obvizo.v2.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.utils.Utils;

/**
 * Holder of the item lists of the sections. initUI creates the list (the caller fills it) and
 * adds the two loading gestures:
 * <ul>
 * <li>pull to refresh (PTR): pulled down from its top past getPullToRefreshHeight() and released,
 * the list asks RefreshListener.onRefreshPTR and stays lowered with a loading indicator until the
 * caller calls hidePullToRefresh;</li>
 * <li>release to load more (RTLM): scrolled to its end while setNoMore(false), the list asks
 * RefreshListener.onRefreshRTLM and shows a loading bar until hideReleaseToLoadMore.</li>
 * </ul>
 * The list takes the whole page and scrolls under the navbar and the category bar, whose height
 * its first cell leaves free; the mask under the navbar (the page's under_navbar image) is sized
 * to those bars. With the section's HIDE navbar effect the bars move up as the list scrolls.
 * Lists with a cover picture (initUIwithHeader) tell a HeaderListener about the pulls so that the
 * cover follows them.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** Kind of list view created by initUI. */
	public enum AbsListViewType {
		LISTVIEW,
		EXPANDABLE_LISTVIEW,
		GRIDVIEW_PHOTO_PINTEREST
	}

	/** Told when one of the gestures asks for items. */
	public interface RefreshListener {
		/** The list was pulled down and released: load the first page again. */
		void onRefreshPTR();

		/** The end of the list was reached: load the next page. */
		void onRefreshRTLM();
	}

	/** Told about the pulls of a list with a cover picture (initUIwithHeader). */
	public interface HeaderListener {
		/** The list is pulled pCurrentY pixels down, pMoveDelta more than at the previous move. */
		void onPullMoveExpand(float pCurrentY, float pMoveDelta);

		/** Released from pCurrentY before the refresh height: the list goes back up. */
		void onPullUpExpand(float pCurrentY);

		/** Released from pCurrentY past the refresh height: the list stays getPullToRefreshHeight() down while loading. */
		void onPullUpExpandWithRefreshing(float pCurrentY);

		/** The refresh is over (hidePullToRefresh): the list goes back up. */
		void onFinishLoading();

		/** The list scrolled (as AbsListView.OnScrollListener.onScroll). */
		void onListScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount);
	}

	/** Pulls move the list by half the finger's way. */
	private static final float PULL_RESISTANCE = 0.5f;
	/**
	 * Length of the list's moves, in milliseconds.
	 */
	private static final long ANIMATION_DURATION = 200L;
	/** Time the failure text stays before a failed refresh closes. */
	private static final long FAILURE_DISPLAY_DURATION = 800L;

	private AbsListView mList;
	private RefreshListener mRefreshListener;
	private HeaderListener mHeaderListener;

	private LinearLayout mPtrView;
	private ProgressBar mPtrProgress;
	private TextView mPtrText;
	private LinearLayout mRtlmView;

	private boolean mPtrRefreshing = false;
	private boolean mRtlmRefreshing = false;
	/** No more page to load; true until the caller knows there is a next page. */
	private boolean mNoMore = true;
	private boolean mWithHeader = false;

	private int mPtrHeight;
	private int mTouchSlop;
	/**
	 * Reset when a pull starts, so the pull is measured from there rather than from the first
	 * touch.
	 */
	private float mDownY;
	private boolean mPulling = false;
	private float mPullDistance = 0f;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/** Height of the bars lying over the top of the list (navbar and category bar). */
	private int mTopOffset;
	/** Fragment whose navbar and category bar lie over the list. */
	private SimpleNavbarFragment mHost;
	private ImageView mUnderNavbar;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ---------------------------------------------------------------------------------------
	// Set up
	// ---------------------------------------------------------------------------------------

	/**
	 * Creates the list of a page whose first cell leaves room for the bars over it.
	 * @param pMarginTop top margin of the list's content (the refresh indicator shows under it)
	 * @param pMarginBottom bottom margin of the list's content (the load-more bar shows above it)
	 * @param pUnderNavbar mask under the navbar of the page, sized here to the bars
	 * @param pTopView first view of the list, the one scrolling under the bars
	 * @param pCategoryTemplate category selector shown under the navbar (NONE if none)
	 * @param pParentFragment pager fragment holding the page (its bars lie over the list), or null
	 * @param pFragment fragment of the list
	 * @return the list, to be cast to the kind asked (ListView for LISTVIEW...)
	 */
	public AbsListView initUI(Context pContext, RefreshListener pListener, AbsListViewType pType, int pMarginTop,
			int pMarginBottom, ImageView pUnderNavbar, View pTopView, SettingsConstants.CategoryTemplate pCategoryTemplate,
			String pSectionId, SimpleNavbarPagerFragment pParentFragment, SimpleNavbarFragment pFragment) {
		mWithHeader = false;
		// The navbar plus the template's category bar.
		int topOffset = getBarsHeight(getResources(), pCategoryTemplate);
		return setUp(pContext, pListener, pType, topOffset, pMarginTop, pMarginBottom, pUnderNavbar, pParentFragment, pFragment);
	}

	/**
	 * initUI for a page that is not in a pager fragment.
	 */
	public AbsListView initUI(Context pContext, RefreshListener pListener, AbsListViewType pType, int pMarginTop,
			int pMarginBottom, ImageView pUnderNavbar, View pTopView, SettingsConstants.CategoryTemplate pCategoryTemplate,
			String pSectionId, SimpleNavbarFragment pFragment) {
		return initUI(pContext, pListener, pType, pMarginTop, pMarginBottom, pUnderNavbar, pTopView, pCategoryTemplate,
				pSectionId, null, pFragment);
	}

	/**
	 * Creates the list of a page whose top is a cover picture of pFirstCellHeight reaching under
	 * the navbar; the caller places the cover and gives a HeaderListener (setOnHeaderListener) to
	 * move it with the pulls.
	 */
	public AbsListView initUIwithHeader(Context pContext, RefreshListener pListener, AbsListViewType pType,
			int pFirstCellHeight, int pMarginBottom, ImageView pUnderNavbar, View pTopView,
			SettingsConstants.CategoryTemplate pCategoryTemplate, String pSectionId, SimpleNavbarPagerFragment pParentFragment,
			SimpleNavbarFragment pFragment) {
		mWithHeader = true;
		// The refresh indicator shows just under the navbar, where the lowered cover leaves room.
		int topOffset = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		return setUp(pContext, pListener, pType, topOffset, 0, pMarginBottom, pUnderNavbar, pParentFragment, pFragment);
	}

	/**
	 * initUIwithHeader for a page that is not in a pager fragment.
	 */
	public AbsListView initUIwithHeader(Context pContext, RefreshListener pListener, AbsListViewType pType,
			int pFirstCellHeight, int pMarginBottom, ImageView pUnderNavbar, View pTopView,
			SettingsConstants.CategoryTemplate pCategoryTemplate, String pSectionId, SimpleNavbarFragment pFragment) {
		return initUIwithHeader(pContext, pListener, pType, pFirstCellHeight, pMarginBottom, pUnderNavbar, pTopView,
				pCategoryTemplate, pSectionId, null, pFragment);
	}

	private AbsListView setUp(Context pContext, RefreshListener pListener, AbsListViewType pType, int pTopOffset,
			int pMarginTop, int pMarginBottom, ImageView pUnderNavbar, SimpleNavbarPagerFragment pParentFragment,
			SimpleNavbarFragment pFragment) {
		// Calling initUI again replaces the list and both indicators; the load state is reset
		// below.
		removeAllViews();
		Resources res = getResources();
		mRefreshListener = pListener;
		mTopOffset = pTopOffset;
		mPtrHeight = res.getDimensionPixelSize(R.dimen.ptr_height);
		mTouchSlop = ViewConfiguration.get(pContext).getScaledTouchSlop();
		mHost = (pParentFragment != null) ? pParentFragment : pFragment;
		// A pager's mask, shared by its pages, wins over the page's own.
		mUnderNavbar = (pParentFragment != null && pParentFragment.mUnderNavbar != null) ? pParentFragment.mUnderNavbar : pUnderNavbar;
		mPtrRefreshing = false;
		mRtlmRefreshing = false;
		// Load more stays off until the caller calls setNoMore(false).
		mNoMore = true;

		// The mask under the navbar also covers the category bar, so the rows scrolling under the
		// bars are hidden.
		if (!mWithHeader) {
			sizeUnderNavbar(pUnderNavbar);
			// Both masks are sized when the pager's differs from the page's.
			if (mUnderNavbar != pUnderNavbar) {
				sizeUnderNavbar(mUnderNavbar);
			}
		}

		// The refresh indicator is under the list: it shows in the gap the lowered list leaves.
		mPtrView = createIndicator(pContext, false);
		RelativeLayout.LayoutParams ptrLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mPtrHeight);
		ptrLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Just under the bars plus the content margin (navbar 48 + category bar 40 + margin 0 puts
		// it at 88 px).
		ptrLp.topMargin = pTopOffset + pMarginTop;
		// Added before the list, so the list draws over it until it is lowered.
		addView(mPtrView, ptrLp);
		mPtrView.setVisibility(View.INVISIBLE);

		mList = createListView(pContext, pType);
		mList.setCacheColorHint(Color.TRANSPARENT);
		mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mList.setVerticalFadingEdgeEnabled(false);
		addView(mList, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Kept so onScroll can tell a user scroll from a layout pass.
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mHeaderListener != null) {
					mHeaderListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// Applied on every scroll, layout passes included, so the bars follow the list.
				applyNavbarEffect();
				// Only a scroll made by the user loads more, not the layout of a short first page.
				if (mScrollState != SCROLL_STATE_IDLE) {
					checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});

		// The load-more bar floats over the bottom of the list.
		mRtlmView = createIndicator(pContext, true);
		RelativeLayout.LayoutParams rtlmLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rtlmLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rtlmLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rtlmLp.bottomMargin = pMarginBottom + res.getDimensionPixelSize(R.dimen.common_padding);
		// Added after the list, so the bar draws over it.
		addView(mRtlmView, rtlmLp);
		mRtlmView.setVisibility(View.GONE);

		return mList;
	}

	private void sizeUnderNavbar(ImageView pUnderNavbar) {
		if (pUnderNavbar != null && pUnderNavbar.getLayoutParams() != null) {
			ViewGroup.LayoutParams lp = pUnderNavbar.getLayoutParams();
			lp.height = mTopOffset;
			pUnderNavbar.setLayoutParams(lp);
		}
	}

	/**
	 * The kinds of list a later screen needs are added here with their view.
	 */
	private static AbsListView createListView(Context pContext, AbsListViewType pType) {
		switch (pType) {
		case LISTVIEW:
			return new ListView(pContext);
		case EXPANDABLE_LISTVIEW:
			return new ExpandableListView(pContext);
		case GRIDVIEW_PHOTO_PINTEREST:
			return new PinterestLikeListView(pContext);
		default:
			throw new IllegalArgumentException("No list view for " + pType + " in this build");
		}
	}

	/**
	 * Progress wheel and text; the load-more one is a rounded dark bar, the refresh one plain.
	 */
	private LinearLayout createIndicator(Context pContext, boolean pIsLoadMore) {
		Resources res = getResources();
		LinearLayout indicator = new LinearLayout(pContext);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setGravity(Gravity.CENTER);
		int padding = res.getDimensionPixelSize(R.dimen.common_padding);

		ProgressBar progress = new ProgressBar(pContext, null, android.R.attr.progressBarStyleSmall);
		progress.setIndeterminate(true);
		indicator.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView text = new TextView(pContext);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ptr_text_size));
		text.setPadding(padding, 0, 0, 0);
		indicator.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		if (pIsLoadMore) {
			GradientDrawable pill = new GradientDrawable();
			pill.setColor(0xB0000000);
			pill.setCornerRadius(res.getDimension(R.dimen.ptr_height) / 2);
			indicator.setBackgroundDrawable(pill);
			indicator.setPadding(padding * 2, padding / 2, padding * 2, padding / 2);
			text.setTextColor(Color.WHITE);
			text.setText(loadingText());
		} else {
			text.setTextColor(res.getColor(R.color.ptr_text_color));
			mPtrProgress = progress;
			mPtrText = text;
		}
		return indicator;
	}

	private static String loadingText() {
		String text = Languages.getPullToRefreshLoading();
		// Shown when no translation is given.
		return Utils.isStringValid(text) ? text : "…";
	}

	// ---------------------------------------------------------------------------------------
	// Bars over the list
	// ---------------------------------------------------------------------------------------

	/**
	 * Height of the navbar plus the category bar of the template.
	 */
	private static int getBarsHeight(Resources res, SettingsConstants.CategoryTemplate pTemplate) {
		return res.getDimensionPixelSize(R.dimen.navbar_height) + getCategoryBarHeight(res, pTemplate);
	}

	/**
	 * Height of the category bar shown under the navbar with the template: the icon band opens
	 * over the list and the other templates take no room.
	 */
	public static int getCategoryBarHeight(Resources res, SettingsConstants.CategoryTemplate pTemplate) {
		// A null template counts as no category bar.
		if (pTemplate == null) {
			return 0;
		}
		switch (pTemplate) {
		case CIRCLEBAND:
			return res.getDimensionPixelSize(R.dimen.circleband_height);
		case PAGER:
			return res.getDimensionPixelSize(R.dimen.category_pager_height);
		case DROPDOWN:
			return res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
		default:
			return 0;
		}
	}

	/**
	 * Height of the bars lying over the top of the section's pages: the navbar and, when the
	 * section shows several categories, its category bar.
	 */
	public static int getTopBarsHeight(Context pContext, String pSectionId) {
		SettingsConstants.CategoryTemplate template = SettingsConstants.CategoryTemplate.NONE;
		// A category bar only shows when subsections are on and there are more than one.
		if (Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) > 1) {
			template = Settings.getGbsettingsSectionsCategoriesTemplate(pSectionId);
		}
		return getBarsHeight(pContext.getResources(), template);
	}

	/**
	 * HIDE effect: the bars move up with the first rows of the list, and come back with them.
	 */
	private void applyNavbarEffect() {
		// Cover lists, and navbar effects other than HIDE, leave the bars in place.
		if (mWithHeader || mHost == null || mHost.mNavbar == null
				|| mHost.mNavbar.mNavbarEffect != SettingsConstants.NavbarEffect.HIDE) {
			return;
		}
		// Capped at the bars' height: scrolled 30 px under 88 px of bars gives -30; past the first
		// row, -88, bars fully up.
		float shift = -Math.min(getListScrollY(), mTopOffset);
		mHost.mNavbar.setTranslationY(shift);
		if (mUnderNavbar != null) {
			mUnderNavbar.setTranslationY(shift);
		}
		// Each category bar that exists moves with the navbar.
		View[] categoryViews = { mHost.mCircleBand, mHost.mCategorieDropdown, mHost.mCategoryPagerIndicator,
				mHost.mCategorieIconCircleBand };
		for (View v : categoryViews) {
			if (v != null) {
				v.setTranslationY(shift);
			}
		}
	}

	/**
	 * @return how far the list is scrolled from its top, Integer.MAX_VALUE past its first row
	 */
	private int getListScrollY() {
		if (mList.getChildCount() == 0) {
			return 0;
		}
		// Past the first row the exact offset is not known; MAX_VALUE reaches any cap.
		if (mList.getFirstVisiblePosition() > 0) {
			return Integer.MAX_VALUE;
		}
		// 0 when the first row is at rest under the list's top padding.
		return mList.getPaddingTop() - mList.getChildAt(0).getTop();
	}

	// ---------------------------------------------------------------------------------------
	// Pull to refresh
	// ---------------------------------------------------------------------------------------

	private boolean isListAtTop() {
		// An empty list counts as at its top, so it can still be pulled.
		return mList != null && (mList.getChildCount() == 0
				|| (mList.getFirstVisiblePosition() == 0 && mList.getChildAt(0).getTop() >= mList.getPaddingTop()));
	}

	private boolean canPull() {
		// No pull while either load runs, or while the layout is disabled.
		return mList != null && mRefreshListener != null && !mPtrRefreshing && !mRtlmRefreshing && isEnabled();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A downward move from the top of the list becomes a pull; the list then gets a cancel.
			if (!mPulling && canPull() && ev.getY() - mDownY > mTouchSlop && isListAtTop()) {
				mPulling = true;
				// Distance restarts from 0 here, so the list does not jump by the touch slop.
				mDownY = ev.getY();
				mPullDistance = 0f;
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			// Touches outside a pull get the default handling.
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger's way: 160 px of finger lower the list by 80 px. Moving back above
			// the start never lifts the list.
			float distance = Math.max(0f, (ev.getY() - mDownY) * PULL_RESISTANCE);
			// Negative when the finger moves back up.
			float delta = distance - mPullDistance;
			mPullDistance = distance;
			showPull(distance);
			if (mHeaderListener != null) {
				mHeaderListener.onPullMoveExpand(distance, delta);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel counts as a release: past the refresh height it still refreshes.
			mPulling = false;
			release(mPullDistance);
			return true;
		default:
			return true;
		}
	}

	private void showPull(float pDistance) {
		// A running return animation would fight the finger.
		mList.animate().cancel();
		mList.setTranslationY(pDistance);
		mPtrView.setVisibility(pDistance > 0 ? View.VISIBLE : View.INVISIBLE);
		// The wheel only shows once released past the refresh height.
		mPtrProgress.setVisibility(View.GONE);
		mPtrText.setText(getResources().getString(pDistance >= mPtrHeight ? R.string.ptr_release : R.string.ptr_pull));
	}

	private void release(float pDistance) {
		// Same threshold as the "release" text in showPull, so that text means a release
		// refreshes.
		if (pDistance >= mPtrHeight) {
			// Set before onRefreshPTR, so a hidePullToRefresh called from within it finds the
			// refresh running.
			mPtrRefreshing = true;
			mPtrProgress.setVisibility(View.VISIBLE);
			mPtrText.setText(loadingText());
			// The indicator stays visible while loading.
			moveList(mPtrHeight, false);
			if (mHeaderListener != null) {
				mHeaderListener.onPullUpExpandWithRefreshing(pDistance);
			}
			mRefreshListener.onRefreshPTR();
		} else {
			moveList(0, true);
			if (mHeaderListener != null) {
				mHeaderListener.onPullUpExpand(pDistance);
			}
		}
		mPullDistance = 0f;
	}

	/**
	 * Animates the list to pY; pHideIndicator hides the refresh indicator once it is there.
	 */
	private void moveList(float pY, final boolean pHideIndicator) {
		mList.animate().cancel();
		mList.animate().translationY(pY).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Checked at the end of the move: a refresh or pull started meanwhile keeps the
				// indicator.
				if (pHideIndicator && !mPtrRefreshing && !mPulling) {
					mPtrView.setVisibility(View.INVISIBLE);
				}
			}
		}).start();
	}

	/**
	 * @return true while a pull-to-refresh load runs (until hidePullToRefresh)
	 */
	public boolean isPtrRefreshed() {
		return mPtrRefreshing;
	}

	/**
	 * Ends the pull-to-refresh load: the list goes back up, after showing the failure text when
	 * pSuccess is false.
	 */
	public void hidePullToRefresh(boolean pSuccess) {
		// Calls while no refresh runs do nothing.
		if (!mPtrRefreshing) {
			return;
		}
		// Cleared before the failure delay, so a new pull can start while the failure text shows;
		// closeRefresh then does nothing.
		mPtrRefreshing = false;
		if (pSuccess) {
			closeRefresh();
		} else {
			mPtrProgress.setVisibility(View.GONE);
			String failed = Languages.getFailed();
			mPtrText.setText(Utils.isStringValid(failed) ? failed : "×");
			postDelayed(new Runnable() {
				@Override
				public void run() {
					closeRefresh();
				}
			}, FAILURE_DISPLAY_DURATION);
		}
	}

	private void closeRefresh() {
		if (mPtrRefreshing || mPulling) {
			// A new pull started meanwhile.
			return;
		}
		moveList(0, true);
		if (mHeaderListener != null) {
			mHeaderListener.onFinishLoading();
		}
	}

	/**
	 * @return the distance the list stays lowered while it refreshes
	 */
	public int getPullToRefreshHeight() {
		return mPtrHeight;
	}

	// ---------------------------------------------------------------------------------------
	// Release to load more
	// ---------------------------------------------------------------------------------------

	private void checkLoadMore(int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
		// Either load running blocks another; an empty list never loads more.
		if (mNoMore || mRtlmRefreshing || mPtrRefreshing || mRefreshListener == null || pTotalItemCount == 0) {
			return;
		}
		// The last item is at least partly on screen.
		if (pFirstVisibleItem + pVisibleItemCount >= pTotalItemCount) {
			View last = mList.getChildAt(mList.getChildCount() - 1);
			// The last row must be fully shown, its bottom within the list's height.
			if (last != null && last.getBottom() <= mList.getHeight()) {
				// Set before onRefreshRTLM, so scrolls during the load do not ask again until
				// hideReleaseToLoadMore.
				mRtlmRefreshing = true;
				mRtlmView.setVisibility(View.VISIBLE);
				mRefreshListener.onRefreshRTLM();
			}
		}
	}

	/**
	 * @return true while a load-more runs (until hideReleaseToLoadMore)
	 */
	public boolean isRtlmRefreshed() {
		return mRtlmRefreshing;
	}

	public void hideReleaseToLoadMore() {
		// Not checked again here; the next user scroll that reaches the end loads more.
		mRtlmRefreshing = false;
		mRtlmView.setVisibility(View.GONE);
	}

	/**
	 * @param pNoMore true when there is no next page (load more is off)
	 */
	public void setNoMore(boolean pNoMore) {
		mNoMore = pNoMore;
		// The bar of a load already running stays until hideReleaseToLoadMore.
		if (pNoMore && mRtlmView != null && !mRtlmRefreshing) {
			mRtlmView.setVisibility(View.GONE);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Cover lists
	// ---------------------------------------------------------------------------------------

	/**
	 * @param pIsImageUnderNavBar true when the list's cover picture reaches under the navbar: the
	 * mask under the navbar is then removed so the picture shows there
	 */
	public void setIsImageUnderNavBar(boolean pIsImageUnderNavBar) {
		if (mUnderNavbar != null) {
			// INVISIBLE keeps the mask's place in the layout.
			mUnderNavbar.setVisibility(pIsImageUnderNavBar ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public void setOnHeaderListener(HeaderListener pListener) {
		mHeaderListener = pListener;
	}
}
