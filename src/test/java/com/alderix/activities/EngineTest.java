/*
 * Spinner positions 1, 2 and 5 start the three jobs on clips made by ffmpeg, and each output is
 * checked with ffprobe or by its pixels. Cancelling mid-run and picking an unreadable file must
 * both leave their output folder empty. Each test gets a fresh main screen from start().
 */
package com.alderix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Convert to mp3, Remove Audio, Rotate Video and Cancel, as a user runs them on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	static final String CREATED = "File Created !!! Check the EasyVideoConvert folder !!!";
	Activity_Main main;

	@Before
	public void start() {
		main = Jobs.startMain();
	}

	private void pickVideo(File video) {
		Jobs.register(video);
		Jobs.pick(main, main.logoButton, "video/*", 2, video);
	}

	private void choose(int option) {
		// Reset first, because awaitToast returns as soon as any toast has been shown.
		ShadowToast.reset();
		main.editOptionsSpinner.setSelection(option);
		Jobs.idle();
	}

	@Test
	public void convertsToMp3AtTheChosenBitRate() throws Exception {
		choose(1);
		assertEquals("Select video first", ShadowToast.getTextOfLatestToast());

		pickVideo(Jobs.video("clip", 3));
		choose(1);
		Jobs.answer(-1);
		assertEquals("OK before a rate starts nothing", 0, ShadowToast.shownToastCount());
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

		int[] rates = { 64, 128, 320 };
		for (int row = 0; row < rates.length; row++) {
			choose(1);
			Jobs.answer(row);
			assertEquals(CREATED, Jobs.awaitToast());
			File mp3 = Jobs.onlyOutput("ConvertedMP3", "clip", "mp3");
			assertEquals("audio", Jobs.streams(mp3));
			int bitRate = Integer.parseInt(Jobs.probe(mp3, "stream=bit_rate"));
			// Within 5%: row 1 expects 128000 bit/s, give or take 6400.
			assertEquals(rates[row] * 1000, bitRate, rates[row] * 50);
			// Deleted so the next row's onlyOutput sees a single file.
			mp3.delete();
		}
	}

	@Test
	public void removesTheAudio() throws Exception {
		pickVideo(Jobs.video("clip", 3));
		choose(2);
		// This job keeps the main thread busy until its run ends, so the wait watches the log
		// first.
		assertEquals(CREATED, Jobs.awaitToastAfterBusyUi(main.workFolder));
		assertEquals("video", Jobs.streams(Jobs.onlyOutput("RemoveSound", "clip", "mp4")));
	}

	@Test
	public void rotatesEachWay() throws Exception {
		// A red top-left quarter on black shows where the picture was turned to.
		File marked = Jobs.make("marked.mp4", "-f", "lavfi", "-i", "color=black:s=320x240:d=1",
				"-vf", "drawbox=x=0:y=0:w=160:h=120:color=red:t=fill", "-c:v", "mpeg4");
		pickVideo(marked);
		choose(5);
		Jobs.answer(-1);
		assertEquals("OK before a type starts nothing", 0, ShadowToast.shownToastCount());

		int[] redQuarter = { 1, 2, 3, 3 }; // 90 clockwise: top right; anti clockwise: bottom left; 180: bottom right
		for (int row = 0; row < redQuarter.length; row++) {
			choose(5);
			Jobs.answer(row);
			assertEquals(CREATED, Jobs.awaitToast());
			File rotated = Jobs.onlyOutput("Rotate", "marked", "mp4");
			// Red averages to a gray level well above 50 while black stays near 0, so only the red
			// quarter passes the check.
			int[] quarters = Jobs.quarters(rotated);
			for (int q = 0; q < 4; q++) {
				assertEquals("row " + row + " quarter " + q, q == redQuarter[row], quarters[q] > 50);
			}
			rotated.delete();
		}
	}

	@Test
	public void cancelStopsFfmpegAndLeavesNoFile() throws Exception {
		// Ten minutes at 1 frame per second keeps the rotation running long enough to cancel it
		// midway.
		pickVideo(Jobs.make("long.mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=1:duration=600",
				"-f", "lavfi", "-i", "sine=duration=600", "-c:v", "mpeg4", "-c:a", "aac"));
		choose(5);
		Jobs.answer(0);
		long end = System.currentTimeMillis() + 60_000;
		// A time= line in vk.log shows ffmpeg is already encoding; idling meanwhile lets the UI
		// handle what the job posts.
		while (!new String(readLog()).contains("time=")) {
			assertTrue("ffmpeg shows no progress", System.currentTimeMillis() < end);
			Jobs.idle();
			Thread.sleep(2);
		}
		// The cancel comes while ffmpeg is running, which must stop it and leave the Rotate folder
		// empty.
		main.progressBar.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Process stopped !!!", Jobs.awaitToast());
		assertEquals(0, Jobs.outputs("Rotate").length);
	}

	private byte[] readLog() throws Exception {
		// Plain concatenation relies on workFolder ending with a separator; a log that is not
		// there yet reads as no bytes.
		File log = new File(main.workFolder + "vk.log");
		return log.exists() ? Files.readAllBytes(log.toPath()) : new byte[0];
	}

	@Test
	public void unreadableFileCannotBeConverted() throws Exception {
		// Never registered, so the shadow retriever has no metadata for it, though the pick itself
		// still goes through.
		File broken = new File(Jobs.MEDIA, "broken.mp4");
		try (FileWriter writer = new FileWriter(broken)) {
			writer.write("not a video");
		}
		Jobs.pick(main, main.logoButton, "video/*", 2, broken);
		choose(2);
		assertEquals("Cannot convert the selected video file !!!", Jobs.awaitToast());
		assertEquals(0, Jobs.outputs("RemoveSound").length);
	}
}
