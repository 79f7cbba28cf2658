/*
 * Placeholder fragment for a section without a subsection, passing -1 as the index. It inflates
 * the soon-available layout into the parent's content view and styles its text with the section's
 * menu font, size and colour.
 */
package com.obvizo.v2.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public class SoonAvailableFragment extends SimpleNavbarFragment{
    public SoonAvailableFragment() {
    }

    public SoonAvailableFragment(String pSectionId) {
        super(pSectionId, -1);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.soon_available_fragment, getContentView(), true);
        
        TextView soonAvailable = (TextView) v.findViewById(R.id.soon_available);
        Typeface mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(mSectionId));
        int mTitleSize = Settings.getGbsettingsSectionsMenuTextfontSize(mSectionId);
        int mTitleColor = Settings.getGbsettingsSectionsMenuTextfontColor(mSectionId);

        soonAvailable.setTypeface(mTitleTypeface);
        // Twice the menu font size; for example, a menu size of 12 gives 24, interpreted in
        // setTextSize's default sp unit.
        soonAvailable.setTextSize((float) (mTitleSize*2));
        soonAvailable.setTextColor(mTitleColor);
        return v;
    }
}
