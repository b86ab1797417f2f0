/*
 * Launches MainActivity as the device would and prints what the current screen shows. print walks
 * the view tree depth first and skips any view that isn't shown, together with its subtree. It
 * prints each TextView with its class name (Buttons included, since they extend TextView) and
 * descends only into ViewGroups.
 */
package com.melmerel.ghostmunch;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the device does: Robolectric creates MainActivity from the manifest
 * (App.onCreate runs first), the main looper idles so the intro comes up, and the texts of the
 * visible views are printed. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper);
		System.out.println(App.appName + " " + App.versionName + " shows:");
		// Only the flipper's current child is printed, not the screens it holds behind it.
		print(flipper.getCurrentView());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
