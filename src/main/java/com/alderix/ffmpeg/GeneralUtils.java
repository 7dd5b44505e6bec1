/*
 * Static helpers for a run's files: read the whole log as text, take its last status line, delete
 * a file if present and read the app's version name. ProgressCalculator reads the same log through
 * readLog, so both see the same text for the same path.
 */
package com.alderix.ffmpeg;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Helpers around an ffmpeg run: its log and the files it leaves.
 */
public class GeneralUtils {
	public static final String STATUS_PREFIX = "Transcoding Status: ";

	public static String getVersionName(Context context) {
		try {
			// Falls back to an empty name when the package manager cannot find this package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void deleteFileUtil(String path) {
		File file = new File(path);
		if (file.exists()) {
			// The result of delete is ignored, so a file that cannot be removed stays without
			// notice.
			file.delete();
		}
	}

	/**
	 * The log's status line, e.g. "Transcoding Status: Finished OK", or "" when the log is missing
	 * or holds none yet.
	 */
	public static String getReturnCodeFromLog(String logPath) {
		String status = "";
		// Splits on \n only; trim then drops any trailing \r, and a later status line replaces an
		// earlier one.
		for (String line : readLog(logPath).split("\n")) {
			if (line.startsWith(STATUS_PREFIX)) {
				status = line.trim();
			}
		}
		return status;
	}

	/** The whole log, or "" when there is none. */
	static String readLog(String logPath) {
		try {
			// A missing or unreadable file throws an IOException, which turns into an empty log
			// here.
			return new String(Files.readAllBytes(new File(logPath).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
