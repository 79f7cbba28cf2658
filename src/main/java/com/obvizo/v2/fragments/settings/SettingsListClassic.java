/*
 * Builds a classic settings screen for one section as a single scroll of titled groups: general
 * info, external service connections, push, distance units and cache. onCreateView reads every
 * look-and-feel value for mSectionId from Settings, then fills each group's container in code with
 * buttons, checkbox cells and separators, or hides the group when its flags or the sandbox mode
 * rule it out. The checkbox fields it keeps are refreshed from SharedPreferences in onResume,
 * which runs after the view exists. The distance cells and button listeners write preferences or
 * start activities, mail and sharing flows.
 */
package com.obvizo.v2.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SettingsDetailClassicActivity;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.cells.SettingsListClassicCheckBoxCell;

/**
 * Fragment drawn inside the navbar frame supplied by SimpleNavbarFragment; its own layout is
 * inflated into getContentView() and then completed programmatically.
 */
public class SettingsListClassic extends SimpleNavbarFragment
{
    /*
     * Members
     */

    private CheckBox mPushCheckBox;
    /**
     * Checkbox fields stay null until onCreateView creates the matching cell, so any code reading
     * them must use the same conditions that created them.
     */
    private CheckBox mFbCheckBox;
    private CheckBox mTwCheckBox;
    private CheckBox mLiCheckBox;
    private CheckBox mTuCheckBox;
    
    /**
     * Miles and kilometres checkboxes act as a pair: every handler that checks one unchecks the
     * other, so exactly one shows as selected once a handler or onResume has run.
     */
    private CheckBox mMilesCheckBox;
    private CheckBox mKmCheckBox;
    
    /**
     * Read from the section settings before any separator is built; both separator helpers paint
     * with it, so calling them earlier would give the field's default of 0.
     */
    private int mDividerColor;

    /*
     * Constructors
     */

    public SettingsListClassic()
    {
        // Public no-argument constructor, kept so the framework can re-create the fragment by
        // reflection; mSectionId then comes only from what the superclass restores.
        super();
    }
    
    public SettingsListClassic(String pSectionId)
    {
        // Passes the section id used by every Settings lookup in this class, plus -1 as the
        // superclass's second argument.
        super(pSectionId, -1);
    }
    
    /*
     * Life cycle
     */
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The superclass view is the root returned at the end; all findViewById calls below search
        // it, including the views inflated into its content area.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        //Fill the super content with ours
        inflater.inflate(R.layout.settings_list_classic_fragment, getContentView(), true);       

