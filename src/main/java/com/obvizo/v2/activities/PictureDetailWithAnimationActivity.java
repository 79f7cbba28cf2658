/*
 * Takes the tapped thumbnail's screen box and the image URL from the intent, fills the screen with
 * the section's background colour and loads the picture. Once the view is laid out, it animates
 * the picture from that box to its own full size. Window transitions are turned off both ways, and
 * a tap on the container closes the screen.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

/**
 * A picture on the whole screen, growing out of the place where it was tapped (given in screen
 * pixels). A tap closes it.
 */
public class PictureDetailWithAnimationActivity extends Activity {

	private static final String EXTRA_SECTION_ID = "sectionId";
	private static final String EXTRA_TOP = "top", EXTRA_LEFT = "left", EXTRA_WIDTH = "width", EXTRA_HEIGHT = "height", EXTRA_URL = "url";

	public static void startActivity(Activity activity, String sectionId, int top, int left, int width, int height, String url) {
		Intent intent = new Intent(activity, PictureDetailWithAnimationActivity.class);
		intent.putExtra(EXTRA_SECTION_ID, sectionId);
		intent.putExtra(EXTRA_TOP, top);
		intent.putExtra(EXTRA_LEFT, left);
		intent.putExtra(EXTRA_WIDTH, width);
		intent.putExtra(EXTRA_HEIGHT, height);
		intent.putExtra(EXTRA_URL, url);
		activity.startActivity(intent);
		// No window animation, so the growth from the thumbnail is the only transition seen.
		activity.overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_detail_activity);
		final Intent intent = getIntent();

		View container = findViewById(R.id.picture_detail_container);
		container.setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(intent.getStringExtra(EXTRA_SECTION_ID)));
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ImageView picture = (ImageView) findViewById(R.id.picture_detail_image);
		DataManager.instance().loadItemImage(intent.getStringExtra(EXTRA_URL), picture, null);
		// Posted so it runs after layout, when the view's size and screen position are known; a
		// zero width or height skips the animation.
		picture.post(new Runnable() {
			@Override
			public void run() {
				int w = picture.getWidth(), h = picture.getHeight();
				if (w == 0 || h == 0)
					return;
				int[] location = new int[2];
				picture.getLocationOnScreen(location);
				// from the tapped thumbnail's box to the full view
				AnimationSet grow = new AnimationSet(true);
				// Scaling starts at the thumbnail-to-view ratio: a 200-pixel-wide thumbnail in a
				// 1000-pixel view starts at 0.2. Missing extras default to the view's own size, a
				// ratio of 1. The scale pivots on the top-left corner, which the translation below
				// places over the thumbnail.
				grow.addAnimation(new ScaleAnimation(intent.getIntExtra(EXTRA_WIDTH, w) / (float) w, 1f, intent.getIntExtra(EXTRA_HEIGHT, h) / (float) h, 1f));
				// The translation starts at the offset from the view's screen position to the
				// thumbnail's: a thumbnail at left 40 with the view at 0 starts 40 pixels to the
				// right. Missing extras give no offset.
				grow.addAnimation(new TranslateAnimation(intent.getIntExtra(EXTRA_LEFT, location[0]) - location[0], 0, intent.getIntExtra(EXTRA_TOP, location[1]) - location[1], 0));
				grow.addAnimation(new AlphaAnimation(0.3f, 1f));
				grow.setDuration(300);
				picture.startAnimation(grow);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// No exit animation either; the screen simply disappears.
		overridePendingTransition(0, 0);
	}
}
