// Stand-in for the native ffmpeg loader: it hands each command on to the machine's ffmpeg
// (Debian's package) as a separate process.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoadJNI {
	private volatile Process process;
	private volatile boolean stopped = false;

	/**
	 * Runs the command (it starts with "ffmpeg") with no input, its output appended to
	 * workFolder + "vk.log" as it runs, and blocks until it ends. Then the status line goes to the
	 * log: Finished OK (exit 0), Stopped (ended by fExit) or Failed.
	 */
	public void run(String[] command, String workFolder, Context context) {
		File log = new File(workFolder + "vk.log");
		String status = "Failed";
		try {
			// Unlike the library, which runs its bundled native ffmpeg, this stub needs an ffmpeg
			// executable on the PATH, because ProcessBuilder starts command[0] as a program.
			ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
			process = builder.start();
			process.getOutputStream().close();
			int exitCode = process.waitFor();
			if (stopped) {
				status = "Stopped";
			} else if (exitCode == 0) {
				status = "Finished OK";
			}
		} catch (IOException | InterruptedException e) {
			status = stopped ? "Stopped" : "Failed";
		}
		try (FileWriter writer = new FileWriter(log, true)) {
			writer.write("\nTranscoding Status: " + status + "\n");
		} catch (IOException e) {
		}
	}

	/** Ends the running ffmpeg. */
	public void fExit(Context context) {
		stopped = true;
		Process running = process;
		if (running != null) {
			running.destroy();
		}
	}
}