        // Section margins become padding of the main container, so the groups are inset as one
        // block.
        LinearLayout mainContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_main_container);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        // Top padding adds the navbar height dimension to the configured margin, pushing the list
        // down by that many pixels.
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true) + getResources().getDimensionPixelOffset(R.dimen.navbar_height);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        mainContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);

        /*
         * Initializing
         */

        //General infos
        int showCredits = Settings.getGbsettingsSectionsShowcredits(mSectionId);
        // The general info flags are ints: the group opens when any of them is nonzero, while each
        // button is added only when its flag equals 1.
        int showContact = Settings.getGbsettingsSectionsShowcontact(mSectionId);
        int showRecommend = Settings.getGbsettingsSectionsShowrecommend(mSectionId);
        
        //Extern services disconnection
        int showDisconnect = Settings.getGbsettingsSectionsShowdisconnect(mSectionId);

        //Layout
        int listBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
        // The list opacity setting is folded into the background colour once here; every button
        // and cell below receives this combined value.
        listBackgroundColor = UiUtils.addOpacity(listBackgroundColor, Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));
        // isRTL only changes gravity to right alignment on titles and buttons; the order of views
        // is the same either way.
        boolean isRTL = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        
        //Titles
        Typeface titleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
        // Title font, size and colour style each group header; the subtitle values below style
        // every row inside the groups.
        int titleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
        int titleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);

        //Content title
        Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
        int subtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
        int subtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
        
        //Separator
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        
        /*
         * Fill it!
         */
        
        /*
         * General infos
         */
        
        LinearLayout infosContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_general_info_container);
        
        // Example: credits 1, contact 0, recommend 1 gives title, thick separator, Credits, thin
        // separator, Recommend; all three at 0 hides the container instead.
        if (showCredits != 0 || showContact != 0 || showRecommend != 0)
        {
            // The header TextView comes from the XML layout, while rows and separators are
            // appended to the container in code after it.
            TextView generalInfosTextView = (TextView) v.findViewById(R.id.settings_list_classic_infos_title_textview);
            if (isRTL)
                generalInfosTextView.setGravity(Gravity.RIGHT);
            initTextViewText(generalInfosTextView, Languages.getGeneralInfo(), titleColor, titleTypeface, titleSize);

            // The 3-pixel title separator goes directly under the header, before any row.
            infosContainer.addView(createSeparatorTitle());

            if (showCredits == 1)
            {
                // Rows take the subtitle style and the opacity-adjusted list background so they
                // sit as a band on the list.
                Button creditsButton = createButtonWithString(Languages.getCredits(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                if (isRTL)
                    creditsButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // Click opens the credits detail screen for this same section.
                creditsButton.setOnClickListener(openCreditsActivity);
                infosContainer.addView(creditsButton);

                //Checks if there is a separator after the credits button
                if ((showContact == 1) || (showRecommend == 1))
                {
                    // A thin separator is added only when another row will follow, so no divider
                    // trails the last credits row.
                    infosContainer.addView(createSeparatorButtons());
                }
            }

            // Contact row; its separator is added only when the recommend row will follow it.
            if (showContact == 1)
            {
                Button contactButton = createButtonWithString(Languages.getContactSupport(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                if (isRTL)
                    contactButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // Listener composes a support mail with app and device details.
                contactButton.setOnClickListener(contactSupportListener);
                infosContainer.addView(contactButton);

                //Checks if there is a separator after the contact button
                if (showRecommend == 1)
                    infosContainer.addView(createSeparatorButtons());
            }

            // Recommend is always the last row, so no separator follows it.
            if (showRecommend == 1)
            {
                Button recommendButton = createButtonWithString(Languages.getRecommendApp(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                if (isRTL)
                    recommendButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // Listener opens the sharing screen with a download link for the app.
                recommendButton.setOnClickListener(recommendAppListener);
                infosContainer.addView(recommendButton);
            }
        }
        else
        {
            // GONE removes the group from layout entirely, so it takes no space.
            infosContainer.setVisibility(View.GONE);
        }

        /*
         * Extern services
         */        

        LinearLayout externServicesContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_extern_services_container);
        //Disconnect option only displays if:
        //  - Show disconnect is not "No"
        //  - App doesn't use sandbox
        if ((showDisconnect == 0) || (GBApplication.isSandboxApp()))
        {
            // The group is hidden when the disconnect flag is 0 or the app runs as a sandbox app;
            // otherwise each sharer decides whether its own row is added.
            externServicesContainer.setVisibility(View.GONE);
        }
        else
        {
            //Init the title of the section
            TextView externServicesTextView = (TextView) v.findViewById(R.id.settings_list_classic_extern_services_connection_title_textview);
            // initTextViewText returns the same view, so this reassignment keeps the same object.
            externServicesTextView = initTextViewText(externServicesTextView, Languages.getConnectionExternServices(), titleColor, titleTypeface, titleSize);
            if (isRTL)
                externServicesTextView.setGravity(Gravity.RIGHT);

            externServicesContainer.addView(createSeparatorTitle());

            //For social networks, checks if there are credentials and that the user is authenticated
            if (FacebookSharer.hasValidCredentialsAndAuthEnabled())
            {
                // The cell receives the activity twice, as the two constructor arguments the cell
                // class asks for; the rows below use the same pattern.
                SettingsListClassicCheckBoxCell fbCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
                // The service string constant tells the cell which network it represents and
                // installs its click handling.
                fbCell.initUIForExternServicesAndSetOnClickListener(SettingsListClassicCheckBoxCell.FACEBOOK_STRING, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                // The cell's checkbox is kept so onResume can set it from the stored connection
                // state.
                mFbCheckBox = fbCell.getServiceCheckBox();
                externServicesContainer.addView(fbCell);
                // Facebook adds its separator after itself; Twitter adds none, while LinkedIn and
                // Tumblr add one before themselves. With Facebook and Twitter both shown, one
                // divider sits between them; with Facebook alone a divider follows it.
                externServicesContainer.addView(createSeparatorButtons());
            }

            // Twitter row, added with no separator of its own.
            if (TwitterSharer.hasValidCredentialsAndAuthEnabled())
            {
                SettingsListClassicCheckBoxCell twCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
                twCell.initUIForExternServicesAndSetOnClickListener(SettingsListClassicCheckBoxCell.TWITTER_STRING, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                mTwCheckBox = twCell.getServiceCheckBox();
                externServicesContainer.addView(twCell);
            }
            
            if (LinkedinSharer.hasValidCredentialsAndAuthEnabled())
            {
                // LinkedIn row; its separator is added before the cell, so it divides it from
                // whatever row came earlier.
                SettingsListClassicCheckBoxCell liCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
                liCell.initUIForExternServicesAndSetOnClickListener(SettingsListClassicCheckBoxCell.LINKEDIN_STRING, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                mLiCheckBox = liCell.getServiceCheckBox();
                externServicesContainer.addView(createSeparatorButtons());
                externServicesContainer.addView(liCell);
            }
            
            if (TumblrSharer.hasValidCredentialsAndAuthEnabled())
            {
                // Tumblr row, built like the others; its separator also goes before it.
                SettingsListClassicCheckBoxCell tuCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
                tuCell.initUIForExternServicesAndSetOnClickListener(SettingsListClassicCheckBoxCell.TUMBLR_STRING, subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
                
                //Adds separator before checkbox cell
                externServicesContainer.addView(createSeparatorButtons());
                
                // Tumblr checkbox kept for onResume, like the other services.
                mTuCheckBox = tuCell.getServiceCheckBox();
                externServicesContainer.addView(tuCell);
            }
        }

        /*
         * Push
         */

        LinearLayout pushContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_push_container);
        
        // Push settings are hidden for sandbox apps; otherwise a single allow-push checkbox cell
        // is shown.
        if (GBApplication.isSandboxApp())
        {
            pushContainer.setVisibility(View.GONE);
        }
        else
        {
            //Title of section
            TextView pushTextView = (TextView) v.findViewById(R.id.settings_list_classic_push_title_textview);
            // Push header text and style; right alignment is applied after the cell is added,
            // which has the same effect as doing it first.
            pushTextView = initTextViewText(pushTextView, Languages.getPush(), titleColor, titleTypeface, titleSize);

            //Adds the separators
            pushContainer.addView(createSeparatorTitle());

            //Creates the cell
            SettingsListClassicCheckBoxCell pushCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
            // initUIForSimpleCheckBoxes builds a plain labelled checkbox row rather than a service
            // row.
            pushCell.initUIForSimpleCheckBoxes(Languages.getAllowPush(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);

            // Checkbox kept so onResume can mirror whether a device token is stored.
            mPushCheckBox = pushCell.getServiceCheckBox();

            //Adds click listener
            pushCell.setOnPressPushButtonListener();

            //Adds the cell
            pushContainer.addView(pushCell);

            // Right alignment for the push title only; the cell keeps its own alignment.
            if (isRTL)
                pushTextView.setGravity(Gravity.RIGHT);
        }
        
        /*
         * Distances preferences
         */
        
        if (Settings.isModulePresent(ModuleType.MAPS_DISTANT)) {
            // Declared final because both anonymous listeners below capture it; this is the same
            // preference file onResume reads the unit from.
            final SharedPreferences generalPreferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            
            // Unlike the other groups, this container is made visible explicitly when the maps
            // module is present.
            LinearLayout distanceContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_distances_container);
            distanceContainer.setVisibility(View.VISIBLE);
            
            // Distances header styled like the other group titles.
            TextView distancesTextView = (TextView) v.findViewById(R.id.settings_list_classic_distances_title_textview);
            initTextViewText(distancesTextView, Languages.getDistances(), titleColor, titleTypeface, titleSize);
            
            distanceContainer.addView(createSeparatorTitle());
            
            //Creates the distances cells
            SettingsListClassicCheckBoxCell milesCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
            // Both unit cells are simple checkbox rows; the shared preference decides which is
            // checked.
            milesCell.initUIForSimpleCheckBoxes(Languages.getInMiles(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
            SettingsListClassicCheckBoxCell kilometersCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
            kilometersCell.initUIForSimpleCheckBoxes(Languages.getInKilometers(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
            
            // These fields being non-null is what onResume tests before restoring the unit choice.
            mMilesCheckBox = milesCell.getServiceCheckBox();
            mKmCheckBox = kilometersCell.getServiceCheckBox();
            
            //Adds click listeners
            OnClickListener milesCellOnClickListener = new View.OnClickListener() 
            {
                // Handler for choosing miles: it stores true under the shared key, then sets the
                // pair so miles is checked and km is not.
                @Override
                public void onClick(View v)
                {
                    //Saves the choice
                    Editor editor = generalPreferences.edit();
                    // The key is read back in onResume, where a missing value falls back to
                    // Utils.useMilesByDefault().
                    editor.putBoolean("favorite_distance_unit_is_miles", true);
                    // commit writes synchronously, so the choice is stored before the checkboxes
                    // change.
                    editor.commit();
                    
                    //Handles the checkbox
                    mMilesCheckBox.setChecked(true);
                    // Unchecking km by hand keeps the pair exclusive; a click on the km box never
                    // clears the miles box by itself.
                    mKmCheckBox.setChecked(false);
                }
            };
            // The same handler is set on the cell and on its checkbox, so a tap on either stores
            // the choice and fixes both states.
            milesCell.setOnClickListener(milesCellOnClickListener);
            mMilesCheckBox.setOnClickListener(milesCellOnClickListener);
            
            // Mirror of the miles handler: stores false, checks km and unchecks miles.
            OnClickListener kmCellOnClickListener = new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {
                    //Saves the choice
                    Editor editor = generalPreferences.edit();
                    // false under the same key means kilometres.
                    editor.putBoolean("favorite_distance_unit_is_miles", false);
                    editor.commit();
                    
                    //Handles the checkbox
                    mKmCheckBox.setChecked(true);
                    // Unchecks miles to keep exactly one unit selected.
                    mMilesCheckBox.setChecked(false);
                }
            };
            // As with miles, both the row and its checkbox share one handler.
            kilometersCell.setOnClickListener(kmCellOnClickListener);
            mKmCheckBox.setOnClickListener(kmCellOnClickListener);
            
            //Adds the cells
            distanceContainer.addView(kilometersCell);
            // Kilometres is placed first, then one thin separator, then miles.
            distanceContainer.addView(createSeparatorButtons());
            distanceContainer.addView(milesCell);
        }

        /*
         * Cache
         */
        
        LinearLayout cacheActionsContainer = (LinearLayout) v.findViewById(R.id.settings_list_classic_linearlayout_cache_container);
        
        //Cache title
        TextView cacheTextView = (TextView) v.findViewById(R.id.settings_list_classic_cache_title_textview);
        // The cache group has no visibility condition; its header and both buttons are added on
        // every screen.
        cacheTextView = initTextViewText(cacheTextView, Languages.getCache(), titleColor, titleTypeface, titleSize);

        //Adds the separator
        cacheActionsContainer.addView(createSeparatorTitle());

        //Clean cache button
        Button cleanCacheButton = createButtonWithString(Languages.getCleanCache(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
        // Clean cache clears cached items through DataManager and shows a toast.
        cleanCacheButton.setOnClickListener(clearCacheListener);
        cacheActionsContainer.addView(cleanCacheButton);
        
        //Adds the separator between "Clean cache" and "Force update"
        cacheActionsContainer.addView(createSeparatorButtons());
        
        //Force update button
        Button forceUpdateButton = createButtonWithString(Languages.getForceUpdate(), subtitleColor, subtitleTypeface, subtitleSize, listBackgroundColor);
        // Force update resets the stored settings timestamp and shows a toast.
        forceUpdateButton.setOnClickListener(forceAppsUpdateListener);
        cacheActionsContainer.addView(forceUpdateButton);

        //Handles RTL
        if (isRTL)
        {
            // RTL alignment for the cache group is applied here, after both buttons exist.
            cacheTextView.setGravity(Gravity.RIGHT);
            cleanCacheButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            forceUpdateButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        
        // Returns the superclass root so the navbar frame wraps this content.
        return v;
    }
    
    /*
     * Internal helpers
     */
    
    private Button createButtonWithString(String buttonText, int textColor, Typeface textTypeface, int textSize, int backgroundColor)
    {
        // Buttons are full width, with the height taken from a dimension resource and cast to
        // whole pixels.
        Button newButton = new Button(getActivity());
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.settings_list_classic_buttons_height));
        newButton.setLayoutParams(params);

        // A flat colour replaces the default button background, so the row looks like a list cell.
        newButton.setBackgroundColor(backgroundColor);
        newButton.setText(buttonText);
        newButton.setTextColor(textColor);
        // The int size is passed to setTextSize(float), which treats it as scaled pixels.
        newButton.setTextSize(textSize);
        newButton.setTypeface(textTypeface);
        // Default is vertically centred and left aligned; RTL callers change this to RIGHT |
        // CENTER_VERTICAL.
        newButton.setGravity(Gravity.CENTER_VERTICAL);
        return newButton;
    }
    
    /**
     * Applies text, colour, size and typeface to an existing view and returns it so callers can
     * reassign or chain.
     */
    private TextView initTextViewText(TextView v, String text, int stringColor, Typeface stringTypeface, int stringSize)
    {
        v.setText(text);
        v.setTextColor(stringColor);
        v.setTextSize(stringSize);
        v.setTypeface(stringTypeface);

        return v;
    }
    
    /**
     * Thick divider under a group title: full width, 3 raw pixels tall, not density-scaled, in
     * mDividerColor.
     */
    private View createSeparatorTitle()
    {
        View separator = new View(getActivity());
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 3);
        separator.setLayoutParams(params);
        separator.setBackgroundColor(mDividerColor);
        return separator;
    }
    
    /**
     * Thin divider between rows: 1 raw pixel tall, same colour as the title divider.
     */
    private View createSeparatorButtons()
    {
        View separator = new View(getActivity());
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        separator.setLayoutParams(params);
        separator.setBackgroundColor(mDividerColor);
        return separator;
    }
    
    /**
     * Builds the device label for the support mail from Build fields. Example: manufacturer "abc",
     * model "Z5" gives "Abc Z5"; model "abc Z5" already starts with "abc" and gives "Abc Z5". The
     * prefix test is case-sensitive, so manufacturer "abc" with model "ABC Z5" gives "Abc ABC Z5".
     */
    private String getDeviceName() 
    {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      if (model.startsWith(manufacturer)) 
      {
        return capitalize(model);
      } 
      else
      {
        return capitalize(manufacturer) + " " + model;
      }
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty input returns
     * an empty string, not null.
     */
    private String capitalize(String s) 
    {
      if (s == null || s.length() == 0) 
      {
        s = "";
      } 
      else
      {
          char first = s.charAt(0);
          // An already upper-case or non-letter first character leaves the string unchanged.
          if (!Character.isUpperCase(first)) 
          {
            s = Character.toUpperCase(first) + s.substring(1);
          }
      }
      
      return s;
    }
    
    /**
     * Overridden only to forward to the superclass; this class handles no request codes itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes every checkbox from SharedPreferences on each resume, so state changed on other
     * screens shows when the user returns.
     */
    @Override
    public void onResume()
    {
        // The social checks below mirror the conditions onCreateView used to create each cell, so
        // each checkbox touched here was assigned there as long as those checks give the same
        // answer.
        super.onResume();

        //Updates the UI for the social networks if a user has signin in the corresponding module
        if (!GBApplication.isSandboxApp())
        {
            //For social networks, checks if there are credentials and that the user is authenticated
            if (Settings.getGbsettingsSectionsShowdisconnect(mSectionId) != 0)
            {
                //Updates the content of the checkbox
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);

                // Each network's checkbox shows its stored boolean in the social network
                // preference file, defaulting to unchecked when the key is absent.
                if (FacebookSharer.hasValidCredentialsAndAuthEnabled())
                    mFbCheckBox.setChecked(sharedPreferences.getBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false));
                
                if (TwitterSharer.hasValidCredentialsAndAuthEnabled())
                    mTwCheckBox.setChecked(sharedPreferences.getBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false));
                
                if (TumblrSharer.hasValidCredentialsAndAuthEnabled())
                    mTuCheckBox.setChecked(sharedPreferences.getBoolean(CommonConstants.TUMBLR_SHARED_PREFERENCES, false));
                
                if (LinkedinSharer.hasValidCredentialsAndAuthEnabled())
                    mLiCheckBox.setChecked(sharedPreferences.getBoolean(CommonConstants.LINKEDIN_SHARED_PREFERENCES, false));
            }

            //Sets the status of push button
            SharedPreferences statsSharedPreferences = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            // Push is shown as enabled exactly when a non-empty device token is stored; a missing
            // key reads as "" and unchecks the box.
            String deviceToken = statsSharedPreferences.getString("deviceToken", "");

            if (deviceToken.contentEquals(""))
            {
                mPushCheckBox.setChecked(false);
            }
            else
            {
                mPushCheckBox.setChecked(true);
            }
        }
        
        //Retrieving favourites distance unit
        if ((mMilesCheckBox != null) && (mKmCheckBox != null)) {
            // Runs only when the distance cells exist, which requires the maps module; it reads
            // the same key the unit handlers write.
            SharedPreferences statsSharedPreferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            // With no stored choice the default comes from Utils.useMilesByDefault(), so the first
            // display follows that function until the user picks a unit.
            boolean isMiles = statsSharedPreferences.getBoolean("favorite_distance_unit_is_miles",
                                                                Utils.useMilesByDefault());
            if (isMiles) {
                mMilesCheckBox.setChecked(true);
                mKmCheckBox.setChecked(false);
            }
            else {
                mKmCheckBox.setChecked(true);
                mMilesCheckBox.setChecked(false);
            }
        }
    }
    
    /*
     * Listeners
     */
    
    /**
     * Listener for sending a mail to the support
     */
    private OnClickListener contactSupportListener = new View.OnClickListener() 
    {
        // Builds a support mail body from the app version, an app link line, the device name and
        // the Android release, then hands it to IntentUtils.sendMail.
        @Override
        public void onClick(View v)
        {
            //Gets the version of the application.
            String appVersion = "unknown";
            // If the package lookup throws NameNotFoundException, the version stays "unknown" and
            // the mail is still sent.
            try {
                appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }

            //If the webadress is set to hidden in the backoffice or the name has been set to replace the URL, need to get it
            String appUrlinStore = "";
            // When the section hides the contact URL the first body line stays empty. Otherwise it
            // is the base URL when no mobile URL is set, else the app name or the mobile URL
            // depending on the section flag.
            if (!Settings.getGbsettingsSectionsHidecontacturl(mSectionId))
            {
                //Initializing
                if (Settings.getMobileUrl() == null || Settings.getMobileUrl().length() == 0)
                {
                    appUrlinStore = GBApplication.getAppBaseUrl();
                }
                else
                {
                    if (Settings.getGbsettingsSectionsReplacecontacturlbyappname(mSectionId))
                        appUrlinStore = GBApplication.getAppName();
                    else
                    appUrlinStore = Settings.getMobileUrl();
                }
            }
            
            //Gets the message
            String body = String.format("%s\n%s : %s\n%s : %s\n%s : %s\n\n%s : \n", appUrlinStore,
                                                                                    Languages.getAppVersion(), appVersion, 
                                                                                    Languages.getModel(), getDeviceName(),
                                                                                    Languages.getAndroidVersion(), Build.VERSION.RELEASE, 
                                                                                    Languages.getWriteDetailsOfIssue());

            //Sending the mail
            IntentUtils.sendMail(getActivity(), "Support " + GBApplication.getAppName(), body, 
                                                Settings.getGbsettingsSectionsContactEmail(mSectionId));
        }
    };
    
    /**
     * Listener for the sharing of the application
     */
    private OnClickListener recommendAppListener = new View.OnClickListener() 
    {
        // Picks the download link to share. With base B and mobile URL M: M empty or null gives
        // B/apiv3/download; M containing "B/" also gives B/apiv3/download; any other M gives
        // M/apiv3/download.
        @Override
        public void onClick(View v)
        {
            //Initializing
            String appUrlinStore;
            if (Settings.getMobileUrl() == null || Settings.getMobileUrl().length() == 0)
            {
                appUrlinStore = GBApplication.getAppBaseUrl() + "/apiv3/download";
            }
            else if ((Settings.getMobileUrl() != null) && (Settings.getMobileUrl().length() != 0))
            {
                // The containment test includes the trailing slash, so M equal to B alone does not
                // match and yields M/apiv3/download.
                if (!Settings.getMobileUrl().contains(GBApplication.getAppBaseUrl() + "/"))
                {
                    appUrlinStore = Settings.getMobileUrl() + "/apiv3/download";
                }
                else
                {
                    appUrlinStore = GBApplication.getAppBaseUrl() +"/apiv3/download";
                }
            }
            else
            {
                appUrlinStore = GBApplication.getAppBaseUrl() +"/apiv3/download";
            }

            // The sharing screen gets the section, the app name as title, the link, and an empty
            // string as its last argument.
            SharingManagerActivity.startActivity(getActivity(), mSectionId, GBApplication.getAppName(), appUrlinStore, "");
        }
    };

    /**
     * Listener for the opening of the credits activity
     */
    private OnClickListener openCreditsActivity = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v)
        {
            // Opens the credits detail activity for this section.
            SettingsDetailClassicActivity.startActivity(getActivity(), mSectionId);
        }
    };

    /**
     * Listener to clear the cache
     */
    private OnClickListener clearCacheListener = new View.OnClickListener() 
    {
        // Clears cached items through DataManager, then confirms with a short toast in the current
        // language.
        @Override
        public void onClick(View v)
        {
            //Clears the cache
            DataManager.instance().clearItemsCacheWithoutFavorites();

            //Displays a message to indicates that the cache has been deleted
            Toast.makeText(getActivity(), Languages.getCacheFilesHaveBeenRemoved(), Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Listener for the force update of the apps
     */
    private OnClickListener forceAppsUpdateListener = new View.OnClickListener() 
    {
        // Sets the stored settings timestamp to -1 through DataManager, then shows a short toast
        // saying the app will update.
        @Override
        public void onClick(View v)
        {
            //Forces the refresh of the apps
            DataManager.instance().setSettingsTimestamp(-1L);

            //Displays a message to indicate that the app will update
            Toast.makeText(getActivity(), Languages.getYourAppWillUpdate(), Toast.LENGTH_SHORT).show();
        }
    };
}
