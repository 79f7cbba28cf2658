package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * Button of the toolbars laid in the navbar (ArticleDetailToolbarUp...): an icon on a backdrop
 * whose corners are rounded on the sides the Type says, so that neighbouring buttons make one
 * segmented control.
 */
public class UpToolbarItem extends CommonToolbarItem {

	/** Sides of the backdrop that are rounded. */
	public enum Type {
		ROUNDED,
		ROUNDED_LEFT,
		ROUNDED_RIGHT,
		/**
		 * No rounded side, for a button between two others.
		 */
		ROUNDED_NONE
	}

	public UpToolbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UpToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpToolbarItem(Context context) {
		super(context);
	}

	/**
	 * A button drawn with the section's detail toolbar icon colour.
	 * @param pBackgroundTexture image repeated in the backdrop, or null for pBackgroundColor
	 * @param pBackgroundColor backdrop colour (0: no backdrop)
	 */
	public void initUI(Context pContext, String pSectionId, Bitmap pBackgroundTexture, int pBackgroundColor, Bitmap pIcon,
			Type pType, AbstractToolbar.CommonToolbarListener pListener, ItemType pItemType) {
		setUp(pContext, pSectionId, pBackgroundTexture, pBackgroundColor, pType);
		buildButton(pContext, pSectionId, pIcon, pListener, pItemType, getResources().getDimensionPixelSize(R.dimen.up_toolbar_item_icon_size));
	}

	/**
	 * A button of another screen's navbar (places...): the icon in the navbar buttons' colour
	 * rather than the detail toolbar's.
	 */
	public void initUIOther(Context pContext, String pSectionId, Bitmap pBackgroundTexture, int pBackgroundColor, Bitmap pIcon,
			Type pType, AbstractToolbar.CommonToolbarListener pListener, ItemType pItemType) {
		setUp(pContext, pSectionId, pBackgroundTexture, pBackgroundColor, pType);
		int color = Settings.getGbsettingsNavbarButtoniconcolor();
		// Without an icon, or with colour 0, the icon is used untinted.
		Bitmap icon = (pIcon != null && color != 0) ? UiUtils.createColoredBitmap(pIcon, color) : pIcon;
		buildButton(pContext, pSectionId, icon, pListener, pItemType, getResources().getDimensionPixelSize(R.dimen.up_toolbar_item_icon_size));
	}

	private void setUp(Context pContext, String pSectionId, Bitmap pBackgroundTexture, int pBackgroundColor, Type pType) {
		int width = getResources().getDimensionPixelSize(R.dimen.up_toolbar_item_width);
		int height = getResources().getDimensionPixelSize(R.dimen.up_toolbar_item_height);
		// Fixed size; the parent must be a LinearLayout.
		setLayoutParams(new LinearLayout.LayoutParams(width, height));

		float r = getResources().getDimension(R.dimen.up_toolbar_item_radius);
		float left = (pType == Type.ROUNDED || pType == Type.ROUNDED_LEFT) ? r : 0;
		float right = (pType == Type.ROUNDED || pType == Type.ROUNDED_RIGHT) ? r : 0;
		// Corner order is top-left, top-right, bottom-right, bottom-left, each as an x,y pair, so
		// "left" rounds both left corners.
		float[] radii = { left, left, right, right, right, right, left, left };
		if (pBackgroundTexture != null) {
			// A texture wins over the colour. It is drawn by a repeating shader on the rounded
			// shape, because GradientDrawable only fills a colour.
			ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radii, null, null));
			shape.getPaint().setShader(new BitmapShader(pBackgroundTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			setBackgroundDrawable(shape);
		} else if (pBackgroundColor != 0) {
			GradientDrawable backdrop = new GradientDrawable();
			backdrop.setCornerRadii(radii);
			backdrop.setColor(pBackgroundColor);
			setBackgroundDrawable(backdrop);
		}
	}
}
