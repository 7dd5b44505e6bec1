/*
 * Lets the user pick one video and one audio file, then has ffmpeg, run through LoadJNI, copy the
 * first stream of each into one MP4 under EasyVideoConvert/ReEncode, named after the video.
 * onActivityResult stores the picked Uris and paths (request 1 for video, 2 for audio). The add
 * button starts TranscdingBackground only when both paths are set. That task holds a wake lock
 * while vk.run blocks, and a side thread polls ProgressCalculator over vk.log to move the progress
 * dialog. The dialog's Cancel sends STOP_TRANSCODING_MSG to handler, which calls fExit and deletes
 * the output file. onPostExecute reads the final status from the log and either deletes the output
 * or media-scans it.
 */
package com.alderix.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderix.ffmpeg.GeneralUtils;
import com.alderix.ffmpeg.ProgressCalculator;
import com.alderix.videompthree.R;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.ArrayList;

public class Activity_ReEncode extends Activity implements View.OnClickListener {

	Uri uriVideo;
	Uri uriAudio;
	Button selectVideo, selectAudio, addIt;

	RelativeLayout scrollId;
	ImageView videoBitMap, listFiles;
	TextView audio_txt, textView1;
	/**
	 * An empty string means nothing was picked yet; the add button checks for that before starting
	 * work.
	 */
	String videoFilePath = "", audioFilePath = "";

	ArrayList<String> toBeScanned;

	/**
	 * Created anew for each task run; handler uses the latest one for fExit.
	 */
	LoadJNI vk;
	/**
	 * App-private files directory, ending in a slash, where vk.log is written and read.
	 */
	String workFolder = null;
	String vkLogPath = null;
	String criteria = "";
	int id = 1;
	public ProgressDialog progressBar;

	String bitRateSelected;

