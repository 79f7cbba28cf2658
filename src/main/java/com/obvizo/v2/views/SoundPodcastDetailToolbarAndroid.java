/*
 * Builds a toolbar of buttons from one section's settings. A constructor must first inflate the
 * layout, and then initUI looks up the item container and paints its tinted background. It next
 * adds one ToolbarAndroidItem for each enabled, supported button type, and always ends with a
 * purchase button. Each item goes into the inherited itemsList and into the container in the same
 * order, and every item gets the listener that initUI also stores in mListener.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

public class SoundPodcastDetailToolbarAndroid extends AbstractToolbar {

    private static final String TAG = SoundPodcastDetailToolbarAndroid.class.getSimpleName();
    
    /**
     * Holds the view the buttons are added to. It stays null until initUI finds it, because the id
     * exists only after the constructor has inflated the layout.
     */
    private ViewGroup itemsContainer;

    /**
     * Each constructor inflates the same layout with attachToRoot true, so the layout's views
     * become children of this toolbar before initUI looks them up.
     */
    public SoundPodcastDetailToolbarAndroid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
    }

    public SoundPodcastDetailToolbarAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
    }

    public SoundPodcastDetailToolbarAndroid(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_android, this, true);
    }
    
    public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
        mListener = pListener;
        
        // A missing id leaves itemsContainer null, and the background call below then throws a
        // NullPointerException.
        itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);
        
        // Background color and image
        int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
        // The section's opacity setting is merged into the color before that color becomes the
        // fallback for the background image.
        backgroundColor = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionDetailToolbarOpacity(pSectionId));
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
        itemsContainer.setBackgroundDrawable(backgroundDrawable);
        
        // Create enabled buttons
        for (int i : Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId)) {
            SettingsConstants.ToolbarButtonType type = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
            Bitmap icon;
            CommonToolbarItem.ItemType itemType; 
            ToolbarAndroidItem item;
            
            // FAVORITE, SHARE and COMMENT are always added, while LIKE and POCKET need a
            // prerequisite. Any other type is only logged, so the toolbar can hold fewer buttons
            // than there are enabled indexes.
            switch (type) {
                case FAVORITE:
                    icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    itemType = CommonToolbarItem.ItemType.FAVORITE;
                    
                    item = new ToolbarAndroidItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, itemType);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                case SHARE:
                    icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    itemType = CommonToolbarItem.ItemType.SHARE;
                    
                    item = new ToolbarAndroidItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, itemType);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                case COMMENT:
                    icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    itemType = CommonToolbarItem.ItemType.COMMENT;
                    
                    item = new ToolbarAndroidItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, itemType);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                case LIKE:    
                    // An empty Facebook app id string drops the LIKE button without any log entry.
                    if (GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
                        icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                        itemType = CommonToolbarItem.ItemType.LIKE;
                        
                        item = new ToolbarAndroidItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, itemType);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                case POCKET:
                    // A null Pocket consumer key drops the POCKET button without any log entry.
                    if (PocketSharer.getInstance().getPocketConsumerKey() != null) {
                        icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                        itemType = CommonToolbarItem.ItemType.POCKET;
                        
                        item = new ToolbarAndroidItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, itemType);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                case UNKNOWN:
                    GBLog.w(TAG, "Toolbar button type unknown");
                    break;
                default:
                    GBLog.w(TAG, "Toolbar button type not managed");
                    break;
            }
        }
        
        // The purchase button is added after the loop whatever the settings say, so it is always
        // the last item. Its icon comes from a bundled drawable rather than from a settings URL.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.liveplayerplus_buy);
        CommonToolbarItem.ItemType itemType = CommonToolbarItem.ItemType.PURCHASE;
        
        ToolbarAndroidItem item = new ToolbarAndroidItem(pContext);
        item.initUI(pSectionId, pContext, icon, pListener, itemType);
        itemsList.add(item);
        itemsContainer.addView(item);
    }
}
