/*
 * Drives both cut flows through the UI on real clips: pick a file whose metadata is registered,
 * answer the From and then the To time dialog, wait for the outcome toast and check the output's
 * length with ffprobe to within 0.3 s. Times that cannot work must toast an error and start no
 * progress dialog.
 */
package com.alderix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Cut Video on the main screen and the Cut audio screen, each From -> To. */
@RunWith(RobolectricTestRunner.class)
public class CutTest {

	private static Activity_Main mainWithVideo(File video) {
		Activity_Main main = Jobs.startMain();
		// Registered before the pick, so the shadow retriever already knows the clip when the
		// result arrives.
		Jobs.register(video);
		Jobs.pick(main, main.logoButton, "video/*", 2, video);
		return main;
	}

	private static void cutVideo(Activity_Main main, int from, int to) {
		ShadowToast.reset();
		// Position 6 opens the time dialogs; the first one answered is From and the second is To,
		// both in seconds here.
		main.editOptionsSpinner.setSelection(6);
		Jobs.idle();
		Jobs.pickTime(0, 0, from);
		Jobs.pickTime(0, 0, to);
	}

	@Test
	public void cutsTheVideoFromTo() throws Exception {
		// An undotted copy, so the output's base name is six_mp4; cutting 1 to 4 s from a 6 s clip
		// leaves about 3 s.
		Activity_Main main = mainWithVideo(Jobs.undotted(Jobs.video("six", 6)));
		cutVideo(main, 1, 4);
		assertEquals(EngineTest.CREATED, Jobs.awaitToast());
		assertEquals(3.0, Jobs.duration(Jobs.onlyOutput("CutVideo", "six_mp4", "mp4")), 0.3);
	}

	@Test
	public void wrongTimesStartNothing() {
		Activity_Main main = Jobs.startMain();
		main.editOptionsSpinner.setSelection(6);
		Jobs.idle();
		assertEquals("Select video first", ShadowToast.getTextOfLatestToast());

		main = mainWithVideo(Jobs.video("six", 6));
		// Each pair goes with the toast at the same index; against a 6 s clip, 9 s is past the end
		// and 3 to 3 is empty.
		int[][] times = { { 1, 9 }, { 4, 2 }, { 3, 3 } };
		String[] toasts = { "To time greater then duration !!!", "From time greater than duration !!!",
				"Both from and to times are equal !!!" };
		for (int i = 0; i < times.length; i++) {
			cutVideo(main, times[i][0], times[i][1]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		}
		assertEquals(0, Jobs.outputs("CutVideo").length);
	}

	@Test
	public void cutsAudioFromToOnAFreshStorage() throws Exception {
		// The output folder must be absent at first, so the job has to create it itself.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "EasyVideoConvert").exists());
		Activity_CutAudio cut = Robolectric.buildActivity(Activity_CutAudio.class).setup().get();
		cut.addIt.performClick();
		assertEquals("Select audio first", ShadowToast.getTextOfLatestToast());

		File audio = Jobs.audio("tune", 6);
		Jobs.register(audio);
		Jobs.pick(cut, cut.selectAudio, "audio/*", 2, audio);
		assertEquals(audio.getAbsolutePath(), cut.audio_txt.getText().toString());

		ShadowToast.reset();
		cut.addIt.performClick();
		Jobs.pickTime(0, 0, 0);
		Jobs.pickTime(0, 0, 3);
		// The first job on this screen keeps the main thread busy, so the wait watches the log
		// before idling the looper.
		assertEquals(EngineTest.CREATED, Jobs.awaitToastAfterBusyUi(cut.workFolder));
		File mp3 = Jobs.onlyOutput("CutAudioFile", "tune", "mp3");
		assertEquals(3.0, Jobs.duration(mp3), 0.3);
		// Removed so the next onlyOutput finds exactly one file in the folder.
		mp3.delete();

		// AAC sound, in a file whose name has no dot
		File voice = Jobs.undotted(Jobs.make("voice.m4a", "-f", "lavfi", "-i", "sine=frequency=550:duration=6", "-c:a", "aac"));
		Jobs.register(voice);
		Jobs.pick(cut, cut.selectAudio, "audio/*", 2, voice);
		ShadowToast.reset();
		cut.addIt.performClick();
		Jobs.pickTime(0, 0, 1);
		Jobs.pickTime(0, 0, 4);
		assertEquals(EngineTest.CREATED, Jobs.awaitToast());
		mp3 = Jobs.onlyOutput("CutAudioFile", "voice_m4a", "mp3");
		assertEquals("mp3", Jobs.probe(mp3, "stream=codec_name"));
		assertEquals(3.0, Jobs.duration(mp3), 0.3);

		cut.listFiles.performClick();
		assertEquals(Activity_ListFiles.class.getName(), shadowOf(cut).getNextStartedActivity().getComponent().getClassName());
	}
}
