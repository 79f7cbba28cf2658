/*
 * Builds a shared screen around a navigation bar, a background strip under it, category selectors,
 * an ad container and an optional login form, and gives subclasses a content area through
 * getContentView. The section id and subsection index travel in the fragment's arguments bundle.
 * onCreate reads them back before onCreateView uses them to set up the navbar and to pick
 * backgrounds from Settings. The back, menu and home buttons are all added hidden, and
 * onCreateView then reveals at most one, chosen from the pending flags, the host activity type and
 * the root type. A login view is inflated from a stub only for restricted sections, and its
 * visibility is checked again on each resume.
 */
package com.obvizo.v2.fragments;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CategorieDropdown;
import com.obvizo.v2.views.CategorieIconCircleBand;
import com.obvizo.v2.views.CategoryPagerIndicator;
import com.obvizo.v2.views.CircleBand;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.login.GBCommonLoginView;
import com.obvizo.v2.views.login.GBLoginViewLong;
import com.obvizo.v2.views.login.GBLoginViewShort;
import com.obvizo.v2.views.login.GBLoginViewSocial;

/**
 * The view fields stay null until onCreateView runs; they are public or protected so subclasses
 * and hosts can reach them after that.
 */
public abstract class SimpleNavbarFragment extends Fragment {
    private static final String TAG = SimpleNavbarFragment.class.getSimpleName();
    /**
     * Every subclass inflates this same layout resource in onCreateView.
     */
    private final int ID = R.layout.simple_navbar_fragment;

    public CommonNavbar mNavbar;
    protected CommonNavbarButton mHomeButton;
    protected CommonNavbarButton mMenuButton;
    private CommonNavbarButton mBackButton;

    public ImageView mUnderNavbar;
    public ImageView mFirstCell;
    protected View mRootView;
    private ViewGroup mContent;
    protected ViewGroup mAdView;
    public CircleBand mCircleBand;
    public CategorieIconCircleBand mCategorieIconCircleBand;
    /**
     * Set to true by expandIconCircle and to false by collapseIconCircle, so callers can tell
     * which one to run next.
     */
    protected boolean mIsIconCircleShown = false;
    public CategorieDropdown mCategorieDropdown;
    public CategoryPagerIndicator mCategoryPagerIndicator;

    protected ImageView mLeftArrow;
    protected ImageView mRightArrow;

    protected GBCommonLoginView mGBCommonLoginView;

    protected String mSectionId;
    protected int mSubsectionIndex;
    public SettingsConstants.NavbarEffect mNavBarEffect;

    /**
     * The show*Button methods store into these when they are called before the buttons exist;
     * onCreateView reads mShowBackButton and mShowMenuButton when it chooses which button to
     * reveal.
     */
    protected boolean mShowMenuButton = false;
    protected boolean mShowBackButton = false;
    protected boolean mShowHomeButton = false;

    /**
     * A missing index becomes -1. A null bundle leaves both fields as they were.
     */
    protected void recoverBundle(Bundle b) {
        if (b != null) {
            mSectionId = b.getString("sectionId");
            mSubsectionIndex = b.getInt("subsection_index", -1);
        }
    }

    public SimpleNavbarFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Returns the existing arguments, so any extras already there are kept, or else a new empty
     * bundle; a new bundle only takes effect once it is passed to setArguments.
     */
    public Bundle createOrGetBundle() {
        Bundle arguments = this.getArguments();

        if (arguments == null) arguments = new Bundle();

        return arguments;
    }

    /**
     * The ids go only into the arguments; mSectionId and mSubsectionIndex stay unset until
     * onCreate reads them back.
     */
    public SimpleNavbarFragment(String pSectionId, int pSubsectionIndex) {
        Bundle args = createOrGetBundle();

        args.putString("sectionId", pSectionId);
        args.putInt("subsection_index", pSubsectionIndex);
        this.setArguments(args);
    }

