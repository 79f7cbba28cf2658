/*
 * Builds a toolbar of joined, rounded buttons that sizes itself to its content. initUI sets
 * wrap-content layout params and adds a standalone, fully rounded purchase button first. It then
 * walks at most the first five enabled button indexes, and for each one picks a corner shape from
 * its position and from whether a neighbouring entry is FONTSIZE, creating an UpToolbarItem for
 * supported types. All buttons share the section's normal icon background color, its optional
 * texture and the listener stored in mListener, and each goes into itemsList and the container in
 * the same order.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.util.List;

public class SoundPodcastDetailToolbarUp extends AbstractToolbar {
    
    private static final String TAG = SoundPodcastDetailToolbarUp.class.getSimpleName();
    
    /**
     * Holds the view that receives the buttons. It is set in initUI after the constructor's
     * inflation has made the id available.
     */
    private ViewGroup itemsContainer;

    /**
     * Every constructor inflates the up layout into this view before initUI runs.
     */
    public SoundPodcastDetailToolbarUp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }

    public SoundPodcastDetailToolbarUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }

    public SoundPodcastDetailToolbarUp(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }
    
    @Override
    public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
        // Both dimensions are replaced with WRAP_CONTENT, so the toolbar takes only the size its
        // buttons need.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
        
        mListener = pListener;
        itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items);
        
        // Purchase button
        {
            // The purchase button uses the normal-state icon background color, and its texture
            // stays null when no texture URL is configured.
            int backgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
            Bitmap backgroundTexture = null;
            String textureUrl = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
            if (textureUrl != null) {
                backgroundTexture = DataManager.instance().getSettingsBitmap(textureUrl);
            }
            
            // Purchase is always ROUNDED, so it stands apart from the joined group of buttons
            // built afterwards.
            UpToolbarItem.Type navbarButtonType = UpToolbarItem.Type.ROUNDED;
                    
            UpToolbarItem purchaseButton = new UpToolbarItem(pContext);
            
            Bitmap purchaseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.liveplayerplus_buy);

            purchaseButton.initUI(pContext, pSectionId, backgroundTexture, backgroundColor, purchaseIcon, navbarButtonType, pListener, CommonToolbarItem.ItemType.PURCHASE);
            itemsList.add(purchaseButton);
            itemsContainer.addView(purchaseButton);
        }
        
        // Create enabled buttons
        List<Integer> buttonsEnabledIndexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionId); 
        // The loop stops after five enabled entries even if more are configured. index is the
        // position in the enabled list, while i is the settings slot that position points to.
        for (int index = 0; index < buttonsEnabledIndexes.size() && index < 5; index++) {
            int i = buttonsEnabledIndexes.get(index);
            
            // Neighbour types are read from the adjacent enabled entries. UNKNOWN is used when
            // there is no neighbour, and UNKNOWN never equals FONTSIZE.
            SettingsConstants.ToolbarButtonType previousType = index-1 >= 0 && index-1 < buttonsEnabledIndexes.size() ?
                    Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, buttonsEnabledIndexes.get(index-1)) : SettingsConstants.ToolbarButtonType.UNKNOWN;
            
            SettingsConstants.ToolbarButtonType type = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, i);
            
            SettingsConstants.ToolbarButtonType nextType = index+1 >= 0 && index+1 < buttonsEnabledIndexes.size() ?
                    Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionId, buttonsEnabledIndexes.get(index+1)) : SettingsConstants.ToolbarButtonType.UNKNOWN;
            
            // A lone button is ROUNDED, the first is ROUNDED_LEFT, the last is ROUNDED_RIGHT and
            // middle ones are ROUNDED_NONE, except where a side faces a FONTSIZE entry. For types
            // [SHARE, FONTSIZE, FAVORITE], SHARE at 0 has FONTSIZE next and becomes ROUNDED,
            // FONTSIZE at 1 makes no button, and FAVORITE at 2 has FONTSIZE before it and becomes
            // ROUNDED.
            UpToolbarItem.Type navbarButtonType = null;
            if (buttonsEnabledIndexes.size() == 1) {
                navbarButtonType = UpToolbarItem.Type.ROUNDED;
            }
            else if (index == 0){
                if (nextType == SettingsConstants.ToolbarButtonType.FONTSIZE) {
                    navbarButtonType = UpToolbarItem.Type.ROUNDED;
                } else {
                    navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
                }
            }
            else if (index == buttonsEnabledIndexes.size()-1) {
                if (previousType == SettingsConstants.ToolbarButtonType.FONTSIZE) {
                    navbarButtonType = UpToolbarItem.Type.ROUNDED;
                } else {
                    navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
                }
            }
            else {
                // In the middle, a FONTSIZE entry on the left side is checked first, so if both
                // neighbours are FONTSIZE the button is ROUNDED_LEFT.
                if (previousType == SettingsConstants.ToolbarButtonType.FONTSIZE) {
                    navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
                } else if (nextType == SettingsConstants.ToolbarButtonType.FONTSIZE) {
                    navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
                } else {
                    navbarButtonType = UpToolbarItem.Type.ROUNDED_NONE;
                }
            }
            
            // These background values are the same for every button but are read again on each
            // pass.
            int backgroundColorOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionId);
            Bitmap backgroundTextureOff = null;
            String textureUrlOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionId);
            if (textureUrlOff != null) {
                backgroundTextureOff = DataManager.instance().getSettingsBitmap(textureUrlOff);
            }
            
            // LIKE and POCKET build their icon and item only after their prerequisite check
            // passes. A skipped entry still uses one of the five loop passes.
            switch (type) {
                case FAVORITE:
                    UpToolbarItem favoriteItem = new UpToolbarItem(pContext);
                    
                    // iconOFF is declared in this case, but its scope is the whole switch block,
                    // so later cases assign to it before use instead of declaring their own.
                    Bitmap iconOFF = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    favoriteItem.initUI(pContext, pSectionId, backgroundTextureOff, backgroundColorOff, iconOFF, navbarButtonType, pListener, CommonToolbarItem.ItemType.FAVORITE);
                    itemsList.add(favoriteItem);
                    itemsContainer.addView(favoriteItem);
                    break;
                case SHARE:
                    UpToolbarItem shareItem = new UpToolbarItem(pContext);
                    
                    iconOFF = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    shareItem.initUI(pContext, pSectionId, backgroundTextureOff, backgroundColorOff, iconOFF, navbarButtonType, pListener, CommonToolbarItem.ItemType.SHARE);
                    itemsList.add(shareItem);
                    itemsContainer.addView(shareItem);
                    break;
                case COMMENT:
                    UpToolbarItem commentItem = new UpToolbarItem(pContext);
                    
                    iconOFF = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                    commentItem.initUI(pContext, pSectionId, backgroundTextureOff, backgroundColorOff, iconOFF, navbarButtonType, pListener, CommonToolbarItem.ItemType.COMMENT);
                    itemsList.add(commentItem);
                    itemsContainer.addView(commentItem);
                    break;
                case LIKE:    
                    if (GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
                        iconOFF = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                        UpToolbarItem likeItem = new UpToolbarItem(pContext);
                        likeItem.initUI(pContext, pSectionId, backgroundTextureOff, backgroundColorOff, iconOFF, navbarButtonType, pListener, CommonToolbarItem.ItemType.LIKE);
                        itemsList.add(likeItem);
                        itemsContainer.addView(likeItem);
                    }
                    break;
                case POCKET:
                    if (PocketSharer.getInstance().getPocketConsumerKey() != null) {
                    
                        iconOFF = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionId, i));
                        UpToolbarItem pocketItem = new UpToolbarItem(pContext);
                        pocketItem.initUI(pContext, pSectionId, backgroundTextureOff, backgroundColorOff, iconOFF, navbarButtonType, pListener, CommonToolbarItem.ItemType.POCKET);
                        itemsList.add(pocketItem);
                        itemsContainer.addView(pocketItem);
                    }
                    break;
                case UNKNOWN:
                    GBLog.w(TAG, "Toolbar button type unknown");
                    break;
                default:
                    // FONTSIZE entries end up here along with other unhandled types, log a warning
                    // and create no button. The shape rules above treat that as a gap between
                    // buttons.
                    GBLog.w(TAG, "Toolbar button type not managed");
                    break;
            }
        }
    }
}
