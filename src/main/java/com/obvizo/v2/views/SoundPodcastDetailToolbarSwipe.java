/*
 * Builds a toolbar variant that draws its configured background in a separate ImageView. After a
 * constructor has inflated the layout, initUI paints this view white and puts the section's
 * background image or color into that ImageView. It then creates one ToolbarSwipeItem for each
 * enabled, supported button type in settings order, and finishes with a purchase button. Each item
 * is stored in the inherited itemsList and added to the container in the same order, and all items
 * share the listener kept in mListener.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;

public class SoundPodcastDetailToolbarSwipe extends AbstractToolbar {
    
    private static final String TAG = SoundPodcastDetailToolbarSwipe.class.getSimpleName();
    
    /**
     * This ImageView shows the configured background drawable, kept apart from this view's own
     * background, which initUI sets to white.
     */
    private ImageView background;
    private ViewGroup itemsContainer;

    /**
     * Every constructor inflates the swipe layout into this view, and initUI's lookups depend on
     * that.
     */
    public SoundPodcastDetailToolbarSwipe(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
    }

    public SoundPodcastDetailToolbarSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
    }

    public SoundPodcastDetailToolbarSwipe(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_swipe, this, true);
    }
    
    @Override
    public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
        mListener = pListener;
        
        // The background is set to white
        this.setBackgroundColor(Color.WHITE);
        
        // Both lookups need the inflated layout, and a missing id leaves a null field that makes
        // the calls below throw.
        background = (ImageView) findViewById(R.id.toolbar_background_swipe);
        itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items_swipe);
        
        // Background color and image
        int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(pSectionId);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(pSectionId), backgroundColor);
        background.setImageDrawable(backgroundDrawable);
        
        // Create enabled buttons
        for (int i : Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId)) {
            SettingsConstants.ToolbarButtonType type = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
            Bitmap icon;
            CommonToolbarItem.ItemType itemType; 
            ToolbarSwipeItem item;
            
            // Only FAVORITE, SHARE and COMMENT are added without conditions, and unhandled types
            // produce no item.
            switch (type) {
                case FAVORITE:
                    icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    itemType = CommonToolbarItem.ItemType.FAVORITE;
                    
                    item = new ToolbarSwipeItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, itemType);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                case SHARE:
                    icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    itemType = CommonToolbarItem.ItemType.SHARE;
                    
                    item = new ToolbarSwipeItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, itemType);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                case COMMENT:
                    icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    itemType = CommonToolbarItem.ItemType.COMMENT;
                    
                    item = new ToolbarSwipeItem(pContext);
                    item.initUI(pSectionId, pContext, icon, pListener, itemType);
                    itemsList.add(item);
                    itemsContainer.addView(item);
                    break;
                case LIKE:    
                    // LIKE is created only when the Facebook app id string is non-empty, and is
                    // otherwise skipped silently.
                    if (GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
                        icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                        itemType = CommonToolbarItem.ItemType.LIKE;
                        
                        item = new ToolbarSwipeItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, itemType);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                case POCKET:
                    // POCKET is created only when a Pocket consumer key is present.
                    if (PocketSharer.getInstance().getPocketConsumerKey() != null) {
                        icon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                        itemType = CommonToolbarItem.ItemType.POCKET;
                        
                        item = new ToolbarSwipeItem(pContext);
                        item.initUI(pSectionId, pContext, icon, pListener, itemType);
                        itemsList.add(item);
                        itemsContainer.addView(item);
                    }
                    break;
                case UNKNOWN:
                    GBLog.w(TAG, "Toolbar button type unknown");
                    break;
                // Types with no case here, and UNKNOWN above, are logged as warnings and leave no
                // gap item in the container.
                default:
                    GBLog.w(TAG, "Toolbar button type not managed");
                    break;
            }
        }
        
        // The purchase item is always appended last, after the configured buttons, and uses a
        // bundled drawable as its icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.liveplayerplus_buy);
        CommonToolbarItem.ItemType itemType = CommonToolbarItem.ItemType.PURCHASE;
        
        ToolbarSwipeItem item = new ToolbarSwipeItem(pContext);
        item.initUI(pSectionId, pContext, icon, pListener, itemType);
        itemsList.add(item);
        itemsContainer.addView(item);
    }
}
