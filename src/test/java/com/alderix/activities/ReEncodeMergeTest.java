/*
 * Robolectric tests that run both editing screens end to end, from picking files through activity
 * results to the real ffmpeg output. Inputs are made with Jobs, registered so the media retriever
 * can report them, picked into the screen, and the finished file is then probed. Each screen first
 * shows that it refuses to start without its inputs, and then that its My Files button opens
 * Activity_ListFiles.
 */
package com.alderix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Change audio of video (Activity_ReEncode) and Merge 2 Videos (Activity_AddVideo). */
@RunWith(RobolectricTestRunner.class)
public class ReEncodeMergeTest {

	/** The video and its first frame, as a device's MediaMetadataRetriever reports them. */
	private static File registered(File video) {
		Jobs.register(video);
		// Android's no-argument getFrameAtTime asks for time -1, so the frame is stored under -1.
		// Its 320 by 240 size is also what the merged video ends up with below.
		ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), -1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		return video;
	}

	private static void assertOpensMyFiles(Activity screen) {
		assertEquals(Activity_ListFiles.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changesTheAudioOfAVideo() throws Exception {
		Activity_ReEncode screen = Robolectric.buildActivity(Activity_ReEncode.class).setup().get();
		screen.addIt.performClick();
		// With nothing picked, the add button must stop at a toast and not start a job.
		assertEquals("Select video first", ShadowToast.getTextOfLatestToast());

		File video = registered(Jobs.undotted(Jobs.video("scene", 4)));
		Jobs.pick(screen, screen.selectVideo, "video/*", 1, video);
		assertNotNull("the thumbnail shows", screen.videoBitMap.getDrawable());
		screen.addIt.performClick();
		assertEquals("Select audio first", ShadowToast.getTextOfLatestToast());

		File audio = Jobs.undotted(Jobs.audio("tune", 6));
		Jobs.register(audio);
		Jobs.pick(screen, screen.selectAudio, "audio/*", 2, audio);
		assertEquals(audio.getAbsolutePath(), screen.audio_txt.getText().toString());

		// Clearing earlier toasts makes sure the toast awaited next comes from this job.
		ShadowToast.reset();
		screen.addIt.performClick();
		assertEquals(EngineTest.CREATED, Jobs.awaitToastAfterBusyUi(screen.workFolder));
		File[] made = Jobs.outputs("ReEncode");
		assertEquals(1, made.length);
		assertEquals("scene_mp4.mp4", made[0].getName());
		assertEquals("video,audio", Jobs.streams(made[0]));
		assertEquals("the video's picture and the audio's sound", "mpeg4\nmp3", Jobs.probe(made[0], "stream=codec_name"));
		// The video lasts 4 s and the audio 6 s, so an output of about 4 s shows it stops with the
		// shorter stream.
		assertEquals("ends with the shorter", 4.0, Jobs.duration(made[0]), 0.3);

		screen.listFiles.performClick();
		assertOpensMyFiles(screen);
	}

	@Test
	public void mergesTwoVideos() throws Exception {
		Activity_AddVideo screen = Robolectric.buildActivity(Activity_AddVideo.class).setup().get();
		File first = registered(Jobs.video("first", 2));
		Jobs.pick(screen, screen.selectVideo1, "video/*", 1, first);
		screen.addIt.performClick();
		assertEquals("Select video first", ShadowToast.getTextOfLatestToast());

		File second = Jobs.undotted(Jobs.make("second.mp4", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=15:duration=3",
				"-f", "lavfi", "-i", "sine=duration=3", "-c:v", "mpeg4", "-c:a", "aac"));
		// This pick comes before the second video is registered, so the retriever reports no size
		// for it. The next pick then replaces it with the registered one.
		Jobs.pick(screen, screen.selectVideo2, "video/*", 2, second); // the retriever tells no size
		Jobs.pick(screen, screen.selectVideo2, "video/*", 2, registered(second));
		ShadowToast.reset();
		screen.addIt.performClick();
		assertEquals(EngineTest.CREATED, Jobs.awaitToastAfterBusyUi(screen.workFolder));
		File merged = Jobs.onlyOutput("ConcatenateVideo", "first", "mp4");
		// The second source is 640 by 480, but the merge comes out at 320 by 240, the size
		// registered for the first video.
		assertEquals("320\n240", Jobs.probe(merged, "stream=width,height"));
		// 2 s from the first video plus 3 s from the second gives about 5 s.
		assertEquals(5.0, Jobs.duration(merged), 0.3);

		screen.info.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((Button) popup.getContentView().findViewById(com.alderix.videompthree.R.id.btn_close_popup)).performClick();
		assertFalse(popup.isShowing());

		screen.listFiles.performClick();
		assertOpensMyFiles(screen);
	}
}
