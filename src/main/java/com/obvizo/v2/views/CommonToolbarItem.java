package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * One button of a detail screen's toolbar (AbstractToolbar): an icon button of a type (what the
 * toolbar's listener does on a tap) with an optional count badge. Its selected state (favorite,
 * liked) and enabled state (font size at a limit) are those of its icon button.
 */
public abstract class CommonToolbarItem extends RelativeLayout {

	/** What the button does. */
	public enum ItemType {
		COMMENT,
		SHARE,
		FONT_MINUS,
		FONT_PLUS,
		FAVORITE,
		LIKE,
		POCKET,
		PURCHASE,
		DOWNLOAD
	}

	/** Icon colour when the settings give none, readable on the light default toolbar. */
	private static final int DEFAULT_ICON_COLOR = 0xFF333333;

	/**
	 * Null until buildButton (or a subclass) sets it; the overrides below fall back to the
	 * layout's own state while it is null.
	 */
	protected ImageButton mImageButton;
	protected NumericBadge mNumBadge;
	private ItemType mType;

	public CommonToolbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommonToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonToolbarItem(Context context) {
		super(context);
	}

	public ItemType getType() {
		return mType;
	}

	public void setType(ItemType pType) {
		mType = pType;
	}

	/**
	 * @param pNumber count on the badge; negative when unknown, which hides the badge
	 */
	public void setBadgeNumber(int pNumber) {
		if (mNumBadge != null) {
			mNumBadge.setNumber(pNumber);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		// The layout and its button keep the same selected state, so the StateListDrawable of the
		// button shows it.
		super.setSelected(selected);
		if (mImageButton != null) {
			mImageButton.setSelected(selected);
		}
	}

	@Override
	public boolean isSelected() {
		// Once the button exists, its state is the one reported, whichever of the two was set.
		return (mImageButton != null) ? mImageButton.isSelected() : super.isSelected();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (mImageButton != null) {
			mImageButton.setEnabled(enabled);
		}
	}

	/**
	 * @return the icon as it looks selected (or for a plain action): the mask painted with the
	 * toolbar's icon texture, or its icon colour
	 */
	protected BitmapDrawable createToolbarIconOn(Bitmap pOriginal, String pSectionId) {
		String textureUrl = Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(pSectionId);
		// Without a texture URL the texture stays null and only the icon colour is given.
		Bitmap texture = (textureUrl != null) ? DataManager.instance().getSettingsBitmap(textureUrl) : null;
		return new BitmapDrawable(getResources(), UiUtils.createTexturedOrColoredBitmap(mask(pOriginal), texture, iconColor(pSectionId)));
	}

	/**
	 * @return the icon as it looks unselected: the mask in the toolbar's icon colour, without
	 * texture
	 */
	protected BitmapDrawable createToolbarIconOff(Bitmap pOriginal, String pSectionId) {
		return new BitmapDrawable(getResources(), UiUtils.createColoredBitmap(mask(pOriginal), iconColor(pSectionId)));
	}

	private static int iconColor(String pSectionId) {
		int color = Settings.getGbsettingsSectionDetailToolbarIconsNormalcolor(pSectionId);
		// A colour of 0 counts as "none given", so a fully transparent setting also falls back to
		// the default.
		return (color != 0) ? color : DEFAULT_ICON_COLOR;
	}

	/**
	 * An icon missing from the settings is drawn as a plain square, so the button stays usable.
	 */
	private Bitmap mask(Bitmap pOriginal) {
		if (pOriginal != null) {
			return pOriginal;
		}
		int size = getResources().getDimensionPixelSize(R.dimen.toolbar_item_default_icon_size);
		// Fully opaque square of the default icon size, so the colouring covers it whole.
		Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.BLACK);
		return square;
	}

	/**
	 * Builds the icon button (and badge) of the items drawn in code: selected shows the "on"
	 * icon, disabled the "off" icon dimmed, and the normal state the "off" icon for favorite and
	 * like (so selecting them shows) and the "on" icon for actions.
	 */
	protected void buildButton(Context pContext, String pSectionId, Bitmap pIcon, final AbstractToolbar.CommonToolbarListener pListener,
			ItemType pType, int pIconSize) {
		setType(pType);
		BitmapDrawable on = createToolbarIconOn(pIcon, pSectionId);
		BitmapDrawable off = createToolbarIconOff(pIcon, pSectionId);
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable takes the first entry whose states match, so selected must come first:
		// a selected, disabled button shows "on".
		states.addState(new int[] { android.R.attr.state_selected }, on);
		states.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(off.getBitmap(), 125)));
		boolean toggle = (pType == ItemType.FAVORITE || pType == ItemType.LIKE);
		// An empty state set matches any state; it must stay last or it would hide the entries
		// above.
		states.addState(new int[] {}, toggle ? new BitmapDrawable(getResources(), UiUtils.adjustOpacity(off.getBitmap(), 125)) : on);

		mImageButton = new ImageButton(pContext);
		// The badge's ALIGN_TOP and ALIGN_RIGHT rules point at this id.
		mImageButton.setId(R.id.toolbar_item);
		// No background, so only the icon shows and no default button frame.
		mImageButton.setBackgroundResource(0);
		mImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageButton.setImageDrawable(states);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pIconSize, pIconSize);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mImageButton, lp);

		mNumBadge = new NumericBadge(pContext);
		mNumBadge.setId(R.id.badge);
		// -1 keeps the badge hidden until setBadgeNumber gives a count.
		mNumBadge.initButtonUI(NumericBadge.NumToolbarType.BADGE, -1);
		RelativeLayout.LayoutParams badgeLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.numeric_badge_size));
		badgeLp.addRule(RelativeLayout.ALIGN_TOP, R.id.toolbar_item);
		badgeLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toolbar_item);
		addView(mNumBadge, badgeLp);

		// Without a listener a tap does nothing.
		if (pListener != null) {
			mImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is passed, not the button, so the listener can read getType().
					pListener.notifyToolbarButtonClicked(CommonToolbarItem.this);
				}
			});
		}
	}
}
