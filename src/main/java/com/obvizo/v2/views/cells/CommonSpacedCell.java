/*
 * A FrameLayout cell, inflated from common_cell_spaced, that can push its content down by a set
 * gap at the top. initUI styles the borders and divider, colours the content area and stores the
 * gap height. showTopSpace later turns that stored height into this view's top padding. Border and
 * space calls read state that initUI sets, so initUI has to run first; before it runs, the gap is
 * 0.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

public class CommonSpacedCell extends FrameLayout {
	
	protected RelativeLayout mContent;
	
	private View mLeftBorder;
	private View mTopBorder;
	private View mRightBorder;
	private View mBottomBorder;

	private ImageView mDivider;
	/**
	 * Top gap in pixels used by showTopSpace. It stays 0 until initUI stores a value, so calling
	 * showTopSpace(true) before initUI adds no space.
	 */
	private int mSpaceHeight = 0;
	
	@TargetApi(11)
	public CommonSpacedCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			
		LayoutInflater.from(context).inflate(R.layout.common_cell_spaced, this, true);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}
	public CommonSpacedCell(Context context, AttributeSet attrs) {
		super(context, attrs);			
		LayoutInflater.from(context).inflate(R.layout.common_cell_spaced, this, true);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}
	public CommonSpacedCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.common_cell_spaced, this, true);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}
	
	/**
	 * Styles the borders and divider as the other common cells do, then stores spaceHeight for
	 * showTopSpace. It colours only the content area; no padding changes until showTopSpace is
	 * called.
	 */
	@SuppressLint("NewApi")
	public void initUI(Context context, int borderColor, SettingsConstants.SeparatorType divider, int dividerColor, int cellColor, int spaceHeight){
		mLeftBorder = findViewById(R.id.border_left);
		mTopBorder = findViewById(R.id.border_top);
		mRightBorder = findViewById(R.id.border_right);
		mBottomBorder = findViewById(R.id.border_bottom);
		mDivider = (ImageView) findViewById(R.id.cell_divider);
		
		mLeftBorder.setBackgroundColor(borderColor);
		mTopBorder.setBackgroundColor(borderColor);
		mRightBorder.setBackgroundColor(borderColor);
		mBottomBorder.setBackgroundColor(borderColor);
		
		Drawable separator = UiUtils.getListSeparator(context, divider, dividerColor);
		if(Utils.hasHoneycomb_API11()) mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mSpaceHeight = spaceHeight;
		mDivider.setImageDrawable(separator);
		
		// The cell colour goes on the content only, so the top gap made by padding this view shows
		// the outer background instead.
		mContent.setBackgroundColor(cellColor);
	}
	
	public void setCustomPadding(int left, int top, int right, int bottom){
		mContent.setPadding(left, top, right, bottom);
	}
	
	public void addCommonPadding(){
		int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
		setCustomPadding(padding, padding, padding, padding);
	}
	
	public void showBorders(boolean left, boolean top, boolean right, boolean bottom){
		mLeftBorder.setVisibility(left?VISIBLE:GONE);
		mTopBorder.setVisibility(top?VISIBLE:GONE);
		mRightBorder.setVisibility(right?VISIBLE:GONE);
		mBottomBorder.setVisibility(bottom?VISIBLE:GONE);		
	}
	
	/**
	 * Padding is set on this FrameLayout, not on mContent, so the whole inflated layout moves
	 * down. Each call replaces the padding on all sides. For example, with mSpaceHeight 24, true
	 * gives (0, 24, 0, 0) and false resets all four to 0.
	 */
	public void showTopSpace(boolean show){
		if(show)
			setPadding(0, mSpaceHeight, 0, 0);
		else
			setPadding(0, 0, 0, 0);
	}
	
}
