package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher does: resolves the MAIN/LAUNCHER activity of the manifest, starts it, then
 * follows each activity it starts until the screen settles. Prints the texts on the screen and saves a PNG of it.
 */
public final class StartApp {
	/** The activities started on the way, in order. */
	public static final List<Intent> started = new ArrayList<Intent>();

	private StartApp() {
	}

	public static Activity launch(Intent extras, String png) throws Exception {
		// The shared server must run before the app starts, since the app downloads from it.
		TestServer.get();
		// a new process: nothing kept from an earlier start but the files
		TestServer.reset(com.obvizo.v2.data.DataManager.class, "instance");
		com.obvizo.v2.data.Settings.invalidateSettings();
		com.obvizo.v2.data.Languages.invalidateLanguage();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The first MAIN/LAUNCHER activity the package manager resolves; an empty result throws
		// here.
		String name = found.get(0).activityInfo.name;
		if (extras != null) {
			main.putExtras(extras);
			// putExtras copies only the extras, so the data URI of a deep link is set as well.
			main.setData(extras.getData());
		}
		// follows each started activity; one that finishes hands back to the one under it
		started.clear();
		Deque<Activity> stack = new ArrayDeque<Activity>();
		stack.push(start(name, main));
		// At most ten hops, so a chain of activities always ends. The first activity gets 20 s,
		// the later ones 3 s each.
		for (int hop = 0; hop < 10; hop++) {
			Intent next = waitForNext(stack.peek(), hop == 0 ? 20000 : 3000);
			if (next != null) {
				stack.push(start(next.getComponent().getClassName(), next));
			} else if (stack.peek().isFinishing() && stack.size() > 1) {
				stack.pop();
			} else {
				break;
			}
		}
		Activity activity = stack.peek();
		print(activity, png);
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Activity start(String name, Intent intent) throws Exception {
		System.out.println("== " + name);
		started.add(intent);
		Class<? extends Activity> c;
		try {
			c = (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Names the activity class that could not be loaded.
			throw new IllegalStateException(name + " is not in the build yet (see pom.xml's compiler excludes)", e);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent waitForNext(Activity a, long wait) {
		long end = System.currentTimeMillis() + wait;
		while (System.currentTimeMillis() < end) {
			// Each pass runs the posted main-thread work, then takes the next started intent. An
			// intent without a component is taken and ignored.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			if (a.isFinishing()) {
				return null;
			}
			try {
				// Short sleeps let background threads make progress between looper passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}

	/** The texts of the shown views, depth first, one a line. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not visible is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static void print(Activity a, String png) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println(screenText(root));
		if (png != null) {
			// A fixed 480 x 800 px measure and layout, so the PNG always has that size.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value 100 has no effect.
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen saved in " + png);
		}
	}
}
