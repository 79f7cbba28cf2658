package com.obvizo.v2.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.obvizo.v2.activities.SwipeActivity;

/**
 * Root view of SwipeActivity, wider than the screen: the menu (one screen wide) on the left, then
 * the content (a shadow strip and one screen of pages) starting where the visible part of the menu
 * ends. The layout scrolls sideways: scrolled to the content the menu is closed, scrolled to 0 the
 * menu's first menuWidth pixels show beside the rest of the content.
 *
 * A closed menu opens by a drag from the left edge of the screen; while it is open, a tap on the
 * content closes it and a drag on the content moves it.
 */
public class SwipeLayout extends RelativeLayout {

	/**
	 * Told when the menu has finished opening or closing.
	 */
	public interface SwipeAnimationListener {
		void onSwipeAnimationEnd(boolean isMenuOpen);
	}

	/**
	 * Width of the strip at the left edge of the screen where a drag can open a closed menu.
	 */
	private static final int EDGE_DP = 30;
	/**
	 * In dp per second. It is turned into pixels with the density, so at density 3 a fling needs
	 * more than 1200 px/s.
	 */
	private static final int MIN_FLING_VELOCITY_DP = 400;
	/**
	 * Duration in ms of a slide over the whole distance; shorter slides take a share of it.
	 */
	private static final int MAX_ANIMATION_DURATION = 300;

	private final SwipeActivity mActivity;
	private final View mMenu;
	private final int mMenuWidth;
	/** Scroll at which the content fills the screen (menu closed). */
	private final int mClosedScroll;

	private boolean mMenuOpen;
	private ValueAnimator mAnimator;
	private SwipeAnimationListener mSwipeAnimationListener;

	private final int mTouchSlop;
	private final int mEdge;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mDragStartX;
	private int mDragStartScroll;
	private boolean mCanDrag;
	private boolean mDownOnContent;
	private boolean mDragging;

	/**
	 * @param menu the menu, one screen wide
	 * @param content the shadow strip and the pages; its layout params give its width
	 * @param loginStub the login form's stub, laid over the content's place on the screen
	 * @param menuWidth the visible width of the open menu, in pixels
	 */
	public SwipeLayout(Context context, SwipeActivity activity, SwipeMenu menu, View content, ViewStub loginStub, int menuWidth) {
		super(context);
		mActivity = activity;
		mMenu = menu;
		mMenuWidth = menuWidth;

		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdge = (int) (EDGE_DP * density);
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * density);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		LayoutParams contentParams = layoutParams(content, screenWidth);
		// The content begins right after the visible part of the menu; what it has beyond one
		// screen width is the shadow strip, which is also scrolled out of sight when closed
		contentParams.leftMargin = menuWidth;
		// Closed scroll skips the menu and any shadow strip. Example: menuWidth 600, content 1100
		// wide on a 1080 screen gives a 20 px strip, so the closed scroll is 620.
		mClosedScroll = menuWidth + Math.max(0, contentParams.width - screenWidth);

		LayoutParams stubParams = layoutParams(loginStub, screenWidth);
		// The stub starts at the closed scroll, so with the menu closed it covers exactly the
		// screen.
		stubParams.leftMargin = mClosedScroll;

		// Children are added in drawing order, so the login stub is drawn above the content.
		addView(menu, layoutParams(menu, screenWidth));
		addView(content, contentParams);
		addView(loginStub, stubParams);

