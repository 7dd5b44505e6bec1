/*
 * Launches the app's manifest launcher activity through Robolectric's full setup and saves a PNG
 * of its decor view. NATIVE graphics mode is what lets draw() paint real pixels into the bitmap.
 */
package com.alderix.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does: the manifest's launcher activity through create, start, resume
 * and visible, then writes a picture of its window to target/start.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// What a device gives and Robolectric does not.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c2b7d4e5f60");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity, so a
		// wrong manifest entry fails here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View window = activity.getWindow().getDecorView();
		// The window has been laid out by setup. A width or height of zero would make createBitmap
		// throw IllegalArgumentException.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must already exist,
		// or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; its window is in target/start.png");
	}
}
