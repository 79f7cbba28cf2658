/*
 * A round profile button that shows one social account link and, in edit mode, lets the user clear
 * it or type a new one. After construction, initUI sets the icon and a two-colour oval background,
 * stores the mode, picks a click listener, then applies the URL. The selected state of both icons
 * records whether a usable URL is present, and the state-list background turns that into the on or
 * off colour. In view mode a tap on a button with a URL opens it in an in-app browser.
 */
package com.obvizo.v2.views.profile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.Utils;

public class GBSocialAccountButton extends FrameLayout {

    private ImageView mAccountIcon;
    private ImageView mAddOrDeleteAccountIcon;

    private boolean mIsEditMode;
    private String mAccountUrl;
    private String mSocialService;

    public GBSocialAccountButton(Context context) {
        super(context);
        inflateViews();
    }

    public GBSocialAccountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    } 

    public GBSocialAccountButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews();
    }

    /**
     * Called by every constructor, so both icon fields are set before initUI runs.
     */
    private void inflateViews() {
        View v = inflate(getContext(), R.layout.profile_social_account_button, this);
        mAccountIcon = (ImageView)v.findViewById(R.id.social_icon);
        mAddOrDeleteAccountIcon = (ImageView)v.findViewById(R.id.social_add_or_remove_icon);
    }
    
    @TargetApi(16)
	public void initUI(String settingsIconUrl, int backgroundColorOn, int backgroundColorOff, String accountUrl, boolean isEditMode, String socialService) {
    	
    	mAccountIcon.setImageBitmap(DataManager.instance().getSettingsBitmap(settingsIconUrl));
    	// Both branches attach the same kind of drawable; only the setter differs by API level.
    	if (Utils.hasJellyBean_API16()) {
    		mAccountIcon.setBackground(createBackgroundButton(backgroundColorOn, backgroundColorOff));
    	} else {
        	mAccountIcon.setBackgroundDrawable(createBackgroundButton(backgroundColorOn, backgroundColorOff));
    	}
    	
    	// The mode is stored first because setRightClickListener and updateUIWithOffColor both
    	// read mIsEditMode.
    	mIsEditMode = isEditMode;
    	mSocialService = socialService;
    	
    	setRightClickListener();
    	
    	setAccountAndManageUI(accountUrl);
    	
    	// The add/remove icon is only ever made visible here; in view mode it keeps the visibility
    	// it had after inflation.
    	if (isEditMode)
    		mAddOrDeleteAccountIcon.setVisibility(VISIBLE);
	}

	private void setAccountAndManageUI(String accountUrl) {
		
    	mAccountUrl = accountUrl;
    	
    	// Whether Utils.isStringValid accepts the URL is the only thing that decides between on
    	// and off.
    	if (Utils.isStringValid(accountUrl)) {
    		updateUIWithOnColor();
    	} else {
    		updateUIWithOffColor();
    	}
	}
	
    private void updateUIWithOnColor() {
    	mAccountIcon.setSelected(true);
    	mAddOrDeleteAccountIcon.setSelected(true);
    }

    private void updateUIWithOffColor() {
    	mAccountIcon.setSelected(false);
    	mAddOrDeleteAccountIcon.setSelected(false);
    	// In view mode a button with no usable URL hides itself entirely, and nothing in this
    	// class makes it visible again.
    	if (!mIsEditMode)
    		setVisibility(GONE);
    }

    private void setRightClickListener() {
    	// The listener is chosen once per initUI call, so mIsEditMode must already hold the new
    	// mode.
    	setOnClickListener(mIsEditMode ? mEditModeOnClickListener : mViewModeOnClickListener);
    }

    private OnClickListener mEditModeOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Toggles the account: a tap with a URL clears it to null and shows the off colour; a
			// tap without one asks for a URL.
			if (Utils.isStringValid(mAccountUrl)) {
				setAccountAndManageUI(null);
			} else {
				showFillAccountUrlAlertDialog();
			}
		}
	};
	
	private OnClickListener mViewModeOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (Utils.isStringValid(mAccountUrl)) {
				Intent intent = new Intent(getContext(), CustomBrowserActivity.class);
				// The browser activity receives the URL under the "url" extra.
				intent.putExtra("url", mAccountUrl);
				getContext().startActivity(intent);
			}
		}
	};
    
    /**
     * StateListDrawable uses the first state set that matches, so the empty set, which matches any
     * state, must be added last or the selected colour would never show.
     */
    private static StateListDrawable createBackgroundButton(int backgroundColorOn, int backgroundColorOff) {
	    StateListDrawable sld= new StateListDrawable();
	    GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(backgroundColorOn);
    	sld.addState(new int[]{android.R.attr.state_selected}, d);

	    GradientDrawable d2 = new GradientDrawable();
		d2.setShape(GradientDrawable.OVAL);
		d2.setColor(backgroundColorOff);
	    sld.addState(new int[]{}, d2);

	    return sld;
	    }
	
	private void showFillAccountUrlAlertDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(Languages.getProfileAccountWithType(mSocialService));

		// The dialog can only be closed with OK or Cancel, not by a back press or an outside tap.
		builder.setCancelable(false);
		final EditText input = new EditText(getContext());
		input.setMaxLines(1);
		builder.setView(input);
		builder.setPositiveButton(Languages.getOk(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// The text is stored as typed; if isStringValid rejects it, the button stays in
				// the off colour.
				setAccountAndManageUI(input.getText().toString());
			}
		});

		builder.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public String getSocialService() {
		return mSocialService;
	}
	
	public String getAccountUrl() {
		return mAccountUrl;
	}
}
