/*
 * Builds an article-detail toolbar whose background and buttons come from the per-section
 * settings. Each constructor inflates the toolbar layout into this view, and initUI then fills it.
 * initUI paints the items container with a colour-plus-opacity drawable and walks the enabled
 * button indexes in order. For each one it creates a ToolbarAndroidItem wired to the given
 * listener and records it in the inherited itemsList. Like and Pocket buttons are skipped unless
 * their service is configured, and the font-size button expands into a stacked minus/plus pair.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

public class ArticleDetailToolbarAndroid extends AbstractToolbar {

	private static final String TAG = ArticleDetailToolbarAndroid.class.getSimpleName();

	/**
	 * Holds the row of toolbar buttons; it is only looked up in initUI, so it stays null until
	 * initUI has run.
	 */
	private ViewGroup itemsContainer;

	public ArticleDetailToolbarAndroid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing this with attachToRoot true makes the inflated views children of this toolbar,
		// which initUI's findViewById relies on.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}
	
	public ArticleDetailToolbarAndroid(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}
	
	public ArticleDetailToolbarAndroid(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
	}
	
	/**
	 * Must run after construction, since it looks up views from the inflated layout. Item views
	 * are appended in settings order, so the enabled-index order decides the left-to-right button
	 * order.
	 */
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
	    // Stored in the inherited field as well as being handed to each item.
	    mListener = pListener;

		itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);
		
		//********************background image***************************
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
		int opacity = Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId);
		// Opacity is merged into the colour here; the swipe variant uses the raw colour instead.
		backgroundColor = UiUtils.addOpacity(backgroundColor, opacity);
		
		// The colour acts as the fallback when no background image is available from the
		// configured URL.
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
		// The drawable goes on the items container, not on the toolbar view itself.
		itemsContainer.setBackgroundDrawable(backgroundDrawable);
		
		//********************items*************************
		for (int i : Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId)) {
		    // A type is read for each enabled index; indexes not listed in the enabled set get no
		    // button at all.
		    SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
			switch (buttonType) {
				case SHARE:
					String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
					Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
					
					ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
					itemsList.add(item);
					itemsContainer.addView(item);
					break;
				case COMMENT:
					iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
					icon = DataManager.instance().getSettingsBitmap(iconUrl);
					
					item = new ToolbarAndroidItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
					itemsList.add(item);
					itemsContainer.addView(item);
					break;
				case LIKE:
					// Like is only offered when the app's Facebook app id resource is a non-empty
					// string; otherwise the index is skipped silently.
					if (GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
						iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
						icon = DataManager.instance().getSettingsBitmap(iconUrl);
						
						item = new ToolbarAndroidItem(pContext);
						item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.LIKE);
						itemsList.add(item);
						itemsContainer.addView(item);
					}
					break;
				case FAVORITE:
					iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
					icon = DataManager.instance().getSettingsBitmap(iconUrl);
					
					item = new ToolbarAndroidItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
					itemsList.add(item);
					itemsContainer.addView(item);
					break;
				case FONTSIZE:
					// Font size is one setting entry but yields two items, minus above plus,
					// inside a vertical wrapper.
					LinearLayout ll = new LinearLayout(pContext);
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
					
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The top margin comes from the Android-variant dimension, which keeps the
                    // stacked pair aligned with single icons.
                    params.topMargin = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_android_icon_margin_top);
                    ll.setLayoutParams(params);
					
					// Minus and plus each have their own icon URL, unlike the single-icon buttons.
					iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, i);
					icon = DataManager.instance().getSettingsBitmap(iconUrl);
					
					item = new ToolbarAndroidItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
					// Both font items go into itemsList but only the wrapper joins the container;
					// e.g. enabled Share and Font size give three listed items but two container
					// children.
					itemsList.add(item);
					ll.addView(item);
					
					iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, i);
					icon = DataManager.instance().getSettingsBitmap(iconUrl);
					
					item = new ToolbarAndroidItem(pContext);
					item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
					itemsList.add(item);
					ll.addView(item);
					
					itemsContainer.addView(ll);
					break;
                case POCKET:
                    // Pocket appears only when a consumer key is set; with a null key the index
                    // produces nothing.
                    if (PocketSharer.getInstance().getPocketConsumerKey() != null) {
                        iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                        icon = DataManager.instance().getSettingsBitmap(iconUrl);
                        
                        item = new ToolbarAndroidItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.POCKET);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
				// Unknown types are logged and skipped, so the remaining buttons are still built.
				case UNKNOWN:
					GBLog.w(TAG, "Toolbar button type unknown");
					break;
				default:
					GBLog.w(TAG, "Toolbar button type not managed");
			}
		}
	}
	
}
