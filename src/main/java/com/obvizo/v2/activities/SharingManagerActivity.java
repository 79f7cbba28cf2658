/*
 * Lets the user write a short message about an article link and post it in one go to any selected
 * social service (Facebook, Twitter, Tumblr, LinkedIn), or hand it to an e-mail app. startActivity
 * packs the section, title, URL and item id into intent extras, and onCreate reads them back,
 * builds the navbar, fields and counter, and fetches the four sharer singletons. onStart then
 * copies each service's login state into static want-to-share flags, and
 * refreshButtonsWhereToShare turns those flags into on/off icons, click handlers and a count of
 * active sharers. doShare starts every selected service, and each one reports back through the
 * listener callbacks into checkError, which waits until successes plus failures equal the active
 * count before closing the screen or listing the failed services. The sharer fields must be set in
 * onCreate before onStart runs, because checkWhereUserIsConnected dereferences them.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementing the four sharer listener interfaces lets each sharer call back here with login
 * updates and per-service share results.
 */
public class SharingManagerActivity extends Activity implements FacebookSharer.FacebookSharerListener, LinkedinSharer.LinkedinSharerListener, TumblrSharer.TumblrSharerListener, TwitterSharer.TwitterSharerListener
{

    private static final String TAG = SharingManagerActivity.class.getSimpleName();

    private Button tumblrSharing;
    private Button twitterSharing;
    private Button linkedinSharing;
    private Button facebookSharing;
    private Button emailSharing;

    /**
     * Static, so these are shared by every instance of the activity; they are filled from each
     * sharer's getInstance in onCreate.
     */
    private static FacebookSharer mFacebookSharer;
    private static LinkedinSharer mLinkedinSharer;
    private static TwitterSharer mTwitterSharer;
    private static TumblrSharer mTumblrSharer;


    /**
     * Selection state per service, also static; set from login state in checkWhereUserIsConnected,
     * flipped by the service buttons, and read by doShare to decide which services to post to.
     */
    private static boolean mFacebookWantToShare;
    private static boolean mTwitterWantToShare;
    private static boolean mTumblrWantToShare;
    private static boolean mLinkedinWantToShare;


    private CommonNavbarButton buttonCancel;
    private CommonNavbarButton shareButton;

    /**
     * Character budget used by the remaining-characters counter and inserted into the too-long
     * toast.
     */
    private final int NB_MAX_CHAR_FOR_SHARING = 140;

    private String mSectionId;
    private String titleArticle;
    private String mItemId;

    private EditText messageToShareEditText;

    private TextView linkToShareLinkTextView;
    private TextView titleTextView;
    private TextView charCounter;

    /**
     * Remaining characters shown in charCounter; it can go negative, and the share click refuses
     * to post while it is below zero.
     */
    private int mCurrentNbChars;
    /**
     * Number of services selected at the last refresh; checkError treats a round as finished only
     * when this many results have come back.
     */
    private int nbOfActiveSharers = 0;
    /**
     * Successful results in the current share round, reset by doShare and compared against
     * nbOfActiveSharers in checkError.
     */
    private int nbOfSharersSuccesfull = 0;

    private ProgressDialog dialog;
    /**
     * Service names that reported a failure in the current round, in arrival order; joined into
     * the error dialog text.
     */
    private ArrayList<String> socialNameError;

    public SharingManagerActivity()
    {
    }

