/*
 * Home screen with a sliding side menu: a ListView of sections attached through SlidingMenu, with
 * the selected section's content shown in the content area. The menu's target list is built once
 * in onCreate, with the profile section moved to the top when login hooks the user profile.
 * switchMenuEntry shows a section, records its list index for the rows and closes the menu.
 * onCreate first shows a regular section, deferring a CLICKTO or hooked PROFILE request so it
 * opens on top. Login changes, via onResume, onRequestSuccess or the exposed login listener, hide
 * the login form and refresh the menu rows.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.LittleSwipeListMenuAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.login.GBCommonLoginView;
import com.obvizo.v2.views.login.GBLoginViewSocial;

import java.util.ArrayList;
import java.util.Arrays;

public class LittleSwipeActivity extends RootActivity implements GBApiUserManager.GBApiUserListener {

    SlidingMenu mMenuSwipeSliding;

    ListView mMenuList;

    /**
     * Section ids in menu order; positions in this list are the values stored in selectedIndex.
     */
    ArrayList<String> mTargets;
    /**
     * -1 means no row is selected; it also becomes -1 when switchMenuEntry gets an id missing from
     * mTargets, because indexOf returns -1.
     */
    int selectedIndex = -1;

    /**
     * Handed out by getGBUserApiLoginListener; a successful login redraws the menu rows.
     */
    private GBCommonLoginView.GBUserApiLoginListener mLoginListener = new GBCommonLoginView.GBUserApiLoginListener() {

        @Override
        public void loginSuccessful() {
            updateSectionsList();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the decrement in onDestroy.
        GBApplication.incrementNavigationDepth();

        setContentView(R.layout.little_swipe_activity);

        /* Add the profile section at top of the list if there is one. */
        if (Settings.getGbsettingsLoginHookuserprofile() && Utils.isStringValid(Settings.getProfileSectionId())) {
            String profileSection = Settings.getProfileSectionId();
            String[] targets = Settings.getGbsettingsRootTargets();
            // add the profile section at top of the list, then the other sections
            int nbTargets = targets.length;
            mTargets = new ArrayList<String>();
            mTargets.add(profileSection);
            // Skips the profile id in the rest so it appears only once; targets [A, P, B] with
            // profile P give [P, A, B].
            for (int i=0; i < nbTargets; i++) {
                if (!profileSection.contentEquals(targets[i])) {
                    mTargets.add(targets[i]);
                }
            }
        } else {
            mTargets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
        }

        mMenuList = new ListView(this);
        // Getting all the widgets to set them up
        mContent = (ViewGroup) findViewById(R.id.little_swipe_menu_background);

        ImageView background = (ImageView) findViewById(R.id.little_swipe_content);

        // Setting up the list and the adapter
        mMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter gets a separate array built from mTargets at this point.
        mMenuList.setAdapter(new LittleSwipeListMenuAdapter(this, mTargets
                .toArray(new String[mTargets.size()])));

        // Setting up the sliding menu
        mMenuSwipeSliding = new SlidingMenu(this);
        mMenuSwipeSliding.setMode(0);
        mMenuSwipeSliding.setTouchModeAbove(0);
        mMenuSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
        mMenuSwipeSliding.setShadowDrawable(R.drawable.little_swipe_border_gradient);
        mMenuSwipeSliding.setBehindWidthRes(R.dimen.little_menu_default_width);
        int menuWidth = Settings.getGbsettingsRootLittlemenuWidth();
        // -1 means no configured width, so the default width is kept.
        if (menuWidth != -1)
            mMenuSwipeSliding.setBehindWidth(UiUtils.convertDpToPixel(menuWidth, this));
        mMenuSwipeSliding.setFadeDegree(0.35f);
        mMenuSwipeSliding.attachToActivity(this, 1);
        mMenuSwipeSliding.setMenu(mMenuList);

        // Setting the background drawable and color
        String backgroundImageUrl = Settings.getGbsettingsRootLittlemenuBackgroundimageImageUrl();
        // A configured background image takes precedence; the colour is applied only when no image
        // URL is set.
        if (backgroundImageUrl != null) {
            Drawable backgroundDrawable = DataManager.instance().getSettingsDrawable(
                    backgroundImageUrl);
            background.setImageDrawable(backgroundDrawable);
        } else {
            background.setBackgroundColor(Settings.getGbsettingsRootLittlemenuBackgroundcolor());
        }

        // Inflate login view if needed
        inflateLoginViewIfNecessary();
        String sectionId = getIntent().getStringExtra("sectionId");
        String clickToCallSectionFromNotification = null;
        // Chooses what to show at start. Without an extra, the first regular section is shown. For
        // a CLICKTO section, or a PROFILE section while the profile is hooked, a regular section
        // is shown first and the requested one is opened after it.
        if (sectionId == null) {
            // we want to open the first section that is not of type CLICKTO or PROFILE
            sectionId = getFirstNotClickToOrProfileSectionId(Settings.getGbsettingsRootTargets());
        } else if ((Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO) || 
                (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.PROFILE && Settings.getGbsettingsLoginHookuserprofile())) {
            // we don't want that section to be viewed, store it into a variable until the menu is loaded to go to it
            clickToCallSectionFromNotification = sectionId;
            // and instead a different section is shown in background
            sectionId = getFirstNotClickToOrProfileSectionId(Settings.getGbsettingsRootTargets());
        }
        switchMenuEntry(sectionId);

        // if a CLICKTO or PROFILE section was requested, go to it now, on top of the section shown behind
        if (clickToCallSectionFromNotification != null) {
            switchMenuEntry(clickToCallSectionFromNotification);
        }
    }

    @Override
    public void onDestroy() {
        GBApplication.decrementNavigationDepth();
        super.onDestroy();
    }

    /**
     * Scans from the start of targets until it finds a type that is neither CLICKTO nor PROFILE;
     * [C, C, S] returns S after visiting indices 0, 1 and 2. If all targets are of those types,
     * the loop stops at the array end and returns the last one; an empty array gives null.
     */
    private String getFirstNotClickToOrProfileSectionId(String[] targets) {
        if (targets.length > 0) {
            String sectionId = targets[0];
            int i = 0;
            while ((Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO ||
                    Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.PROFILE) && 
                    i<targets.length) {
                sectionId = targets[i];
                i++;
            }
            return sectionId;
        }
        return null;
    }

    public void toggleMenu() {
        mMenuSwipeSliding.toggle();
    }

    @Override
    public void switchMenuEntry(String sectionId) {
        super.switchMenuEntry(sectionId);

        // CLICKTO sections leave the highlighted row unchanged because they run an action instead
        // of showing content.
        if (Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.CLICKTO) {
            setSelectedIndex(mTargets.indexOf(sectionId));
        }

        // Closes the side menu so the chosen content is visible.
        mMenuSwipeSliding.showContent();
    }

    public void setLittleSwipeAnimationListener(SlidingPaneLayout.PanelSlideListener panelSlideListener) {
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Notifying the adapter redraws the rows so they reflect the new index.
     */
    private void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        ((BaseAdapter) mMenuList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mGBCommonLoginView != null && mGBCommonLoginView instanceof GBLoginViewSocial)
            ((GBLoginViewSocial) mGBCommonLoginView).checkSocialConnectionState();

        // Acceder à la restriction par login/mdp
        if (mGBCommonLoginView != null && !GBApiUserManager.instance().showLoginView()) {
            // Once login is no longer required, the form is hidden and the rows are redrawn.
            mGBCommonLoginView.setVisibility(View.GONE);
            updateSectionsList();
        }
    }

    @Override
    public void onRequestSuccess() {
        // Same handling as onResume, but only while the form is on screen.
        if (mGBCommonLoginView != null && mGBCommonLoginView.isShown()
                && !GBApiUserManager.instance().showLoginView()) {
            mGBCommonLoginView.setVisibility(View.GONE);
            updateSectionsList();
        }
    }

    @Override
    public void onRequestFailed() {
    }

    /**
     * Redraws the rows from the same adapter data; mTargets itself is not rebuilt.
     */
    public void updateSectionsList() {
        ((LittleSwipeListMenuAdapter) mMenuList.getAdapter()).notifyDataSetChanged();
    }

    public GBCommonLoginView.GBUserApiLoginListener getGBUserApiLoginListener() {
        return mLoginListener;
    }
}
