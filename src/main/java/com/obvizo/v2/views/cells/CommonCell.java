/*
 * A vertical LinearLayout that inflates the common_cell layout into itself and hands its
 * cell_content RelativeLayout to subclasses, which inflate their own rows into it. Each
 * constructor inflates the layout and looks up the root and content views. The border and divider
 * views are looked up only in initUI, so initUI must run before showBorders or showDivider. The
 * six-argument initUI runs the four-argument version, then adds per-section side margins and a
 * section background colour.
 */
package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

public class CommonCell extends LinearLayout {
	
	/**
	 * Container that subclasses inflate their rows into; padding from setCustomPadding and
	 * addCommonPadding is applied here, not to the cell itself.
	 */
	protected RelativeLayout mContent;
	
	private LinearLayout rootView;
	
	private View mLeftBorder;
	private View mTopBorder;
	private View mRightBorder;
	private View mBottomBorder;

	private ImageView mDivider;

	@TargetApi(11)
	public CommonCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOrientation(VERTICAL);
			
		// Attaches the inflated layout to this view (attachToRoot true), so the findViewById calls
		// that follow resolve inside it.
		LayoutInflater.from(context).inflate(R.layout.common_cell, this, true);
		rootView = (LinearLayout) findViewById(R.id.cell_root);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}
	public CommonCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(VERTICAL);
		

			
		LayoutInflater.from(context).inflate(R.layout.common_cell, this, true);
		
		rootView = (LinearLayout) findViewById(R.id.cell_root);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}

	public CommonCell(Context context) {
		super(context);
		setOrientation(VERTICAL);
			
		LayoutInflater.from(context).inflate(R.layout.common_cell, this, true);
		rootView = (LinearLayout) findViewById(R.id.cell_root);
		mContent = (RelativeLayout) findViewById(R.id.cell_content);
	}
	
	/**
	 * Looks up the four borders and the divider and gives all borders one colour. It also sets the
	 * separator that UiUtils builds from the type and colour. Until this runs, the border and
	 * divider fields are null, so showBorders and showDivider depend on it having been called
	 * first.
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
		// setLayerType exists only from API 11, so it is guarded by the version check, and the
		// NewApi lint warning is suppressed for the method.
		if(Utils.hasHoneycomb_API11()) mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mDivider.setImageDrawable(separator);
	}
	
	public void setCustomPadding(int left, int top, int right, int bottom){
		mContent.setPadding(left, top, right, bottom);
	}
	
	public void addCommonPadding(){
		int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
		setCustomPadding(padding, padding, padding, padding);
	}
	
	/**
	 * Each flag maps to VISIBLE or GONE. GONE removes the edge from layout instead of leaving an
	 * empty gap where it was.
	 */
	public void showBorders(boolean left, boolean top, boolean right, boolean bottom){
		mLeftBorder.setVisibility(left?VISIBLE:GONE);
		mTopBorder.setVisibility(top?VISIBLE:GONE);
		mRightBorder.setVisibility(right?VISIBLE:GONE);
		mBottomBorder.setVisibility(bottom?VISIBLE:GONE);		
	}
	
	public void showDivider(boolean show){
		mDivider.setVisibility(show?VISIBLE:GONE);
	}
	
	public void initUI(Context context, int borderColor, SettingsConstants.SeparatorType divider, int dividerColor, String sectionId, int sectionColor){
		initUI(context, borderColor, divider, dividerColor);
		
		// Only the left and right margins come from the section settings; top and bottom are
		// forced to 0. Because this class extends LinearLayout, LayoutParams in the cast below is
		// LinearLayout.LayoutParams.
		int l = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
		int r = Settings.getGbsettingsSectionsMarginRight(sectionId, true);
		((LayoutParams)rootView.getLayoutParams()).setMargins(l, 0, r, 0);
		
		// The section colour goes on the inner root, not on this view, so the margin strips keep
		// this cell's own background.
		rootView.setBackgroundColor(sectionColor);
	}
	
}