	/** Messages **/
	private final int STOP_TRANSCODING_MSG = -1;
	/**
	 * Codes for handler; only STOP_TRANSCODING_MSG leads to anything beyond dismissing the dialog.
	 */
	private final int FINISHED_TRANSCODING_MSG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copy_music);


		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BASKVILL.TTF");

		selectVideo = (Button) findViewById(R.id.selectVideo);
		selectVideo.setOnClickListener(this);
		selectVideo.setTypeface(face);

		selectAudio = (Button) findViewById(R.id.selectAudio);
		selectAudio.setOnClickListener(this);
		selectAudio.setTypeface(face);

		
		
	
		audio_txt = (TextView) findViewById(R.id.audio_txt);
		audio_txt.setTypeface(face);
		
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setTypeface(face);

		listFiles = (ImageView) findViewById(R.id.myfiles);
		listFiles.setOnClickListener(this);

		videoBitMap = (ImageView) findViewById(R.id.imageView1);

		addIt = (Button) findViewById(R.id.add);
		addIt.setOnClickListener(this);
		addIt.setTypeface(face);

		
		workFolder = getFilesDir() + "/";

		String verName = GeneralUtils.getVersionName(this);
		Log.i("ffmpeg", getString(R.string.app_name) + " version: " + verName);

		workFolder = getFilesDir() + "/";
		Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);

		vkLogPath = workFolder + "vk.log";
		Log.i("ffmpeg", "vk log (native log) path: " + vkLogPath);

		// mkdir creates a single level, which is enough here because the parent is the external
		// storage root.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoCovert/");
			if (!folder.exists()) {
				folder.mkdir();
			}
		} else {
			File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoCovert/");
			if (!folder.exists()) {
				folder.mkdir();
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Each id is tested separately. Request codes 1 and 2 are matched again in
		// onActivityResult.
		if (v.getId() == R.id.selectVideo) {
			Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
			mediaChooser.setType("video/*");
			startActivityForResult(mediaChooser, 1);
		}

		if (v.getId() == R.id.selectAudio) {
			Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
			mediaChooser.setType("audio/*");
			startActivityForResult(mediaChooser, 2);
		}

		if (v.getId() == R.id.myfiles) {
			Intent intent = new Intent(this, Activity_ListFiles.class);
			startActivity(intent);
		}

		if (v.getId() == R.id.add) {
			// The video is checked first, so with both missing only the video toast appears.
			if (videoFilePath.equals("")) {
				Toast.makeText(this, "Select video first", Toast.LENGTH_SHORT).show();
			} else if (audioFilePath.equals("")) {
				Toast.makeText(this, "Select audio first", Toast.LENGTH_SHORT).show();
			} else {
				// doInBackground works from the uriVideo and uriAudio fields, not from this
				// argument.
				new TranscdingBackground(this).execute(videoFilePath);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result with data is taken regardless of resultCode, and a thumbnail of the chosen
		// video is shown.
		if (requestCode == 1) {
			if (data != null) {
				uriVideo = data.getData();
				videoFilePath = FileUtils.getFile(this, uriVideo).getAbsolutePath();

				Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
				videoBitMap.setImageBitmap(bMap);
			}
		}

		// The else branch also catches a cancelled video pick. For request 1 with RESULT_CANCELED,
		// the test requestCode == 2 fails, so the "Cancelled!" toast appears.
		if (requestCode == 2 && data != null) {
			uriAudio = data.getData();
			audioFilePath = FileUtils.getFile(this, uriAudio).getAbsolutePath();
			audio_txt.setText(audioFilePath);
			System.out.println("uriAudio= " + uriAudio);

		} else if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this, "Cancelled!", Toast.LENGTH_LONG).show();
		}
	}

	/** Transcoding Background Async Task **/
	public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {
		/**
		 * Context used for the dialog, the PowerManager, FileUtils lookups and toasts.
		 */
		Context _act;

		public TranscdingBackground(Context act) { // constructor
			_act = act;
		}

		/** PreExecute **/
		@Override
		protected void onPreExecute() {
			// progressBar is an outer field so that the polling thread and handler can reach it.
			// setCancelable(false) leaves the Cancel button as the only way to close it early.
			progressBar = new ProgressDialog(_act);
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setTitle("Converting file");
			progressBar.setMessage("Press the cancel button to end the operation");
			progressBar.setMax(100);
			progressBar.setIcon(R.drawable.app_icon);
			progressBar.setProgress(0);
			progressBar.setCancelable(false);
			progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Routed through handler so the stop work runs on the main thread.
					handler.sendEmptyMessage(STOP_TRANSCODING_MSG);

				}
			});

			progressBar.show();
		}

		/** DoInBackground **/
		@Override
		protected Integer doInBackground(String... paths) {
			Log.i("ffmpeg", "doInBackground started...");
			// This is the log path that ProgressCalculator and getReturnCodeFromLog read later.
			GeneralUtils.deleteFileUtil(workFolder + "/vk.log");

			PowerManager powerManager = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off; the finally block at
			// the end of the run releases it.
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
			Log.d("ffmpeg", "Acquire wake lock");
			wakeLock.acquire();

			System.out.println("URL VIDEO PATH==" + uriVideo.getPath() + "/");

			File videoFile = FileUtils.getFile(_act, uriVideo);
			String videoName = videoFile.getName();
			// Cut at the first dot: "clip.final.mp4" gives "clip". A name with no dot stays whole.
			videoName = videoName.replaceAll("\\..*", "");

			
			File audioFile = FileUtils.getFile(_act, uriAudio);
			String audioName = audioFile.getName();
			audioName = audioName.replaceAll("\\..*", "");


			// Any exception in this block is swallowed and leaves resolution empty.
			String resolution = "";
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(audioFile.getAbsolutePath());
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
				retriever.setDataSource(audioFile.getAbsolutePath());
				Bitmap bmp = retriever.getFrameAtTime();

				int videoHeight = bmp.getHeight();
				int videoWidth = bmp.getWidth();

				System.out.println("videoHeight =" + videoHeight);
				System.out.println("videoWidth  =" + videoWidth);

				resolution = String.valueOf(videoWidth) + "x" + String.valueOf(videoHeight);
			} catch (Exception e) {
				System.out.println("Exception");
			}

			vkLogPath = workFolder + "vk.log";
			// Example: a video named "clip.final.mp4" gives
			// ".../EasyVideoConvert/ReEncode/clip.mp4". mkdirs also creates EasyVideoConvert if it
			// is missing.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/ReEncode");
				folderpath = folder.getAbsolutePath();
				if (!folder.exists()) {
					folder.mkdirs();
				}
				folderpath = folderpath + "/" + videoName + ".mp4";
			} else {
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/ReEncode");
				folderpath = folder.getAbsolutePath();
				if (!folder.exists()) {
					folder.mkdirs();
				}
				folderpath = folderpath + "/" + videoName + ".mp4";
			}

			// "-c copy" copies the streams without re-encoding. "-map 0:0" takes the first stream
			// of the video input and "-map 1:0" the first stream of the audio input. "-shortest"
			// ends the output with the shorter of the two.
			String[] complexCommandRencode = { "ffmpeg", "-i",videoFile.getAbsolutePath(), "-i",audioFile.getAbsolutePath(), "-c", "copy",
					"-map", "0:0", "-map", "1:0", "-strict", "experimental", "-shortest", folderpath};
			try {
				vk = new LoadJNI();
				new Thread() {
					ProgressCalculator pc = new ProgressCalculator(vkLogPath);

					public void run() {
						Log.d("ffmpeg", "Progress update started");
						try {

							// Polls every 300 ms. A reading of 0 is ignored as not started. The
							// loop only ends at exactly 100, which resets the calculator and
							// closes the dialog, or when an exception is thrown.
							while (true) {
								sleep(300);
								int nProgress = pc.calcProgress();
								if (nProgress != 0 && nProgress < 100) {
									progressBar.setProgress(nProgress);
								} else if (nProgress == 100) {
									// set progress complete
									Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
									pc.initCalcParamsForNextInter();
									progressBar.dismiss();
									break;
								}
							}

						} catch (Exception e) {
							Log.e("threadmessage", e.getMessage());
						}
					}
				}.start();

				try { /* run transcoding */
					// Blocks this background thread until ffmpeg returns. Catching Throwable keeps
					// native errors from ending the task, and the finally block releases the wake
					// lock either way.
					vk.run(complexCommandRencode, workFolder, _act);
				} catch (Throwable e) {
					Log.e("ffmpeg", "vk run exeption.", e);
				} finally {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					} else {
						Log.i("ffmpeg", "Wake lock is already released, doing nothing");
					}
				}
				Log.i("ffmpeg", "doInBackground finished");
			} catch (Exception e) {
				System.out.println("Exception is =" + e.getLocalizedMessage());
			}
			// The result value is not used. onPostExecute gets the outcome from the log instead.
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onCancelled() {
			Log.i("ffmpeg", "onCancelled");
			super.onCancelled();
		}

		/** PostExecute **/
		@Override
		protected void onPostExecute(Integer result) {
			Log.i("ffmpeg", "onPostExecute");
			super.onPostExecute(result);
			// The status is matched exactly against the three strings below; any other text,
			// including a missing status, falls to the generic toast.
			final String status = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (status.equals("Transcoding Status: Failed")) {
						try {
							File file = new File(folderpath);
							if (file.exists())
								file.delete();

						} catch (Exception e) {

						}

						Toast.makeText(_act, "Process Failed !!!", Toast.LENGTH_LONG).show();
					} else if (status.equals("Transcoding Status: Stopped")) {
						try {
							File file = new File(folderpath);
							if (file.exists())
								file.delete();

						} catch (Exception e) {

						}

						Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();
					} else if (status.equals("Transcoding Status: Finished OK")) {
						// scanFile reads toBeScanned, so it must hold the new output path before
						// the call.
						toBeScanned = new ArrayList<String>();
						toBeScanned.add(folderpath);
						scanFile();
						
						Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!",Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
					}
				}
			});

		}

	}

	
	/** Handle Stop Transcoding Button **/
	String folderpath = "";
	
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there. Any
	 * message closes the dialog, but only the stop code also stops vk and deletes the file at
	 * folderpath.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Log.i("ffmpeg", "Handler got message");
			if (progressBar != null) {
				progressBar.dismiss();

				if (msg.what == STOP_TRANSCODING_MSG) {
					Log.i("ffmpeg", "Got cancel message, calling fexit");
					vk.fExit(Activity_ReEncode.this);

					try {
						File file = new File(folderpath);
						if (file.exists())
							file.delete();

					} catch (Exception e) {

					}
				}
			}
		}
	};

	/**
	 * Hands the paths in toBeScanned to the media scanner with video and audio MIME types. The
	 * callback only logs.
	 */
	public void scanFile() {

		String[] toBeScannedStr = new String[toBeScanned.size()];
		toBeScannedStr = toBeScanned.toArray(toBeScannedStr);

		MediaScannerConnection.scanFile(this, toBeScannedStr, new String[] { "video/*", "audio/*" },
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						System.out.println("SCAN COMPLETED: " + path);

					}
				});

	}
}
