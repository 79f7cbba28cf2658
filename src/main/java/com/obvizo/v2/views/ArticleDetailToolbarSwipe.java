/*
 * Builds a swipe-style article-detail toolbar from the per-section settings, filling an inflated
 * layout with a background image view and a row of buttons. Each constructor inflates the layout
 * into this view, and initUI then paints a white base, loads the configured background into the
 * image view and creates one ToolbarSwipeItem per enabled button. Each item is recorded in the
 * inherited itemsList and wired to the same listener. Like and Pocket buttons depend on their
 * services being configured, and font size becomes a stacked minus/plus pair.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;

public class ArticleDetailToolbarSwipe extends AbstractToolbar {

	private static final String TAG = ArticleDetailToolbarSwipe.class.getSimpleName();

	/**
	 * Separate image view that carries the configured background, layered within the inflated
	 * layout rather than set as this view's background.
	 */
	private ImageView background;
	/**
	 * Row that receives the button views; both fields stay null until initUI looks them up.
	 */
	private ViewGroup itemsContainer;

	public ArticleDetailToolbarSwipe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attaching the inflated layout to this view is what lets initUI find the background and
		// items container by id.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}
	
	public ArticleDetailToolbarSwipe(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}
	
	public ArticleDetailToolbarSwipe(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
	}
	
	/**
	 * Has to be called after construction because it depends on the inflated children. Buttons are
	 * appended in the order of the enabled indexes returned by the settings.
	 */
	public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
	    mListener = pListener;
	    
	    // A white base sits under the background image view, so transparent parts of the
	    // configured image show white.
	    setBackgroundColor(Color.WHITE);
		
		background = (ImageView) findViewById(R.id.toolbar_background_swipe);
		itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);
		
		//********************background image***************************
		int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
        // The section colour serves as the fallback drawable when the configured background image
        // cannot be provided.
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
        // Set as the image view's content instead of the container's background, so the image is
        // scaled by the image view.
        background.setImageDrawable(backgroundDrawable);
		
		//********************items*************************
        for (int i : Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId)) {
            // Each enabled index maps to exactly one button type; only those indexes are visited.
            SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
            switch (buttonType) {
                case SHARE:
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    
                    // Items here are swipe-style items; the Android variant builds
                    // ToolbarAndroidItem for the same settings.
                    ToolbarSwipeItem item = new ToolbarSwipeItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.SHARE);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                case COMMENT:
                    iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    
                    item = new ToolbarSwipeItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.COMMENT);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                case LIKE:
                    // Like needs a non-empty Facebook app id string resource; an empty one drops
                    // the button without logging.
                    if (GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
                        iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                        icon = DataManager.instance().getSettingsBitmap(iconUrl);
                        
                        item = new ToolbarSwipeItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.LIKE);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                case FAVORITE:
                    iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                    icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    
                    item = new ToolbarSwipeItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FAVORITE);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                // One font-size entry produces a vertical wrapper holding a minus item above a
                // plus item.
                case FONTSIZE:
                    LinearLayout ll = new LinearLayout(pContext);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setGravity(Gravity.CENTER_HORIZONTAL);
                    
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margin uses the swipe-specific dimension, so it can be tuned apart from
                    // the Android variant.
                    params.topMargin = getResources().getDimensionPixelOffset(R.dimen.article_detail_toolbar_swipe_icon_margin_top);
                    ll.setLayoutParams(params);
                    
                    iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionId, i);
                    icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    
                    item = new ToolbarSwipeItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_MINUS);
                    // Both font items are registered in itemsList individually even though only
                    // the wrapper joins the container, so itemsList can hold more entries than the
                    // container has children.
                    itemsList.add(item);
                    ll.addView(item);
                    
                    iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionId, i);
                    icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    
                    item = new ToolbarSwipeItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.FONT_PLUS);
                    itemsList.add(item);
                    ll.addView(item);
                    
                    // The wrapper is added after both items so the pair shows up as one slot in
                    // the row.
                    itemsContainer.addView(ll);
                    break;
                case POCKET:
                    // Pocket is shown only when the sharer reports a non-null consumer key.
                    if (PocketSharer.getInstance().getPocketConsumerKey() != null) {
                        iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i);
                        icon = DataManager.instance().getSettingsBitmap(iconUrl);
                        
                        item = new ToolbarSwipeItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, CommonToolbarItem.ItemType.POCKET);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
				// Unknown and unhandled types only log a warning, and the loop moves on to the
				// next index.
				case UNKNOWN:
					GBLog.w(TAG, "Toolbar button type unknown");
					break;
				default:
					GBLog.w(TAG, "Toolbar button type not managed");
			}
		}
	}
	
}
