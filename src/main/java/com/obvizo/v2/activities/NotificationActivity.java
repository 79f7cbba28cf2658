/*
 * Routes an opened notification to the right screen. When both "url" and "sectionId" extras are
 * present, it loads that section's items from the url through DataManager, and itemsRetrieved
 * opens a detail screen for the first item. When there is only a url, it opens
 * CustomBrowserActivity; when there is no url, it falls back to the splash screen. If no items
 * come back, or no detail intent can be built, the section's navigation screen opens instead. The
 * browser and detail intents carry "isNotification" = true.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.NavigationAndDetailsFactory;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;

public class NotificationActivity extends Activity implements IDataManager.ItemsListener{
    public static final String TAG = NotificationActivity.class.getSimpleName();
    private ArrayList<GBItem> mItemsList;
    private String mSectionId;
    private String mUrl;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemsList = new ArrayList<GBItem>();
        final Bundle b = getIntent().getExtras();
        setContentView(R.layout.notification_activity);
        mUrl = b.getString("url");
        mSectionId = getIntent().getStringExtra("sectionId");
        // The item request is asynchronous; its result comes back through itemsRetrieved or
        // itemsNotRetrieved.
        if (mSectionId != null && mUrl != null)
            DataManager.instance().getItems(this, mUrl, mSectionId, -1, false, false, false, false);
        else if(mUrl != null){
            
            Intent customIntent = new Intent(this,CustomBrowserActivity.class);
            customIntent.putExtra("url", mUrl);
            customIntent.putExtra("isNotification", true);
            
                  
            startActivity(customIntent);
        }
        else{
            // recherhe de bug qui ne devrait pas arriver le notifaction doit avoir une url
            GBLog.important(TAG,"Should not happened... NotificationActivity with url ==null");
            Intent intent = new Intent(this,SplashscreenActivity.class);
            startActivity(intent);
        }
    }
    
    @Override
    public void itemsRetrieved(final IDataManager.ItemsContainer c) {
        GBLog.d(TAG, "item retrieved");
        mItemsList.clear();
        // The list is cleared before filling, so a repeated callback never mixes old items with
        // new ones.
        mItemsList.addAll(c.items);
        // Position 0 shows the first item. A null intent is handled the same way as a failed load.
        final Intent intentDetail = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(this, mSectionId, mItemsList, 0);
        if (intentDetail != null) {
        	intentDetail.putExtra("isNotification", true);
        	intentDetail.putExtra("sectionId", mSectionId);
        	startActivity(intentDetail);
        }
        else
        	itemsNotRetrieved();
    }
    
    @Override
    public void itemsNotRetrieved() {
    	GBLog.important(TAG, "item for notification not retrieved");
    	// Also reached from itemsRetrieved when no detail intent was built. It sends the user to
    	// the section itself instead of leaving this blank activity on screen.
    	final Intent intent = new Intent(NavigationAndDetailsFactory.getNavigationIntent(this, mSectionId));
    	startActivity(intent);
    }
}
