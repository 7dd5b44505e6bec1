/*
 * Test helpers that make real media with the ffmpeg and ffprobe command lines, give their facts to
 * Robolectric's MediaMetadataRetriever shadow, answer the app's choosers and dialogs, and wait for
 * a background job to toast. A typical flow is make, register, pick, then answer or pickTime, then
 * awaitToast and onlyOutput. Both tools are started by bare name, so they must be found on the
 * PATH.
 */
package com.alderix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.alderix.ffmpeg.GeneralUtils;
import com.alderix.util.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the tests share: media made with ffmpeg, the user's picks and waiting for a job. */
class Jobs {
	/**
	 * Relative to the working directory; files there outlive a run and are reused by make.
	 */
	static final File MEDIA = new File("target/media");

	/** Activity_Main as the launcher starts it, with the ANDROID_ID a device gives. */
	static Activity_Main startMain() {
		return mainController().get();
	}

	static ActivityController<Activity_Main> mainController() {
		// Stored before the activity is built, so it is already present whenever the activity
		// reads it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "3f9a1c2b7d4e5f60");
		// setup() takes the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(Activity_Main.class).setup();
	}

	/** A clip with picture (320x240) and sound, made once. */
	static File video(String name, int seconds) {
		return make(name + ".mp4", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15:duration=" + seconds,
				"-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:v", "mpeg4", "-c:a", "aac");
	}

	static File audio(String name, int seconds) {
		return make(name + ".mp3", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds);
	}

	static File make(String name, String... args) {
		File file = new File(MEDIA, name);
		// Made only once per name, so changing a recipe needs the old file under MEDIA removed
		// first.
		if (!file.exists()) {
			MEDIA.mkdirs();
			// -v error limits ffmpeg's output to errors and -y overwrites; the output path is
			// added last, after every option.
			List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
			command.addAll(Arrays.asList(args));
			command.add(file.getPath());
			run(command.toArray(new String[0]));
		}
		return file.getAbsoluteFile();
	}

	/** A copy of the file under a name with no dot, e.g. clip_mp4. */
	static File undotted(File file) throws Exception {
		File copy = new File(MEDIA, file.getName().replace('.', '_'));
		// REPLACE_EXISTING lets a rerun copy over the copy left by an earlier run.
		Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return copy.getAbsoluteFile();
	}

