/*
 * Shows the logged-in user's profile for one section: an avatar with an optional banner
 * background, a name and description, buttons for linked social accounts, and a list of extra
 * profile fields, all styled from section settings. When no user is logged in, a login view chosen
 * by the login template is inflated from a ViewStub, and this fragment listens for its success.
 * refreshUI rebuilds the profile from GBAppApiUser at creation when logged in, on every resume and
 * after a successful login, and adds or clears the navbar settings button. After a login, the host
 * swipe activity, if any, also updates its sections list.
 */
package com.obvizo.v2.fragments.profile;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.activities.PictureDetailWithAnimationActivity;
import com.obvizo.v2.activities.ProfileListEditActivity;
import com.obvizo.v2.activities.ProfileListSettingsClassicActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBProfileUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.RoundedImageView;
import com.obvizo.v2.views.login.GBCommonLoginView;
import com.obvizo.v2.views.login.GBLoginViewLong;
import com.obvizo.v2.views.login.GBLoginViewShort;
import com.obvizo.v2.views.login.GBLoginViewSocial;
import com.obvizo.v2.views.login.LoginUtils;
import com.obvizo.v2.views.profile.GBProfileFieldBasic;
import com.obvizo.v2.views.profile.GBProfileFieldCommon;
import com.obvizo.v2.views.profile.GBSocialAccountButton;

public class ProfileListClassic extends SimpleNavbarFragment implements GBCommonLoginView.GBUserApiLoginListener {

    private static final String TAG = ProfileListClassic.class.getSimpleName();

    private TextView mDescription;
    private RoundedImageView mProfilePicture;
    private ImageView mProfilePictureBackground;
    private View mProfilePictureBackgroundOverlay;
    private TextView mName;

    private LinearLayout mSocialContainer;
    private LinearLayout mInfosContainer;

    public ProfileListClassic() {
        recoverBundle(getArguments());
    }

