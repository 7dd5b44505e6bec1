/*
 * Measures progress as the last time= stamp over the first Duration: in the log, reading the whole
 * log afresh on each call. The duration is cached across calls until initCalcParamsForNextInter
 * clears it for the next input, and any status line short-cuts the count to 100.
 */
package com.alderix.ffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an ffmpeg log while it grows and tells how far the run is, in percent of the first input's
 * duration. A finished run (a status line in the log) reads 100.
 */
public class ProgressCalculator {
	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

	private final String logPath;
	/**
	 * Zero means not found yet; once found it stays, even when a later log shows another duration.
	 */
	private double durationSeconds = 0;

	public ProgressCalculator(String logPath) {
		this.logPath = logPath;
	}

	public int calcProgress() {
		String log = GeneralUtils.readLog(logPath);
		if (log.contains(GeneralUtils.STATUS_PREFIX)) {
			return 100;
		}
		if (durationSeconds == 0) {
			Matcher duration = DURATION.matcher(log);
			if (duration.find()) {
				durationSeconds = seconds(duration);
			}
		}
		Matcher time = TIME.matcher(log);
		double done = -1;
		// Keeps the last match, the newest progress stamp, whether the progress lines end in \r or
		// \n.
		while (time.find()) {
			done = seconds(time);
		}
		if (durationSeconds == 0 || done < 0) {
			return 0;
		}
		// E.g. time 00:00:05.00 over Duration 00:00:10.00 gives 50; the cast truncates, so 2.5 of
		// 10 s gives 25.
		return (int) (done * 100 / durationSeconds);
	}

	public void initCalcParamsForNextInter() {
		durationSeconds = 0;
	}

	private static double seconds(Matcher m) {
		// E.g. 01:02:03.5 gives 3600 + 120 + 3.5 = 3723.5 seconds.
		return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
				+ Double.parseDouble(m.group(3));
	}
}
