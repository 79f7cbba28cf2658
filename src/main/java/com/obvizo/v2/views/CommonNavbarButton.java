package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * Button of a CommonNavbar: a text or an icon in the navbar icon colour, on the section's navbar
 * button background (colour or texture). The create* methods build the usual icon buttons;
 * text buttons (Cancel, Post...) are made with the constructor and initUI.
 */
public class CommonNavbarButton extends FrameLayout {

	/**
	 * Shape of the button background.
	 */
	public enum CommonNavbarButtonType {
		/** Background with rounded corners. */
		ROUNDED,
		/** Square background. */
		PLAIN
	}

	private ImageView mIcon;

	public CommonNavbarButton(Context context) {
		super(context);
	}

	public CommonNavbarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the button.
	 * @param pTitle text shown when there is no icon
	 * @param pTextColor colour of the text or of the icon; 0 (unset) gives white
	 * @param pBackgroundTexture image tiled as background, or null to use pBackgroundColor
	 * @param pBackgroundColor background colour with its alpha (0 gives no background)
	 * @param pIcon icon mask painted in pTextColor, or null for a text button
	 * @param pSectionId section of the screen the button belongs to
	 * @param pWidth width in pixels, or a LayoutParams constant (-2 is WRAP_CONTENT)
	 * @param pIsLeft the button is in the left group (margin on its left)
	 * @param pIsRight the button is in the right group (margin on its right)
	 */
	public void initUI(Context pContext, String pTitle, int pTextColor, Bitmap pBackgroundTexture, int pBackgroundColor,
			Bitmap pIcon, CommonNavbarButtonType pType, String pSectionId, int pWidth, boolean pIsLeft, boolean pIsRight) {
		Resources res = pContext.getResources();
		// Only 0 takes the default colour; any other int, e.g. -1 (0xFFFFFFFF, opaque white), is
		// used as a colour.
		int color = (pTextColor == 0) ? res.getColor(R.color.navbar_default_icon_color) : pTextColor;
		// initFrame removes the previous children, so initUI can be called again to rebuild the
		// button.
		initFrame(res, pBackgroundTexture, pBackgroundColor, pType, pWidth, pIsLeft, pIsRight);

		if (pIcon != null) {
			mIcon = new ImageView(pContext);
			mIcon.setImageBitmap(UiUtils.createColoredBitmap(pIcon, color));
			addIconView(res);
		} else {
			TextView title = new TextView(pContext);
			title.setText(pTitle);
			title.setTextColor(color);
			// getDimension already returns pixels, so the unit is PX; the one-argument setTextSize
			// would read the value as sp.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.navbar_button_text_size));
			title.setSingleLine(true);
			title.setGravity(Gravity.CENTER);
			int padding = res.getDimensionPixelSize(R.dimen.navbar_button_padding);
			title.setPadding(padding, 0, padding, 0);
			// A full-height view with centre gravity keeps the text centred vertically in the
			// button.
			addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
	}

	/**
	 * Icon buttons show one of the app's icons (vector drawables) in pIconColor (0 gives white).
	 */
	private void initIconUI(Context pContext, int pIconResId, int pIconColor, Bitmap pBackgroundTexture, int pBackgroundColor,
			CommonNavbarButtonType pType, boolean pIsLeft, boolean pIsRight) {
		Resources res = pContext.getResources();
		initFrame(res, pBackgroundTexture, pBackgroundColor, pType, ViewGroup.LayoutParams.WRAP_CONTENT, pIsLeft, pIsRight);
		mIcon = new ImageView(pContext);
		mIcon.setImageResource(pIconResId);
		// Only 0 takes the default colour; -1 (0xFFFFFFFF) is opaque white. The filter tints the
		// whole drawable.
		mIcon.setColorFilter((pIconColor == 0) ? res.getColor(R.color.navbar_default_icon_color) : pIconColor);
		addIconView(res);
	}

	/**
	 * Background, size and margins; the layout params suit the navbar's button rows.
	 */
	private void initFrame(Resources res, Bitmap pBackgroundTexture, int pBackgroundColor, CommonNavbarButtonType pType,
			int pWidth, boolean pIsLeft, boolean pIsRight) {
		removeAllViews();
		// The old icon view was just removed; text buttons keep mIcon null.
		mIcon = null;
		setBackgroundDrawable(createBackground(res, pBackgroundTexture, pBackgroundColor, pType));
		// Narrow content still gives a button at least navbar_button_min_width wide.
		setMinimumWidth(res.getDimensionPixelSize(R.dimen.navbar_button_min_width));
		setClickable(true);

		// LinearLayout params match the navbar's button rows; set on the button itself, they are
		// kept when the row adds it without params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pWidth, res.getDimensionPixelSize(R.dimen.navbar_button_height));
		lp.gravity = Gravity.CENTER_VERTICAL;
		int margin = res.getDimensionPixelSize(R.dimen.navbar_button_margin);
		// The margin goes only on the outer side: left of a left button, right of a right one.
		lp.leftMargin = pIsLeft ? margin : 0;
		lp.rightMargin = pIsRight ? margin : 0;
		setLayoutParams(lp);
	}

	private void addIconView(Resources res) {
		int size = res.getDimensionPixelSize(R.dimen.navbar_icon_size);
		mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Half the button padding on each side of the icon.
		int padding = res.getDimensionPixelSize(R.dimen.navbar_button_padding) / 2;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
		lp.leftMargin = padding;
		lp.rightMargin = padding;
		addView(mIcon, lp);
	}

	/**
	 * The pressed state is the normal background at half opacity.
	 */
	private static Drawable createBackground(Resources res, Bitmap pTexture, int pColor, CommonNavbarButtonType pType) {
		Drawable normal;
		// The radius applies to the colour shape and the press veil; a texture is tiled over the
		// whole rectangle.
		float radius = (pType == CommonNavbarButtonType.ROUNDED) ? res.getDimension(R.dimen.navbar_button_corner_radius) : 0f;
		if (pTexture != null) {
			BitmapDrawable texture = new BitmapDrawable(res, pTexture);
			texture.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			normal = texture;
		} else {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(pColor);
			shape.setCornerRadius(radius);
			normal = shape;
		}
		// A transparent button still shows the press, as a light veil.
		Drawable pressed;
		// Halving an alpha of 0 would still be invisible, so the press is shown as white at alpha
		// 0x40 (64 of 255, about 25%).
		if (pTexture == null && Color.alpha(pColor) == 0) {
			GradientDrawable veil = new GradientDrawable();
			veil.setColor(0x40FFFFFF);
			veil.setCornerRadius(radius);
			pressed = veil;
		} else {
			pressed = UiUtils.addOpacity(normal, 0.5);
		}
		// A StateListDrawable takes the first matching state and the empty set matches every
		// state, so the pressed entry must come first.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[0], normal);
		return states;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A disabled button (a post being sent) is shown faded.
		setAlpha(enabled ? 1f : 0.5f);
	}

	// ---------------------------------------------------------------------------------------
	// Usual buttons, in the colours of the section's navbar
	// ---------------------------------------------------------------------------------------

	private static CommonNavbarButton createSectionIconButton(Context pContext, String pSectionId, int pIconResId,
			boolean pIsLeft) {
		String textureUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(pSectionId);
		// Without a texture URL there is no texture and the background colour is used.
		Bitmap texture = (textureUrl != null) ? DataManager.instance().getSettingsBitmap(textureUrl) : null;
		int backgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(pSectionId),
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(pSectionId));
		// An unset colour (0) stays transparent whatever the opacity.
		if (Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(pSectionId) == 0) {
			backgroundColor = Color.TRANSPARENT;
		}
		CommonNavbarButton button = new CommonNavbarButton(pContext);
		// The icon colour is the app-wide navbar setting, not the section's; 0 gives the default.
		button.initIconUI(pContext, pIconResId, Settings.getGbsettingsNavbarButtoniconcolor(), texture, backgroundColor,
				CommonNavbarButtonType.ROUNDED, pIsLeft, !pIsLeft);
		return button;
	}

