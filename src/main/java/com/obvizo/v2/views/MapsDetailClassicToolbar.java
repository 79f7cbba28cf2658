/*
 * Fills a toolbar with zero, one or two rounded UpToolbarItem buttons for comments and share,
 * chosen per section from Settings. Each constructor inflates the toolbar layout into this view.
 * initUI must then be called to find the items container, store the listener and build the
 * buttons. The buttons share one off-state background colour and an optional texture, and each is
 * both kept in itemsList and added to the container.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

/**
 * Simple Map detail toolbar
 */
public class MapsDetailClassicToolbar extends AbstractToolbar {

    
    private static final String TAG = MapsDetailClassicToolbar.class.getSimpleName();
    
    private ViewGroup itemsContainer;
    

    
    public MapsDetailClassicToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }

    public MapsDetailClassicToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }

    public MapsDetailClassicToolbar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }

    /**
     * Nothing here clears itemsList or the container first, so each call adds buttons on top of
     * earlier ones.
     */
    public void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        
        // mListener and itemsList are inherited from AbstractToolbar.
        mListener = pListener;
        itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items);
        
        // Draw buttons depending on settings
        int nbButtons = 0;
        // nbButtons counts the enabled features, from 0 to 2, and picks which branch below builds
        // the buttons.
        boolean isShareEnabled = Settings.getGbsettingsSectionDetailShareenabled(pSectionId);
        boolean isCommentsEnabled = Settings.getGbsettingsSectionDetailCommentsenabled(pSectionId);
        if (isShareEnabled)
            nbButtons ++;
        if (isCommentsEnabled)
            nbButtons ++;
        
        int offBackgroundColor = 0;
        Bitmap offBackgroundTexture = null;
        // if at least one is enabled, create the off style background texture
        if (nbButtons != 0) {
            offBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(pSectionId);
            offBackgroundTexture = null;
            String imageOff = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(pSectionId);
            // Without a texture URL, the buttons get a null texture alongside the colour.
            if (imageOff != null) {
                offBackgroundTexture = DataManager.instance().getSettingsBitmap(imageOff);
            }
        }

        // One button takes the fully rounded shape. It uses the comments icon and item type when
        // comments is the enabled feature, and share otherwise.
        if (nbButtons == 1) {
            UpToolbarItem button = new UpToolbarItem(pContext);
            // comment or share icon
            Bitmap icon = null;
            icon = BitmapFactory.decodeResource(getResources(), 
                    isCommentsEnabled ? R.drawable.comments : R.drawable.share);
            // views
            button.initUIOther(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, 
                    icon, 
                    UpToolbarItem.Type.ROUNDED , 
                    pListener, isCommentsEnabled ? CommonToolbarItem.ItemType.COMMENT : CommonToolbarItem.ItemType.SHARE);
            itemsList.add(button);
            itemsContainer.addView(button);
            
        } else if (nbButtons == 2) {
            // Two buttons form a pair: comments first with ROUNDED_LEFT, then share with
            // ROUNDED_RIGHT, so add order sets their positions in the container.
            UpToolbarItem button = new UpToolbarItem(pContext);
            // comment icon
            Bitmap icon = null;
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.comments);
            // views
            button.initUIOther(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, 
                    icon, 
                    UpToolbarItem.Type.ROUNDED_LEFT , 
                    pListener, CommonToolbarItem.ItemType.COMMENT);
            itemsList.add(button);
            itemsContainer.addView(button);
            
            UpToolbarItem button1 = new UpToolbarItem(pContext);
            // share icon
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            // views
            button1.initUIOther(pContext, pSectionId, offBackgroundTexture, offBackgroundColor, 
                    icon, 
                    UpToolbarItem.Type.ROUNDED_RIGHT , 
                    pListener, CommonToolbarItem.ItemType.SHARE);
            itemsList.add(button1);
            itemsContainer.addView(button1);
            
        }
    }

}
