/*
 * Builds the slate-style home screen from settings: page and menu backgrounds, an optional title
 * image and title text, and a paged menu whose height is derived from the adapter's items per
 * page. With more than one page, a row of dots is built, and setSelection recolors them whenever
 * the pager changes page. After layout, a posted task stretches the menu background to the menu
 * container's measured height. onCreate then shows the login view if needed, jumps to the section
 * named by a "sectionId" extra, and sets up the account button.
 */
package com.obvizo.v2.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.SlateMenuPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CustomViewPager;

public class SlateHomeActivity extends HomeBaseActivity {

	private static final String TAG = SlateHomeActivity.class.getSimpleName();

	private LinearLayout 				mDotsContainer;
	private RelativeLayout				slateMenuContainer;
	private CustomViewPager 			mPager;
	private SlateMenuPagerAdapter 		mPagerAdapter;
	/**
	 * Dot margin and diameter in pixels, read from dimension resources only when the pager has
	 * more than one page; otherwise they stay 0.
	 */
	private int 						mDotSpacing;
	private int 						mDotDiameter;
	private ImageView menubackground;

	// BIG SCREEN PART 
	private final int NB_ITEMS_PER_PAGE_BIG_SCREEN = 6;
	/**
	 * Default sizing: a pager showing 6 items per page is 350 dp tall, and each item fewer per
	 * page removes 60 dp (see calculatePagerHeight).
	 */
	private final int PAGER_HEIGHT_BIG_SCREEN_IN_DP = 350;
	private final int HEIGHT_TO_DECREMENT_IN_DP = 60;

