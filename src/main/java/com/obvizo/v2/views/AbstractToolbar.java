/*
 * Base for the article toolbar views: a subclass's initUI creates CommonToolbarItem buttons, puts
 * them in itemsList and routes their clicks to a CommonToolbarListener. The update methods here
 * then find buttons in that list by ItemType and change selection, badge count or visibility. They
 * do nothing before initUI has run, or when the section enabled no button of that type.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvizo.v2.views.CommonToolbarItem.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Used in articleDetail toolbar
 *
 */
public abstract class AbstractToolbar extends RelativeLayout{
	
    protected CommonToolbarListener mListener;
    /**
     * Every button created by initUI, in creation order; the only way the methods below reach the
     * buttons.
     */
    protected List<CommonToolbarItem> itemsList = new ArrayList<>();

    public AbstractToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    public AbstractToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    public AbstractToolbar(Context context) {
		super(context);
	}
    
    /**
     * Builds the toolbar's buttons from the section's detail toolbar settings; pListener gets their clicks.
     */
    public abstract void initUI(Context pContext, String pSectionId, CommonToolbarListener pListener);

    public void setListener(CommonToolbarListener listener){
        mListener = listener;
    }
    
    /**
     * Stops at the first favorite button, whereas the comment, like and purchase methods update
     * every match.
     */
    public void setFavoriteSelected(boolean isSelected){
        for (CommonToolbarItem i : itemsList) {
            if (i.getType() == ItemType.FAVORITE) {
                i.setSelected(isSelected);
                break;
            }
        }

    }
    
    /**
     * Without animation the button is made INVISIBLE, keeping its space so the other buttons do
     * not move; with animation it stays visible and is only enabled or disabled. The badge is set
     * in both cases, even when there are no comments.
     */
    public void showCommentButton(boolean isComments, boolean usingAnimation, int commentsNb){
        for (CommonToolbarItem i : itemsList) {
            if (i.getType() == ItemType.COMMENT) {
                i.setBadgeNumber(commentsNb);
                if( !usingAnimation ) {
                    if(!isComments)
                        i.setVisibility(View.INVISIBLE);
                    else
                        i.setVisibility(View.VISIBLE);
                }
                else {
                    i.setEnabled(isComments);
                }
            }
        }
    }

    /**
     * Like the non-animated path above, but GONE frees the button's space so neighbouring buttons
     * can take it.
     */
    public void showCommentButtonUsingVisibilityGone(boolean isComments, int commentsNb){
        for (CommonToolbarItem i : itemsList) {
            if (i.getType() == ItemType.COMMENT) {
                i.setBadgeNumber(commentsNb);
                if(!isComments)
                    i.setVisibility(View.GONE);
                else
                    i.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when initUI created any like button; the button's visibility is not checked.
     */
    public boolean isLikeButtonVisible() {
        for (CommonToolbarItem i : itemsList) {
            if (i.getType() == ItemType.LIKE) {
                return true;
            }
        }
        return false;
    }
    
    public void refreshLikeButton(boolean isLike, int likesNb){
        for (CommonToolbarItem i : itemsList) {
            if (i.getType() == ItemType.LIKE) {
                i.setSelected(isLike);
                i.setBadgeNumber(likesNb);
            }
        }
    }

    /**
     * Example: showButton false sets every purchase button to GONE; with none in itemsList nothing
     * changes.
     */
    public void showPurchaseButtonUsingVisibilityGone(boolean showButton){
        for (CommonToolbarItem i : itemsList) {
            if (i.getType() == ItemType.PURCHASE) {
                if(!showButton)
                    i.setVisibility(View.GONE);
                else
                    i.setVisibility(View.VISIBLE);
            }
        }
    }

    //**************************************************************************************************//
    //** PUBLIC INTERFACE **//
    //**************************************************************************************************//
    
    public interface CommonToolbarListener {
    	/**
    	 * Receives the clicked item; its getType tells which action was asked for.
    	 */
    	void notifyToolbarButtonClicked(CommonToolbarItem item);
    }
}