    /**
     * Launch the activity of SharingManagerActivity
     *
     * @param from              Activity which starts this activity
     * @param sectionIdBundle   Section from which the activity starts
     * @param titleBundle       String containing the title of the article to be shared
     * @param urlBundle         String containing the url of the article to be shared
     * @param idItemBundle      String containing the id of the article to be shared
     *
     */
    public static void startActivity(Activity from, String sectionIdBundle, String titleBundle, String urlBundle, String idItemBundle)
    {
        // In the sandbox build the screen is never opened; only a toast is shown.
        if(GBApplication.isSandboxApp())
        {
            Utils.showSandboxDisableFeatureToast();
        }
        else
        {
            Intent intent = new Intent(from, SharingManagerActivity.class);
            // These extra keys must match the ones onCreate reads back from the bundle.
            intent.putExtra("sectionIndex", sectionIdBundle);
            intent.putExtra("articleTitle", titleBundle);
            intent.putExtra("articleURL", urlBundle);
            intent.putExtra("articleId", idItemBundle);
            from.startActivity(intent);
            // Slides the screen up from the bottom; the cancel, back and success paths slide it
            // out the other way.
            from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Expects the extras written by startActivity; urlArticle may be replaced further down
        // when the section recommends the app instead.
        Bundle bundle = this.getIntent().getExtras();
        mSectionId = bundle.getString("sectionIndex");
        titleArticle = bundle.getString("articleTitle");
        String urlArticle = bundle.getString("articleURL");
        mItemId = bundle.getString("articleId");


        setContentView(R.layout.share_activity);

        // Set up common navbar
        CommonNavbar nb = (CommonNavbar) findViewById(R.id.navbar);
        nb.initUI(mSectionId, -1);

        // Only when the section's navbar has neither an effect image nor a background colour is
        // the area under it filled with the section background image or the global background
        // colour.
        if(Settings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(mSectionId) == null && Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId) == 0)
        {
            ImageView underNavbar = (ImageView)findViewById(R.id.under_navbar);
            String bgURL = Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId);
            underNavbar.setImageDrawable(DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsBackgroundcolor()));

