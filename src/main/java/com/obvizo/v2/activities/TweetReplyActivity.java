/*
 * Lets the user write a tweet or reply, prefilled with the recipient from the "destinataire" extra
 * plus a space, while a counter shows how many of 140 characters remain. The post button sends the
 * text through TwitterSharer's async task, and the sharer reports back through tweetSuccessfull or
 * tweetError, which show dialogs. onCreate starts a login when not logged in. From the second
 * onStart on, a still-missing login shows a dialog that closes the screen. onStart and onStop also
 * keep an app-wide counter and stop stats tracking when it reaches zero.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TweetReplyActivity extends Activity implements TwitterSharer.TwitterSharerListener {

	private static final String TAG = TweetReplyActivity.class.getSimpleName();
	
	/**
	 * Limit used both by the counter and in the too-long toast.
	 */
	final private int NB_MAX_CHAR_FOR_SHARING = 140;
	
	private EditText messageToShareEditText;
	private TextView charCounter;
	/**
	 * Remaining characters; a negative value means the text is over the limit and blocks posting.
	 */
	private int mCurrentNbChars;
	
	private CommonNavbarButton shareButton;
	private CommonNavbarButton buttonCancel;
	
	/**
	 * Static, so one sharer is shared by all instances; it is set in onCreate and read in onStart.
	 */
	private static TwitterSharer mTwitterSharer;
	
	/**
	 * False until the first onStart ends, so later starts, such as returning from the login flow,
	 * can be told apart.
	 */
	private boolean mHaveActivityAlreadyLaunch;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHaveActivityAlreadyLaunch = false;
        Bundle bundle = getIntent().getExtras();
        String sectionId = bundle.getString("sectionId");
        String recipientAddress = bundle.getString("destinataire");
        this.setContentView(R.layout.share_activity_tweet_reply);
        
		CommonNavbar nb = (CommonNavbar)this.findViewById(R.id.navbar);
		nb.initUI(sectionId, -1);
        // The section background is copied under the navbar only when the navbar has no image URL
        // and a color of 0.
        if(Settings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId) == null && Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId) == 0)
        {
        	ImageView underNavbar = (ImageView)findViewById(R.id.under_navbar);

    		// Picture are only included under navbar !
    		String bgURL = Settings.getGbsettingsSectionsBackgroundimageImageurl(sectionId);
    		underNavbar.setImageDrawable(DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsBackgroundcolor()));
    		//Performs this just if bgURL has a content:
    		if(bgURL != null){
        		underNavbar.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = underNavbar.getImageMatrix();
                // Scales the image to the screen width with both axes equal. For example, a 1080
                // px wide screen and a 540 px wide image give 2.0.
                float scale = getResources().getDisplayMetrics().widthPixels / (float)underNavbar.getDrawable().getIntrinsicWidth();
                matrix.setScale(scale, scale);
                underNavbar.setImageMatrix(matrix);
        	}
        }
        String cancelTitle = Languages.getCancel();
        int textColor 		 	    = Settings.getGbsettingsNavbarButtoniconcolor();
		String backUrl 		        = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(sectionId);
		int buttonBackgroundColor   = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(sectionId);
		float alpha 				= Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(sectionId);
		
		// The opacity is folded into the color before both buttons use it.
		buttonBackgroundColor = UiUtils.addOpacity(buttonBackgroundColor, alpha);
		DataManager.getDefaultDrawable(backUrl, buttonBackgroundColor);
		
		buttonCancel = new CommonNavbarButton(this);
		buttonCancel.initUI(this, cancelTitle, textColor, DataManager.instance().getSettingsBitmap(backUrl), buttonBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, sectionId, -2, true, false);

        nb.addLeftButton(buttonCancel, new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		TweetReplyActivity.this.finish();
        		// Closes and slides the screen out toward the bottom.
        		TweetReplyActivity.this.overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
			}
		});
        
        String shareTitle = Languages.getPostTitle();
		DataManager.getDefaultDrawable(backUrl, buttonBackgroundColor);
		
		shareButton = new CommonNavbarButton(this);
		shareButton.initUI(this, shareTitle, textColor, DataManager.instance().getSettingsBitmap(backUrl), buttonBackgroundColor, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, sectionId, -2, false, true);
        
        nb.addRightButton(shareButton, new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
    			// Empty text does nothing. Over-limit text shows a toast with "[X]" replaced by
    			// 140. Otherwise the text is posted.
    			if (messageToShareEditText.getText().toString().length()!=0) {
    				if (mCurrentNbChars < 0) {
    					String toastMessage = Languages.getCommentIsTooLongXChar();
    					toastMessage = toastMessage.replaceFirst("\\[X\\]", String.valueOf(NB_MAX_CHAR_FOR_SHARING));
    					Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
    				} else {
    					doUpdateStatus();
    				}
    			}
			}
		});
        
		ImageView background = (ImageView)findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(null, Color.WHITE);
		background.setImageDrawable(backgroundDrawable);
		
		messageToShareEditText = (EditText)findViewById(R.id.edittext_sharing_message);
		// The watcher is added only after this setText, so the initial count is computed directly
		// below, without the URL adjustment.
		messageToShareEditText.setText(recipientAddress+" ");
		messageToShareEditText.addTextChangedListener(textWatcher);
		
		charCounter = (TextView)findViewById(R.id.sharing_char_counter);
		String message = messageToShareEditText.getText().toString();
		mCurrentNbChars = NB_MAX_CHAR_FOR_SHARING - message.length();
    	charCounter.setText(Integer.toString(mCurrentNbChars));
		
		mTwitterSharer = TwitterSharer.getInstance();
		// Login starts at once when the account is not logged in, and onStart checks the result
		// when the user comes back.
		if(!mTwitterSharer.isLoggedOnTwitter())
			mTwitterSharer.doLoginToTwitter(this);
    }

    @Override 
    public void onStart()
    {
    	super.onStart();
	    // Counts started activities; onStop decrements it and stops stats tracking at zero.
	    GBApplication.incrementCounter();
	    if(!StatsManager.getInstance().getIfStatManagerIsTracking())
    	{
    		StatsManager.getInstance().startTracking();
    	}
    	// Skipped on the first start. On later starts, a missing login means the login did not
    	// complete, and the dialog's OK closes the screen.
    	if(!mTwitterSharer.isLoggedOnTwitter() && mHaveActivityAlreadyLaunch)
        {
    		AlertDialog.Builder ad = new AlertDialog.Builder(this);
    		ad.setTitle(Languages.getAccountNotConnected());
    		ad.setNeutralButton(this.getString(R.string.ok_string), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				TweetReplyActivity.this.finish();
    			}
    		});
    		ad.show();
        }
    	mHaveActivityAlreadyLaunch = true;
    	StatsManager.getInstance().startTrackingExternStats(this);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	GBLog.i(TAG, "Arrived at onResume");
    	StatsManager.getInstance().trackPageView("TweetReply");
    }

    @Override
    public void onStop() {
	    GBApplication.decrementCounter();
    	if(GBApplication.getCounterStateForBackground() == 0)
    	{
    		StatsManager.getInstance().stopTracking();
    	}
    	StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }
    
    private void doUpdateStatus() {        
    
        String message = messageToShareEditText.getText().toString();
        
        TwitterSharer.DoShareTwitterAsyncTask asyncTask = new TwitterSharer.DoShareTwitterAsyncTask(this);
        // Runs on the sharer's async task with this activity as listener. The result arrives
        // through tweetSuccessfull or tweetError.
        asyncTask.execute("tweetOrReply", message);
	}
    
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {			
			String message = messageToShareEditText.getText().toString();
			
			int nbCharForUrl = getLengthUrlRegex(message);
			
			int charMinus = 0;
			if(nbCharForUrl != 0)
				charMinus = 24;
			
			// A found URL counts as 24 characters whatever its real length. For example, a
			// 60-character message holding a 40-character URL gives 140-60+40-24 = 104, while the
			// same message without a URL gives 80.
			mCurrentNbChars = NB_MAX_CHAR_FOR_SHARING-message.length()+nbCharForUrl-charMinus;
	    	charCounter.setText(Integer.toString(mCurrentNbChars));
	    	// Posting is enabled only while the text is not empty.
	    	if(message.length()!=0)
	    		shareButton.setEnabled(true);
	    	else
	    		shareButton.setEnabled(false);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
	};
	
	/**
	 * Returns the length of the first URL-like match only: 2–256 allowed characters, a dot, 2–4
	 * lowercase letters at a word boundary, and an optional path. With no match, m.group() throws
	 * IllegalStateException, which is caught, so the result is 0.
	 */
	private int getLengthUrlRegex(String text) {
		int length = 0;
		try {
			String motif = "([-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/?[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?)";
			
			Pattern p = Pattern.compile(motif);
			Matcher m = p.matcher(text);
			m.find();
			
			length = m.group().length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return length;
	}
    
    @Override
    public void tweetSuccessfull() {
        // Confirming the success dialog closes the screen.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(Languages.getSuccessTitle());
        ad.setNeutralButton(this.getString(R.string.ok_string), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TweetReplyActivity.this.finish();
			}
		});
		ad.show();
    }

	@Override
	public void tweetError() {
	    // The error dialog only dismisses itself, so the text stays for another try.
	    AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(Languages.getErrorTitle());
        ad.setNeutralButton(this.getString(R.string.ok_string), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        ad.show();
    }

}
