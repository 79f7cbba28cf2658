/*
 * Home screen that lists the root targets and opens the tapped one through goToSection. The
 * background comes from the root typo page settings. When the launching intent carries a
 * "sectionId" extra, that section opens straight away once the list and login view are set up.
 */
package com.obvizo.v2.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.TypoCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public class TypoHomeActivity extends HomeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.typo_home_activity);
		
		ImageView background = (ImageView)this.findViewById(R.id.main_background);
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings
				.getGbsettingsRootTypoPagebackgroundimageImageurl(), Settings
				.getGbsettingsRootTypoPagebackgroundcolor());
		background.setImageDrawable(backgroundDrawable);
		
		ListView listView = (ListView)this.findViewById(R.id.typo_listview);
		
		// Final so the click handler can use it. Handler positions index this same array given to
		// the adapter, so list order must match array order.
		final String[] targets = Settings.getGbsettingsRootTargets();
		
		TypoCellAdapter adapter = new TypoCellAdapter(targets);
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				goToSection(targets[position]);
			}			
		});
		
		// Removing the dividers and using a transparent selector leaves no separators or tap
		// highlight between cells.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		inflateLoginViewIfNecessary();
		
		String notificationIdToGo = getIntent().getStringExtra("sectionId");
		// Navigation happens only after the list and login view exist, so going back lands on a
		// built home screen.
		if (notificationIdToGo != null) {
			goToSection(notificationIdToGo);
		}
		
	}	
	

}
