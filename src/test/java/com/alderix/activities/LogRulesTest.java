/*
 * Plain JUnit with no Robolectric runner, since both rules only read a file. Every log() call
 * overwrites the same vk.log, so each assertion sees only the latest text, while the one
 * ProgressCalculator keeps its cached duration across them.
 */
package com.alderix.activities;

import static org.junit.Assert.assertEquals;

import com.alderix.ffmpeg.GeneralUtils;
import com.alderix.ffmpeg.ProgressCalculator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;

/** The rules every job reads its outcome and progress by, from the engine's log. */
public class LogRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String log(String text) throws Exception {
		File log = new File(folder.getRoot(), "vk.log");
		try (FileWriter writer = new FileWriter(log)) {
			writer.write(text);
		}
		return log.getPath();
	}

	@Test
	public void statusIsTheLogsStatusLineOrNothing() throws Exception {
		// A missing file reads as an empty log, so there is no status.
		assertEquals("", GeneralUtils.getReturnCodeFromLog(folder.getRoot() + "/missing.log"));
		assertEquals("", GeneralUtils.getReturnCodeFromLog(log("Duration: 00:00:10.00\nframe= 1 time=00:00:01.00\n")));
		for (String status : new String[] { "Finished OK", "Failed", "Stopped" }) {
			// A \r\n ending on the frame line must not hide the status line that follows it.
			String path = log("frame= 9 time=00:00:09.00 bitrate=1k\r\nTranscoding Status: " + status + "\n");
			assertEquals("Transcoding Status: " + status, GeneralUtils.getReturnCodeFromLog(path));
		}
	}

	@Test
	public void progressIsTheLastTimeOverTheFirstDuration() throws Exception {
		ProgressCalculator progress = new ProgressCalculator(folder.getRoot() + "/vk.log");
		assertEquals("no log yet", 0, progress.calcProgress());
		log("Input #0\n  Duration: 00:00:10.00, start: 0\n");
		assertEquals("nothing done yet", 0, progress.calcProgress());
		// The first Duration, 10 s, wins over 1 min, and the last time, 5 s, wins over 2.5 s: 5 /
		// 10 gives 50.
		log("  Duration: 00:00:10.00, start: 0\n  Duration: 00:01:00.00\nframe= 1 time=00:00:02.50\rframe= 2 time=00:00:05.00 bitrate=1k\r");
		assertEquals(50, progress.calcProgress());
		log("  Duration: 00:00:10.00\nframe= 2 time=00:00:05.00\nTranscoding Status: Failed\n");
		assertEquals("a finished run is 100", 100, progress.calcProgress());

		// The cached 10 s still applies, so 5 / 10 gives 50; after the reset the new 20 s gives 5
		// / 20 = 25.
		log("  Duration: 00:00:20.00\nframe= 1 time=00:00:05.00\n");
		assertEquals("the first run's duration is kept", 50, progress.calcProgress());
		progress.initCalcParamsForNextInter();
		assertEquals(25, progress.calcProgress());
	}
}
