package com.obvizo.v2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvizo.v2.activities.NewSwipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the app from its launcher activity to its root screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
	@Test
	public void startsOnTheRootScreen() throws Exception {
		// Also writes target/screen.png, drawn with the class's native graphics mode.
		Activity root = StartApp.launch(null, "target/screen.png");
		assertTrue(root instanceof NewSwipeActivity);
		// the first section (News) shows its articles, under the title of its first category
		assertTrue(StartApp.screenText(root.getWindow().getDecorView()).contains("Living in London: a first month"));
	}
}