    public ProfileListClassic(String pSectionId) {
        super(pSectionId, -1);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle bundle) {
        View v = super.onCreateView(inflater, parent, bundle);
        // With attachToRoot true, inflate returns getContentView() itself, so lookups through
        // layout search the whole content view rather than just the inflated profile layout.
        final View layout = inflater.inflate(R.layout.profile_classic, getContentView(), true);


        mProfilePicture = (RoundedImageView) v.findViewById(R.id.profile_picture);
        mProfilePicture.setImageRadius(1);

        mName = (TextView) layout.findViewById(R.id.profile_name);
        mName.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
        mName.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
        mName.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)));

        mDescription = (TextView) layout.findViewById(R.id.profile_description);
        mDescription.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
        mDescription.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
        mDescription.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId)));

        mProfilePictureBackground = (ImageView) v.findViewById(R.id.profile_background);
        mProfilePictureBackgroundOverlay = v.findViewById(R.id.background_overlay);
        // The overlay tints the banner picture with the section background colour at opacity 0.3.
        mProfilePictureBackgroundOverlay.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId), 0.3f));

        v.findViewById(R.id.profile_scrollview).setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

        final RelativeLayout profileTopContainer = (RelativeLayout) v.findViewById(R.id.profile_top_container);
        // Posted rather than run now because the top container has no measured height yet during
        // onCreateView. Once it is measured, the banner and its overlay are sized to exactly that
        // height.
        profileTopContainer.post(new Runnable() {
            @Override
            public void run() {
                mProfilePictureBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileTopContainer.getMeasuredHeight()));
                mProfilePictureBackgroundOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, profileTopContainer.getMeasuredHeight()));
            }
        });

        final Button editProfile = (Button) layout.findViewById(R.id.profile_picture_change_button);
        editProfile.setText(Languages.getEditYourProfile());
        editProfile.setTextColor(Settings.getGbsettingsSectionsEditbuttontextcolor(mSectionId));
        // setBackground only exists from API 16. Older devices use setBackgroundDrawable with the
        // same pressed-state drawable.
        if (Utils.hasJellyBean_API16())
            editProfile.setBackground(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Settings.getGbsettingsSectionsEditbuttonbackgroundcolor(mSectionId), true));
        else
            editProfile.setBackgroundDrawable(LoginUtils.createButtonBackgroundWithPressedState(getActivity(), Settings.getGbsettingsSectionsEditbuttonbackgroundcolor(mSectionId), true));

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileListEditActivity.startActivity(getActivity(), mSectionId);
            }
        });

        mSocialContainer = (LinearLayout) layout.findViewById(R.id.social_accounts_container);

        mInfosContainer = (LinearLayout) layout.findViewById(R.id.profile_infos_container);
        mInfosContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)));

        // Inflates only when no user is logged in and the stub is still present, so
        // mGBCommonLoginView may stay null. Hence the null check before registering this fragment
        // as listener.
        inflateLoginViewIfNecessary();
        if (mGBCommonLoginView != null)
            mGBCommonLoginView.setGBUserApiLoginListener(this);

        // When logged out, nothing is filled here. onResume calls refreshUI in every case anyway.
        if (GBApiUserManager.instance().isLoggedIn())
            refreshUI();

        return v;
    }

    /**
     * Logged in, the settings button is re-added and the avatar, social and field sections are
     * rebuilt from GBAppApiUser. Logged out, only the navbar's right buttons are cleared, and the
     * profile views keep what they last showed.
     */
    private void refreshUI() {
        GBLog.d(TAG, "refreshing profile");

        if (GBApiUserManager.instance().isLoggedIn()) {
            addSettingsButton();

            refreshProfile();
            refreshSocialInfos();
            refreshProfileInfos();
        } else
            mNavbar.removeRightButtons();
    }

    private void refreshProfile() {
        // Three cases. With avatars disabled, the picture, banner and overlay are hidden. With a
        // valid picture URL, it loads into the round view and, if the banner option is on, into
        // the background as well. Without a URL, the placeholder is shown and the banner image is
        // cleared.
        if (Settings.getGbsettingsSectionsAllowavatar(mSectionId)) {
            mProfilePicture.setVisibility(View.VISIBLE);
            if (Utils.isStringValid(GBAppApiUser.instance().getProfilePictureUrl())) {
                DataManager.instance().loadItemImage(GBAppApiUser.instance().getProfilePictureUrl(), mProfilePicture, DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));
                if (Settings.getGbsettingsSectionsProfilephotoasbanner(mSectionId)) {
                    mProfilePictureBackground.setVisibility(View.VISIBLE);
                    DataManager.instance().loadItemImage(GBAppApiUser.instance().getProfilePictureUrl(), mProfilePictureBackground, null, true, true, true);
                    mProfilePictureBackgroundOverlay.setVisibility(View.VISIBLE);
                }

                // Sets the view's on-screen position and size as the start point for the detail
                // activity. Note the y coordinate (index 1) goes before x (index 0) in the
                // argument list.
                mProfilePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] screenLocation = new int[2];
                        v.getLocationOnScreen(screenLocation);

                        PictureDetailWithAnimationActivity.startActivity(getActivity(), mSectionId, screenLocation[1], screenLocation[0], v.getWidth(), v.getHeight(), GBAppApiUser.instance().getProfilePictureUrl());
                    }
                });
            } else {
                mProfilePicture.setImageBitmap(DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder));
                mProfilePictureBackground.setImageBitmap(null);
                mProfilePictureBackgroundOverlay.setVisibility(View.GONE);
            }

        } else {
            mProfilePicture.setVisibility(View.GONE);
            mProfilePictureBackground.setVisibility(View.GONE);
            mProfilePictureBackgroundOverlay.setVisibility(View.GONE);
        }
    }


    private void refreshSocialInfos() {
        // Rebuilt from scratch each refresh: one button per configured service for which the user
        // has a valid account URL. For example, three configured services with one linked account
        // yield one button.
        final int nbSocialAccounts = Settings.getGbsettingsSectionsSocialCount(mSectionId);
        final int buttonsMargin = getResources().getDimensionPixelOffset(R.dimen.userprofile_socialbutton_margins);
        mSocialContainer.removeAllViews();

        for (int i = 0; i < nbSocialAccounts; ++i) {
            final String socialService = Settings.getGbsettingsSectionsSocialType(mSectionId, i);
            final String accountUrl = GBAppApiUser.instance().getAccountUrlWithSocialService(socialService);
            if (Utils.isStringValid(accountUrl)) {
                GBSocialAccountButton accountButton = new GBSocialAccountButton(getActivity());
                accountButton.initUI(Settings.getGbsettingsSectionsSocialIconImageurl(mSectionId, i), Settings.getGbsettingsSectionsSocialOncolor(mSectionId, i), Color.GRAY, accountUrl, false, socialService);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = buttonsMargin;
                params.rightMargin = buttonsMargin;
                accountButton.setLayoutParams(params);

                mSocialContainer.addView(accountButton);
            }
        }

        // INVISIBLE rather than GONE keeps the empty container's space in the layout. The same
        // rule is used for the infos container.
        if (mSocialContainer.getChildCount() > 0)
            mSocialContainer.setVisibility(View.VISIBLE);
        else
            mSocialContainer.setVisibility(View.INVISIBLE);
    }

    private void refreshProfileInfos() {
        mInfosContainer.removeAllViews();
        // Each configured field index creates a view. Basic NAME and DESCRIPTION fields fill the
        // header text views instead of the list. Every other field goes through fillInfosField,
        // which adds it only when the user has a value.
        for (int i = 0, fieldCount = Settings.getGbsettingsSectionsFieldsCount(mSectionId); i < fieldCount; ++i) {
            final GBProfileFieldCommon field = GBProfileUtils.createProfileField(getActivity(), mSectionId, i);

            // Only GBProfileFieldBasic fields are sent to the header. A non-basic NAME or
            // DESCRIPTION field is still listed in the infos container.
            if (field instanceof GBProfileFieldBasic) {
                if (field.getFieldType() == SettingsConstants.ProfileFieldType.DESCRIPTION)
                    mDescription.setText(GBAppApiUser.instance().getDescription());
                else if (field.getFieldType() == SettingsConstants.ProfileFieldType.NAME)
                    mName.setText(GBAppApiUser.instance().getDisplayName());
                else
                    fillInfosField(field);
            } else
                fillInfosField(field);
        }

        if (mInfosContainer.getChildCount() > 0)
            mInfosContainer.setVisibility(View.VISIBLE);
        else
            mInfosContainer.setVisibility(View.INVISIBLE);
    }

    private void fillInfosField(final GBProfileFieldCommon fieldCommon) {
        String infoValue = null;

        // Built-in types use their own getters. Any other type is looked up by field id among the
        // user's intern attributes.
        switch (fieldCommon.getFieldType()) {
            case NAME:
                infoValue = GBAppApiUser.instance().getDisplayName();
                break;
            case LOCATION:
                infoValue = GBAppApiUser.instance().getLocation();
                break;
            case DESCRIPTION:
                infoValue = GBAppApiUser.instance().getDescription();
                break;
            default:
                infoValue = GBAppApiUser.instance().getInternAttribWithId(fieldCommon.getFieldId());
                break;
        }

        // Fields without a valid value are skipped, so the container can end up empty and then
        // becomes invisible.
        if (Utils.isStringValid(infoValue)) {
            fieldCommon.initFieldWithData(infoValue, false);
            mInfosContainer.addView(fieldCommon);
        }
    }


    /***************************************
     * GBUserApiLoginListener
     ***************************************/
    @Override
    public void loginSuccessful() {
        refreshUI();

        // After the profile is rebuilt, the host activity refreshes its sections list when it is a
        // LittleSwipeActivity or a SwipeActivity. The two checks are independent of each other.
        if (getActivity() instanceof LittleSwipeActivity)
            ((LittleSwipeActivity) getActivity()).updateSectionsList();
        if (getActivity() instanceof SwipeActivity)
            ((SwipeActivity)getActivity()).updateSectionsList();
    }


    /***************************************
     * LIFE CYCLE
     ***************************************/
    public void addSettingsButton() {
        // Cleared first so that repeated refreshUI calls leave a single settings button instead of
        // piling them up.
        mNavbar.removeRightButtons();
        mNavbar.addRightButton(CommonNavbarButton.createSettingsButton(getActivity(), mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileListSettingsClassicActivity.startActivity(getActivity(), mSectionId);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // No login view yet, for example when the user was logged in at creation and has since
        // logged out: try to inflate one now. Otherwise, show the existing view when logged out
        // and hide it when logged in.
        if (mGBCommonLoginView == null) {
            inflateLoginViewIfNecessary();
            if (mGBCommonLoginView != null)
                mGBCommonLoginView.setGBUserApiLoginListener(this);
        } else
            mGBCommonLoginView.setVisibility(GBApiUserManager.instance().isLoggedIn() ? View.GONE : View.VISIBLE);

        refreshUI();
    }

    @Override
    protected void inflateLoginViewIfNecessary() {
        // Login part
        final ViewStub stub = (ViewStub) mRootView.findViewById(R.id.login_stub);
        // A ViewStub is replaced in the hierarchy by what it inflates, so after the first inflate
        // findViewById returns null and the view cannot be inflated twice. Nothing happens while a
        // user is logged in.
        if (!GBApiUserManager.instance().isLoggedIn() && stub != null) {
            final SettingsConstants.LoginTemplate loginTemplate = Settings.getGbsettingsLoginTemplate();
            // SOCIAL and SHORT pick their own wrapper layouts. Any other template value falls back
            // to the long login wrapper, and each case calls initUI the same way.
            switch (loginTemplate) {
                case SOCIAL:
                    stub.setLayoutResource(R.layout.login_view_social_wrapper);
                    mGBCommonLoginView = (GBLoginViewSocial) stub.inflate();
                    mGBCommonLoginView.initUI(getActivity(), true, true);
                    break;
                case SHORT:
                    stub.setLayoutResource(R.layout.login_view_short_wrapper);
                    mGBCommonLoginView = (GBLoginViewShort) stub.inflate();
                    mGBCommonLoginView.initUI(getActivity(), true, true);
                    break;
                default:
                stub.setLayoutResource(R.layout.login_view_long_wrapper);
                mGBCommonLoginView = (GBLoginViewLong) stub.inflate();
                mGBCommonLoginView.initUI(getActivity(), true, true);
                break;
            }
        }
    }
}
