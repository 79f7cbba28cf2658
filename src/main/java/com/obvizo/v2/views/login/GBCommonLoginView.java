package com.obvizo.v2.views.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.social.GBApiUserManager;

/**
 * Base login view: runs the internal login and hides itself once GBApiUserManager says no login
 * view is needed.
 */
public class GBCommonLoginView extends RelativeLayout implements GBApiUserManager.GBApiUserListener
{
	/**
	 * Interface definition for a callback to be invoked when the user has successfully logged in.
	 */
	public interface GBUserApiLoginListener
	{
		/**
		 * Called when the user has successfully logged in.
		 */
		public void loginSuccessful();
	}
	
	protected static final int EDITTEXT_BORDER_COLOR = Color.parseColor("#dbdbdb");
	
	/**
	 * Interface to listen for loginSuccessful events.
	 */
	private GBUserApiLoginListener mGBUserApiLoginListener;

	public GBCommonLoginView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public GBCommonLoginView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GBCommonLoginView(Context context)
	{
		super(context);
	}

	/**
	 * Initialize the Login View.
	 * 
	 * @param activity the activity hosting the login view
	 * @param isProfileSection Whether we are in a profile section or not
	 * @param hasParentNavBar Whether we have a Navbar or not
	 */
	public void initUI(Activity activity, boolean isProfileSection, boolean hasParentNavBar)
	{
	}

	/**
	 * This function allows a user to connect with an internal login/password.
	 */
	public void doLogin(String login, String password)
	{
		GBApiUserManager.instance().doInternLogin(getContext(), login, password, this);
	}
	
	/**
	 * Visibility follows the user manager alone, so it is called again after a successful login or
	 * a skip to hide the view.
	 */
	public void checkLoginViewState()
	{
		if(!GBApiUserManager.instance().showLoginView())
			setVisibility(View.GONE);
		else
			setVisibility(View.VISIBLE);
	}
	
	public void setGBUserApiLoginListener(GBUserApiLoginListener gbUserApiLoginListener)
	{
		mGBUserApiLoginListener = gbUserApiLoginListener;
	}
	
	/**
	 * Updates visibility before notifying the listener, so the listener sees the view already
	 * hidden when login is no longer required.
	 */
	@Override
	public void onRequestSuccess()
	{
		checkLoginViewState();
		
		if(mGBUserApiLoginListener != null)
			mGBUserApiLoginListener.loginSuccessful();
	}

	/**
	 * A failed request leaves the view and listener untouched.
	 */
	@Override
	public void onRequestFailed() {}
}
