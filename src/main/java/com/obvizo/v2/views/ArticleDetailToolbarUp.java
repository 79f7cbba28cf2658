/*
 * Builds the row of buttons shown above an article's detail view from per-section settings. initUI
 * reads the enabled button indexes for a section and caps them at five. For each entry it looks up
 * its own type and the types of its configured neighbours to choose which corners are rounded, so
 * adjacent buttons join into a segmented strip. Each button gets the shared normal background
 * color or texture and its own icon, is recorded in the inherited itemsList, and is added to the
 * inflated toolbar_items container. A font size entry expands into a minus and plus pair, framed
 * by thin separators when the toolbar is flat.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ToolbarButtonType;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import java.util.List;

public class ArticleDetailToolbarUp extends AbstractToolbar {
    
    private static final String TAG = ArticleDetailToolbarUp.class.getSimpleName();
    
    /**
     * Holds the button and separator views; it is looked up by initUI, so it stays null until
     * initUI has run.
     */
    private ViewGroup itemsContainer;
    
    public ArticleDetailToolbarUp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot true makes the layout's views children of this toolbar,
        // which is what lets initUI find toolbar_items by id.
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }
    
    public ArticleDetailToolbarUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }
    
    public ArticleDetailToolbarUp(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
    }

    /**
     * Meant to run once after construction: neither the container nor itemsList is cleared here,
     * so a second call appends a second set of buttons. pListener is both stored on the toolbar
     * and handed to every button.
     */
    public void initUI(Context pContext, String pSectionIndex, CommonToolbarListener pListener) {
        
        // The toolbar sizes itself to its buttons, replacing any layout params the parent
        // assigned.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        mListener = pListener;

        itemsContainer = (ViewGroup)findViewById(R.id.toolbar_items);
        
        List<Integer> indexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(pSectionIndex);
        
        // At most the first five configured entries are drawn, and a font size entry counts as one
        // even though it adds two buttons.
        for (int j = 0; j < indexes.size() && j < 5; j++) {
            
            int index = indexes.get(j);
            
            // Neighbour types come from the configuration, not from what was actually drawn, so a
            // LIKE or POCKET entry skipped below still shapes the rounding of the buttons beside
            // it.
            ToolbarButtonType prev;
            int indexPrev = j - 1;
            // The first entry has no predecessor, so UNKNOWN is used, which never equals FONTSIZE.
            if (indexPrev < 0 || indexPrev >= indexes.size()) {
                prev = ToolbarButtonType.UNKNOWN;
            } else {
                prev = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionIndex, indexes.get(indexPrev));
            }
            
            ToolbarButtonType current = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionIndex, index);
            
            ToolbarButtonType next;
            int indexNext = j + 1;
            if (indexNext < 0 || indexNext >= indexes.size()) {
                next = ToolbarButtonType.UNKNOWN;
            } else {
                next = Settings.getGbsettingsSectionDetailToolbarButtonType(pSectionIndex, indexes.get(indexNext));
            }
            
            // Corner shape for ordinary buttons: the outer ends of the strip are rounded, and a
            // font size pair, which draws its own rounded ends, splits the strip so the button
            // touching it is rounded on that side. For example, SHARE, FONTSIZE, LIKE gives SHARE
            // ROUNDED (first, next is font size) and LIKE ROUNDED (last, previous is font size);
            // COMMENT, SHARE, FONTSIZE gives COMMENT ROUNDED_LEFT and SHARE ROUNDED_RIGHT.
            UpToolbarItem.Type navbarButtonType;
    
            // A lone button is rounded on every side.
            if (indexes.size() == 1) {
                
                navbarButtonType = UpToolbarItem.Type.ROUNDED;
                
            } else {
                
                if (j == 0) {
                    if (next == ToolbarButtonType.FONTSIZE) {
                        navbarButtonType = UpToolbarItem.Type.ROUNDED;
                    } else {
                        navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
                    }
                } else if (j == indexes.size() - 1) {
                    if (prev == ToolbarButtonType.FONTSIZE) {
                        navbarButtonType = UpToolbarItem.Type.ROUNDED;
                    } else {
                        navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
                    }
                } else {
                    // Middle button: a font size pair on its left starts a new segment, and one on
                    // its right ends it; if both neighbours are font size, the left check wins and
                    // it becomes ROUNDED_LEFT. Otherwise both sides stay square.
                    if (prev == ToolbarButtonType.FONTSIZE) {
                        navbarButtonType = UpToolbarItem.Type.ROUNDED_LEFT;
                    } else if (next == ToolbarButtonType.FONTSIZE) {
                        navbarButtonType = UpToolbarItem.Type.ROUNDED_RIGHT;
                    } else {
                        navbarButtonType = UpToolbarItem.Type.ROUNDED_NONE;
                    }
                }
            }
            
            // These background settings do not depend on the entry, so every button gets the same
            // normal color and texture.
            int offBackgroundColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundcolor(pSectionIndex);
            Bitmap offBackgroundTexture = null;
            String imageOff = Settings.getGbsettingsSectionDetailToolbarIconsNormalbackgroundimageImageurl(pSectionIndex);
            if (imageOff != null) {
                offBackgroundTexture = DataManager.instance().getSettingsBitmap(imageOff);
            }
            
            // A flat toolbar has neither a background color (0) nor a background image; only then
            // are font size separators drawn, tinted with the icons normal color or texture.
            boolean isFlatToolbarUp = (offBackgroundColor == 0 && offBackgroundTexture == null);
            
            switch (current) {

                case FAVORITE: {
                    UpToolbarItem button = new UpToolbarItem(pContext);
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionIndex, index);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon, navbarButtonType, pListener, ItemType.FAVORITE);
                    itemsList.add(button);
                    itemsContainer.addView(button);
                } break;

                case SHARE: {
                    UpToolbarItem button = new UpToolbarItem(pContext);
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionIndex, index);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon,  navbarButtonType,pListener, ItemType.SHARE);
                    itemsList.add(button);
                    itemsContainer.addView(button);

                } break;
    
                case LIKE: {
                    // The like button is added only when the app_id_facebook string resource is
                    // non-empty; otherwise this entry draws nothing and logs nothing.
                    if (GBApplication.getAppResources().getString(R.string.app_id_facebook).length() != 0) {
                        UpToolbarItem button = new UpToolbarItem(pContext);
                        String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionIndex, index);
                        Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                        button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon,  navbarButtonType,pListener, ItemType.LIKE);
                        itemsList.add(button);
                        itemsContainer.addView(button);
                    }
                } break;
    
                case COMMENT: {
                    UpToolbarItem button = new UpToolbarItem(pContext);
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionIndex, index);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon,  navbarButtonType,pListener, ItemType.COMMENT);
                    itemsList.add(button);
                    itemsContainer.addView(button);
                } break;
    
                case POCKET: {
                    // Pocket is offered only when the sharer has a consumer key; otherwise the
                    // entry is skipped silently.
                    if (PocketSharer.getInstance().getPocketConsumerKey() != null) {
                        String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(pSectionIndex, index);
                        Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);
    
                        UpToolbarItem button = new UpToolbarItem(pContext);
                        button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon,  navbarButtonType, pListener, ItemType.POCKET);
                        itemsList.add(button);
                        itemsContainer.addView(button);
                    }
                } break;
    
                // This case ignores navbarButtonType and always draws a self-contained pair: minus
                // rounded on the left, plus rounded on the right.
                case FONTSIZE: {
                    Bitmap texture = null;
                    // White is kept only when the toolbar is not flat, and separators are drawn
                    // only on a flat toolbar, so a separator's color always comes from the icons
                    // normal color or texture.
                    int color = Color.WHITE;
                    if (isFlatToolbarUp) {
                        String textureName = Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(pSectionIndex);
                        if (textureName != null) {
                            texture = DataManager.instance().getSettingsBitmap(textureName);
                        }
                        color = Settings.getGbsettingsSectionDetailToolbarIconsNormalcolor(pSectionIndex);
                    }
                    
                    // On a flat toolbar, thin separators surround the font size buttons
                    if (index != indexes.get(0) && isFlatToolbarUp) {
                        // The separator is 1 pixel wide, since applyDimension with COMPLEX_UNIT_PX
                        // returns the value unchanged, and spans the full height. Alpha 75 out of
                        // 255 makes it faint. It is skipped when this entry is the first
                        // configured one.
                        View leftSeparator = new View(pContext);
                        leftSeparator.setLayoutParams(new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.MATCH_PARENT));
                        if (texture != null) {
                            leftSeparator.setBackgroundDrawable(new BitmapDrawable(texture));
                        } else {
                            leftSeparator.setBackgroundColor(color);
                        }
                        leftSeparator.getBackground().setAlpha(75);
                        itemsContainer.addView(leftSeparator);
                    }
                    
                    UpToolbarItem button = new UpToolbarItem(pContext);
                    String iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(pSectionIndex, index);
                    Bitmap icon = DataManager.instance().getSettingsBitmap(iconUrl);

                    // Minus is added before plus, so itemsList and the container hold them in that
                    // order.
                    button.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon,  UpToolbarItem.Type.ROUNDED_LEFT,pListener, ItemType.FONT_MINUS);
                    itemsList.add(button);
                    itemsContainer.addView(button);
                    
                    UpToolbarItem plusButton = new UpToolbarItem(pContext);
                    iconUrl = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(pSectionIndex, index);
                    icon = DataManager.instance().getSettingsBitmap(iconUrl);
                    plusButton.initUI(pContext, pSectionIndex, offBackgroundTexture, offBackgroundColor, icon,  UpToolbarItem.Type.ROUNDED_RIGHT, pListener, ItemType.FONT_PLUS);
                    itemsList.add(plusButton);
                    itemsContainer.addView(plusButton);
                    
                    // Mirrors the left separator and is omitted when this entry is the last in the
                    // full configured list, not just the five drawn.
                    if (index != indexes.get(indexes.size() - 1) && isFlatToolbarUp) {
                        View rightSeparator = new View(pContext);
                        rightSeparator.setLayoutParams(new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()), RelativeLayout.LayoutParams.MATCH_PARENT));
                        if (texture != null) {
                            rightSeparator.setBackgroundDrawable(new BitmapDrawable(texture));
                        } else {
                            rightSeparator.setBackgroundColor(color);
                        }
                        rightSeparator.getBackground().setAlpha(75);
                        itemsContainer.addView(rightSeparator);
                    }
                } break;
                
                // UNKNOWN and unhandled types add no view, only a warning.
                case UNKNOWN: {
                    GBLog.w(TAG, "Toolbar button type unknown");
                } break;

                default: {
                    GBLog.w(TAG, "Toolbar button type not managed");
                } break;
    
            }
        }
    }

}
