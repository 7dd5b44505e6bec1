/*
 * Robolectric tests that drive Activity_Main through its own widgets and activity results. They
 * check the spinner's entries, which views show, how a picked video plays and is cleared, that
 * confirming exit empties the cache, the landscape video size, and which screens the icons and
 * spinner positions launch. Each test builds a fresh activity through the Jobs helpers, so no
 * state carries from one test to the next.
 */
package com.alderix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void opensWithTheEightOptionsAndNoAdOrVideo() {
		Activity_Main main = Jobs.startMain();
		SpinnerAdapter options = main.editOptionsSpinner.getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < options.getCount(); i++) {
			shown.add(options.getItem(i).toString());
		}
		// The entries must match exactly, including the trailing space in "Rotate Video ", because
		// the test compares the adapter's strings with equals.
		assertEquals(Arrays.asList("Select option", "Convert to mp3", "Remove Audio", "Change audio of video",
				"Cut audio", "Rotate Video ", "Cut Video", "Merge 2 Videos"), shown);
		assertEquals(View.GONE, main.addViewLayout.getVisibility());
		assertEquals(View.GONE, main.videoView.getVisibility());
		assertEquals(View.VISIBLE, main.logoButton.getVisibility());
	}

	@Test
	public void pickedVideoPlaysAndTheCrossClearsIt() {
		Activity_Main main = Jobs.startMain();
		File clip = Jobs.video("clip", 2);
		Jobs.pick(main, main.logoButton, "video/*", 2, clip);
		assertEquals(View.VISIBLE, main.videoView.getVisibility());
		// The shadow records the Uri handed to the VideoView and whether start() was called, so
		// these two lines prove the picked file was loaded and set playing.
		assertEquals(Uri.fromFile(clip).toString(), shadowOf(main.videoView).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(main.videoView).getCurrentVideoState());
		assertEquals(clip.getAbsolutePath(), main.filePath);
		assertEquals(View.VISIBLE, main.cross_btn.getVisibility());

		// The cross must undo the whole pick: it drops the Uri, hides the player and itself, and
		// brings back the logo button that starts a new pick.
		main.cross_btn.performClick();
		assertNull(main.uriVideo);
		assertEquals(View.GONE, main.videoView.getVisibility());
		assertEquals(View.VISIBLE, main.logoButton.getVisibility());
		assertEquals(View.GONE, main.cross_btn.getVisibility());
	}

	@Test
	public void cancelledPickToasts() {
		Activity_Main main = Jobs.startMain();
		main.logoButton.performClick();
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		// A cancelled result arrives with null data, so the screen has to toast without reading
		// the intent's Uri.
		shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertEquals("Cancelled!", ShadowToast.getTextOfLatestToast());
		assertNull(main.uriVideo);
	}

	@Test
	public void backAsksAndOkEmptiesTheCacheAndFinishes() throws Exception {
		Activity_Main main = Jobs.startMain();
		// The file sits in a subfolder, so the check below passes only if the cache is emptied
		// recursively, not just of its top-level files.
		File cached = new File(main.getCacheDir(), "old/part.tmp");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());

		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to exit EasyToConvert ?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is allowed to finish before the file and finishing state are checked.
		Jobs.idle();
		assertFalse(cached.exists());
		assertTrue(main.isFinishing());
	}

	@Test
	public void landscapeMakesTheVideo400Square() {
		ActivityController<Activity_Main> controller = Jobs.mainController();
		Activity_Main main = controller.get();
		Jobs.pick(main, main.logoButton, "video/*", 2, Jobs.video("clip", 2));
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// configurationChange recreates the activity unless it declares that it handles the change
		// itself, so the same, live instance shows the rotation went to the activity's own
		// handler.
		assertTrue("the activity itself takes the change", main == controller.get() && !main.isDestroyed());
		// A measure spec of 0 means UNSPECIFIED with no size, so a measured 400 by 400 can only
		// come from fixed layout sizes the screen set on rotation.
		main.videoView.measure(0, 0);
		assertEquals(400, main.videoView.getMeasuredWidth());
		assertEquals(400, main.videoView.getMeasuredHeight());
	}

	@Test
	public void iconsAndOptionsOpenTheirScreens() {
		Activity_Main main = Jobs.startMain();
		main.help_Image.performClick();
		assertOpens(main, Activity_Help.class);
		main.listFiles.performClick();
		assertOpens(main, Activity_ListFiles.class);
		// Each pair is a spinner position and the screen it must launch: 3 is "Change audio of
		// video", 4 "Cut audio" and 7 "Merge 2 Videos".
		Object[][] options = { { 3, Activity_ReEncode.class }, { 4, Activity_CutAudio.class }, { 7, Activity_AddVideo.class } };
		for (Object[] option : options) {
			main.editOptionsSpinner.setSelection((Integer) option[0]);
			Jobs.idle();
			assertOpens(main, (Class<?>) option[1]);
			// The screen puts the spinner back on "Select option" after launching, so the next
			// setSelection is a real change and fires its listener again.
			assertEquals(0, main.editOptionsSpinner.getSelectedItemPosition());
		}
	}

	/** The next started screen is of that class, and it opens without error. */
	@SuppressWarnings("unchecked")
	private static void assertOpens(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from the shadow's queue, so calls made one
		// after another check each launch in order.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Building with the started intent and calling setup runs create through resume, which
		// catches a screen that crashes or finishes at once.
		Activity opened = Robolectric.buildActivity((Class<? extends Activity>) screen, started).setup().get();
		assertFalse(opened.isFinishing());
	}
}
