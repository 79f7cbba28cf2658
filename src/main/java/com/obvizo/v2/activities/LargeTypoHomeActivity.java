/*
 * Builds a home menu of large text rows, one per root target, stacked in a LinearLayout, where
 * each row opens its section on click. The screen height in dp, found by calculateNbItemsVisible,
 * sets how many rows should fit (6 to 10) and the minimum height of each row. Once the rows are
 * laid out, a posted calculateTextSize fits the font to the measured height of the first row. Rows
 * cycle through the configured section colours and align right when the RTL setting is on.
 */
package com.obvizo.v2.activities;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;

public class LargeTypoHomeActivity extends HomeBaseActivity {

    private final static String TAG = LargeTypoHomeActivity.class.getSimpleName();

    private LinearLayout menuContainer;

    /**
     * Filled in as a side effect of calculateNbItemsVisible, so that call must come before the
     * minimum row height computation in onCreate.
     */
    private int screenHeightDp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.largetypo_home_activity);

        // Getting the sections to display
        final String[] mTargets = Settings.getGbsettingsRootTargets();

        final int sectionCount = mTargets.length;
        // Caps the rows sharing the screen at what fits; 4 targets on a 600 dp screen give min(4,
        // 10) = 4.
        final int nbItemsMaxOnScreen = Math.min(sectionCount, calculateNbItemsVisible());
        // no items, no menu :-)
        if (nbItemsMaxOnScreen == 0) {
            // Returning here also skips the login view inflation and the sectionId jump at the end
            // of onCreate.
            return;
        }

        final boolean isRtl = Settings.getGbsettingsRootLargeypoIsrtl();

        // Create and set each TextViews
        menuContainer = (LinearLayout) findViewById(R.id.largetypo_container);
        // The weight sum equals the visible count and each row has weight 1, so the rows split the
        // container evenly.
        menuContainer.setWeightSum(nbItemsMaxOnScreen);

        // Calculate fetching values once for all iterations of the for loop
        Typeface typeface = DataManager.instance().getTypeface(
                Settings.getGbsettingsRootLargetypoTextfontUrl());
        final int titleColor = Settings.getGbsettingsRootLargetypoTextfontColor();

        // Integer dp arithmetic: a 600 dp screen allows 10 rows, so (600 - 35) / 10 = 56 dp
        // minimum per row, then converted to pixels.
        final int minTextViewHeight = UiUtils.convertDpToPixel(
                ((screenHeightDp - 35) / nbItemsMaxOnScreen), this);
        final int nbColors = Settings.getGbsettingsRootLargetypoSectionparamsCount();

        // Every target gets a row, including any beyond nbItemsMaxOnScreen.
        for (int i = 0; i < sectionCount; ++i) {
            // Final copy of i for use in the click listener
            final int sectionWhereToGo = i;

            TextView sectionTitle = new TextView(this);
            int padding = getResources().getDimensionPixelOffset(R.dimen.typo_menu_textview_padding);
            sectionTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0, 1.0f));

            sectionTitle.setPadding(padding, 0, padding, 0);
            sectionTitle.setText(Settings.getGbsettingsSectionsTitle(mTargets[i]));
            // Colours repeat through the modulo: with 3 configured colours, index 3 uses colour 0
            // and index 4 uses colour 1.
            sectionTitle.setBackgroundColor(Settings
                    .getGbsettingsRootLargetypoSectionparamsColor(i % nbColors));

            sectionTitle.setTypeface(typeface);

            sectionTitle.setTextColor(titleColor);

            if (isRtl) {
                sectionTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
                sectionTitle.setGravity(Gravity.CENTER_VERTICAL);
            }

            // A single line with an end ellipsis keeps long titles from growing the row.
            sectionTitle.setMinHeight(minTextViewHeight);
            sectionTitle.setMaxLines(1);
            sectionTitle.setEllipsize(TextUtils.TruncateAt.END);

            // Set the onClickListener
            sectionTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToSection(mTargets[sectionWhereToGo]);
                }
            });

            menuContainer.addView(sectionTitle);
        }

        // calling calculateTextSize() at the end of the UI thread to allow the view to have
        // valid dimensions once laid out
        menuContainer.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the layout pass, when the first row has a measured height; read
                // earlier, that height would still be 0.
                calculateTextSize();
            }
        });

        inflateLoginViewIfNecessary();
        String notificationIdToGo = getIntent().getStringExtra("sectionId");
        if (notificationIdToGo != null) {
            goToSection(notificationIdToGo);
        }
    }

    /**
     * Computes the size of the TextView depending the view.
     */
    private void calculateTextSize() {
        // first find the height of the first textview
        int textViewHeight = menuContainer.getChildAt(0).getMeasuredHeight();
        // Every row gets the same size: the height of the first row minus both paddings and 1 px,
        // capped at 50 dp. A 120 px row with 10 px padding gives 99 px, used unless 50 dp converts
        // to fewer pixels.
        int padding = getResources().getDimensionPixelOffset(R.dimen.typo_menu_textview_padding);
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            TextView textview = ((TextView) menuContainer.getChildAt(i));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    Math.min(textViewHeight - 2 * padding - 1,
                            UiUtils.convertDpToPixel(50.0f, this)));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs the measured scroll view height in dp; the layout is not changed.
        ScrollView screen = (ScrollView) findViewById(R.id.screen);
        GBLog.i(TAG, "mesured screen = "
                + String.valueOf(UiUtils.convertPixelsToDp(screen.getMeasuredHeight(), this)));
    }

    /**
     * Maps the screen height in dp to a row count: below 430 gives 6, below 490 gives 7, below 540
     * gives 8, below 580 gives 9, and anything taller gives 10, so 500 dp gives 8.
     */
    private int calculateNbItemsVisible() {
        Point screenSizePixels = UiUtils.getScreenDimensions(this);
        screenHeightDp = (int) UiUtils.convertPixelsToDp(screenSizePixels.y, this);
        GBLog.d(TAG, "screen height in dp = " + String.valueOf(screenHeightDp));
        if (screenHeightDp < 430) {
            return 6;
        } else if (screenHeightDp < 490) {
            return 7;
        } else if (screenHeightDp < 540) {
            return 8;
        } else if (screenHeightDp < 580) {
            return 9;
        } else {
            return 10;
        }
    }
}
