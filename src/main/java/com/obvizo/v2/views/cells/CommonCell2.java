/*
 * A FrameLayout variant of the common cell. It inflates common_cell2 into itself, keeps the
 * cell_content RelativeLayout for subclasses, and styles borders and divider in the same way. The
 * constructors only locate the content view; initUI looks up the borders and divider, so it must
 * run before showBorders or showDivider. Unlike the LinearLayout version, the section form of
 * initUI applies no margins and puts the section colour on this view itself.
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

public class CommonCell2 extends FrameLayout {
	
	protected RelativeLayout mContent;
	
	private View mLeftBorder;
	private View mTopBorder;
	private View mRightBorder;
	private View mBottomBorder;

	private ImageView mDivider;

	@TargetApi(11)
	public CommonCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			
		LayoutInflater.from(context).inflate(R.layout.common_cell2, this, true);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}
	public CommonCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
			
		LayoutInflater.from(context).inflate(R.layout.common_cell2, this, true);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}

	public CommonCell2(Context context) {
		super(context);
			
		LayoutInflater.from(context).inflate(R.layout.common_cell2, this, true);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}
	
	/**
	 * Fetches the four border views and the divider ImageView and gives every border the same
	 * colour. It then sets the separator that UiUtils builds from the separator type and colour.
	 */
	@SuppressLint("NewApi")
	public void initUI(Context context, int borderColor, SettingsConstants.SeparatorType divider, int dividerColor){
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
		// setLayerType exists only from API 11, hence the version check and the suppressed NewApi
		// warning on this method.
		if(Utils.hasHoneycomb_API11()) mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mDivider.setImageDrawable(separator);
	}
	
	public void setCustomPadding(int left, int top, int right, int bottom){
		mContent.setPadding(left, top, right, bottom);
	}
	
	/**
	 * getDimensionPixelOffset truncates the common_padding dimension to whole pixels, and that
	 * value is applied to all four sides of the content view.
	 */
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
	
	public void showDivider(boolean show){
		mDivider.setVisibility(show?VISIBLE:GONE);
	}
	
	/**
	 * Runs the base styling first, then sets sectionColor as this view's own background.
	 */
	public void initUI(Context context, int borderColor, SettingsConstants.SeparatorType divider, int dividerColor, String sectionId, int sectionColor){
		initUI(context, borderColor, divider, dividerColor);
		
		setBackgroundColor(sectionColor);
	}
	
}