    /**
     * Must fill mSectionId and mSubsectionIndex before onCreateView, which uses them for the
     * navbar, the backgrounds and the login check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A saved state takes priority over the arguments only when the saved bundle holds the
        // same keys; otherwise the arguments supply the ids.
        recoverBundle(savedInstanceState != null && savedInstanceState.containsKey("sectionId")
                ? savedInstanceState : this.getArguments());
        super.onCreate(savedInstanceState);
    }

    /**
     * Fill in the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GBLog.i(TAG, "onCreateView");
        // With a null parent the root comes back unattached; the fragment system adds the returned
        // view to the container itself.
        mRootView = inflater.inflate(ID, null, false);

        // NAVBAR
        mNavbar = (CommonNavbar) mRootView.findViewById(R.id.navbar);
        mNavbar.initUI(mSectionId, mSubsectionIndex);

        // UNDER NAVBAR
        mUnderNavbar = (ImageView) mRootView.findViewById(R.id.under_navbar);
        // The strip under the navbar is made exactly as tall as the navbar; the cast requires its
        // parent in the layout to be a RelativeLayout.
        ViewGroup.LayoutParams lp = mUnderNavbar.getLayoutParams();
        ((RelativeLayout.LayoutParams) lp).height = mNavbar.getNavBarHeight();
        mUnderNavbar.setLayoutParams(lp);
        // The URL may be null; getDefaultDrawable also gets the app-wide background colour, not
        // the section colour used for the main background below.
        String imageUrl = Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId);
        Drawable underNavbarDrawable = DataManager.getDefaultDrawable(imageUrl,
                Settings.getGbsettingsBackgroundcolor());


        mUnderNavbar.setImageDrawable(underNavbarDrawable);
        // With an image, a MATRIX scale type anchored at the top left scales it evenly so its
        // intrinsic width fills the screen. For example, a 1080 px wide screen and a 540 px wide
        // drawable give a scale of 2.0 on both axes. The height doubles too, so only a top strip
        // as tall as the navbar is visible.
        if (imageUrl != null) {
            mUnderNavbar.setScaleType(ImageView.ScaleType.MATRIX);

            Matrix matrix = mUnderNavbar.getImageMatrix();
            float scale = (float) getResources().getDisplayMetrics().widthPixels
                    / (float) mUnderNavbar.getDrawable().getIntrinsicWidth();
            matrix.setScale(scale, scale);
            mUnderNavbar.setImageMatrix(matrix);
        }

        // ALLOCATE
        mFirstCell = new ImageView(getActivity());

        /* Back button */
        mBackButton = CommonNavbarButton.createBackButton(getActivity(), mSectionId);
        // From a HomeRootActivity, back closes that activity; any other host must be a
        // RootActivity, or the cast fails on click.
        mNavbar.addLeftButton(mBackButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBLog.d(TAG, "Back button clicked in fragment!");

                if (getActivity() instanceof HomeRootActivity) {
                    getActivity().finish();
                } else {
                    ((RootActivity) getActivity()).popFragments();
                }
            }
        });
        // All three buttons start hidden; the selection after the home button reveals at most one
        // of them.
        mBackButton.setVisibility(View.GONE);

        /* Menu button */
        mMenuButton = CommonNavbarButton.createMenuButton(getActivity());
        // The host must be a LittleSwipeActivity or a NewSwipeActivity; any other activity makes
        // the cast fail on click.
        mNavbar.addLeftButton(mMenuButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle navigation menu
                if (getActivity() instanceof LittleSwipeActivity)
                    ((LittleSwipeActivity) getActivity()).toggleMenu();
                else
                    ((NewSwipeActivity) getActivity()).toggleMenu();
            }
        });
        mMenuButton.setVisibility(View.GONE);

        /* Or Home button */
        mHomeButton = CommonNavbarButton.createMenuButton(getActivity());
        mNavbar.addLeftButton(mHomeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mHomeButton.setVisibility(View.GONE);

        // A pending back request wins. Inside a HomeRootActivity, back is shown when the
        // navigation depth is above 1, so a depth of 2 gives back and a depth of 1 gives home.
        // Elsewhere the menu is shown for swipe root types or after a pending menu request.
        if (mShowBackButton) {
            showBackButton(true);
        } else if (getActivity() instanceof HomeRootActivity) {
            if (GBApplication.getNavigationDepth() > 1) {
                showBackButton(true);
                // Recording the choice means that if the view is created again, the first branch
                // shows back straight away.
                mShowBackButton = true;
            } else
                showHomeButton(true);
        } else if (Settings.getGbsettingsRootType() == SettingsConstants.RootType.SWIPE || mShowMenuButton
                || Settings.getGbsettingsRootType() == SettingsConstants.RootType.LITTLE_SWIPE) {
            showMenuButton(true);
        }

        // These views keep the state set in the layout; SimpleNavbarListFragment or other
        // subclasses decide which become visible.
        mCircleBand = (CircleBand) mRootView.findViewById(R.id.circleband);
        mLeftArrow = (ImageView) mRootView.findViewById(R.id.arrow_helper_left);
        mRightArrow = (ImageView) mRootView.findViewById(R.id.arrow_helper_right);
        mCategoryPagerIndicator = (CategoryPagerIndicator) mRootView.findViewById(R.id.category_pager_indicator);
        mCategorieIconCircleBand = (CategorieIconCircleBand) mRootView.findViewById(R.id.categorie_iconcircleband);
        mCategorieDropdown = (CategorieDropdown) mRootView.findViewById(R.id.categorie_icondropdown);

        // The full-screen background falls back to the section's own colour, unlike the strip
        // under the navbar.
        ImageView background = (ImageView) mRootView.findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(
                Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);

        mContent = (ViewGroup) mRootView.findViewById(R.id.main_content);
        mAdView = (ViewGroup) mRootView.findViewById(R.id.ad_view);

        // Must come after mRootView and mNavbar are set, because it looks up the login stub and
        // adds a navbar button.
        manageLoginViews();

        return mRootView;
    }

    public ViewGroup getContentView() {
        return mContent;
    }

    /**
     * Before onCreateView the button is null, so the request is only stored for later; afterwards
     * only the visibility changes and the flag is left as it was.
     */
    public void showBackButton(boolean bool) {
        if (mBackButton != null)
            mBackButton.setVisibility(bool ? View.VISIBLE : View.GONE);
        else
            mShowBackButton = bool;
    }

    public void showMenuButton(boolean bool) {
        if (mMenuButton != null)
            mMenuButton.setVisibility(bool ? View.VISIBLE : View.GONE);
        else
            mShowMenuButton = bool;
    }

    public void showHomeButton(boolean bool) {
        if (mHomeButton != null)
            mHomeButton.setVisibility(bool ? View.VISIBLE : View.GONE);
        else
            mShowHomeButton = bool;
    }

    /**
     * Animated show of the icon circle band
     */
    protected void expandIconCircle() {
        // The navbar arrow turns from 0 to -180 degrees about its centre and keeps that angle
        // because of fillAfter. The band grows vertically from scale 0 to 1 over 300 ms, pivoting
        // on its top-left pixel.
        mIsIconCircleShown = true;
        mCategorieIconCircleBand.setVisibility(View.VISIBLE);
        RotateAnimation anim = new RotateAnimation(0f, -180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300L);
        anim.setFillAfter(true);
        mNavbar.getCircleBandArrow().startAnimation(anim);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f);
        scaleAnim.setDuration(300L);
        mCategorieIconCircleBand.startAnimation(scaleAnim);
    }

    /**
     * Animated hide of the icon circle band
     */
    protected void collapseIconCircle() {
        mIsIconCircleShown = false;
        // The arrow turns back from -180 to 0 degrees, and the band's vertical scale goes from 1
        // to 0 about the same top-left pivot.
        RotateAnimation anim = new RotateAnimation(-180f, 0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300L);
        anim.setFillAfter(true);
        mNavbar.getCircleBandArrow().startAnimation(anim);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
        scaleAnim.setDuration(300L);
        mCategorieIconCircleBand.startAnimation(scaleAnim);
        mCategorieIconCircleBand.setVisibility(View.GONE);
    }

    /**
     * Handle login view visibility on resume
     */
    @Override
    public void onResume() {
        // A social login view rechecks its connection state. The view is hidden once the user
        // manager says not to show it, and nothing here makes it visible again.
        super.onResume();

        if (mGBCommonLoginView != null) {
            if (mGBCommonLoginView instanceof GBLoginViewSocial)
                ((GBLoginViewSocial) mGBCommonLoginView).checkSocialConnectionState();

            if (!GBApiUserManager.instance().showLoginView()) {
                mGBCommonLoginView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Manage login views and the profile button
     */
    private void manageLoginViews() {
        // Only restricted sections get a login form. Its login listener comes from a swipe host;
        // other hosts leave it unset.
        if (Settings.getGbsettingsSectionsIsrestricted(mSectionId)) {
            inflateLoginViewIfNecessary();

            if (mGBCommonLoginView != null) {
                if (getActivity() instanceof LittleSwipeActivity) {
                    mGBCommonLoginView.setGBUserApiLoginListener(
                            ((LittleSwipeActivity) getActivity()).getGBUserApiLoginListener());
                }
                if (getActivity() instanceof NewSwipeActivity) {
                    mGBCommonLoginView.setGBUserApiLoginListener(
                            ((NewSwipeActivity) getActivity()).getGBUserApiLoginListener());
                }
            }
        }

        // Add profile button if the user profile hook is enabled
        SettingsConstants.RootType rootType = Settings.getGbsettingsRootType();
        // The profile button is added on the right only when the profile hook is on, the root type
        // is TYPO, LARGE_TYPO, TABBAR or TABBAR_CLASSIC, and a valid profile section id exists.
        if (Settings.getGbsettingsLoginHookuserprofile() &&
                (rootType == SettingsConstants.RootType.TYPO || rootType == SettingsConstants.RootType.LARGE_TYPO ||
                        rootType == SettingsConstants.RootType.TABBAR
                        || rootType == SettingsConstants.RootType.TABBAR_CLASSIC)) {
            final String profileSectionId = Settings.getProfileSectionId();
            if (Utils.isStringValid(profileSectionId))
                addProfileIcon(profileSectionId);
        }
    }

    /**
     * Inflate login view depending on settings
     */
    protected void inflateLoginViewIfNecessary() {
        // A ViewStub leaves the hierarchy once it is inflated, so on later calls the lookup
        // returns null and nothing is inflated twice.
        ViewStub stub = ((ViewStub) mRootView.findViewById(R.id.login_stub));
        if (GBApiUserManager.instance().showLoginView() && stub != null) {
            SettingsConstants.LoginTemplate loginTemplate = Settings.getGbsettingsLoginTemplate();
            // The template must not be null, since switching on a null enum throws; any value
            // other than SOCIAL or SHORT gets the long form.
            switch (loginTemplate) {
                case SOCIAL:
                    stub.setLayoutResource(R.layout.login_view_social_wrapper);
                    mGBCommonLoginView = (GBLoginViewSocial) stub.inflate();
                    mGBCommonLoginView.initUI(getActivity(), false, true);
                    break;

                case SHORT:
                    stub.setLayoutResource(R.layout.login_view_short_wrapper);
                    mGBCommonLoginView = (GBLoginViewShort) stub.inflate();
                    mGBCommonLoginView.initUI(getActivity(), false, true);
                    break;

                default:
                    stub.setLayoutResource(R.layout.login_view_long_wrapper);
                    mGBCommonLoginView = (GBLoginViewLong) stub.inflate();
                    mGBCommonLoginView.initUI(getActivity(), false, true);
                    break;
            }
        }
    }

    /**
     * Add a clickable profile icon in upper right part of the navigation bar
     */
    private void addProfileIcon(final String profileSectionId) {
        CommonNavbarButton profileButton = CommonNavbarButton.createAddProfileButton(getActivity(), mSectionId);
        mNavbar.addRightButton(profileButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile section in a new HomeRootActivity, passing its id under the
                // same "sectionId" key used in the arguments, with a right-to-left slide.
                Intent intent = new Intent(getActivity(), HomeRootActivity.class);
                intent.putExtra("sectionId", profileSectionId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.swipe_in_right_to_left,
                        R.anim.swipe_out_right_to_left);
            }
        });
    }
}
