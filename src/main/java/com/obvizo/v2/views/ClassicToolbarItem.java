/*
 * A toolbar button whose icon is a state list built from one source bitmap: the selected icon, a
 * faded normal icon when disabled, and a default that depends on the item type. Each constructor
 * inflates the item layout. initUI then binds the inflated button and badge, builds the icons and
 * reports clicks to the toolbar listener, passing this item.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.utils.UiUtils;

public class ClassicToolbarItem extends CommonToolbarItem {

	public ClassicToolbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.classic_toolbar_item, this, true);

	}

	public ClassicToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.classic_toolbar_item, this, true);
	}

	public ClassicToolbarItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.classic_toolbar_item, this, true);
	}

	public void initUI(final String mSectionId, Context context, Bitmap original, final AbstractToolbar.CommonToolbarListener listener, ItemType type) {
		this.setType(type);
		mImageButton = (ImageButton) findViewById(R.id.toolbar_item);
		mNumBadge = (NumericBadge) findViewById(R.id.badge);
		mNumBadge.initButtonUI(NumericBadge.NumToolbarType.BADGE, -1);

			int padding = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_icon_padding);
			mImageButton.setPadding(0, padding, 0, padding);
			mImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Clearing the background resource leaves only the state-list icon visible on the
			// button.
			mImageButton.setBackgroundResource(0);

		BitmapDrawable iconSelected = createToolbarIconOn(original, mSectionId);
		BitmapDrawable iconNormal = createToolbarIconOff(original, mSectionId);

			StateListDrawable states = new StateListDrawable();
			// StateListDrawable takes the first matching entry in the order added, so the selected
			// state is checked before the disabled state, and the empty default set must be added
			// last.
			states.addState(new int[] {android.R.attr.state_selected}, iconSelected);
			states.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
			// Favourite and like items show the faded normal icon by default; every other type
			// shows the selected icon unless it is disabled and not selected.
			switch(type) {
			case FAVORITE:
				states.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
				break;
			case LIKE:
				states.addState(new int[] {}, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(iconNormal.getBitmap(), 125)));
				break;
			default:
				states.addState(new int[] {}, iconSelected);
				break;
			}
			mImageButton.setImageDrawable(states);

		// Weight 1 lets sibling items with the same parameters share the parent's space equally.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

		// With a null listener the button gets no click handler.
		if(listener != null) {
			mImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.notifyToolbarButtonClicked(ClassicToolbarItem.this);
				}
			});
		}
	}

}
