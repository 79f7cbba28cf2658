/*
 * Builds the grid-style home screen: a full-screen background, an optional title image and title
 * text, and a paged grid of section icons fed by the configured root targets. Page changes in the
 * pager drive setSelection, which recolours a row of dot indicators built once in onCreate, one
 * per page. After the layout is set up it adds the optional my-account shortcut and inflates the
 * login view through the base class. When launched with a sectionId extra, it immediately opens
 * that section via goToSection.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.GridHomePagerAdaper;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CustomViewPager;

public class GridHomeActivity extends HomeBaseActivity {

    /**
     * Created once in onCreate; its page count decides how many dots exist and bounds the loop in
     * setSelection.
     */
    private GridHomePagerAdaper mPagerAdapter;

    /**
     * Holds one ImageView per pager page, in page order, so child index i is the dot for page i.
     */
    private LinearLayout mDotsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grid_home_activity);

        // Getting all the widgets to set them up
        ImageView background = (ImageView) findViewById(R.id.main_background);
        ImageView titleImage = (ImageView) findViewById(R.id.grid_menu_title_image);
        TextView titleText = (TextView) findViewById(R.id.grid_menu_title);
        CustomViewPager pager = (CustomViewPager) findViewById(R.id.grid_viewpager);
        mDotsContainer = (LinearLayout) findViewById(R.id.grid_dots_container);

        // Setting background drawable and color
        Drawable backgroundDrawable = DataManager
                .getDefaultDrawable(Settings.getGbsettingsRootGridPagebackgroundimageImageUrl(), 0);
        background.setBackgroundColor(Settings.getGbsettingsRootGridPagebackgroundcolor());
        background.setImageDrawable(backgroundDrawable);

        // Setting the title image
        String titleImageUrl = Settings.getGbsettingsRootGridTitleimageImageurl();
        // An unset or empty URL hides the image with INVISIBLE rather than GONE, so it still takes
        // up its layout space.
        if (titleImageUrl == null || "".equals(titleImageUrl)) {
            titleImage.setVisibility(View.INVISIBLE);
        } else {
            titleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImageUrl));
        }

        // Setting the title text
        String titleString = Settings.getGbsettingsRootGridTitle();
        // Same rule for the title: no text hides the view but keeps its space, and font colour,
        // typeface and size are only applied when there is text.
        if (titleString == null || titleString.length() <= 0) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(titleString);
            titleText.setTextColor(Settings.getGbsettingsRootGridTitlefontColor());
            titleText.setTypeface(DataManager.instance().getTypeface(
                    Settings.getGbsettingsRootGridTitlefontUrl()));
            titleText.setTextSize(Settings.getGbsettingsRootGridTitlefontSize());
        }

        // Setting the pager and its adapter
        mPagerAdapter = new GridHomePagerAdaper(this,
                Settings.getGbsettingsRootGridNbicons(), Settings
                        .getGbsettingsRootTargets());
        pager.setAdapter(mPagerAdapter);

        // Setting the listener to update the dots
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each settled page selection recolours the dots; scroll progress and scroll state
                // changes are not used.
                setSelection(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // With one page or none there is no indicator: the container is removed from layout with
        // GONE and setSelection is not called from here.
        if (mPagerAdapter.getCount() > 1) {
            // Setting the dots
            int dotSpacing = getResources().getDimensionPixelOffset(
                    R.dimen.slate_menu_dots_pager_spacing);
            int dotDiameter = getResources().getDimensionPixelOffset(
                    R.dimen.slate_menu_dots_pager_diameter);

            // Creating dots containers
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                // Each dot is a square of dotDiameter pixels with dotSpacing to its right, so 3
                // dots of 10 px with 6 px spacing span 3 × (10 + 6) = 48 px.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotDiameter,
                        dotDiameter);
                lp.setMargins(0, 0, dotSpacing, 0);
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(lp);
                // The oval drawable gets an intrinsic size matching the dot so the ImageView has a
                // real size to draw; its colour is left to setSelection.
                ShapeDrawable dotDrawable = new ShapeDrawable(new OvalShape());
                dotDrawable.setIntrinsicHeight(dotDiameter);
                dotDrawable.setIntrinsicWidth(dotDiameter);
                iv.setImageDrawable(dotDrawable);
                mDotsContainer.addView(iv);
            }
            // Paints the initial state with the first page highlighted; this must come after all
            // dots are added because setSelection reads and casts the drawable of each child.
            setSelection(0);
        } else {
            mDotsContainer.setVisibility(View.GONE);
        }
        initMyAccountButton();
        // Inflate login view if needed
        inflateLoginViewIfNecessary();

        // A sectionId extra on the launching intent makes the home screen open that section
        // straight away on top of itself.
        String notificationIdToGo = getIntent().getStringExtra("sectionId");
        if (notificationIdToGo != null) {
            goToSection(notificationIdToGo);
        }
    }

    /**
     * Recolours every dot: the one at newIndex gets the sections grid text colour and all others
     * the root grid icon colour, so with 3 pages and newIndex 1 the dots read icon, text, icon.
     * Expects mDotsContainer to hold mPagerAdapter.getCount() ShapeDrawable dots.
     */
    private void setSelection(int newIndex) {
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            ImageView iv = (ImageView) mDotsContainer.getChildAt(i);
            ShapeDrawable circle = (ShapeDrawable) iv.getDrawable();
            int color = i == newIndex ? Settings.getGbsettingsSectionsGridTextfontColor(null)
                    : Settings.getGbsettingsRootGridIconcolor();
            circle.getPaint().setColor(color);
            // Changing the Paint colour does not by itself redraw the view, so invalidate forces
            // it.
            iv.invalidate();
        }
    }

    /**
     * Shows the my-account entry only when login hooks the user profile and a valid profile
     * section id exists; otherwise the container keeps its layout visibility.
     */
    private void initMyAccountButton() {
        if (Settings.getGbsettingsLoginHookuserprofile()) {
            final String profileSectionId = Settings.getProfileSectionId();
            if (Utils.isStringValid(profileSectionId)) {
                // Getting all the widgets to set them up
                LinearLayout myAccountContainer = (LinearLayout) findViewById(R.id.my_account_container);
                myAccountContainer.setVisibility(View.VISIBLE);
                myAccountContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The id is captured as a final local, so the click opens the profile
                        // section read at creation time.
                        goToSection(profileSectionId);
                    }
                });

                TextView myAccountText = (TextView) findViewById(R.id.my_account_text);
                myAccountText.setTextColor(Settings.getGbsettingsRootGridTextfontColor());
                myAccountText.setText(Languages.getMyAccount());

                ImageView myAccountIcon = (ImageView) findViewById(R.id.my_account_icon);
                // The icon is tinted with the same root grid text colour as the label so both
                // match.
                myAccountIcon.setColorFilter(Settings.getGbsettingsRootGridTextfontColor());
            }
        }
    }
}
