package com.obvizo.v2.slidesmenumanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Side menu that lies behind the activity's views: the views slide aside (by a drag or by
 * toggle/showMenu/showContent) and uncover the menu set by setMenu.
 *
 * Mode 0 puts the menu on the left, mode 1 on the right. Touch mode 0 opens the menu by a drag that
 * starts at the screen edge on the menu side, 1 by a drag anywhere, 2 never by a drag. While the
 * menu is open the uncovered part of the views takes no touch of its own: a tap there closes the
 * menu and a drag moves it.
 */
public class SlidingMenu extends FrameLayout {

	private static final int LEFT = 0;
	private static final int RIGHT = 1;

	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int TOUCHMODE_NONE = 2;

	private static final int SLIDING_WINDOW = 0;

	/** Width of the edge strip that starts a drag in touch mode 0. */
	private static final int TOUCH_MARGIN_DP = 48;
	private static final int MIN_FLING_VELOCITY_DP = 400;
	/** Duration of a whole opening or closing; a partial one takes its share. */
	private static final int MAX_ANIMATION_DURATION = 300;

	/** Holds the menu; drawn first, so the views above cover it. */
	private final FrameLayout mBehind;
	/** Holds the views of the activity. */
	private final FrameLayout mAbove;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindWidth;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private final Paint mFadePaint = new Paint();

