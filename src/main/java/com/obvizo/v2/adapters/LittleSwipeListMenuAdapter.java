/*
 * Reads every setting a row needs once, in the constructor, into arrays parallel to the targets,
 * so binding a row only picks entries by position. getView builds a row through createRow on first
 * use and keeps its child views in a Holder tag. It then picks the selected or normal title
 * colour, background and icon by comparing the position with the activity's selected index, which
 * is read at each bind rather than stored here. A tap calls switchMenuEntry with the row's target.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.RoundedImageView;

/**
 * Rows of the narrow menu of LittleSwipeActivity: the icon of each target above its short title,
 * in the selected or normal look of the section's menu entry. A click opens the section. The first
 * row shows the user's picture instead of its icon when it is the profile section of a logged-in
 * user (see showProfilePicture).
 */
public class LittleSwipeListMenuAdapter extends BaseAdapter {

	private final LittleSwipeActivity mActivity;
	private final String[] mTargets;

	/**
	 * Each array has one entry per target, at the same index as mTargets; an icon entry stays null
	 * when the section has no icon URL or its mask bitmap is missing, and a typeface entry stays
	 * null when no font URL is set.
	 */
	private final String[] mTitles;
	private final Drawable[] mIconsOn;
	private final Drawable[] mIconsOff;
	private final int[] mTitleOnColor;
	private final int[] mTitleOffColor;
	private final Drawable[] mBackgroundOn;
	private final Drawable[] mBackgroundOff;
	private final Typeface[] mTypefaces;

	public LittleSwipeListMenuAdapter(LittleSwipeActivity activity, String[] targets) {
		mActivity = activity;
		mTargets = (targets != null) ? targets : new String[0];
		int n = mTargets.length;
		mTitles = new String[n];
		mIconsOn = new Drawable[n];
		mIconsOff = new Drawable[n];
		mTitleOnColor = new int[n];
		mTitleOffColor = new int[n];
		mBackgroundOn = new Drawable[n];
		mBackgroundOff = new Drawable[n];
		mTypefaces = new Typeface[n];

		for (int i = 0; i < n; i++) {
			String id = mTargets[i];
			mTitles[i] = Settings.getGbsettingsSectionsTitle(id);
			mTitleOnColor[i] = Settings.getGbsettingsSectionsMenuSelectedtextcolor(id);
			mTitleOffColor[i] = Settings.getGbsettingsSectionsMenuTextfontColor(id);
			String fontUrl = Settings.getGbsettingsSectionsMenuTextfontUrl(id);
			// A null typeface here becomes Typeface.DEFAULT at bind time.
			mTypefaces[i] = (fontUrl != null) ? DataManager.instance().getTypeface(fontUrl) : null;

			// Backgrounds: an image wins over the colour
			String url = Settings.getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(id);
			mBackgroundOn[i] = (url != null) ? DataManager.instance().getSettingsDrawable(url)
					: new ColorDrawable(Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(id));
			url = Settings.getGbsettingsSectionsMenuCellbackgroundimageImageurl(id);
			mBackgroundOff[i] = (url != null) ? DataManager.instance().getSettingsDrawable(url)
					: new ColorDrawable(Settings.getGbsettingsSectionsMenuCellbackgroundcolor(id));

			// Icons: the section icon painted with the selected and normal colour or texture
			String iconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(id);
			if (iconUrl != null) {
				// The one mask bitmap feeds both the selected and the normal icon, so it is
				// fetched once per target.
				Bitmap mask = DataManager.instance().getSettingsBitmap(iconUrl);
				mIconsOn[i] = icon(mask, Settings.getGbsettingsSectionsMenuIconSelectedtextureImageurl(id),
						Settings.getGbsettingsSectionsMenuIconSelectedcolor(id));
				mIconsOff[i] = icon(mask, Settings.getGbsettingsSectionsMenuIconNormaltextureImageurl(id),
						Settings.getGbsettingsSectionsMenuIconNormalcolor(id));
			}
		}
	}

