/*
 * Lets the user write a comment on an item and send it by filling the item's comment URL template
 * and issuing an HTTP GET. Each of the three input fields reports edits to afterTextChanged, which
 * calls refreshUi. refreshUi enables the post button only for a name, a valid email and a body,
 * and shows a login overlay when comment authentication is on and neither Facebook nor Twitter is
 * connected. Posting saves the name and email to shared preferences, then an AsyncTask builds the
 * URL and reads a JSON status. Views, the progress dialog and a context sit in static fields so
 * the static social-user listener and refreshUi can reach them, so onCreate must run before
 * either.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.GBSocialUser.OnCreateSocialUserListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonNavbarButton.CommonNavbarButtonType;
import com.nineoldandroids.view.ViewHelper;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Implements TextWatcher itself so every field edit re-runs refreshUi through afterTextChanged.
 */
public class CommentPostActivity extends Activity implements TextWatcher {
    private static final String TAG = CommentPostActivity.class.getSimpleName();
    
        /**
         * Assigned in onCreate and used by the static listener as the owner of its progress
         * dialog.
         */
        private static Context mContext;
        
        private String sectionId;
        /**
         * Template whose "[name]", "[email]" and "[content]" placeholders are replaced with the
         * encoded field values at post time.
         */
        private String postCommentUrl;
        private String itemId;
        private String itemTitle;

        private TextView postTitle;
        /**
         * The field views are static so the static refreshUi and the AsyncTask can read them;
         * onCreate reassigns them for each new instance.
         */
        private static EditText postUsername;
        private static EditText postMail;
        private static EditText postBody;
        private static ViewGroup loginView;
        private TextView loginTitle;
        private ImageButton facebookLogin;
        private ImageButton twitterLogin;
        
        private static ProgressDialog mProgressDialog;
        /**
         * Once set to true it is never reset in this class, so the name is prefilled from a social
         * account at most once per process.
         */
        private static boolean mSocialUserAlreadySet = false;
        
        static CommonNavbarButton postButton;

	/**
	 * Opens the screen from an item. The section id goes under the key "sectionIndex", which
	 * onCreate reads back; requestCode is passed on to startActivityForResult, and RESULT_OK comes
	 * back only after a successful post.
	 */
	public static void startActivity(Activity from, String postCommentsUrl, String itemId, String itemTitle, 
			String sectionId, int requestCode) 
	{
	    Intent intent = new Intent(from, CommentPostActivity.class);
	    intent.putExtra("sectionIndex", sectionId);
	    intent.putExtra("postCommentUrl", postCommentsUrl);
	    intent.putExtra("itemId", itemId);
	    intent.putExtra("itemTitle", itemTitle);
	    
	    // The caller receives RESULT_OK only from a successful post; every other way of leaving
	    // sets no result.
	    from.startActivityForResult(intent, requestCode);
	    from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}
        
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    mContext = this;
	    
	    Bundle bundle = getIntent().getExtras();
	    // The section id travels under the key "sectionIndex", matching startActivity.
	    sectionId = bundle.getString("sectionIndex");
	    postCommentUrl = bundle.getString("postCommentUrl");
	    itemId = bundle.getString("itemId");
	    itemTitle = bundle.getString("itemTitle");

	    setContentView(R.layout.comment_post_activity);

	    postTitle = (TextView)findViewById(R.id.comments_post_title);
	    postUsername = (EditText)findViewById(R.id.comments_post_username);
	    postMail = (EditText)findViewById(R.id.comments_post_mail);
	    postBody = (EditText)findViewById(R.id.comments_post_body);
	    loginView = (ViewGroup)findViewById(R.id.comments_loginview);
	    loginTitle = (TextView)findViewById(R.id.comments_login_title);
	    facebookLogin = (ImageButton) findViewById(R.id.comments_login_facebook);
	    twitterLogin = (ImageButton) findViewById(R.id.comments_login_twitter);

	    // For a right-to-left section, text is right-aligned; the body is top-right rather than
	    // vertically centred because it is multi-line input.
	    if(Settings.getGbsettingsSectionsIsrtl(sectionId))
	    {
	        postTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	        postUsername.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	        postMail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	        postBody.setGravity(Gravity.RIGHT);
	    }

	    final CommonNavbar nb = (CommonNavbar) findViewById(R.id.navbar);
	    nb.initUI(sectionId, -1);
	    nb.overrideNavbarTextIfAny(Languages.getCommentsTitle());

