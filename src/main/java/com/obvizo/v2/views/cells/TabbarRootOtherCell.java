package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Tab bar root list cell showing one icon and a title, styled once in initUI.
 */
public class TabbarRootOtherCell extends CommonCell2 {

	private TextView mTitle;
	private ImageView mIcon;

	/**
	 * Instantiates a new tabbar root other cell.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public TabbarRootOtherCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tabbar_root_other_cell, contentContainer, true);
	}

	/**
	 * Instantiates a new tabbar root other cell.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public TabbarRootOtherCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tabbar_root_other_cell, contentContainer, true);
	}

	/**
	 * Instantiates a new tabbar root other cell.
	 *
	 * @param context the context
	 */
	public TabbarRootOtherCell(Context context) {
		super(context);

		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.cell_content);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tabbar_root_other_cell, contentContainer, true);
	}

	/**
	 * Inits the ui
	 *
	 * @param context the context
	 * @param icon the icon
	 * @param title the title
	 * @param titleColor the title color
	 * @param fontSize the font size
	 * @param typeface the typeface
	 * @param dividerColor the divider color
	 * @param dividerType the divider type
	 * @param paddingLeft the padding left
	 * @param paddingTop the padding top
	 * @param paddingRight the padding right
	 * @param paddingBottom the padding bottom
	 * @param borderColor the border color
	 * @param separatorType the separator type
	 * @param separatorColor the separator color
	 */
	@SuppressLint("NewApi")
	public void initUI(Context context, Drawable icon, String title, int titleColor, int fontSize , Typeface typeface, int dividerColor, SettingsConstants.SeparatorType dividerType, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int borderColor, SettingsConstants.SeparatorType separatorType, int separatorColor) {
		// The parent initUI runs first so its setup is done before the common padding and the
		// title styling are applied. The divider and padding arguments are not used here.
		super.initUI(context, borderColor, separatorType, separatorColor);
		
		addCommonPadding();
		
		mIcon = (ImageView) this.findViewById(R.id.icon);
		mTitle = (TextView) this.findViewById(R.id.title);

		mTitle.setTypeface(typeface);
		mTitle.setTextSize(fontSize);
		mTitle.setTextColor(titleColor);

		// Reuses refresh so setting the title and icon happens in one place; refresh needs initUI
		// to have looked up the views first.
		refresh(title, icon);
	}

	/**
	 * Refresh
	 *
	 * @param title the title
	 * @param icon the icon
	 */
	public void refresh(String title, Drawable icon) {
		mTitle.setText(title);
		mIcon.setImageDrawable(icon);
	}
}
