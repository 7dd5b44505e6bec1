/*
 * Covers the file list screen, the open-folder chooser on both screens and the help screen. Files
 * are written under the output folder with set sizes and times, then a new list screen is built
 * and its rows are read through the adapter. Only the mp3 and mp4 files must appear, newest first,
 * including one two folders deep.
 */
package com.alderix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alderix.videompthree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Date;

/** My files, Open folder and Help. */
@RunWith(RobolectricTestRunner.class)
public class ListFilesTest {

	private static File made(String path, long bytes, long modified) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "EasyVideoConvert/" + path);
		file.getParentFile().mkdirs();
		// setLength gives the exact byte count without writing any content, since the list shows
		// size and time, not what the file holds.
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(bytes);
		}
		// Set once the file is written, or the write would replace the time.
		file.setLastModified(modified);
		return file;
	}

	private static String row(Activity_ListFiles screen, int position, int id) {
		// A null convertView makes the adapter inflate a fresh row on each call.
		View row = screen.adapter.getView(position, null, screen.listFiles);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryMp3AndMp4NewestFirst() throws Exception {
		Activity_ListFiles empty = Robolectric.buildActivity(Activity_ListFiles.class).setup().get();
		// Built before any file exists, so the empty-list text must show.
		assertEquals(View.VISIBLE, empty.text.getVisibility());

		// Rounded down to whole seconds, since file times may keep only seconds and the row's date
		// must equal new Date(now).
		long now = System.currentTimeMillis() / 1000 * 1000;
		made("ConvertedMP3/song12.mp3", 500 * 1024, now - 60_000);
		File newest = made("CutVideo/deeper/clip7.mp4", 1500 * 1024, now);
		// Not media, so it must stay out of the count of 2.
		made("myList.txt", 10, now);
		Activity_ListFiles screen = Robolectric.buildActivity(Activity_ListFiles.class).setup().get();
		assertEquals(View.GONE, screen.text.getVisibility());
		assertEquals(2, screen.listFiles.getAdapter().getCount());
		assertEquals(Arrays.asList("clip7.mp4", "song12.mp3"), Arrays.asList(row(screen, 0, R.id.name), row(screen, 1, R.id.name)));
		// 1500 KiB is 1500 / 1024 = 1.4648 MB, shown to two places as 1.46, while 500 KiB stays in
		// KB.
		assertEquals(Arrays.asList("1.46 MB", "500 KB"), Arrays.asList(row(screen, 0, R.id.size), row(screen, 1, R.id.size)));
		assertEquals(String.valueOf(new Date(now)), row(screen, 0, R.id.date));

		String[] types = { "video/*", "audio/*" };
		for (int position = 0; position < 2; position++) {
			// Row 0 is the newer mp4 and row 1 the mp3; each click must start a VIEW intent whose
			// type follows the file's kind.
			screen.listFiles.performItemClick(null, position, position);
			Intent viewed = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewed.getAction());
			assertEquals(types[position], viewed.getType());
			if (position == 0) {
				assertEquals(Uri.fromFile(newest), viewed.getData());
			}
		}
	}

	@Test
	public void keepsAndListsAFileTheRetrieverCannotRead() throws Exception {
		File unread = made("CutAudioFile/tune9.mp3", 10, 0);
		// The shadow retriever throws for this path, as a real one would for an unreadable file.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unread.getAbsolutePath()), new IllegalArgumentException());
		Activity_ListFiles screen = Robolectric.buildActivity(Activity_ListFiles.class).setup().get();
		// Reading its metadata fails, yet the file is neither deleted nor dropped from the list.
		assertTrue(unread.exists());
		assertEquals("tune9.mp3", row(screen, 0, R.id.name));
	}

	@Test
	public void openFolderViewsThePickedFile() throws Exception {
		// Both screens carry the open-folder button under the same id, and each must handle the
		// chooser's result itself.
		Activity[] screens = { Jobs.startMain(), Robolectric.buildActivity(Activity_ListFiles.class).setup().get() };
		String[][] picks = { { "a.mp3", "audio/*" }, { "b.mp4", "video/*" }, { "c.3gp", "video/*" } };
		for (Activity screen : screens) {
			for (String[] pick : picks) {
				screen.findViewById(R.id.imageView1).performClick();
				ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
				assertEquals(4, chooser.requestCode);
				assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
				Uri file = Uri.fromFile(made(pick[0], 10, 0));
				shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
				Intent viewed = shadowOf(screen).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, viewed.getAction());
				assertEquals(file, viewed.getData());
				assertEquals(pick[1], viewed.getType());
			}
		}
	}

	@Test
	public void helpOpensFromMyFilesAndShowsItsText() {
		Activity_ListFiles screen = Robolectric.buildActivity(Activity_ListFiles.class).setup().get();
		screen.help_Image.performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Activity_Help.class.getName(), started.getComponent().getClassName());
		// Started with the very intent the list screen sent.
		Activity_Help help = Robolectric.buildActivity(Activity_Help.class, started).setup().get();
		String text = ((TextView) help.findViewById(R.id.help_text)).getText().toString();
		for (String option : new String[] { "Convert to mp3", "Remove Audio", "Change audio of video", "Cut audio",
				"Rotate Video", "Cut Video", "Merge 2 Videos" }) {
			assertTrue(option, text.contains(option));
		}
		// isShown also needs every ancestor visible and the view attached to a window.
		assertTrue(help.findViewById(R.id.help_text).isShown());
	}
}
