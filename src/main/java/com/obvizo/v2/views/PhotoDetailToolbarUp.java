package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ToolbarButtonType;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar laid in the navbar of the photo detail (PhotoDetailActivity): one rounded button per
 * toolbar entry of the section's detail that applies to a photo (favorite, share, comment), the
 * whole row looking like one segmented control.
 */
public class PhotoDetailToolbarUp extends AbstractToolbar {

	public PhotoDetailToolbarUp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor inflates the layout, so the toolbar_items container exists however the
		// view is created.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public PhotoDetailToolbarUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	public PhotoDetailToolbarUp(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
	}

	/**
	 * Builds the buttons from the section's detail toolbar settings; the entries a photo has no
	 * use for (font size, like...) are left out.
	 */
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
		// Replaces the params the parent gave: the row is as wide as its buttons.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListener = pListener;
		ViewGroup container = (ViewGroup) findViewById(R.id.toolbar_items);

		List<Integer> indexes = photoButtonIndexes(pSectionId);
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
		String backgroundUrl = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
		Bitmap backgroundTexture = (backgroundUrl != null) ? DataManager.instance().getSettingsBitmap(backgroundUrl) : null;

		for (int j = 0; j < indexes.size(); j++) {
			int index = indexes.get(j);
			UpToolbarItem.Type shape;
			// Shape by position: a lone button is rounded on both sides; otherwise the first is
			// rounded left, the last right, the middle ones not at all (3 buttons: LEFT, NONE,
			// RIGHT).
			if (indexes.size() == 1) {
				shape = UpToolbarItem.Type.ROUNDED;
			} else if (j == 0) {
				shape = UpToolbarItem.Type.ROUNDED_LEFT;
			} else if (j == indexes.size() - 1) {
				shape = UpToolbarItem.Type.ROUNDED_RIGHT;
			} else {
				shape = UpToolbarItem.Type.ROUNDED_NONE;
			}
			Bitmap icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, index));
			UpToolbarItem button = new UpToolbarItem(pContext);
			button.initUI(pContext, pSectionId, backgroundTexture, backgroundColor, icon, shape, pListener,
					itemType(Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index)));
			itemsList.add(button);
			container.addView(button);
		}
	}

	/**
	 * @return the indexes of the section's enabled detail toolbar entries that a photo can use,
	 * in their order
	 */
	static List<Integer> photoButtonIndexes(String pSectionId) {
		// Settings order is kept; the list is empty when no enabled entry applies to a photo.
		List<Integer> indexes = new ArrayList<Integer>();
		for (int index : Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId)) {
			// The same filter serves both photo toolbars, so they show the same buttons.
			if (itemType(Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, index)) != null) {
				indexes.add(index);
			}
		}
		return indexes;
	}

	/**
	 * @return the button of a toolbar entry on a photo, null for the entries a photo has no use for
	 */
	static ItemType itemType(ToolbarButtonType pType) {
		// pType must not be null: a switch on a null enum throws NullPointerException.
		switch (pType) {
		case FAVORITE:
			return ItemType.FAVORITE;
		case SHARE:
			return ItemType.SHARE;
		case COMMENT:
			return ItemType.COMMENT;
		// Every other entry type, like the font and like buttons, is left out of photo toolbars.
		default:
			return null;
		}
	}
}
