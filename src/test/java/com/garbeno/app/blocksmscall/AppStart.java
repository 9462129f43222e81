/*
 * Robolectric run that prints and draws rather than asserting. It starts the home activity with a
 * launcher intent, prints every visible non-empty text view and saves a PNG of its window, then
 * builds the activity behind the selected tab from that tab's intent and does the same. Output
 * goes to standard output and to PNG files in target named after each screen.
 */
package com.garbeno.app.blocksmscall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: opens the home screen as the launcher does, prints what it
 * shows and leaves a picture of it, then the same for the selected tab's screen.
 * Run alone with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Before
	public void setUp() throws Exception {
		TestApp.start();
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		HomeTabLayoutActivity home = Robolectric
				.buildActivity(HomeTabLayoutActivity.class, launcher).setup().get();
		show("home", home);
		// Robolectric's TabHost records the tabs and starts none of their screens.
		ShadowTabHost tabs = shadowOf(home.getTabHost());
		for (String tag : new String[] { "black_list", "block_history", "sms" }) {
			System.out.println("  tab: " + shadowOf(tabs.getSpecByTag(tag)).getIndicatorLabel());
		}
		// The tab's content intent names its activity class; loading the class by name lets the
		// run follow whichever tab the home screen selects.
		Intent selected = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		Class<? extends Activity> screen = Class.forName(selected.getComponent().getClassName())
				.asSubclass(Activity.class);
		show(home.getTabHost().getCurrentTabTag(), Robolectric.buildActivity(screen, selected)
				.setup().get());
	}

	private static void show(String name, Activity activity) throws Exception {
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		View root = activity.getWindow().getDecorView();
		print(root);
		// The decor view must already be laid out: native graphics mode gives it a real width and
		// height, and createBitmap throws when either is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and its target folder must already exist
		// for the stream to open.
		File png = new File("target/start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getPath());
	}

	/**
	 * Depth-first walk: a view that is not VISIBLE is skipped with its whole subtree, so hidden
	 * parts print nothing, and texts print in layout order.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