	private Drawable icon(Bitmap mask, String textureUrl, int color) {
		// A missing mask leaves that look without an icon instead of drawing the texture or colour
		// on its own.
		if (mask == null) {
			return null;
		}
		// Without a texture URL the texture passed on is null, leaving only the colour for
		// UiUtils.createTexturedOrColoredBitmap to use.
		Bitmap texture = (textureUrl != null) ? DataManager.instance().getSettingsBitmap(textureUrl) : null;
		return new BitmapDrawable(mActivity.getResources(), UiUtils.createTexturedOrColoredBitmap(mask, texture, color));
	}

	@Override
	public int getCount() {
		return mTargets.length;
	}

	@Override
	public Object getItem(int position) {
		return mTargets[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row reuses its Holder's views, so every property below must be set again on
		// each bind, or the previous position's values would stay.
		if (convertView == null) {
			holder = new Holder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		boolean selected = mActivity.getSelectedIndex() == position;
		holder.title.setText(mTitles[position]);
		holder.title.setTextColor(selected ? mTitleOnColor[position] : mTitleOffColor[position]);
		holder.title.setTypeface(mTypefaces[position] != null ? mTypefaces[position] : Typeface.DEFAULT);
		convertView.setBackground(selected ? mBackgroundOn[position] : mBackgroundOff[position]);

		if (position == 0 && showProfilePicture(0)) {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.picture.setVisibility(View.VISIBLE);
			DataManager.instance().loadItemImage(GBAppApiUser.instance().getProfilePictureUrl(), holder.picture,
					DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));
		} else {
			// A row recycled from position 0 may still be showing the profile picture, so the
			// picture is hidden again and the icon made visible.
			holder.picture.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(selected ? mIconsOn[position] : mIconsOff[position]);
		}

		// Set on every bind, so a recycled row opens its current target
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.switchMenuEntry(mTargets[position]);
			}
		});
		return convertView;
	}

	private View createRow(Holder holder) {
		int padding = mActivity.getResources().getDimensionPixelOffset(R.dimen.common_padding);
		int iconSize = mActivity.getResources().getDimensionPixelSize(R.dimen.little_menu_icon_size);

		LinearLayout row = new LinearLayout(mActivity);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		row.setPadding(padding / 2, padding, padding / 2, padding);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		FrameLayout iconFrame = new FrameLayout(mActivity);
		holder.icon = new ImageView(mActivity);
		holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The icon and the profile picture lie on top of each other in one frame of iconSize on
		// each side, so swapping between them never changes the row height.
		iconFrame.addView(holder.icon, new FrameLayout.LayoutParams(iconSize, iconSize));
		holder.picture = new RoundedImageView(mActivity);
		holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The radius is half the icon size, divided by the screen density to go from pixels to dp:
		// a 96 px icon at density 2 gives 24.
		holder.picture.setImageRadius(iconSize / 2f / mActivity.getResources().getDisplayMetrics().density);
		holder.picture.setVisibility(View.GONE);
		iconFrame.addView(holder.picture, new FrameLayout.LayoutParams(iconSize, iconSize));
		row.addView(iconFrame, new LinearLayout.LayoutParams(iconSize, iconSize));

		holder.title = new TextView(mActivity);
		holder.title.setGravity(Gravity.CENTER);
		holder.title.setMaxLines(2);
		holder.title.setEllipsize(TextUtils.TruncateAt.END);
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.little_menu_text_size));
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = padding / 2;
		row.addView(holder.title, titleParams);
		return row;
	}

	/**
	 * True when the user-profile hook is on, the target at that index is the PROFILE section, a
	 * user is logged in and the section allows an avatar.
	 */
	private boolean showProfilePicture(int index) {
		// The checks run left to right and stop at the first false one, so the length test guards
		// the array reads after it; with no targets the answer is false.
		return Settings.getGbsettingsLoginHookuserprofile()
				&& mTargets.length > index
				&& Settings.getGbsettingsSectionsType(mTargets[index]) == SettingsConstants.ModuleType.PROFILE
				&& GBApiUserManager.instance().isLoggedIn()
				&& Settings.getGbsettingsSectionsAllowavatar(mTargets[index]);
	}

	/**
	 * Child views of one row, kept in its tag so that rebinding needs no lookups.
	 */
	private static class Holder {
		ImageView icon;
		RoundedImageView picture;
		TextView title;
	}
}