            if(bgURL != null)
            {
                underNavbar.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = underNavbar.getImageMatrix();
                // Scales the image so its width matches the screen width, with equal factors to
                // keep the aspect ratio; for example a 1080-pixel-wide screen and a 540-pixel-wide
                // drawable give 2.0 on both axes.
                float scaleFactor = (float)getResources().getDisplayMetrics().widthPixels / underNavbar.getDrawable().getIntrinsicWidth();
                matrix.setScale(scaleFactor, scaleFactor);
                underNavbar.setImageMatrix(matrix);
            }
        }

        String cancelTitle = Languages.getCancel();
        String backUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
        int buttonBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
        float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
        buttonBackgroundColor = UiUtils.addOpacity(buttonBackgroundColor, opacity);
        DataManager.getDefaultDrawable(backUrl, buttonBackgroundColor);


        buttonCancel = new CommonNavbarButton(this);
        // The cancel button uses the same texture, colour and opacity as the share button, so both
        // navbar buttons look alike.
        buttonCancel.initUI(this,cancelTitle, Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(backUrl), buttonBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, -2, true, false);
        nb.addLeftButton(buttonCancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
            }
        });

        String shareTitle = Languages.getShare();
        DataManager.getDefaultDrawable(backUrl, buttonBackgroundColor);


        shareButton = new CommonNavbarButton(this);
        shareButton.initUI(this,shareTitle, Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(backUrl), buttonBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, -2, false, true);
        nb.addRightButton(shareButton, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
               // An empty message makes the share button do nothing.
               if(messageToShareEditText.getText().toString().length() != 0)
               {
                    if(mCurrentNbChars < 0)
                    {
                        String toastMessage = Languages.getCommentIsTooLongXChar();
                        // The pattern matches the literal text "[X]", so the first such
                        // placeholder in the translated message becomes 140.
                        toastMessage = toastMessage.replaceFirst("\\[X\\]", String.valueOf(NB_MAX_CHAR_FOR_SHARING));
                        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Stats are recorded as soon as posting starts, not when a service
                        // confirms success, and only for a non-empty item id.
                        doShare();
                        if ((mItemId.length() != 0)){
                                StatsManager.getInstance().trackItemShared(mItemId, mSectionId, titleArticle);
                        }
                    }
                }
            }
        });

        // Set Activity background
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(null, Color.WHITE);
        background.setImageDrawable(backgroundDrawable);

        // Fill-in the default used text
        String textToShare = "";
        // In recommend-app mode the article link is replaced by a download link for the app, and
        // the message is prefilled with the section's share text when one is set.
        if (Settings.getGbsettingsSectionsSharerecommendappurl(mSectionId)){
            urlArticle = Settings.getMobileUrl();
            // Three cases: no mobile URL gives the app base URL plus "/apiv3/download"; a mobile
            // URL that does not contain the base URL followed by "/" gets "/apiv3/download"
            // appended; one that does contain it is dropped in favour of the base URL plus the
            // download path.
            if(urlArticle == null || urlArticle.length() == 0) {
                urlArticle = GBApplication.getAppBaseUrl() + "/apiv3/download";
            } else if(!urlArticle.contains(GBApplication.getAppBaseUrl() + "/")) {
                urlArticle = urlArticle + "/apiv3/download";
            } else {
                urlArticle = GBApplication.getAppBaseUrl() + "/apiv3/download";
            }
            if (Settings.getGbsettingsSectionsSharetext(mSectionId) != null){
                textToShare = Settings.getGbsettingsSectionsSharetext(mSectionId);
            }
        }
        messageToShareEditText = (EditText) findViewById(R.id.edittext_sharing_message);

        // Right-to-left sections get right-aligned text in the message box.
        if(Settings.getGbsettingsSectionsIsrtl(mSectionId)) {
            messageToShareEditText.setGravity(Gravity.RIGHT);
        }

        // The text is set before the watcher is attached, so the initial counter value is computed
        // explicitly further down rather than by the watcher.
        messageToShareEditText.setText(textToShare);
        messageToShareEditText.addTextChangedListener(textWatcher);

        // Fill-in link to share
        linkToShareLinkTextView = (TextView) findViewById(R.id.sharing_link_link);
        linkToShareLinkTextView.setText(urlArticle);

        // Fill-in title text view
        titleTextView = (TextView) findViewById(R.id.sharing_link_title);
        titleTextView.setText(titleArticle);

        charCounter = (TextView) findViewById(R.id.sharing_char_counter);

        facebookSharing = (Button) findViewById(R.id.facebook_state_for_sharing);

        // A service whose credentials or auth are not available has its button hidden;
        // refreshButtonsWhereToShare still sets its icon and listener.
        if (!FacebookSharer.hasValidCredentialsAndAuthEnabled()) facebookSharing.setVisibility(View.GONE);

        twitterSharing = (Button) findViewById(R.id.twitter_state_for_sharing);

        if (!TwitterSharer.hasValidCredentialsAndAuthEnabled()) twitterSharing.setVisibility(View.GONE);

        tumblrSharing = (Button) findViewById(R.id.tumblr_state_for_sharing);

        if(!TumblrSharer.hasValidCredentialsAndAuthEnabled()) tumblrSharing.setVisibility(View.GONE);

        linkedinSharing = (Button) findViewById(R.id.linkedin_state_for_sharing);

        if(!LinkedinSharer.hasValidCredentialsAndAuthEnabled()) linkedinSharing.setVisibility(View.GONE);


        emailSharing = (Button) findViewById(R.id.email_for_sharing);
        emailSharing.setBackgroundResource(R.drawable.sharer_icon_mail_retina);

        emailSharing.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String message = messageToShareEditText.getText().toString();
                // The link comes from the link text view, so it is the possibly replaced URL, not
                // always the original article URL.
                String link = (String) ((TextView)findViewById(R.id.sharing_link_link)).getText();

                // The user's message goes into the subject line, while the body carries a fixed
                // phrase plus the link.
                String emailSubject = Languages.getDiscoverContent() + ": " + message;
                String emailText = Languages.getContentSeemsInteresting() + ":\n" + link;
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
                // If no app can handle the send intent, only a warning is logged and the user sees
                // nothing.
                try
                {
                    startActivity(emailIntent);
                }
                catch(ActivityNotFoundException e)
                {
                    GBLog.w(TAG, "No application to send the e-mail");
                }
            }
        });

        String message = messageToShareEditText.getText().toString();
        int nbUrlChar = getLengthUrlRegex(message); // bypass nb char when text contains url
        final int URL_CHAR_NB = 25; // chars reserved for the appended link
        // A URL typed into the message is not counted, and 25 characters are kept back for the
        // appended link; for example a 40-character message containing a 20-character URL gives
        // 140 - 40 + 20 - 25 = 95, and an empty message gives 115.
        mCurrentNbChars = NB_MAX_CHAR_FOR_SHARING - message.length() + nbUrlChar - URL_CHAR_NB;
        charCounter.setText(Integer.toString(mCurrentNbChars));

        /** INITIALISATION OF DIFFERENT VARIABLES USED FOR THE SHARING **/
        mFacebookSharer = FacebookSharer.getInstance();
        mTwitterSharer = TwitterSharer.getInstance();
        mTumblrSharer = TumblrSharer.getInstance();
        mLinkedinSharer = LinkedinSharer.getInstance();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Stats
        GBApplication.incrementCounter();
        if(!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);

      // Login state is read again on every start, so any selections the user toggled before the
      // activity stopped are reset to match login state.
      checkWhereUserIsConnected();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        GBLog.i(TAG,"Arrived at onResume");
        // Redrawing on resume picks up selection changes made while a login flow had the screen
        // covered.
        refreshButtonsWhereToShare();

        StatsManager.getInstance().trackPageView("SharingDetail");

        // Facebook app events are activated only when Facebook credentials are valid.
        if(FacebookSharer.hasValidCredentials()) {
            AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        }
    }

    @Override
    public void onStop()
    {
        GBApplication.decrementCounter();

        // Tracking stops only when the shared counter drops to zero, meaning no other started
        // screen is still counted.
        if(GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();

        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    /**
     * METHOD THAT CHECK IF THE USER WANT TO SHARE ON ONE OF THE 4 SERVICES
     */
    private static void checkWhereUserIsConnected()
    {
        // A service counts as selected exactly when the user is logged in to it; the buttons can
        // change this afterwards.
        if(mFacebookSharer.isLoggedOnFacebook()) mFacebookWantToShare = true;
        else mFacebookWantToShare = false;

        if(mTwitterSharer.isLoggedOnTwitter()) mTwitterWantToShare = true;
        else mTwitterWantToShare = false;

        if(mTumblrSharer.isLoggedOnTumblr()) mTumblrWantToShare = true;
        else mTumblrWantToShare = false;

        if(mLinkedinSharer.isLoggedOnLinkedin()) mLinkedinWantToShare = true;
        else mLinkedinWantToShare = false;

    }

    private void refreshButtonsWhereToShare()
    {
        // The count is rebuilt from scratch on every refresh, and every branch replaces the
        // button's click listener, so each tap flips the state and then calls this method again to
        // redraw.
        nbOfActiveSharers = 0;
        GBLog.i(TAG, "checkForWhoIsLoggedInAndWantToShare");
        if(mTwitterWantToShare){
            twitterSharing.setBackgroundResource(R.drawable.sharer_icon_twitter_on);
            nbOfActiveSharers++;
            twitterSharing.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping a selected service only deselects it; it does not log out.
                    mTwitterWantToShare = false;
                    refreshButtonsWhereToShare();
                }
            });
        } else {
            twitterSharing.setBackgroundResource(R.drawable.sharer_icon_twitter_off);
            twitterSharing.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With a stored token the service is simply selected; without one the Twitter
                    // login flow starts and the button stays off until a later refresh sees the
                    // new state.
                    if(mTwitterSharer.getTwitterAccessToken() != null){
                        mTwitterWantToShare = true;
                    } else {
                        mTwitterSharer.doLoginToTwitter(SharingManagerActivity.this);
                    }
                    refreshButtonsWhereToShare();
                }
            });
        }

        if(mTumblrWantToShare){
            tumblrSharing.setBackgroundResource(R.drawable.sharer_icon_tumblr_on);
            nbOfActiveSharers++;
            // The Tumblr sharer gets this activity as context each time it is drawn as selected.
            mTumblrSharer.setContext(this);
            tumblrSharing.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mTumblrWantToShare = false;
                    refreshButtonsWhereToShare();
                }
            });
        } else {
            tumblrSharing.setBackgroundResource(R.drawable.sharer_icon_tumblr_off);
            tumblrSharing.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A logged-in Tumblr user is selected and asked to choose a blog; otherwise
                    // the Tumblr login starts and updateUIAfterTumblrLogin redraws once it
                    // finishes.
                    if(mTumblrSharer != null) {
                        if (mTumblrSharer.getTumblrAccessToken() == null)
                            mTumblrSharer.doLoginToTumblr(SharingManagerActivity.this, SharingManagerActivity.this);
                        else {
                            mTumblrWantToShare = true;
                            TumblrSharer.chooseBlog();
                        }
                    }
                    refreshButtonsWhereToShare();
                }
            });
        }

        if(mLinkedinWantToShare){
            linkedinSharing.setBackgroundResource(R.drawable.sharer_icon_linkedin_on);
            nbOfActiveSharers++;
            linkedinSharing.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mLinkedinWantToShare = false;
                    refreshButtonsWhereToShare();
                }
            });
        } else {
            linkedinSharing.setBackgroundResource(R.drawable.sharer_icon_linkedin_off);
            linkedinSharing.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same token check as Twitter: select if a token exists, otherwise start the
                    // LinkedIn login.
                    if(mLinkedinSharer.getLinkedinAccessToken() != null)
                        mLinkedinWantToShare = true;
                    else
                        mLinkedinSharer.doLoginToLinkedin(SharingManagerActivity.this);

                    refreshButtonsWhereToShare();
                }
            });
        }

        if(mFacebookWantToShare)
        {
            facebookSharing.setBackgroundResource(R.drawable.sharer_icon_facebook_on);
            nbOfActiveSharers++;
            facebookSharing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFacebookWantToShare = false;
                    refreshButtonsWhereToShare();
                }
            });
        }
        else
        {
                facebookSharing.setBackgroundResource(R.drawable.sharer_icon_facebook_off);
                facebookSharing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Facebook checks the login state rather than a token; the login callback
                        // reaches updateUIAfterFacebookLogin, which re-reads the flags and
                        // redraws.
                        if (!mFacebookSharer.isLoggedOnFacebook()){
                            mFacebookSharer.doLoginFacebookUsingSharerStatusCallback(SharingManagerActivity.this, SharingManagerActivity.this);
                        }
                        else
                            mFacebookWantToShare = true;

                        refreshButtonsWhereToShare();
                    }
                });
        }

        // With no service selected the share button is disabled, so doShare never starts a round
        // with nothing to wait for.
        if(nbOfActiveSharers == 0)
        {
        	shareButton.setEnabled(false);
        }else{
        	shareButton.setEnabled(true);
        }
    }

    /** METHOD THAT DO THE SHARE **/

    private void doShare()
    {
        // Per-round state is reset so that results from an earlier attempt are not counted again.
        nbOfSharersSuccesfull = 0;
        socialNameError = new ArrayList<String>();
        socialNameError.clear();

        // The progress dialog stays up until checkError has received a result from every active
        // service.
        dialog = new ProgressDialog(this);
        dialog.setMessage(Languages.getPullToRefreshLoading());
        dialog.show();

        String message = messageToShareEditText.getText().toString();
        // The link is read from the same text view that the e-mail path uses.
        String link = (String) ((TextView)findViewById(R.id.sharing_link_link)).getText();

        if(mFacebookWantToShare){
            // Each selected service is started without waiting for the others; Twitter, Tumblr and
            // LinkedIn run in async tasks, and all results arrive later through the listener
            // callbacks.
            mFacebookSharer.doShareFacebook(message, link, this);
        }

        if(mTwitterWantToShare)
        {
            TwitterSharer.DoShareTwitterAsyncTask asyncTask = new TwitterSharer.DoShareTwitterAsyncTask(this);
            // Twitter gets a mode string followed by the text; all three async services receive
            // the message and link joined by one space.
            asyncTask.execute("tweetOrReply", message + " " + link);
        }
        if(mTumblrWantToShare)
        {
            TumblrSharer.DoShareTumblrAsyncTask asyncTask = new TumblrSharer.DoShareTumblrAsyncTask(this);
            asyncTask.execute(message + " " + link);
        }
        if(mLinkedinWantToShare)
        {
            LinkedinSharer.DoShareLinkedinAsyncTask asyncTask = new LinkedinSharer.DoShareLinkedinAsyncTask(this);
            asyncTask.execute(message + " " + link);
        }
    }

    /** TEXT WATCHER **/

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            // Same formula as the initial count in onCreate; the two must stay in step or the
            // counter will jump on the first edit.
            String message = messageToShareEditText.getText().toString();
            int nbUrlChar = getLengthUrlRegex(message); // bypass nb char when text contains url
            final int URL_CHAR_NB = 25; // chars reserved for the appended link
            mCurrentNbChars = NB_MAX_CHAR_FOR_SHARING - message.length() + nbUrlChar - URL_CHAR_NB;
            charCounter.setText(Integer.toString(mCurrentNbChars));

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    };

    /** METHOD THAT FINDS AN URL IN A STRING **/
    private int getLengthUrlRegex(String text)
    {
        int counter;
        try
        {
            // A URL starts with http or https followed by "://", or with "www", with case ignored
            // through the character classes; it then runs until a space, comma, quote, bracket,
            // angle bracket, guillemet, curly quote or line break, and the first class also stops
            // at "?".
            String motif = "(([hH][tT][tT][pP][sS]?):\\/\\/|[wW][wW][wW])[^ ,'\">\\]\\)<>?«»“”‘’\\n\\r]*"
                    +"[^\\. ,'\">\\]\\)«»“”‘’\\n\\r]*";

            Pattern p = Pattern.compile(motif);
            Matcher m = p.matcher(text);
            // Only the first URL is measured; when there is none, group() throws, the catch
            // returns 0, and the whole message counts against the budget.
            m.find();
            String url = m.group();
            counter = url.length();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            counter = 0;
        }

        return counter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to the active Facebook session first so that its
        // login can complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

        // If 'Login for sharing' was cancelled, nothing to do
        if (requestCode == 100 && resultCode != RESULT_CANCELED){
            // If logged on Facebook, we must check if
            // the permissions we need are granted or not.
            if (FacebookSharer.getInstance().isLoggedOnFacebook()){
                GBLog.d(TAG, "Reauthorizing...");
                FacebookSharer.getInstance().checkForPermissions();
            }
        }
    }

    @Override
    public void tweetSuccessfull()
    {
        GBLog.i(TAG, "tweetSuccessfull ");
        nbOfSharersSuccesfull++;
        checkError();
    }

    @Override
    public void tweetError()
    {
        GBLog.i(TAG, "tweetError ");
        // The names added by the error callbacks are the exact words shown in the error dialog.
        socialNameError.add("Twitter");
        checkError();
    }

    @Override
    public void onBackPressed()
    {
        // Backing out closes the screen with the same slide-down animation as the cancel button.
        finish();
        overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
    }

    @Override
    public void updateUIAfterFacebookLogin()
    {
        // After a login, the flags are re-derived from login state and the buttons redrawn so that
        // the new service appears selected.
        checkWhereUserIsConnected();
        refreshButtonsWhereToShare();
    }

    @Override
    public void linkedinSuccessfull()
    {
        GBLog.i(TAG, "linkedinSuccessfull ");
        nbOfSharersSuccesfull++;
        checkError();
    }

    @Override
    public void linkedinError()
    {
        GBLog.i(TAG, "linkedinError ");
        socialNameError.add("Linkedin");
        checkError();

    }

    @Override
    public void tumblrSuccessfull()
    {
        GBLog.i(TAG, "tumblrSuccessfull ");
        nbOfSharersSuccesfull++;
        checkError();
    }

    @Override
    public void tumblrError()
    {
        GBLog.i(TAG, "tumblrError ");
        socialNameError.add("Tumblr");
        checkError();
    }

    @Override
    public void updateUIAfterTumblrLogin()
    {
        checkWhereUserIsConnected();
        refreshButtonsWhereToShare();
    }


    /**
     * Called after each result; once results equal the active count, the progress dialog closes, a
     * round with no failures finishes the activity, and otherwise an alert lists the failed
     * services. For example, with three active services, one success and failures from LinkedIn
     * then Tumblr gives 3 == 1 + 2, and the alert reads "Linkedin, Tumblr".
     */
    private void checkError()
    {
        GBLog.i(TAG, "nbOfActiveSharers " + nbOfActiveSharers);
        GBLog.i(TAG, "nbOfSharersSuccesfull " + nbOfSharersSuccesfull);
        GBLog.i(TAG, "socialNameError.size " + socialNameError.size());

        if(nbOfActiveSharers == nbOfSharersSuccesfull + socialNameError.size())
        {
            dialog.dismiss();
            if(nbOfActiveSharers == nbOfSharersSuccesfull)
            {
                finish();
                overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
            }
            else
            {
                String socialError = "";
                // Joins the names with ", " after every entry except the last.
                for(int i = 0; i < socialNameError.size(); i++)
                {
                    if(i != socialNameError.size() -1)
                        socialError = socialError + socialNameError.get(i) + ", ";
                    else
                        socialError = socialError + socialNameError.get(i);
                }

                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(Languages.getErrorTitle());
                ad.setMessage(socialError);
                // OK closes only the alert; the activity stays open so the user can try again.
                ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                ad.show();

            }
        }
    }

    /**
     * Facebook reports its share result through these two methods, feeding the same counters as
     * the other services.
     */
    public void facebookShareSuccessfull() {
        GBLog.i(TAG, "facebookSuccessfull ");
        nbOfSharersSuccesfull += 1;
        checkError();
    }

    public void facebookShareError() {
        GBLog.i(TAG, "facebookError ");
        socialNameError.add("Facebook");
        checkError();
    }
}
