/*
 * Builds the classic article-detail toolbar from the section's settings: each constructor inflates
 * the toolbar layout into this view, and initUI must then be called to fill it. initUI tints the
 * background, reads the enabled button indexes, keeps the first four and creates
 * ClassicToolbarItems for them, loading each icon bitmap through DataManager and adding the item
 * both to itemsList and to the items container. The FONTSIZE entry yields a minus and a plus item
 * sharing one wrapper, and LIKE and POCKET entries are skipped when their configuration is
 * missing.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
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
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import java.util.List;

public class ArticleDetailClassicToolbar extends AbstractToolbar {
	
	private static final String TAG = ArticleDetailClassicToolbar.class.getSimpleName();

	private ViewGroup itemsContainer;
	private ImageView background;
	
	public ArticleDetailClassicToolbar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		// attachToRoot true places the layout's children directly under this view, where initUI
		// later finds them by id.
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar, this, true);
	}
	
	public ArticleDetailClassicToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar, this, true);
	}

	public ArticleDetailClassicToolbar(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar, this, true);
	}
    
    /**
     * Nothing is cleared first, so each call appends another set of buttons to itemsContainer and
     * itemsList.
     */
    public void initUI(Context pContext, String sectionId, CommonToolbarListener pListener){
    	mListener = pListener;
    	
    	background = (ImageView) findViewById(R.id.toolbar_background);
    	itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items);
    	
    	int backgroundColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(sectionId);
    	// The section's opacity is applied to the color before it is passed, with the background
    	// image URL, to DataManager.getDefaultDrawable.
    	backgroundColor = UiUtils.addOpacity(backgroundColor, Settings.getGbsettingsSectionDetailToolbarOpacity(sectionId));
    	Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionDetailToolbarBackgroundimageImageUrl(sectionId), backgroundColor);
    	background.setImageDrawable(backgroundDrawable);
    	
    	// Example: enabled indexes [0, 2, 3, 5, 7] become [0, 2, 3, 5]; entries are removed from
    	// the end of the list Settings returned, keeping the first four in list order.
    	List<Integer> buttonsIndexes = Settings.getGbsettingsSectionDetailToolbarButtonsEnabledIndexes(sectionId);
    	
    	//Keep at most 4 buttons.
    	while(buttonsIndexes.size() > 4)
    		buttonsIndexes.remove(buttonsIndexes.size() - 1);
    	
    	for (int buttonIndex : buttonsIndexes){
    		SettingsConstants.ToolbarButtonType buttonType = Settings.getGbsettingsSectionDetailToolbarButtonType(sectionId, buttonIndex);
    		// An index counts toward the four even when its type is skipped below, so fewer than
    		// four buttons can appear.
    		switch (buttonType) {
				case FONTSIZE:
		    		LinearLayout ll = new LinearLayout(pContext);
		    		// Width and height -1 mean MATCH_PARENT, with weight 1; the minus and plus
		    		// items live in this one wrapper, which the container holds as a single child.
		    		ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));
		    		
		    		String linkMinus = Settings.getGbsettingsSectionDetailToolbarButtonIconminusImageImageurl(sectionId, buttonIndex);
		    		Bitmap bmMinus = DataManager.instance().getSettingsBitmap(linkMinus);
		    		
		    		ClassicToolbarItem itemMinus = new ClassicToolbarItem(pContext);
		    		itemMinus.initUI(sectionId, pContext, bmMinus, pListener, ItemType.FONT_MINUS);
		    		// Each font item keeps its own type, so clicks report FONT_MINUS or FONT_PLUS
		    		// separately.
		    		itemsList.add(itemMinus);
					ll.addView(itemMinus);
					
					String linkPlus = Settings.getGbsettingsSectionDetailToolbarButtonIconplusImageImageurl(sectionId, buttonIndex);
		    		Bitmap bmPlus = DataManager.instance().getSettingsBitmap(linkPlus);
					
					ClassicToolbarItem itemPlus = new ClassicToolbarItem(pContext);
					itemPlus.initUI(sectionId, pContext, bmPlus, pListener, ItemType.FONT_PLUS);
					itemsList.add(itemPlus);
					ll.addView(itemPlus);
					itemsContainer.addView(ll);
	    			break;
				
				case FAVORITE:
		    		// Single-icon buttons read the plain icon URL for their index, while the font
		    		// entry reads separate minus and plus URLs.
		    		String linkFav = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(sectionId, buttonIndex);
		    		Bitmap bmFav = DataManager.instance().getSettingsBitmap(linkFav);
		    		
		    		ClassicToolbarItem itemFav = new ClassicToolbarItem(pContext);
		    		itemFav.initUI(sectionId, pContext, bmFav, pListener, ItemType.FAVORITE);
		    		itemsList.add(itemFav);
		    		itemsContainer.addView(itemFav);
	    			break;
				
				case SHARE:
		    		String linkShare = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(sectionId, buttonIndex);
		    		Bitmap bmShare = DataManager.instance().getSettingsBitmap(linkShare);
		    		
		    		ClassicToolbarItem itemShare = new ClassicToolbarItem(pContext);
		    		itemShare.initUI(sectionId, pContext, bmShare, pListener, ItemType.SHARE);	    		    		
		    		itemsList.add(itemShare);
		    		itemsContainer.addView(itemShare);
	    			break;
				
				case COMMENT:
		    		String linkComments = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(sectionId, buttonIndex);
		    		Bitmap bmComments = DataManager.instance().getSettingsBitmap(linkComments);
		    		
		    		ClassicToolbarItem itemComments = new ClassicToolbarItem(pContext);
		    		itemComments.initUI(sectionId, pContext, bmComments, pListener, ItemType.COMMENT);	    		    		
		    		itemsList.add(itemComments);
		    		itemsContainer.addView(itemComments);
	    			break;
				
				case LIKE:
		    		// The LIKE button is built only when the app id string resource is not empty;
		    		// otherwise the index adds nothing and isLikeButtonVisible stays false.
		    		if(!"".equals(GBApplication.getAppResources().getString(R.string.app_id_facebook))) {
				    		String linkLike = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(sectionId, buttonIndex);
				    		Bitmap bmLike = DataManager.instance().getSettingsBitmap(linkLike);
				    		
				    		ClassicToolbarItem itemLike = new ClassicToolbarItem(pContext);
				    		itemLike.initUI(sectionId, pContext, bmLike, pListener, ItemType.LIKE);	    		    		
				    		itemsList.add(itemLike);
				    		itemsContainer.addView(itemLike);
		    		}
	    			break;
					
				case POCKET:
					// With a null consumer key from the sharer, the POCKET index adds no button.
					if(PocketSharer.getInstance().getPocketConsumerKey() != null) {
						String linkPocket = Settings.getGbsettingsSectionDetailToolbarButtonIconImageImageurl(sectionId, buttonIndex);
						Bitmap bmPocket = DataManager.instance().getSettingsBitmap(linkPocket);

						ClassicToolbarItem pocketItem = new ClassicToolbarItem(pContext);
						pocketItem.initUI(sectionId, pContext, bmPocket, pListener, ItemType.POCKET);
						itemsList.add(pocketItem);
						itemsContainer.addView(pocketItem);
					}
					break;

				// UNKNOWN and any type not listed only log a warning and add nothing.
				case UNKNOWN:
					GBLog.w(TAG, "Toolbar button type unknown");
	    			break;

				default:
					GBLog.w(TAG, "Toolbar button type not managed");
					break;
			}
    	}
    }
}
