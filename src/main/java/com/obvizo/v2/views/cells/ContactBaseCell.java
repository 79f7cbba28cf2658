/*
 * Base for clickable contact rows built on StatefulButton. Each constructor inflates the layout id
 * that the subclass supplies, then caches the container, title and icon views. Text styling goes
 * to the title, and both the click listener and the button root are routed to the container. When
 * right-to-left is set, the row is right-aligned and the icon is moved to the end. Subclasses
 * supply the layout, the state selector and how dividers are shown.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.Settings;

public abstract class ContactBaseCell extends StatefulButton {

	private TextView titleView;
	private ImageView iconView;
	
	protected LinearLayout rootView;
	
	@TargetApi(11)
	public ContactBaseCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getLayoutId is a subclass override called from the superclass constructor, so it runs
		// before any subclass field initialisers. It must not depend on those fields.
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		getViewReferences();
		setClickable(true);
	}

	public ContactBaseCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		getViewReferences();
		setClickable(true);
	}

	public ContactBaseCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(getLayoutId(), this, true);
		getViewReferences();
		setClickable(true);
	}

	private void getViewReferences(){
		rootView = (LinearLayout) findViewById(R.id.contact_button_container);
		titleView = (TextView) findViewById(R.id.title);
		iconView = (ImageView) findViewById(R.id.button_icon);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
		// In right-to-left mode, the container is right-aligned every time a title is set.
		if(Settings.getGbsettingsIsrtl()) rootView.setGravity(Gravity.RIGHT);
	}
	
	public void setTypeface(Typeface typeface) {
		titleView.setTypeface(typeface);
	}
	
	public void setTextSize(int size){
		titleView.setTextSize(size);
	}
	
	public void setTextColor(int color) {
		titleView.setTextColor(color);
	}
	
	public void setIcon(BitmapDrawable icon){
		iconView.setVisibility(VISIBLE);
		iconView.setImageDrawable(icon);
		// Removing the icon and re-adding it at the current child count places it after all the
		// other children of the container.
		if(Settings.getGbsettingsIsrtl()){
			rootView.removeView(iconView);
			rootView.addView(iconView, rootView.getChildCount());
		}
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		rootView.setOnClickListener(l);
	}
	
	@Override
	protected View getButtonRootView() {
		return rootView;
	}
	
	@Override
	protected abstract int getLayoutId();
	
	public abstract void setDividers(ContactClassicCell.DividerPosition opt, int color);
	
}