	/** How far the views are slid aside, from 0 (menu closed) to mBehindWidth (menu open). */
	private float mOffset;
	/** The state the menu is in or is going to. */
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mTouchMargin;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mDragStartX;
	private float mDragStartOffset;
	/** The gesture may become a drag of the menu. */
	private boolean mCanDrag;
	/** The gesture started on the views uncovered beside the open menu. */
	private boolean mDownOnContent;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTouchMargin = (int) (TOUCH_MARGIN_DP * density);
		// 400 dp/s becomes 800 px/s at density 2, matching the pixels-per-second velocity computed
		// in finishDrag.
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * density);

		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// Gravity LEFT is changed to RIGHT by setMode; setMode and setBehindWidth depend on these
		// params being FrameLayout.LayoutParams.
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Needed for the shadow and the fade drawn in drawChild
		setWillNotDraw(false);
		// Starts closed: offset 0 with the menu invisible.
		applyOffset();
	}

	/**
	 * @param mode 0: menu on the left, 1: menu on the right
	 */
	public void setMode(int mode) {
		if (mode != LEFT && mode != RIGHT) {
			throw new IllegalArgumentException("SlidingMenu mode must be 0 (left) or 1 (right)");
		}
		mMode = mode;
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.gravity = (mode == LEFT) ? Gravity.LEFT : Gravity.RIGHT;
		mBehind.setLayoutParams(lp);
		applyOffset();
	}

	/**
	 * @param touchMode 0: drag from the edge, 1: drag from anywhere, 2: no drag to open
	 */
	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("SlidingMenu touch mode must be 0, 1 or 2");
		}
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	/**
	 * The shadow is drawn beside the edge of the slid views, on the menu side.
	 */
	public void setShadowDrawable(int resId) {
		mShadowDrawable = ContextCompat.getDrawable(getContext(), resId);
		invalidate();
	}

	/**
	 * Width of the menu in pixels, which is also how far the views slide.
	 */
	public void setBehindWidth(int width) {
		mBehindWidth = Math.max(0, width);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.width = mBehindWidth;
		mBehind.setLayoutParams(lp);
		// An open menu stays fully open at its new width
		if (mMenuShowing && (mAnimator == null || !mAnimator.isRunning())) {
			// While an animation runs it keeps its old target, and setOffset clamps each step to
			// the new width.
			mOffset = mBehindWidth;
		}
		applyOffset();
	}

	public void setBehindWidthRes(int resId) {
		setBehindWidth(getResources().getDimensionPixelSize(resId));
	}

	/**
	 * @param degree darkening of the menu when closed (0 to 1); it clears as the menu opens
	 */
	public void setFadeDegree(float degree) {
		if (degree < 0f || degree > 1f) {
			throw new IllegalArgumentException("The fade degree must be between 0 and 1");
		}
		mFadeDegree = degree;
		invalidate();
	}

	/**
	 * @param scale how much the menu moves along with the views: 0 keeps it still, 1 slides it as
	 * far as the views
	 */
	public void setBehindScrollScale(float scale) {
		if (scale < 0f || scale > 1f) {
			throw new IllegalArgumentException("The behind scroll scale must be between 0 and 1");
		}
		mBehindScrollScale = scale;
		applyOffset();
	}

	/**
	 * Puts this menu around the activity's views. Call it once, after setContentView.
	 *
	 * @param slideStyle 0: the whole window slides (with its title or action bar), 1: only the
	 * content views slide
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (getParent() != null) {
			throw new IllegalStateException("This SlidingMenu is already attached to an activity");
		}
		if (slideStyle == SLIDING_WINDOW) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			View decorChild = decor.getChildAt(0);
			// A view can have only one parent, so the child must be removed from the decor before
			// it is added to mAbove.
			decor.removeView(decorChild);
			mAbove.addView(decorChild);
			decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
			// Every view of the content moves, in order and with its layout params, above the menu
			while (contentParent.getChildCount() > 0) {
				View child = contentParent.getChildAt(0);
				contentParent.removeViewAt(0);
				mAbove.addView(child, child.getLayoutParams());
			}
			contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Views without a background would let the menu show through: they get the window's
		if (mAbove.getChildCount() > 0 && mAbove.getChildAt(0).getBackground() == null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			// Only the first moved view is checked.
			mAbove.setBackground(a.getDrawable(0));
			a.recycle();
		}
	}

	/**
	 * Replaces the menu shown behind the views.
	 */
	public void setMenu(View menu) {
		// Removing it from its old parent first avoids the exception addView throws for a view
		// that already has a parent.
		if (menu.getParent() != null) {
			((ViewGroup) menu.getParent()).removeView(menu);
		}
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Opens the menu if it is closed, closes it otherwise.
	 */
	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		slideTo(true);
	}

	/**
	 * Closes the menu, showing the whole of the views.
	 */
	public void showContent() {
		slideTo(false);
	}

	// ---- sliding

	private void slideTo(boolean showMenu) {
		// Set before the animation, so a toggle during an animation reverses towards the other
		// end.
		mMenuShowing = showMenu;
		final float target = showMenu ? mBehindWidth : 0;
		if (mAnimator != null) {
			// cancel also calls onAnimationEnd. The mCancelled flag keeps the old animation from
			// jumping to its own target.
			mAnimator.cancel();
			mAnimator = null;
		}
		// Before the first layout (while the activity is being created) there is nothing to
		// animate: the state is set at once
		if (getWidth() == 0 || !isAttachedToWindow() || mOffset == target) {
			setOffset(target);
			return;
		}
		applyOffset();
		// Scaled by the distance left. For example, with a width of 600 and an offset of 150 going
		// to 600, the duration is 300 * 450 / 600 = 225 ms. It is at least 1 ms.
		int duration = (mBehindWidth > 0) ? (int) (MAX_ANIMATION_DURATION * Math.abs(target - mOffset) / mBehindWidth) : 0;
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(Math.max(duration, 1));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Snaps exactly onto the target in case the last animated value fell short of it.
				if (!mCancelled) {
					setOffset(target);
				}
			}
		});
		mAnimator.start();
	}

	private void setOffset(float offset) {
		// Keeps the offset between 0 and mBehindWidth, so a drag past either end stops there.
		mOffset = Math.max(0, Math.min(offset, mBehindWidth));
		applyOffset();
	}

	private void applyOffset() {
		float direction = (mMode == LEFT) ? 1 : -1;
		mAbove.setTranslationX(direction * mOffset);
		// The closed part of the menu lies under the views, shifted by the scroll scale
		float closedFraction = (mBehindWidth > 0) ? 1 - mOffset / mBehindWidth : 1;
		// For example, with width 600, scale 0.5 and mode 0: when closed the menu sits 300 px
		// further left, and when open it sits at 0. In mode 1 it is shifted to the right instead.
		mBehind.setTranslationX(-direction * mBehindWidth * mBehindScrollScale * closedFraction);
		// Hidden only when closed and staying closed
		mBehind.setVisibility((mOffset > 0 || mMenuShowing) ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (mOffset <= 0 || mBehindWidth <= 0) {
			return result;
		}
		if (child == mBehind && mFadeDegree > 0) {
			// For example, with degree 0.6 and offset 300 of 600, alpha is 255 * 0.6 * 0.5 = 76.
			// It reaches 0 when fully open.
			int alpha = (int) (255 * mFadeDegree * (1 - mOffset / mBehindWidth));
			if (alpha > 0) {
				mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
				float left = mBehind.getLeft() + mBehind.getTranslationX();
				canvas.drawRect(left, mBehind.getTop(), left + mBehind.getWidth(), mBehind.getBottom(), mFadePaint);
			}
		} else if (child == mAbove && mShadowDrawable != null && mShadowWidth > 0) {
			int left;
			if (mMode == LEFT) {
				// Mode 0: the shadow ends at the left edge of the slid views.
				left = (int) (mAbove.getLeft() + mAbove.getTranslationX()) - mShadowWidth;
			} else {
				// Mode 1: the shadow starts at the right edge of the slid views.
				left = (int) (mAbove.getRight() + mAbove.getTranslationX());
			}
			mShadowDrawable.setBounds(left, mAbove.getTop(), left + mShadowWidth, mAbove.getBottom());
			mShadowDrawable.draw(canvas);
		}
		return result;
	}

	// ---- touch

	private boolean isOnUncoveredContent(float x) {
		if (!mMenuShowing) {
			return false;
		}
		// For example, with mode 1, width 1080 and offset 600, touches at x <= 480 fall on the
		// uncovered views.
		return (mMode == LEFT) ? x >= mOffset : x <= getWidth() - mOffset;
	}

	private boolean canStartDrag(float x) {
		if (mMenuShowing) {
			return isOnUncoveredContent(x);
		}
		switch (mTouchModeAbove) {
		case TOUCHMODE_MARGIN:
			// The strip is 48 dp wide, i.e. 96 px at density 2, on the menu side.
			return (mMode == LEFT) ? x <= mTouchMargin : x >= getWidth() - mTouchMargin;
		case TOUCHMODE_FULLSCREEN:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A closed menu only opens by a move towards the content side; an open one moves both ways.
	 */
	private boolean isDragDirection(float dx) {
		if (mMenuShowing) {
			return true;
		}
		return (mMode == LEFT) ? dx > 0 : dx < 0;
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		// A menu with no width can never be dragged.
		mCanDrag = isEnabled() && mBehindWidth > 0 && canStartDrag(mDownX);
		mDownOnContent = isOnUncoveredContent(mDownX);
		if (mVelocityTracker != null) {
			// A gesture that never reached up or cancel leaves its tracker behind; it is recycled
			// here.
			mVelocityTracker.recycle();
		}
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	/** Starts a drag when the move goes far enough sideways. */
	private boolean checkStartDrag(MotionEvent ev) {
		if (!mCanDrag || mDragging) {
			return mDragging;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// The move must pass the touch slop, be more sideways than vertical and go in an allowed
		// direction.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && isDragDirection(dx)) {
			mDragging = true;
			mDragStartX = ev.getX();
			mDragStartOffset = mOffset;
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			if (getParent() != null) {
				// Keeps scrolling parents from taking the gesture away once the drag has started.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			// A vertical move belongs to the views (lists) underneath
			mCanDrag = false;
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// Intercepting on the down sends every later event of the gesture to onTouchEvent, and
		// none to the views.
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// The views beside an open menu take no touch of their own
			return mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			// Once this returns true, the views get ACTION_CANCEL and the rest of the gesture
			// comes to onTouchEvent.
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
			// No view underneath wanted this touch
			onDown(ev);
			// Returning false lets the touch go on to whatever lies behind; only gestures that can
			// drag or close the menu are kept.
			return mCanDrag || mDownOnContent;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(ev);
			}
			if (checkStartDrag(ev)) {
				float direction = (mMode == LEFT) ? 1 : -1;
				// For example, in mode 1 with a start offset of 600, a finger moving 100 px to the
				// right sets the offset to 500.
				setOffset(mDragStartOffset + direction * (ev.getX() - mDragStartX));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				finishDrag(ev);
			} else if (mDownOnContent && isOnUncoveredContent(ev.getX())) {
				// A tap closes the menu only if it is also released on the uncovered views.
				showContent();
			}
			endGesture();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag has no usable fling, so the menu goes to the nearest end.
				slideTo(mOffset > mBehindWidth / 2f);
			}
			endGesture();
			return true;
		}
		return true;
	}

	/** A fling decides where the menu goes; otherwise the nearest end. */
	private void finishDrag(MotionEvent ev) {
		mVelocityTracker.addMovement(ev);
		// 1000 gives velocities in pixels per second, the unit of mMinFlingVelocity.
		mVelocityTracker.computeCurrentVelocity(1000);
		// The sign is flipped in mode 1, so a positive value always means towards opening.
		float velocity = mVelocityTracker.getXVelocity() * ((mMode == LEFT) ? 1 : -1);
		boolean open;
		if (Math.abs(velocity) > mMinFlingVelocity) {
			// A fast fling decides, even against the halfway rule. For example, a closing fling at
			// 70 % open closes the menu.
			open = velocity > 0;
		} else {
			// For example, with a width of 600 the menu opens when the offset is over 300.
			open = mOffset > mBehindWidth / 2f;
		}
		slideTo(open);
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