	public static CommonNavbarButton createBackButton(Context pContext, String pSectionId) {
		return createSectionIconButton(pContext, pSectionId, R.drawable.navbar_icon_back, true);
	}

	/**
	 * Back button with its own colours, e.g. over a banner picture with a transparent navbar.
	 * @param pIconColor colour of the arrow (-1 is white)
	 * @param pBackgroundColor background colour (0 is none)
	 */
	public static CommonNavbarButton createCustomColorsBackButton(Context pContext, String pSectionId, int pIconColor,
			int pBackgroundColor) {
		CommonNavbarButton button = new CommonNavbarButton(pContext);
		// No texture here: a pBackgroundColor of 0 is transparent, and a press then shows the
		// veil.
		button.initIconUI(pContext, R.drawable.navbar_icon_back, pIconColor, null, pBackgroundColor,
				CommonNavbarButtonType.ROUNDED, true, false);
		return button;
	}

	/**
	 * Menu (or home) button of the root screens: the icon alone, in the app's navbar icon colour.
	 */
	public static CommonNavbarButton createMenuButton(Context pContext) {
		CommonNavbarButton button = new CommonNavbarButton(pContext);
		// The background is transparent and PLAIN, so a press shows a veil with square corners.
		button.initIconUI(pContext, R.drawable.navbar_icon_menu, Settings.getGbsettingsNavbarButtoniconcolor(), null,
				Color.TRANSPARENT, CommonNavbarButtonType.PLAIN, true, false);
		return button;
	}

	public static CommonNavbarButton createOverflowButton(Context pContext, String pSectionId) {
		return createSectionIconButton(pContext, pSectionId, R.drawable.navbar_icon_overflow, false);
	}

	public static CommonNavbarButton createShareButton(Context pContext, String pSectionId) {
		return createSectionIconButton(pContext, pSectionId, R.drawable.navbar_icon_share, false);
	}

	public static CommonNavbarButton createSettingsButton(Context pContext, String pSectionId) {
		return createSectionIconButton(pContext, pSectionId, R.drawable.navbar_icon_settings, false);
	}

	public static CommonNavbarButton createAddProfileButton(Context pContext, String pSectionId) {
		return createSectionIconButton(pContext, pSectionId, R.drawable.navbar_icon_profile, false);
	}

	public static CommonNavbarButton createAddCalendarButton(Context pContext, String pSectionId) {
		return createSectionIconButton(pContext, pSectionId, R.drawable.navbar_icon_calendar, false);
	}
}
