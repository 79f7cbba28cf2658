/*
 * Hosts a single section, named by the sectionId extra, inside a RootActivity whose content area
 * is the root_home_content view. Each instance raises the app navigation depth on create and
 * lowers it on destroy, and every finish plays the left-to-right slide that mirrors the opening
 * transition.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;

public class HomeRootActivity extends RootActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and mContent are set before super.onCreate, so both exist when RootActivity's
        // onCreate runs.
        setContentView(R.layout.home_root_activity);
        mContent = (ViewGroup) findViewById(R.id.root_home_content);
        super.onCreate(savedInstanceState);
        
        GBApplication.incrementNavigationDepth();
        // Requires the sectionId extra, which goToSection puts on the intent.
        String sectionId = getIntent().getExtras().getString("sectionId");
        
        switchMenuEntry(sectionId);
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
    }
    
    @Override
    public void onDestroy() {
        GBApplication.decrementNavigationDepth();
        super.onDestroy();
       
    }
}
