package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A button made of a layout: its subclass names the layout (getLayoutId), the view of that layout
 * that takes the touches (getButtonRootView) and the state list drawable (getStateSelectorId)
 * that shows the pressed and disabled states on it.
 */
public abstract class StatefulButton extends FrameLayout {

	/**
	 * The three-argument FrameLayout constructor is only on API 11 and later.
	 */
	@TargetApi(11)
	public StatefulButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StatefulButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatefulButton(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The layout is inflated by the subclass after this class is built, so the selector is
		// put on its root view once the button is shown; a background set before is kept.
		View root = getButtonRootView();
		// A null root is skipped, so no selector is set while the subclass has no root view yet.
		if (root != null && root.getBackground() == null)
			root.setBackgroundResource(getStateSelectorId());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The selector on the root view draws the disabled look, so the root must get the same
		// enabled state; setting it only on this frame would leave the button looking enabled.
		View root = getButtonRootView();
		if (root != null)
			root.setEnabled(enabled);
	}

	/** The layout inflated into the button. */
	protected abstract int getLayoutId();

	/** The state list drawable of the button's background. */
	protected abstract int getStateSelectorId();

	/** The view of the layout that is pressed. */
	protected abstract View getButtonRootView();
}