	    String backgroundUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(sectionId);
	    int buttonBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(sectionId);
	    float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(sectionId);
	    // The configured opacity is folded into the button colour before both navbar buttons are
	    // built from it.
	    buttonBackgroundColor = UiUtils.addOpacity(buttonBackgroundColor, opacity);

	    CommonNavbarButton back = new CommonNavbarButton(this);
	    back.initUI(this, Languages.getCancel(), Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(backgroundUrl),
	            buttonBackgroundColor, null, CommonNavbarButtonType.ROUNDED, sectionId, -2, true, false);
	    nb.addLeftButton(back, new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            // No setResult here, so the caller receives RESULT_CANCELED.
	            finish();
	            overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	        }
	    });
	    
	    postButton = new CommonNavbarButton(this);
	    postButton.initUI(this, Languages.getPostTitle(), Settings.getGbsettingsNavbarButtoniconcolor(), 
	            DataManager.instance().getSettingsBitmap(backgroundUrl),
	            buttonBackgroundColor, null, CommonNavbarButtonType.ROUNDED, sectionId, -2, false, true);
	    nb.addRightButton(postButton , new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            
	            //On sauvegarde pseudo et mail
	            
                    SharedPreferences.Editor e = getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_USER_INFORMATIONS", Context.MODE_PRIVATE).edit();

                    // Name and email are saved before the request is sent, whether or not it later
                    // succeeds; the end of onCreate reads the same keys back.
                    e.putString("username", postUsername.getText().toString());
                    e.putString("usermail", postMail.getText().toString());
                    e.commit();

	            new AsyncTask<String, Void, Boolean>() {

	                @Override
	                protected void onPreExecute() {
	                    // Disabled while the request runs so a second tap cannot send the comment
	                    // twice; onPostExecute enables it again.
	                    postButton.setEnabled(false);
	                    super.onPreExecute();
	                };
	                
	                @Override
	                protected Boolean doInBackground(String... params) {
	                    boolean b = false;
	                    try {
	                        // URL-encoding keeps user text from breaking the query, e.g. "Jo & Al"
	                        // becomes "Jo+%26+Al".
	                        String name = URLEncoder.encode(postUsername.getText().toString(), "UTF-8");
	                        String mail = URLEncoder.encode(postMail.getText().toString(), "UTF-8");
	                        String body = URLEncoder.encode(postBody.getText().toString(), "UTF-8");
	                        // String.replace swaps every occurrence, e.g.
	                        // "c?n=[name]&m=[email]&t=[content]" with name "Ann" gives
	                        // "c?n=Ann&m=...". A placeholder missing from the template simply
	                        // drops that field.
	                        String completeUrl = postCommentUrl.replace("[name]", name).replace("[email]", mail).replace("[content]", body);
	                        
	                        // Add parameters for a social comment
						    if (Settings.getGbsettingsAuthentificationComments()) {
			                    // Facebook is checked first, so when both services are logged in
			                    // the Facebook user is sent.
			                    GBSocialUser socialUser = null;
			                    if (FacebookSharer.getInstance().isLoggedOnFacebook()) {
			                        socialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
			                    }
			                    else if (TwitterSharer.getInstance().isLoggedOnTwitter()) {
			                        socialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
			                    }

			                    if (socialUser != null) {
			                        String socialType = URLEncoder.encode(socialUser.mSocialServiceType, "UTF-8");
			                        String socialUserId = URLEncoder.encode(socialUser.mUserId, "UTF-8");
			                        // If the social username is empty, the email is sent as the
			                        // username instead.
			                        String socialUserName = URLEncoder.encode((socialUser.mUsername.length() != 0) ? socialUser.mUsername : socialUser.mEmail, "UTF-8");

			                        // The extra parameters are appended with "&", which assumes
			                        // the template already carries a query string.
			                        completeUrl += "&socialType=" + socialType + "&socialUserId=" + socialUserId + "&socialUsername=" + socialUserName;
			                    }
						    }

	                        HttpResult r = HttpClient2.instance().get(completeUrl, null);
	                        // Any non-2xx response counts as failure without reading the body.
	                        if (!r.is2XX()) {
	                            b = false;
	                        } else {
	                            JSONObject o = new JSONObject(Utils.getTextFromStream(r.getDownloadStream()));
	                            String status = o.optString("status");
	                            // A "pending" status counts as success; otherwise "stat" must
	                            // equal "ok". optString yields "" for a missing key, so a reply
	                            // with neither key fails.
	                            if ("pending".equals(status)) {
	                                b = true;
	                            } else {
	                                String stat = o.optString("stat");
	                                b = "ok".equals(stat);
	                            }
	                        }

	                    } catch (Exception e) {
	                        // Encoding, network and JSON parsing errors all end here and report
	                        // failure.
	                        GBLog.e(TAG, "Error while posting comment", e);
	                        b = false;
	                    }
	                    return b;
	                }
	                
	                @Override
	                protected void onPostExecute(Boolean result) {
	                    String s = result ? Languages.getCommentPosted() : Languages.getCommentNotPosted();
	                    Toast.makeText(CommentPostActivity.this, s, Toast.LENGTH_LONG).show();
	                    // Re-enabled for both outcomes so a failed post can be retried.
	                    postButton.setEnabled(true);
	                    if (result) {
	                        StatsManager.getInstance().trackItemCommented(itemId, sectionId, itemTitle);
	                        // Only a successful post reaches this; the item comment is tracked
	                        // first and the screen then closes.
	                        setResult(Activity.RESULT_OK, new Intent());
	                        finish();
                                    overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	                    }
	                    super.onPostExecute(result);
	                }
	            }.execute();
	        }
	    });

	    ImageView background = (ImageView) findViewById(R.id.main_background);
	    Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(sectionId), Settings.getGbsettingsSectionsBackgroundcolor(sectionId));
	    // The section's background image, or its background colour, fills the screen behind the
	    // form.
	    background.setImageDrawable(backgroundDrawable);

	    postTitle.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(sectionId));
	    postTitle.setText(Languages.getPostTitle());

	    postUsername.setTextColor(Color.BLACK);
	    postUsername.setHint(Languages.getUsername() + "*");
	    // Registering the activity on each field means any change in name, email or body
	    // re-evaluates whether posting is allowed.
	    postUsername.addTextChangedListener(this);

	    postMail.setTextColor(Color.BLACK);
	    postMail.setHint(Languages.getEmail() + "*");
	    postMail.addTextChangedListener(this);

	    postBody.setTextColor(Color.BLACK);
	    postBody.setHint(Languages.getEnterText());
	    postBody.addTextChangedListener(this);

	    // Configure social Login
	    if (Settings.getGbsettingsAuthentificationComments())
	    {
	        // Each login button is shown only when that service has valid credentials and
	        // authentication enabled.
	        boolean facebookActivated = FacebookSharer.hasValidCredentialsAndAuthEnabled();
	        boolean twitterActivated = TwitterSharer.hasValidCredentialsAndAuthEnabled();

	        // Consume touches so we don't click on views behind
	        loginView.setOnTouchListener(new OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Returning true consumes every touch, so the overlay blocks the form
	                // underneath while it is visible.
	                return true;
	            }
	        });

	        loginTitle.setText(Languages.getConnectToSubmit());

	        // Facebook option
	        facebookLogin.setVisibility((facebookActivated) ? View.VISIBLE : View.GONE);
	        // After Facebook login succeeds, the social user is created, and mSocialUserListener
	        // shows a progress dialog and later refreshes the UI.
	        facebookLogin.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                FacebookSharer.getInstance().doLoginFacebook(CommentPostActivity.this, new StatusCallback() {
	                    @Override
	                    public void call(Session session, SessionState state, Exception exception) {
	                        // Only the OPENED state starts social-user creation; other session
	                        // states are ignored here.
	                        if (state == SessionState.OPENED) {
	                            FacebookSharer.getInstance().setFBSocialUser(mSocialUserListener);
	                        }
	                    }
	                });
	            }
	        });

	        // Twitter option
	        twitterLogin.setVisibility((twitterActivated) ? View.VISIBLE : View.GONE);
	        twitterLogin.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // No callback is attached; the Twitter token is picked up by refreshUi when
	                // onResume runs after the login flow returns.
	                TwitterSharer.getInstance().doLoginToTwitter(CommentPostActivity.this);
	            }
	        });
	    }
	    
	    //On récupère le pseudo et le mail
            SharedPreferences	sp = getSharedPreferences(GBApplication.getSandboxDirPrefix() + "GB_USER_INFORMATIONS", Context.MODE_PRIVATE);
            // Both values are null when nothing has been saved yet.
            String					previousUsernameUsed = sp.getString("username", null);
            String					previousEmailUsed = sp.getString("usermail", null);
            boolean					shouldLog= Settings.getGbsettingsAuthentificationComments();

            //On regarde si l'authentification est requise, si oui on ne peut pas reprendre le pseudo même s'il a été sauvegardé...
            if ( !shouldLog && previousUsernameUsed != null && previousUsernameUsed.length() > 0 )
            {
                postUsername.setText( previousUsernameUsed );
            }
            
            // The email is restored even when authentication is required, unlike the name.
            if ( previousEmailUsed != null && previousEmailUsed.length() > 0 )
            {
                postMail.setText( previousEmailUsed );
            }
	}

	/**
	 * Recomputes the overlay visibility, the one-time name prefill and the post button state from
	 * the current login state and field contents.
	 */
	private static void refreshUi() {
	    GBLog.i(TAG, "Twitter : " + (TwitterSharer.getInstance().getTwitterAccessToken() != null));
	    GBLog.i(TAG, "Facebook : " + (FacebookSharer.getInstance().isLoggedOnFacebook()));

	    boolean shouldLog = Settings.getGbsettingsAuthentificationComments();
	    boolean isConnectedFacebook = FacebookSharer.getInstance().isLoggedOnFacebook();
	    boolean isConnectedTwitter = (TwitterSharer.getInstance().getTwitterAccessToken() != null) ? true : false;
	    boolean isConnected = (isConnectedFacebook || isConnectedTwitter);
	    GBLog.i(TAG, "Should log " + shouldLog + " , is logged " + isConnected);
	    // The overlay shows only when authentication is required and neither service is connected.
	    loginView.setVisibility((shouldLog && !isConnected) ? View.VISIBLE : View.GONE);

	    // Prefills the name only while the field is empty and no earlier prefill has happened, so
	    // typed text is never overwritten.
	    if ((postUsername.getText() == null || postUsername.getText().length() == 0) && !mSocialUserAlreadySet) {
	        mSocialUserAlreadySet = true;

	        // Facebook also needs a complete social user record, while Twitter needs only an
	        // access token.
	        if (isConnectedFacebook && StatsManager.getInstance().isFbSocialUserComplete()) {
	            GBSocialUser fbSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK);
	            postUsername.setText(fbSocialUser.mName);            
	        }
	        else if (isConnectedTwitter) {		    
	            GBSocialUser twitterSocialUser = StatsManager.getSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_TWITTER);
	            postUsername.setText(twitterSocialUser.mName);
	        }
	    }

	    boolean canPost = (postUsername.length() > 0 && postMail.length() > 0
	            && Patterns.EMAIL_ADDRESS.matcher(postMail.getText()).matches() && postBody.length() > 0);
	    postButton.setEnabled(canPost);
	    // A disabled button is drawn at half opacity.
	    ViewHelper.setAlpha(postButton, (canPost) ? 1.f : 0.5f);
	}
	
	/**
	 * Receives the start and end of social-user creation after a Facebook login.
	 */
	private static OnCreateSocialUserListener mSocialUserListener = new OnCreateSocialUserListener() {
	    @Override
	    public void onFinishSocialUser() {
	        // The UI is refreshed only when a progress dialog was shown, so the login overlay
	        // hides once the user exists.
	        if (mProgressDialog != null) {
	            mProgressDialog.dismiss();
	            refreshUi();
	        }
	    }

	    @Override
	    public void onCreateSocialUser() {
	        // The dialog is created only when none exists, so repeated calls do not stack dialogs.
	        if (mProgressDialog == null) {
	            mProgressDialog = ProgressDialog.show(mContext, "", "please wait...");
	        }
	    }
	};

	@Override
	public void onStart() {
	    super.onStart();
	    // The application counter pairs with the decrement in onStop, and tracking starts only if
	    // it is not already running.
	    GBApplication.incrementCounter();
	    if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
	        StatsManager.getInstance().startTracking();
	    }
	    StatsManager.getInstance().startTrackingExternStats(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    StatsManager.getInstance().trackPageView("PostComment");
	    
	    if (FacebookSharer.hasValidCredentials()) {
	        // Facebook app events are activated only when Facebook credentials are configured.
	        AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
	    }
	    
	    // Refreshing on every resume picks up logins that finished in another screen, such as
	    // Twitter.
	    refreshUi();
	}

	@Override
	public void onStop() {
	    GBApplication.decrementCounter();
	    // Tracking stops only when the counter shows no started screen remains.
	    if (GBApplication.getCounterStateForBackground() == 0) {
	        StatsManager.getInstance().stopTracking();
	    }
	    StatsManager.getInstance().stopTrackingExternStats(this);
	    super.onStop();
	}
	
	@Override 
	public void onBackPressed()
	{
	    // Back behaves like the Cancel button: no result is set, and the screen slides out
	    // downward.
	    this.finish();
	    overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}

	@Override
	public void afterTextChanged(Editable s) {
	    // Runs after each edit in any of the three fields.
	    refreshUi();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards every activity result to the active Facebook session so its login flow can
	    // finish.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}