	/** What a device's MediaMetadataRetriever reports of the file, read from it by ffprobe. */
	static void register(File file) {
		String path = file.getAbsolutePath();
		// The two values come one per line, duration first; 6.000000 s becomes 6000 ms below.
		String[] format = probe(file, "format=duration,bit_rate").split("\n");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(Math.round(Double.parseDouble(format[0]) * 1000)));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, format[1]);
		// Empty for a file with no video stream, such as the mp3s; otherwise e.g. 320,240.
		String size = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height",
				"-of", "csv=p=0", path).trim();
		if (!size.isEmpty()) {
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size.split(",")[0]);
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size.split(",")[1]);
		}
		// Chosen from the extension alone, so any name not ending in .mp3, undotted copies and m4a
		// included, reads as video/mp4.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
				path.endsWith(".mp3") ? "audio/mpeg" : "video/mp4");
	}

	static String probe(File file, String entries) {
		// nw=1:nk=1 prints bare values, one per line, with no section headers or keys; trim drops
		// the final newline.
		return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1",
				file.getAbsolutePath()).trim();
	}

	static double duration(File file) {
		return Double.parseDouble(probe(file, "format=duration"));
	}

	/** The codec types of the file's streams, e.g. "video,audio". */
	static String streams(File file) {
		// E.g. video\naudio becomes video,audio.
		return String.join(",", probe(file, "stream=codec_type").split("\n"));
	}

	/** The mean brightness of the first frame's four quarters: top left, top right, bottom left, bottom right. */
	static int[] quarters(File video) throws Exception {
		Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1",
				"-vf", "scale=2:2:flags=area", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
		// All output is read before waitFor, so a full pipe cannot stall ffmpeg.
		byte[] pixels = process.getInputStream().readAllBytes();
		process.waitFor();
		// & 255 reads each byte as 0 to 255 instead of a signed value.
		return new int[] { pixels[0] & 255, pixels[1] & 255, pixels[2] & 255, pixels[3] & 255 };
	}

	static String run(String... command) {
		try {
			// Stderr is merged in, so one reader drains both streams and error text lands in the
			// output.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			StringBuilder out = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = reader.readLine()) != null; ) {
					out.append(line).append('\n');
				}
			}
			// A nonzero exit fails with everything the tool printed as the message.
			assertEquals(out.toString(), 0, process.waitFor());
			return out.toString();
		} catch (Exception e) {
			// I/O errors and interruption become an AssertionError, so callers declare nothing; a
			// failed assertEquals is an Error and passes through unwrapped.
			throw new AssertionError(e);
		}
	}

	/** Taps the view, checks the chooser it starts and answers it with the file. */
	static void pick(Activity activity, View button, String type, int requestCode, File file) {
		button.performClick();
		// The tap must start an activity for result; the checks pin the GET_CONTENT action, the
		// mime type and the request code.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		assertEquals(type, asked.intent.getType());
		assertEquals(requestCode, asked.requestCode);
		// The file goes back as a file: Uri, and the idle lets the work the result posts run.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	static void idle() {
		// Runs everything queued on the main looper now, without waiting for later messages.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a row of the latest single-choice dialog (or none, with -1), then presses OK. */
	static void answer(int row) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// -1 leaves the list untouched, so OK is pressed with nothing chosen.
		if (row >= 0) {
			shadowOf(dialog).clickOnItem(row);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Sets the latest time picker dialog to the time and presses OK. */
	static void pickTime(int hour, int minute, int second) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Searched from the decor view, since the picker is set as the dialog's view with no id to
		// look it up by.
		find(dialog.getWindow().getDecorView(), TimePicker.class).setCurrentTime(hour, minute, second);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first view of the type, the starting view included, or
	 * null when there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Keeps the main looper idling, as a device's does, until the job toasts its outcome. */
	static String awaitToast() {
		// Two minutes leaves room for a real ffmpeg run; the loop returns at once if any toast was
		// already shown, so callers reset toasts first.
		long end = System.currentTimeMillis() + 120_000;
		ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		while (ShadowToast.shownToastCount() == 0) {
			assertTrue("no toast within two minutes", System.currentTimeMillis() < end);
			main.poll(100); // wakes as soon as the background work posts to the main thread
			main.idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * As awaitToast, but the main thread is busy until the job's first run has ended and its progress
	 * thread, which reads vk.log every 300 ms, has seen that.
	 */
	static String awaitToastAfterBusyUi(String workFolder) throws Exception {
		File log = new File(workFolder, "vk.log");
		long end = System.currentTimeMillis() + 120_000;
		boolean seen = false;
		// Stops at a status line, or once the log has been seen and has then vanished; seen is set
		// after the check, so the log must exist in one pass before its absence counts.
		while (GeneralUtils.getReturnCodeFromLog(log.getPath()).isEmpty() && !(seen && !log.exists())) {
			seen |= log.exists();
			assertTrue("the run does not end", System.currentTimeMillis() < end);
			Thread.sleep(2);
		}
		Thread.sleep(1000); // over three of the progress thread's reads
		return awaitToast();
	}

	/** The files in a folder under EasyVideoConvert on external storage. */
	static File[] outputs(String folder) {
		// The folder may not exist yet; listFiles then returns null, read here as no files.
		File[] files = new File(Environment.getExternalStorageDirectory(), "EasyVideoConvert/" + folder).listFiles();
		return files == null ? new File[0] : files;
	}

	/** The one file the job left in the folder, named after the video with a number from 1 to 200. */
	static File onlyOutput(String folder, String base, String extension) {
		File[] made = outputs(folder);
		assertEquals(1, made.length);
		String name = made[0].getName();
		assertTrue(name, name.matches(base + "\\d+\\." + extension));
		// E.g. clip57.mp3 with base clip gives 57; the regex has already proved that only digits
		// sit between the base and the dot.
		int number = Integer.parseInt(name.substring(base.length(), name.indexOf('.')));
		assertTrue(name, number >= 1 && number <= 200);
		return made[0];
	}
}