	// Custom page part
	private final int CUSTOM_NB_ITEMS_PER_PAGE_BIG_SCREEN = 10;
	/**
	 * Sizing used when the items-per-page setting is not -1: 10 items give 410 dp, minus 40 dp for
	 * each item fewer.
	 */
	private final int CUSTOM_PAGER_HEIGHT_BIG_SCREEN_IN_DP = 410;
	private final int CUSTOM_HEIGHT_TO_DECREMENT_IN_DP = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.slate_home_activity);
		
		mDotsContainer = (LinearLayout)  findViewById(R.id.slate_menu_dots_container);

		TextView 			menuTitle = (TextView) 			findViewById(R.id.slate_menu_title);
		ImageView 		menuImage = (ImageView) 		findViewById(R.id.slate_menu_title_image);
		mPager =	 		 		 (CustomViewPager) 					findViewById(R.id.slate_menu_pager);
		slateMenuContainer 		=  (RelativeLayout) 				findViewById(R.id.slate_menu_container);
		ImageView mainBackgroundImage 					= (ImageView) 		findViewById(R.id.main_background);
		Drawable mainBackgroundImageDrawable = DataManager.getDefaultDrawable(	
				Settings.getGbsettingsRootSlatePagebackgroundimageImageUrl(), 
				Color.TRANSPARENT);
		// The color is the view background and the drawable its image, so the color sits behind
		// the image.
		mainBackgroundImage.setBackgroundColor(Settings.getGbsettingsRootSlatePagebackgroundcolor());
		mainBackgroundImage.setImageDrawable(mainBackgroundImageDrawable);
		menubackground  				= (ImageView) 		findViewById(R.id.slate_menu_container_background);
		Drawable backgrounddrawable = DataManager.getDefaultDrawable(	
				Settings.getGbsettingsRootSlateMenubackgroundimageImageUrl(), 
				Settings.getGbsettingsRootSlateMenubackgroundcolor());
		menubackground.setImageDrawable(backgrounddrawable);

		/*
		 * In the case the slate has a title, display it in the menu, or display the uploaded image, 
		 * if the admin chose to upload one instead
		 */
		String menuImageurl = Settings.getGbsettingsRootSlateTitleimageImageurl();
		// The title image is shown only for a non-null, non-empty URL; otherwise INVISIBLE rather
		// than GONE keeps its space in the layout.
		if (menuImageurl != null && !"".equals(menuImageurl)) {
			// If a title image is available, display title image in place of text title
			menuImage.setVisibility(View.VISIBLE);
			Drawable menuLogoDrawable = DataManager.instance().getSettingsDrawable(menuImageurl);
			menuImage.setImageDrawable(menuLogoDrawable);
		}
		else{
			menuImage.setVisibility(View.INVISIBLE);
		}

		String menuTitleStr = Settings.getGbsettingsRootSlateTitle();
		// The text title follows the same rule, and its color, size and typeface all come from the
		// slate title settings.
		if (menuTitleStr != null && menuTitleStr.length() > 0) {
			menuTitle.setVisibility(View.VISIBLE);
			menuTitle.setText(menuTitleStr);
			menuTitle.setTextColor(Settings.getGbsettingsRootSlateTitlefontColor());
			menuTitle.setTextSize(Settings.getGbsettingsRootSlateTitlefontSize());
			menuTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootSlateTitlefontUrl()));
		}
		else{
			menuTitle.setVisibility(View.INVISIBLE);
		}

		mPagerAdapter = new SlateMenuPagerAdapter(this);

		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		// Only page selection matters here, so the dots are recolored on each page change and the
		// scroll callbacks stay empty.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int newIndex) {
				setSelection(newIndex);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
		// calculatePagerHeight reads items per page from the adapter, so it must run after
		// mPagerAdapter is created; its dp result is converted to pixels for the layout params.
		lp.height = UiUtils.convertDpToPixel(calculatePagerHeight(), this);
		mPager.setLayoutParams(lp);

		// Dots are built only for two or more pages; with one page the indicator is set to GONE so
		// it takes no space. Child i of the container is the dot for page i, which setSelection
		// relies on.
		if (mPagerAdapter.getCount() > 1) {
			mDotSpacing = getResources().getDimensionPixelOffset(R.dimen.slate_menu_dots_pager_spacing);
			mDotDiameter = getResources().getDimensionPixelOffset(R.dimen.slate_menu_dots_pager_diameter);
			for (int i = 0; i < mPagerAdapter.getCount(); i++) {
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(mDotDiameter, mDotDiameter);
				dotParams.setMargins(0, 0, mDotSpacing, 0);
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(dotParams);
				ShapeDrawable circle = new ShapeDrawable(new OvalShape());
				circle.setIntrinsicHeight(mDotDiameter);
				circle.setIntrinsicWidth(mDotDiameter);
				iv.setImageDrawable(circle);
				mDotsContainer.addView(iv);
			}
			mDotsContainer.setGravity(Gravity.CENTER);

			// The page listener does not fire for the initial page, so the first dot is marked
			// selected by hand to match setCurrentItem(0).
			setSelection(0);
		}
		else {
			mDotsContainer.setVisibility(View.GONE);
		}

		// Posting defers this until the container has been measured; in onCreate getMeasuredHeight
		// would still return 0.
		slateMenuContainer.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)menubackground.getLayoutParams();
				lp.height = slateMenuContainer.getMeasuredHeight();
				menubackground.setLayoutParams(lp);
			}
		});

		inflateLoginViewIfNecessary();
		String notificationIdToGo = getIntent().getStringExtra("sectionId");
		if(notificationIdToGo!=null){
			goToSection(notificationIdToGo);
		}

		initMyAccountButton();
	}

    /**
     * Paints the dot at newIndex with the slate section text color and every other dot with the
     * title font color, then invalidates each view so the new paint color is drawn. For 3 pages
     * and newIndex 1, dot 1 gets the section color and dots 0 and 2 the title color. It expects
     * one dot per page in mDotsContainer, as built in onCreate.
     */
    public void setSelection(int newIndex) {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            ImageView iv = (ImageView)mDotsContainer.getChildAt(i);
            ShapeDrawable circle = (ShapeDrawable)iv.getDrawable();
            int newColor;
            if (i == newIndex) {
                newColor = Settings.getGbsettingsSectionsSlateTextfontColor(null);
            } else {
                newColor = Settings.getGbsettingsRootSlateTitlefontColor();
            }
            circle.getPaint().setColor(newColor);
            iv.invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GBLog.d(TAG, "pager measured height = " + String.valueOf(UiUtils.convertPixelsToDp(mPager.getMeasuredHeight(), this)));
    }

	/**
	 * Returns the pager height in dp. With the item-count setting at -1, the default constants
	 * apply: 4 items per page gives 350 - (6 - 4) * 60 = 230 dp. Otherwise the custom constants
	 * apply: 8 items per page gives 410 - (10 - 8) * 40 = 330 dp.
	 */
	public int calculatePagerHeight(){
		if(Settings.getGbsettingsRootHomemenunbitems() == -1){
			return PAGER_HEIGHT_BIG_SCREEN_IN_DP  - (NB_ITEMS_PER_PAGE_BIG_SCREEN - mPagerAdapter.getNbItemsPerPage()) * HEIGHT_TO_DECREMENT_IN_DP;
		}else{
			return CUSTOM_PAGER_HEIGHT_BIG_SCREEN_IN_DP - (CUSTOM_NB_ITEMS_PER_PAGE_BIG_SCREEN - mPagerAdapter.getNbItemsPerPage()) * CUSTOM_HEIGHT_TO_DECREMENT_IN_DP;
		}
	}

	/**
	 * Init the profile button
	 */
	private void initMyAccountButton() {
	    // The account entry stays hidden unless profile hooking is enabled and a valid profile
	    // section id is set. When both hold, a click opens that section, and the text and icon
	    // tint both take the grid text font color.
	    if(Settings.getGbsettingsLoginHookuserprofile()){
            final String profileSectionId = Settings.getProfileSectionId();
            if(Utils.isStringValid(profileSectionId)){
                LinearLayout mMyAccountContainer = (LinearLayout) findViewById(R.id.my_account_container);
                mMyAccountContainer.setVisibility(View.VISIBLE);
                mMyAccountContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToSection(profileSectionId);
                    }
                });
                TextView mtxtMyAccount = (TextView) findViewById(R.id.my_account_text);
                mtxtMyAccount.setTextColor(Settings.getGbsettingsRootGridTextfontColor());
                mtxtMyAccount.setText(Languages.getMyAccount());

                ImageView mMyAccountImage = (ImageView) findViewById(R.id.my_account_icon);
                mMyAccountImage.setColorFilter(Settings.getGbsettingsRootGridTextfontColor());
            }
	    }
    }
	
}
