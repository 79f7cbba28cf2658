/*
 * Shows the subsection titles of the section named by the "sectionId" extra as a popup list and
 * returns the tapped row to the caller. The section's category filter type picks the look: LIGHT
 * gives a light background and separator with black text, and any other type gives the dark
 * versions with light gray text. A tap finishes the activity with RESULT_OK and the row index in
 * "clickedPosition". onStart and onStop update the app-wide counter and stats tracking as a
 * matched pair.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;

public class CategoriesDialogActivity extends Activity implements AdapterView.OnItemClickListener {

    private SettingsConstants.CategoryFilterType typeFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_popup);
        String sectionIndex = getIntent().getStringExtra("sectionId");
        
        int nbSubsections = Settings.getGbsettingsSectionsSubsectionsCount(sectionIndex);
        // Titles are stored by subsection index, so a list row's position is the same as the
        // subsection index; a count of zero gives an empty list.
        final CharSequence[] subsections = new CharSequence[nbSubsections];
        for (int i = 0; i < nbSubsections; i++) {
            subsections[i] = Settings.getGbsettingsSectionsSubsectionsTitle(sectionIndex, i);
        }


        ListView list = (ListView) findViewById(R.id.list_categories);

        typeFilter = Settings.getGbsettingsSectionsCategoriesFilter(sectionIndex);
        switch (typeFilter)
        {
            case LIGHT:
                list.setBackgroundResource(R.drawable.filtersbackground_light);
                break;
            default:
                list.setBackgroundResource(R.drawable.filtersbackground_dark);
                break;
        }
        
        list.setDivider(typeFilter == SettingsConstants.CategoryFilterType.LIGHT ? getResources().getDrawable(R.drawable.filtersseparator_light) : getResources().getDrawable(R.drawable.filtersseparator_dark));
        list.setOnItemClickListener(this);
        list.setAdapter(new BaseAdapter(){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv;

                // Padding, centring and text color are set only on new views. Reuse works because
                // typeFilter does not change after onCreate, so only the text has to be reset.
                if (convertView == null) {
                    tv = new TextView(CategoriesDialogActivity.this);
                    final int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
                    tv.setPadding(0, padding, 0, padding);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor((typeFilter == SettingsConstants.CategoryFilterType.LIGHT ? Color.BLACK : Color.LTGRAY));
                } else {
                    tv = (TextView) convertView;
                }

                tv.setText(subsections[position]);

                return tv;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return subsections[position];
            }

            @Override
            public int getCount() {
                return subsections.length;
            }});

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // The returned value is the row position, which equals the subsection index used to load
        // the title.
        i.putExtra("clickedPosition", position);
        setResult(RESULT_OK, i);
        finish();
    }


    @Override
    public void onStart() {
        // Counts this screen as started before tracking begins; tracking starts only if it is not
        // already running.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // The counter is decremented before the check, so tracking stops only when this was the
        // last counted screen. Example: with two screens started the counter is 2, and one stop
        // leaves 1, so tracking continues.
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageView("CategoriesDalog");
    }
}