		// Set before setScroll so that the menu starts invisible.
		mMenuOpen = false;
		setScroll(mClosedScroll);
	}

	private static LayoutParams layoutParams(View v, int defaultWidth) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp instanceof LayoutParams) {
			return (LayoutParams) lp;
		}
		// Other params are replaced by RelativeLayout params of the same width and full height.
		// Without params, the child gets the default width.
		return new LayoutParams(lp != null ? lp.width : defaultWidth, LayoutParams.MATCH_PARENT);
	}

	public void setSwipeAnimationListener(SwipeAnimationListener listener) {
		mSwipeAnimationListener = listener;
	}

	public void closeMenu() {
		slideTo(false);
	}

	// ---- sliding

	private void slideTo(final boolean open) {
		// The state changes at once, before the slide ends, so touch handling and menu visibility
		// already follow the target.
		mMenuOpen = open;
		final int target = open ? 0 : mClosedScroll;
		if (mAnimator != null) {
			// Cancelling sets that animator's cancelled flag, so it neither jumps to its old
			// target nor tells the listener.
			mAnimator.cancel();
			mAnimator = null;
		}
		if (open) {
			hideKeyboard();
		}
		// Before the first layout (while the activity is being created) the state is set at once
		if (getWidth() == 0 || !isAttachedToWindow() || getScrollX() == target) {
			setScroll(target);
			notifyEnd(open);
			return;
		}
		// Reapplies the current scroll so the menu is made visible for the new state before the
		// first frame.
		setScroll(getScrollX());
		// Scales with the distance left. With a closed scroll of 620 and 310 px to go, the slide
		// takes 150 ms. The max keeps the divisor above zero.
		int duration = (int) (MAX_ANIMATION_DURATION * Math.abs(target - getScrollX()) / (float) Math.max(mClosedScroll, 1));
		mAnimator = ValueAnimator.ofInt(getScrollX(), target);
		mAnimator.setDuration(Math.max(duration, 1));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setScroll((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// cancel() also calls onAnimationEnd, so without this flag a cancelled slide would
			// snap to its old target.
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					setScroll(target);
					notifyEnd(open);
				}
			}
		});
		mAnimator.start();
	}

	private void notifyEnd(boolean open) {
		if (mSwipeAnimationListener != null) {
			mSwipeAnimationListener.onSwipeAnimationEnd(open);
		}
	}

	private void setScroll(int x) {
		// Drags past either end stop at 0 or at the closed scroll.
		x = Math.max(0, Math.min(x, mClosedScroll));
		scrollTo(x, 0);
		// The menu is only shown while some of it is on the screen
		mMenu.setVisibility((x < mClosedScroll || mMenuOpen) ? View.VISIBLE : View.INVISIBLE);
	}

	private void hideKeyboard() {
		View focus = mActivity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}
	}

	// ---- touch (x is a position on the screen)

	private boolean isOnContent(float x) {
		// Screen x. Only an open menu leaves content beside it, starting at mMenuWidth.
		return mMenuOpen && x >= mMenuWidth;
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		// Open: only a drag starting on the content moves it. Closed: only a drag from the left
		// edge opens it.
		mCanDrag = mMenuOpen ? isOnContent(mDownX) : mDownX <= mEdge;
		mDownOnContent = isOnContent(mDownX);
		// ACTION_DOWN can reach both onInterceptTouchEvent and onTouchEvent, so a tracker left
		// from before is recycled here.
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
		}
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	private boolean checkStartDrag(MotionEvent ev) {
		// Once started, a drag lasts until the gesture ends.
		if (!mCanDrag || mDragging) {
			return mDragging;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A closed menu only opens by a move to the right
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mMenuOpen || dx > 0)) {
			mDragging = true;
			// The drag counts from where the slop was crossed, so the layout does not jump by the
			// slop.
			mDragStartX = ev.getX();
			mDragStartScroll = getScrollX();
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			if (getParent() != null) {
				// Stops the parents from taking the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			// A gesture that goes vertical first can no longer drag until the next down.
			mCanDrag = false;
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// The content beside an open menu takes no touch of its own
			return mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			// A touch that began on the content stays with this layout even when it never becomes
			// a drag.
			return checkStartDrag(ev) || mDownOnContent;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCanDrag = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// Refusing the down here means no further events of this gesture reach this view.
			return mCanDrag || mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			if (checkStartDrag(ev)) {
				// The scroll moves against the finger: a drag of 100 px to the right lowers the
				// scroll by 100 and opens the menu further.
				setScroll((int) (mDragStartScroll - (ev.getX() - mDragStartX)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.addMovement(ev);
				// Pixels per second, to compare with mMinFlingVelocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					// A fling to the right (positive velocity) opens the menu; one to the left
					// closes it.
					slideTo(velocity > 0);
				} else {
					// A slow release goes to the nearer end. With a closed scroll of 620, release
					// at 300 opens the menu.
					slideTo(getScrollX() < mClosedScroll / 2);
				}
			} else if (mDownOnContent && isOnContent(ev.getX())) {
				closeMenu();
			}
			endGesture();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag has no fling; the menu settles to the nearer end.
				slideTo(getScrollX() < mClosedScroll / 2);
			}
			endGesture();
			return true;
		}
		return true;
	}

	private void endGesture() {
		mDragging = false;
		mCanDrag = false;
		mDownOnContent = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
