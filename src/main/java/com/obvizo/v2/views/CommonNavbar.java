package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.Utils;

/**
 * Top bar of the section pages and detail screens: a background layer (colour or image of the
 * section's navbar), left and right button groups, an optional toolbar and the title. initUI must
 * run before anything else.
 */
public class CommonNavbar extends RelativeLayout {

	/**
	 * Effect applied by the screens when their content scrolls (HIDE moves the bar away); read by
	 * the screens, set by setNavbarEffect.
	 */
	public SettingsConstants.NavbarEffect mNavbarEffect = SettingsConstants.NavbarEffect.NONE;

	private ImageView mBackground;
	private ViewGroup mContainer;
	private LinearLayout mLeftButtons;
	private LinearLayout mRightButtons;
	private FrameLayout mToolbarContainer;
	private LinearLayout mTitleLayout;
	private TextView mTitle;
	private ImageView mCircleBandArrow;

	private String mSectionId;
	/** Title given by the screen (e.g. "Comments"); section titles no longer replace it. */
	private String mOverriddenTitle;

	public CommonNavbar(Context context) {
		super(context);
		init(context);
	}

	public CommonNavbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The layout is inflated into this view itself, so the findViewById calls below search its
		// children.
		LayoutInflater.from(context).inflate(R.layout.common_navbar, this, true);
		mBackground = (ImageView) findViewById(R.id.navbar_background);
		mContainer = (ViewGroup) findViewById(R.id.navbar_container);
		mLeftButtons = (LinearLayout) findViewById(R.id.navbar_left_buttons);
		mRightButtons = (LinearLayout) findViewById(R.id.navbar_right_buttons);
		mToolbarContainer = (FrameLayout) findViewById(R.id.navbar_toolbar_container);
		mTitleLayout = (LinearLayout) findViewById(R.id.navbar_title_layout);
		mTitle = (TextView) findViewById(R.id.navbar_title);
		mCircleBandArrow = (ImageView) findViewById(R.id.navbar_circleband_arrow);
	}

	/**
	 * Colours the bar for the section and shows its title (or the subsection's, see
	 * refreshNavbarTitle).
	 * @param pSubsectionIndex -1 when the screen shows no particular subsection
	 */
	public void initUI(String pSectionId, int pSubsectionIndex) {
		mSectionId = pSectionId;
		// The section's navbar image wins over its colour; without both the page background shows
		// through.
		String imageUrl = Settings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(pSectionId);
		Drawable background = DataManager.getDefaultDrawable(imageUrl, Settings.getGbsettingsSectionsNavbarBackgroundcolor(pSectionId));
		mBackground.setImageDrawable(background);
		// Shown again here because setNavbarTransparent may have hidden it on an earlier call.
		mBackground.setVisibility(View.VISIBLE);

		int iconColor = Settings.getGbsettingsNavbarButtoniconcolor();
		// An unset icon colour (0) gives the default navbar icon colour; the title and the arrow
		// share it.
		int titleColor = (iconColor == 0) ? getResources().getColor(R.color.navbar_default_icon_color) : iconColor;
		mTitle.setTextColor(titleColor);
		mCircleBandArrow.setColorFilter(titleColor);
		// The centred title leaves room for one button on each side.
		int sideMargin = getResources().getDimensionPixelSize(R.dimen.navbar_title_side_margin);
		// On a 1080px screen with a 100px side margin, the title is at most 1080 - 2 * 100 = 880px
		// wide.
		mTitle.setMaxWidth(getResources().getDisplayMetrics().widthPixels - 2 * sideMargin);

		refreshNavbarTitle(pSectionId, pSubsectionIndex);
	}

	/**
	 * Shows the subsection's title when the section has several categories and one is selected,
	 * else the section's title. A title set by overrideNavbarTextIfAny stays.
	 */
	public void refreshNavbarTitle(String pSectionId, int pSubsectionIndex) {
		// Once a screen has set its own title, section and subsection changes leave it until
		// addToolbar(..., true) clears it.
		if (mOverriddenTitle != null) {
			return;
		}
		String title = null;
		// With only one subsection, or subsections disabled, the bar shows the section's title.
		if (pSubsectionIndex >= 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(pSectionId)
				&& Settings.getGbsettingsSectionsSubsectionsCount(pSectionId) > 1) {
			title = Settings.getGbsettingsSectionsSubsectionsTitle(pSectionId, pSubsectionIndex);
		}
		// A missing or empty subsection title falls back to the section's title.
		if (!Utils.isStringValid(title)) {
			title = Settings.getGbsettingsSectionsTitle(pSectionId);
		}
		mTitle.setText(title != null ? title : "");
	}

	/**
	 * Replaces the title with pText when pText is not empty.
	 */
	public void overrideNavbarTextIfAny(String pText) {
		// An empty or null text leaves both the title and any earlier override as they are.
		if (Utils.isStringValid(pText)) {
			mOverriddenTitle = pText;
			mTitle.setText(pText);
		}
	}

	/**
	 * @return the title TextView, whose text screens may set themselves
	 */
	public View getTitle() {
		return mTitle;
	}

	public int getNavBarHeight() {
		return getResources().getDimensionPixelSize(R.dimen.navbar_height);
	}

	/**
	 * Adds a button after the ones already on the left.
	 */
	public void addLeftButton(CommonNavbarButton pButton, View.OnClickListener pListener) {
		pButton.setOnClickListener(pListener);
		mLeftButtons.addView(pButton);
	}

	/**
	 * Adds a button on the right; the first one added is the right-most.
	 */
	public void addRightButton(CommonNavbarButton pButton, View.OnClickListener pListener) {
		pButton.setOnClickListener(pListener);
		// Inserting at 0 puts each new button left of the earlier ones: adding A then B shows "B
		// A".
		mRightButtons.addView(pButton, 0);
	}

	public void removeRightButtons() {
		mRightButtons.removeAllViews();
	}

	/**
	 * Puts a detail toolbar (an AbstractToolbar) in the bar, right-aligned; the title then sits
	 * between the left buttons and the toolbar.
	 * @param pShowTitle false hides the title
	 * @param pUseSectionTitle true sets the title to the section's; false keeps the text the screen
	 * gave it (e.g. "3 / 12")
	 */
	public void addToolbar(View pToolbar, boolean pShowTitle, boolean pUseSectionTitle) {
		// The bar holds a single toolbar; one added earlier is replaced.
		mToolbarContainer.removeAllViews();
		mToolbarContainer.addView(pToolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER_VERTICAL));
		mToolbarContainer.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTitleLayout.getLayoutParams();
		// A rule value of 0 removes CENTER_IN_PARENT; the title can't be centred and also sit
		// between the buttons and the toolbar.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.navbar_left_buttons);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.navbar_toolbar_container);
		// MATCH_PARENT between the two rules makes the title fill all the space between the left
		// buttons and the toolbar.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mTitleLayout.setLayoutParams(lp);
		int padding = getResources().getDimensionPixelSize(R.dimen.navbar_button_margin);
		mTitleLayout.setPadding(padding, 0, padding, 0);
		mTitleLayout.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);

		if (pUseSectionTitle) {
			// The override must be cleared first, or refreshNavbarTitle would return without
			// changing the title.
			mOverriddenTitle = null;
			refreshNavbarTitle(mSectionId, -1);
		} else if (mOverriddenTitle == null) {
			// The text already in the title is the screen's own.
			mOverriddenTitle = mTitle.getText().toString();
		}
		// INVISIBLE, not GONE, keeps the title's space in the layout.
		mTitleLayout.setVisibility(pShowTitle ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Makes the whole bar clickable (e.g. to open the icon circle band).
	 */
	public void setClickListener(View.OnClickListener pListener) {
		mContainer.setOnClickListener(pListener);
	}

	public void showCircleBandArrow(boolean pShow) {
		mCircleBandArrow.setVisibility(pShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * @return the arrow next to the title, which the screens rotate when the band opens or closes
	 */
	public View getCircleBandArrow() {
		return mCircleBandArrow;
	}

	/**
	 * Remembers the effect the screens apply on scroll; TRANSPARENT removes the bar's background so
	 * that what lies under the bar shows.
	 */
	public void setNavbarEffect(SettingsConstants.NavbarEffect pEffect, String pSectionId) {
		mNavbarEffect = (pEffect != null) ? pEffect : SettingsConstants.NavbarEffect.NONE;
		// Only TRANSPARENT acts here; the other effects are just stored for the screens to read.
		if (mNavbarEffect == SettingsConstants.NavbarEffect.TRANSPARENT) {
			setNavbarTransparent();
		}
	}

	/**
	 * Removes the background: only the title and the buttons stay, over what lies under the bar.
	 */
	public void setNavbarTransparent() {
		// INVISIBLE keeps the layer's size in the layout; initUI shows it again.
		mBackground.setVisibility(View.INVISIBLE);
	}

	/**
	 * @return the layer holding the buttons, toolbar and title (screens lay it out when they move
	 * the bar)
	 */
	public View getContainer() {
		return mContainer;
	}

	/**
	 * @return the background layer of the bar
	 */
	public ImageView getBackgroundImage() {
		return mBackground;
	}

	/**
	 * Called after the screen laid the bar's layers out with pBottom as their bottom edge: once the
	 * bar has left the screen its content is made transparent to touches and drawing.
	 */
	public void checkNavBarLayout(int pBottom) {
		// A bottom edge at or above 0 means the bar is wholly above the top of the screen.
		boolean gone = pBottom <= 0;
		// Alpha and clickability change nothing in the layout, so the screen's positions stay.
		mContainer.setAlpha(gone ? 0f : 1f);
		mBackground.setAlpha(gone ? 0f : 1f);
		// Only CommonNavbarButtons change clickability; mContainer itself and its other children
		// keep theirs.
		setChildrenClickable(mContainer, !gone);
	}

	private static void setChildrenClickable(ViewGroup pGroup, boolean pEnabled) {
		for (int i = 0; i < pGroup.getChildCount(); i++) {
			View child = pGroup.getChildAt(i);
			// The search goes into nested groups, but not into a button's own children.
			if (child instanceof CommonNavbarButton) {
				child.setClickable(pEnabled);
			} else if (child instanceof ViewGroup) {
				setChildrenClickable((ViewGroup) child, pEnabled);
			}
		}
	}

	/**
	 * Shrinks and fades the bar's content from pOldScale to pNewScale (1 shown, 0 hidden) as the
	 * bar is pushed away by the scrolled content.
	 */
	public void setAspectScaleAnim(float pOldScale, float pNewScale) {
		// Clamping to [0, 1] stops a scale beyond the range from enlarging, flipping or
		// over-fading the content: clamp(1.3) is 1, clamp(-0.2) is 0.
		float from = clamp(pOldScale);
		float to = clamp(pNewScale);
		AnimationSet set = new AnimationSet(true);
		// The scale is vertical only, about the bottom edge (pivot y = 1), so the content shrinks
		// toward the bottom of the bar.
		set.addAnimation(new ScaleAnimation(1f, 1f, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1f));
		// The alpha follows the same factor: content at half height is half transparent.
		set.addAnimation(new AlphaAnimation(from, to));
		// A zero duration with fill-after applies the end state at once and keeps it; each call
		// replaces the animation running on mContainer.
		set.setDuration(0);
		set.setFillAfter(true);
		mContainer.startAnimation(set);
	}

	private static float clamp(float pScale) {
		return Math.max(0f, Math.min(1f, pScale));
	}
}
