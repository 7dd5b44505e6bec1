/*
 * Runs the main screen: the user picks a video, chooses an edit from a spinner, and the chosen
 * edit runs as an ffmpeg command line in a background task while a progress dialog shows.
 * Selection handlers store the job in shared fields (criteria, progressTitle, progressMsg,
 * bitRateSelected, rotateType, fromTime, toTime) before starting TranscdingBackground, which reads
 * them to build the output path under external storage and the command. A polling thread reads
 * vk.log in workFolder to move the bar, and onPostExecute reads that log's final status to delete
 * the output or pass it to the media scanner. Spinner positions 3, 4 and 7 open other activities
 * instead, and the dialog's cancel button works through the Handler.
 */
package com.alderix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alderix.ffmpeg.GeneralUtils;
import com.alderix.ffmpeg.ProgressCalculator;
import com.alderix.services.MD5GetDeviceId;
import com.alderix.util.CustomVideoView;
import com.alderix.util.MyTimePickerDialog;
import com.alderix.util.TimePicker;
import com.alderix.videompthree.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import gfhfgj.bbhnmjthyj.gjnryj.wd.ckb;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click listener for the image buttons and its own selection listener for the edit
 * spinner, so onClick and onItemSelected branch on view id and spinner position.
 */
public class Activity_Main extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	Spinner editOptionsSpinner;

	/**
	 * Null means no video is picked; every edit that needs a source checks this before it starts a
	 * job.
	 */
	Uri uriVideo = null;
	MediaController mediaController;
	ImageView logoButton;
	ImageView cross_btn;
	ImageView help_Image;
	ImageView listFiles;
	LoadJNI vk;
	CustomVideoView videoView;
	ImageView folder;
	/**
	 * Kilobit rate as text ("64", "128" or "320"), appended with "k" to the mp3 command's -ab
	 * value. It is never reset, so a later convert keeps the last choice.
	 */
	String bitRateSelected;
	String deviceId;
	CharSequence[] items = { "64kbps (Low quality)", "128kbps (Avg quality)",
			"320kbps (High quality)" };
	TextView textView1;
	/**
	 * Absolute path of the picked video, passed to execute(); the task itself resolves the source
	 * again from uriVideo.
	 */
	String filePath = "";
	String workFolder = null;
	String vkLogPath = null;
	/**
	 * Chooses both the output folder and the command in doInBackground: "convert", "rotate",
	 * "crop" (remove audio) or "cut_video". Other values set here match none of these, so no
	 * command runs for them.
	 */
	String criteria = "";
	TextView justText;
	String progressTitle = "";
	String progressMsg = "";
	/**
	 * HH:mm:ss strings from the two time pickers; the cut command appends ".000" to each.
	 */
	String fromTime = "";
	String toTime = "";
	AdView adView;
	int id = 1;
	String android_id;
	LinearLayout addViewLayout;
	public ProgressDialog progressBar = null;
	private final int STOP_TRANSCODING_MSG = -1;
	private final int FINISHED_TRANSCODING_MSG = 0;
	String item = "";
	/**
	 * Video length in milliseconds as a string, read when "Cut Video" is chosen and parsed by both
	 * time pickers.
	 */
	String durationOfVideo = "";
	ArrayList<String> toBeScanned;
	/**
	 * Output path of the current job. Cancel and failed runs delete whatever file is at this path,
	 * so it must be set before the command starts.
	 */
	String folderpath = "";
	/**
	 * ffmpeg video filter text for the rotate command; empty means no rotation is chosen yet.
	 */
	String rotateType = "";
	/**
	 * Total duration in H:M:S form from convertMillis, shown in the picker titles and used as the
	 * upper bound in checkdate.
	 */
	String times = "";

	// if transcoding engine was started then stop it
	private Handler handler = new Handler() {
		// Created on the main thread, so it handles the cancel message there. It always dismisses
		// the dialog; for STOP_TRANSCODING_MSG it also calls fExit on the engine and deletes the
		// partial output file. Nothing happens if no dialog was ever made.
		@Override
		public void handleMessage(Message msg) {
			Log.i("ffmpeg", "Handler got message");
			if (progressBar != null) {
				progressBar.dismiss();
				if (msg.what == STOP_TRANSCODING_MSG) {
					Log.i("ffmpeg", "Got cancel message, calling fexit");
					vk.fExit(Activity_Main.this);
					try {
						File f = new File(folderpath);
						if (f.exists()) {
							f.delete();
						}
					} catch (Exception e) {

					}
				}
			}
		}
	};

	/**
	 * One edit job: onPreExecute shows the dialog on the UI thread, doInBackground builds and runs
	 * the command while a second thread updates progress, and onPostExecute reports the outcome
	 * from the log. The paths argument is not read; input comes from uriVideo and the shared
	 * fields.
	 */
	public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {
		Context _act;

		public TranscdingBackground(Context act) {
			_act = act;
		}

		/**
		 * Copies progressTitle and progressMsg into a new dialog with range 0..100. Because it is
		 * not cancelable, the Cancel button is the only way to stop a job from the dialog.
		 */
		@Override
		protected void onPreExecute() {
			// Create a progress bar to display live
			progressBar = new ProgressDialog(_act);
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			progressBar.setTitle(progressTitle);
			progressBar.setIcon(R.drawable.app_icon);
			progressBar.setMessage(progressMsg);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			progressBar.setCancelable(false);// enable/disable hiding progress
												// bar when touching outside
			progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// send message to handler to exit gracefully
							handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
						}
					});

			progressBar.show();
		}

		@Override
		protected Integer doInBackground(String... paths) {

			Log.i("ffmpeg", "doInBackground started...");

			// Delete the vk.log file (otherwise it will be appended to the old
			// one...)
			GeneralUtils.deleteFileUtil(workFolder + "vk.log");

			/**
			 * Hold a wakelock so that the device won't sleep during the
			 * transcoding
			 **/
			PowerManager powerManager = (PowerManager) _act
					.getSystemService(Context.POWER_SERVICE);
			// A partial lock keeps the CPU running with the screen off; it is released in the
			// finally block after the command returns or throws.
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
			Log.d("ffmpeg", "Acquire wake lock");
			wakeLock.acquire();
			// Base name up to the first dot, so "clip.v2.mp4" gives "clip", and a name with no dot
			// stays whole. It is used to name the output file.
			File file=FileUtils.getFile(_act, uriVideo);
			String fileName = file.getName();
			fileName = fileName.replaceAll("\\..*", "");
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// Defaults kept when metadata reading fails. On success the size comes from the first
			// frame's bitmap, e.g. a 1280x720 frame gives "1280x720", which only the cut command
			// uses.
			String resolution = "640x480";
			int videoHeight = 640;
			int videoWidth = 480;
			try {
				// Any failure here (unreadable file, no frame) is caught and the defaults stay.
				retriever.setDataSource(file.getAbsolutePath());
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
				retriever.setDataSource(file.getAbsolutePath());
				Bitmap bmp = retriever.getFrameAtTime();
				videoHeight = bmp.getHeight();
				videoWidth = bmp.getWidth();
				resolution = String.valueOf(videoWidth) + "x"
						+ String.valueOf(videoHeight);
			} catch (Exception e) {
				System.out.println("Exception");
			}

			vkLogPath = workFolder + "vk.log";

			// Output naming for all four jobs is folder + "/" + base name + random number from
			// 1..200 + extension, e.g. "clip" with 57 gives ".../ConvertedMP3/clip57.mp3". A
			// repeated number overwrites an earlier file, since every command passes -y.
			if(criteria.equals("convert")){
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoConvert/ConvertedMP3");
		        folderpath=folder.getAbsolutePath();              
				if(!folder.exists()){
					folder.mkdirs();
				}
				folderpath += "/" + fileName+ String.valueOf(randInt(1, 200)) + ".mp3";
			}else{
				// Same result as the branch above except that the folder File is passed through
				// FileUtils.getUri and getFile before mkdirs; folderpath is already taken from the
				// unconverted folder.
				File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoConvert/ConvertedMP3");		        
				folderpath=folder.getAbsolutePath();   
				Uri folderUri=FileUtils.getUri(folder);
				folder=FileUtils.getFile(_act,folderUri);
				if(!folder.exists()){
					folder.mkdirs();
				}
				
				folderpath += "/" + fileName+ String.valueOf(randInt(1, 200)) + ".mp3";
			}
			}else if(criteria.equals("rotate")){
			// Rotate output goes to Rotate as .mp4; both SDK branches do the same thing.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoConvert/Rotate");
		        folderpath=folder.getAbsolutePath();              
				if(!folder.exists()){
					folder.mkdirs();
				}
				folderpath += "/" + fileName+ String.valueOf(randInt(1, 200)) + ".mp4";
			}else{
				File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoConvert/Rotate");		        
				folderpath=folder.getAbsolutePath();   
				if(!folder.exists()){
					folder.mkdirs();
				}
				
				folderpath += "/" + fileName+ String.valueOf(randInt(1, 200)) + ".mp4";
			}
			}else if(criteria.equals("crop")){
				// "crop" is the Remove Audio option; its output goes to RemoveSound as .mp4.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoConvert/RemoveSound");
			        folderpath=folder.getAbsolutePath();              
					if(!folder.exists()){
						folder.mkdirs();
					}
					folderpath += "/" + fileName+ String.valueOf(randInt(1, 200)) + ".mp4";
				}else{
					File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoConvert/RemoveSound");		        
					folderpath=folder.getAbsolutePath();   
					if(!folder.exists()){
						folder.mkdirs();
					}
					
					folderpath += "/" + fileName+ String.valueOf(randInt(1, 200)) + ".mp4";
				}				
			}else if(criteria.equals("cut_video")){
				// Trimmed output goes to CutVideo as .mp4.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoConvert/CutVideo");
			        folderpath=folder.getAbsolutePath();              
					if(!folder.exists()){
						folder.mkdirs();
					}
					folderpath += "/" + fileName+ String.valueOf(randInt(1, 200)) + ".mp4";
				}else{
					File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoConvert/CutVideo");		        
					folderpath=folder.getAbsolutePath();   
					if(!folder.exists()){
						folder.mkdirs();
					}
					
					folderpath += "/" + fileName+ String.valueOf(randInt(1, 200)) + ".mp4";
				}				
			}

			/** run ffmpeg command **/
			/*TO CONVERT TO MP3*/
			String[] complexCommandConvert = { "ffmpeg", "-y", "-i", file.getAbsolutePath(), "-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab", bitRateSelected + "k", "-f", "mp3", folderpath };
			
			/*TO ROTATE VIDEO*/
			String[] complexCommandRotate = { "ffmpeg", "-y", "-i", file.getAbsolutePath(), "-strict","experimental", "-vf", rotateType, "-s", "320x240", "-r", "30", "-aspect", "4:3", "-ab", "48000", "-ac", "2", "-ar", "22050", "-b", "2097k", folderpath };
		
			/*TO REMOVE AUDIO*/
			String[] complexCommandRemoveSound = { "ffmpeg", "-y", "-i", file.getAbsolutePath(), "-strict","experimental", "-an", "-vcodec", "copy",folderpath };
			/*TO CUT VIDEO*/
		String[] complexCommandCutVideo = { "ffmpeg","-ss", fromTime+".000", "-to", toTime+".000", "-y", "-i",file.getAbsolutePath(), "-strict","experimental", "-s", resolution,"-r", "15", "-vcodec","mpeg4", "-b", "2097152","-ab", "48000","-ac", "2","-b", "2097152", "-ar","22050", folderpath };

			// vk is assigned a new instance for every job, so the Handler's fExit call acts on the
			// engine of the latest run.
			try {
				vk = new LoadJNI();

				// Run on different thread and allowing progress
				new Thread() {

					// A separate thread polls vk.log every 300 ms and moves the bar. It stops
					// polling only when the calculator reports 100, and then resets the
					// calculator and dismisses the dialog. The log stays for onPostExecute; the
					// next run deletes it first.
					ProgressCalculator pc = new ProgressCalculator(vkLogPath);

					// Values of 0 are skipped, so the bar does not move until the log yields a
					// first nonzero reading.
					public void run() {
						Log.d("ffmpeg", "Progress update started");
						try {
							while (true) {
								sleep(300);
								int progress = pc.calcProgress();
								if (progress != 0 && progress < 100) {
									progressBar.setProgress(progress);
								} else if (progress == 100) {
									Log.i("ffmpeg",
											"==== progress is 100, exiting Progress update thread");
									pc.initCalcParamsForNextInter();
									progressBar.dismiss();

									break;
								}

							}

						} catch (Exception e) {
							// Any exception, including an interrupted sleep, ends polling, and the
							// bar then stops moving.
							Log.e("threadmessage", e.getMessage());
						}
					}

				}.start();

				try {
					// Exactly one command runs, chosen by criteria; a value that matches none
					// leaves vk unused and the task goes straight on to onPostExecute.
					if(criteria.equals("convert"))
						vk.run(complexCommandConvert, workFolder,_act);
					else if(criteria.equals("rotate"))
						vk.run(complexCommandRotate, workFolder,_act);
					else if(criteria.equals("crop"))
						vk.run(complexCommandRemoveSound, workFolder,_act);
					else if(criteria.equals("cut_video"))
						vk.run(complexCommandCutVideo, workFolder,_act);
				} catch (Throwable e) {
					// Throwable is caught so an engine error still reaches the finally block and
					// releases the wake lock.
					Log.e("ffmpeg", "vk run exeption.", e);
				} finally {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					} else {
						Log.i("ffmpeg",
								"Wake lock is already released, doing nothing");
					}
				}

				Log.i("ffmpeg", "doInBackground finished");

			} catch (Exception e) {
			}

			// The return value is fixed; the outcome is read from vk.log in onPostExecute instead.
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

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("ffmpeg", "onPostExecute");
			super.onPostExecute(result);
			// Reads the final status line that the engine wrote to the log in workFolder; the
			// strings compared below must match it exactly.
			final String status = GeneralUtils
					.getReturnCodeFromLog(workFolder + "/vk.log");

			runOnUiThread(new Runnable() {

				@Override
				public void run() {					
					// Failed and stopped runs delete the output so no partial file is left in the
					// output folder.
					if (status.equals("Transcoding Status: Failed")) {
						try{				        	
							File f = new File(folderpath);
							if (f.exists()) {								
								f.delete();
							}	
							
							}catch (Exception e) {
								
							}
						Toast.makeText(_act, "Cannot convert the selected video file !!!", Toast.LENGTH_LONG).show();
					}else if(status.equals("Transcoding Status: Stopped")){
						try{				        	
							File f = new File(folderpath);
							if (f.exists()) {								
								f.delete();
							}	
							
							}catch (Exception e) {
								
							}
						Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();						
					}else if (status.equals("Transcoding Status: Finished OK")){
						// A fresh one-item list is built because scanFile reads toBeScanned, so
						// the new file is registered with the media store.
						toBeScanned = new ArrayList<String>();
						toBeScanned.add(folderpath);
						scanFile();
						Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
					}
				}
			});
		}

	}

	/**
	 * Builds the spinner, loads the ad, sets workFolder and wires every image button to onClick.
	 * The video view stays hidden until a video is picked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ckb.init(this);

		setContentView(R.layout.main_layout_nr);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/BASKVILL.TTF");

		/** Initialize the spinner with the edit options **/
		String[] editOptions = { "Select option", "Convert to mp3",
				"Remove Audio", "Change audio of video", "Cut audio",
				"Rotate Video ", "Cut Video", "Merge 2 Videos" };
		editOptionsSpinner = (Spinner) findViewById(R.id.spinner1);
		editOptionsSpinner.setOnItemSelectedListener(this);
		List<String> categories = new ArrayList<String>(Arrays.asList(editOptions));
		ArrayAdapter<String> dataAdapter = null;
		// Tells the spinner where to place it's data.
		dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, categories);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editOptionsSpinner.setAdapter(dataAdapter);
		addViewLayout=(LinearLayout) findViewById(R.id.addViewLayout);
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		deviceId=new MD5GetDeviceId().md5(android_id).toUpperCase();
		
		adView = (AdView) this.findViewById(R.id.adView);
	    
		// The ad area stays hidden until onAdLoaded shows it, so no empty strip is drawn if no ad
		// arrives.
		addViewLayout.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();

	    adView.loadAd(adRequest);
	    adView.setAdListener(new AdListener() {
	        @Override public void onAdLoaded() {
	            super.onAdLoaded();
	            // Code to be executed when an ad finishes loading.
	            addViewLayout.setVisibility(View.VISIBLE);
	        }
	    });

			workFolder = getFilesDir() + "/";
		Log.i("ffmpeg", getString(R.string.app_name) + " version: "
				+ GeneralUtils.getVersionName(this));

		// sets the log folder
		workFolder = getFilesDir() + "/";
		Log.i("ffmpeg", "workFolder (license and logs location) path: "
				+ workFolder);
		// Also set again in doInBackground before every job.
		vkLogPath = workFolder + "vk.log";

		help_Image = (ImageView) findViewById(R.id.help_image);
		help_Image.setOnClickListener(this);

		logoButton = (ImageView) findViewById(R.id.imageView5);
		logoButton.setOnClickListener(this);
		videoView = (CustomVideoView) findViewById(R.id.thumbNail);
		videoView.setOnClickListener(this);
		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);

		listFiles=(ImageView)findViewById(R.id.myfiles);
		listFiles.setOnClickListener(this);
		
		videoView.setVisibility(View.GONE);
		logoButton.setVisibility(View.VISIBLE);
		folder = (ImageView) findViewById(R.id.imageView1);
		folder.setOnClickListener(this);
		cross_btn = (ImageView) findViewById(R.id.cross_btn);
		cross_btn.setOnClickListener(this);

		cross_btn.setVisibility(View.GONE);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setTypeface(font);
		justText = (TextView) findViewById(R.id.justText);
		justText.setTypeface(font);
		
		  // Creates only the last folder level with mkdir, and both branches are the same.
		  // folderpath holds this folder until a job replaces it with an output path.
		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			  File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoCovert/");
		        folderpath=folder.getAbsolutePath();              
				if(!folder.exists()){
					folder.mkdir();
				}
		}else{
			File folder = new File(Environment.getExternalStorageDirectory()+ "/EasyVideoCovert/");		        
			folderpath=folder.getAbsolutePath();   
			if(!folder.exists()){
				folder.mkdir();
			}
			
		}
	}

	@Override
	public void onClick(View view) {
			// Ids are tested one after another rather than with else-if, so each id triggers only
			// its own block. Request code 2 marks a video pick in onActivityResult.
			if (view.getId() == R.id.browse_btn) {
			Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
			myIntent.setType("video/*");
			startActivityForResult(myIntent, 2);
		}
		if (view.getId() == R.id.imageView5) {
			Intent myIntent = new Intent(Intent.ACTION_GET_CONTENT);
			myIntent.setType("video/*");
			startActivityForResult(myIntent, 2);
		}
		if (view.getId() == R.id.imageView1) {
			openFolder();
		}
		// Clears the picked video and restores the start layout, so later edits report "Select
		// video first".
		if (view.getId() == R.id.cross_btn) {
			uriVideo = null;
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
			logoButton.setVisibility(View.VISIBLE);
			cross_btn.setVisibility(View.GONE);
		}
		if (view.getId() == R.id.concatenateVideo) {
			// This criteria value matches none of the task's branches; the merge work happens in
			// Activity_AddVideo.
			criteria = "concatenateVideo";
			Intent intent = new Intent(this, Activity_AddVideo.class);
			startActivity(intent);

		}
		if(view.getId()==R.id.help_image){
			Intent intent = new Intent(this, Activity_Help.class);
			startActivity(intent);
		}
		if(view.getId()==R.id.myfiles){
			Intent intent = new Intent(this, Activity_ListFiles.class);
			startActivity(intent);
		}
		

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow editOptions: 1 convert to mp3, 2 remove audio ("crop"), 3 re-encode
		// screen, 4 cut audio screen, 5 rotate, 6 cut video, 7 merge screen. Position 0 is the
		// placeholder and does nothing.
		item = parent.getItemAtPosition(position).toString();
		// Each case resets the spinner to 0 so the same option can be picked again, since a
		// spinner reports only changes of selection. Resetting triggers this method again with
		// position 0, which falls to default.
		switch (position) {
		case 1:
			criteria = "convert";
			progressTitle = "Converting video to mp3";
			editOptionsSpinner.setSelection(0);
			progressMsg = "Press the cancel button to end the operation";
			// The toast appears after criteria and titles are already set; they are overwritten by
			// the next pick anyway.
			if (uriVideo == null) {
				Toast.makeText(this, "Select video first", Toast.LENGTH_SHORT)
						.show();
			} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setTitle("Pick a Bit Rate");

				// No item is checked at first (-1). Rows 0..2 map to "64", "128" and "320",
				// matching items; the mp3 command passes the choice to -ab in kbit/s.
				builder1.setSingleChoiceItems(items, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int positions) {

								switch (positions) {
								case 0:
									bitRateSelected = "64";
									break;
								case 1:
									bitRateSelected = "128";
									break;
								case 2:
									bitRateSelected = "320";
									break;

								}
							}
						});

				builder1.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int position) {

								// A null rate (no row ever tapped) closes the dialog with no job
								// and no message.
								if (bitRateSelected != null) {

									if (!bitRateSelected.trim().equals("")) {
										new TranscdingBackground(
												Activity_Main.this)
												.execute(filePath);
									} else {
										Toast.makeText(Activity_Main.this,
												"BitRate not selected !!!",
												Toast.LENGTH_LONG).show();
									}
								}

							}
						});
				builder1.show();
			}

			break;

		case 5:
			editOptionsSpinner.setSelection(0);
			// Rotation type is chosen in showDialog, which starts the job only when a type is set.
			if (uriVideo == null) {
				Toast.makeText(this, "Select video first", Toast.LENGTH_SHORT)
						.show();
			} else {
				criteria = "rotate";
				progressTitle = "Rotating video ";
				progressMsg = "Press the cancel button to end the operation";

				if (uriVideo == null) {
					Toast.makeText(this, "Select video first",
							Toast.LENGTH_SHORT).show();
				} else {
					
					showDialog(view);
				}
			}
			break;
		case 2:
			editOptionsSpinner.setSelection(0);
			criteria = "crop";
			progressTitle = "Removing Audio";
			progressMsg = "Press the cancel button to end the operation";
			if (uriVideo == null) {
				Toast.makeText(this, "Select video first", Toast.LENGTH_SHORT)
						.show();
			} else {
				// No options are needed, so the job starts right away with the stream-copy
				// command.
				new TranscdingBackground(this).execute(filePath);
			}
			break;
		case 6:
			criteria = "cut_video";
			progressTitle = "Trimming video";
			editOptionsSpinner.setSelection(0);
			if (uriVideo == null) {
				Toast.makeText(this, "Select video first", Toast.LENGTH_SHORT)
						.show();
			} else {
				File file=FileUtils.getFile(this, uriVideo);
				String fileName = file.getName();
				fileName = fileName.replaceAll("\\..*", "");
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				// METADATA_KEY_DURATION is the length in milliseconds as a string, e.g. "125000"
				// for 2 min 5 s.
				retriever.setDataSource(file.getAbsolutePath());
				durationOfVideo = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// Starts the chain From picker, then To picker, then checkdate, which starts the
				// job only if the times pass its checks.
				showPickerFrom(view);

			}
			break;
		case 3:
			criteria = "cut_video_audio";
			editOptionsSpinner.setSelection(0);
			Intent intent=new Intent(this, Activity_ReEncode.class);
			startActivity(intent);
			break;
		case 7:
			editOptionsSpinner.setSelection(0);
			Intent intent_concatenate=new Intent(this, Activity_AddVideo.class);
			startActivity(intent_concatenate);
			break;
			
		case 4:
			editOptionsSpinner.setSelection(0);
			Intent intentCut=new Intent(this, Activity_CutAudio.class);
			startActivity(intentCut);
			break;

		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 is the video pick: the uri is stored, resolved to filePath and played in the
		// preview with controls.
		if (requestCode == 2 && data != null) {
			uriVideo = data.getData();
			videoView.setVisibility(View.VISIBLE);
			logoButton.setVisibility(View.GONE);
			filePath=FileUtils.getFile(this, uriVideo).getAbsolutePath();
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(uriVideo);
			videoView.requestFocus();
			videoView.start();
			cross_btn.setVisibility(View.VISIBLE);
		
		} else if(requestCode == 4 && data != null){
			Intent intent = new Intent(Intent.ACTION_VIEW);
				uriVideo = data.getData();
				String ff=FileUtils.getFile(this, uriVideo).getAbsolutePath();
				if(ff.contains(".mp3")){
					intent.setDataAndType(Uri.fromFile(new File(ff)), "audio/*");
					startActivity(intent);
				}
				
				else if(ff.contains(".mp4")){
					intent.setDataAndType(Uri.fromFile(new File(ff)), "video/*");
					startActivity(intent);
				}
				else if(ff.contains(".3gp")){
					intent.setDataAndType(Uri.fromFile(new File(ff)), "video/*");
					startActivity(intent);
				}
				
				
		}
		else if (resultCode == RESULT_CANCELED) {
			uriVideo = null;
			Toast.makeText(this, "Cancelled!", Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Each field is padded to two digits, e.g. 1 h 5 min 9 s gives "01:05:09". Setting a time
	 * opens the second picker, so the To time is always chosen after the From time.
	 */
	public void showPickerFrom(final View v) {
		times=convertMillis(Long.parseLong(durationOfVideo));
        MyTimePickerDialog mTimePicker;
          mTimePicker= new MyTimePickerDialog(this,"FromTime -Total Duration: "+times, new MyTimePickerDialog.OnTimeSetListener() {
                              @Override
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute,int selectedSecond) {
                  fromTime=String.format("%02d", selectedHour)+":"+String.format("%02d", selectedMinute)+":"+String.format("%02d", selectedSecond);
                  showPickerTo(v);
                }
            }, 0,0,0, true);
          
          mTimePicker.show();
	}
	
	public void showPickerTo(final View v) {
		// times is computed again here because checkdate compares against it after this picker
		// closes.
		times=convertMillis(Long.parseLong(durationOfVideo));
        MyTimePickerDialog mTimePicker;
          mTimePicker= new MyTimePickerDialog(this,"To -Total Duration: "+times, new MyTimePickerDialog.OnTimeSetListener() {
                              @Override
                public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute,int selectedSecond) {
                  toTime=String.format("%02d", selectedHour)+":"+String.format("%02d", selectedMinute)+":"+String.format("%02d", selectedSecond);
                  // The message built here is the one the trimming dialog shows; it must be set
                  // before checkdate starts the task.
                  progressMsg = "Time:"+fromTime+"-"+toTime+"\nPress the cancel button to end the operation";
                  checkdate(fromTime, toTime);
                }
            }, 0,0,0, true);
          
          mTimePicker.show();
	}
	
	/**
	 * Asks the media scanner to index the storage root and then opens a chooser for any file type
	 * with request code 4. Before KitKat it broadcasts ACTION_MEDIA_MOUNTED; from KitKat on it
	 * broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE.
	 */
	public void openFolder() {
		toBeScanned =new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath());
			intent.setDataAndType(uri, "*/*");
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
			toBeScanned.add(Environment.getExternalStorageDirectory().getPath());			
			scanFile();
		} else {
			
			Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath());
			intent.setDataAndType(uri, "*/*");
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			toBeScanned.add(Environment.getExternalStorageDirectory().getPath());		
			scanFile();
		}
		
		startActivityForResult(Intent.createChooser(intent, "Open folder"), 4);
	}
	
	@Override
	public void onBackPressed() {
		// Confirms before leaving; OK clears the app cache and finishes, Cancel only closes the
		// dialog.
		AlertDialog.Builder del_Dialog = new AlertDialog.Builder(Activity_Main.this);	
		del_Dialog.setMessage("Are you sure you want to exit EasyToConvert ?");
		del_Dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						deleteCache(getApplicationContext());
						finish();
					}
				});	
		del_Dialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {						
					}
				});
		del_Dialog.show();	
	}
	
	/**
	 * Splits milliseconds into whole hours, minutes and seconds with no padding, e.g. 3723500
	 * gives 3723 s, then 1 h, 2 min, 3 s, so "1:2:3". Fractions of a second are dropped.
	 */
	public static String convertMillis(long millis){
		
		long seconds = millis/1000;
		long hours=seconds/3600;
		seconds=seconds%3600;
		long minutes=(seconds/60)%60;
		seconds=seconds%60;

		return new StringBuilder().append(hours)
	            .append(":").append(minutes).append(":")
	            .append(seconds).toString();
	
	}
	
	public void showDialog(final View v){
		 // Resetting first means OK without a choice starts nothing, even after an earlier rotate.
		 rotateType="";
		final CharSequence[] items = {"Rotate 90 clockwise", "Rotate 90 anti clockwise", "Rotate 180  clockwise", "Rotate 180 anti clockwise"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);         
        builder.setTitle("Pick a type");
        builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if(!rotateType.equals("")){
							new TranscdingBackground(
									Activity_Main.this)
									.execute(filePath);
						}
					}
				});
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog,
					int which) {
                // 180 degrees is built as the same 90 degree transpose applied twice, so the two
                // 180 options differ only in direction of the steps.
                if ("Rotate 90 clockwise".equals(items[which])) {
                	rotateType="transpose=1";
                } else if ("Rotate 90 anti clockwise".equals(items[which])) {
                	rotateType="transpose=2";
                } else if ("Rotate 180  clockwise".equals(items[which])) {
                	rotateType="transpose=1,transpose=1";
                } else if ("Rotate 180 anti clockwise".equals(items[which])) {
                	rotateType="transpose=2,transpose=2";
                }
    }
            
});
        builder.show();
	}
	
	
	 /**
	  * nextInt(n) gives 0..n-1, so adding min gives min..max inclusive; with 1 and 200 that is
	  * 1..200. max must be at least min, or nextInt throws.
	  */
	 public static int randInt(int min, int max) {

	    Random rand = new Random();
	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}
	 
	 /*
	  * Handling Orientation
	  */
	 
	 @Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			
			// Landscape goes full screen with a 400x400 video surface. In portrait, a device
			// with no telephony radio (PHONE_TYPE_NONE) gets 800x800, and all others 400x400.
			if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				// The force-not-fullscreen flag is cleared before fullscreen is set, since the
				// portrait branch sets that flag.
				this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Both the view's own size and the surface holder size are set so the drawn video
				// matches the view.
				videoView.resizeVideo(400, 400);
				videoView.getHolder().setFixedSize(400, 400);
			}
			else
			{
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				TelephonyManager m = (TelephonyManager)
	                    getSystemService(TELEPHONY_SERVICE);
				int phone_type = m.getPhoneType();
				// phone_type will return 1 for GSM,  2 for CDMA phones,
				if(phone_type ==TelephonyManager.PHONE_TYPE_NONE){
					videoView.resizeVideo(800, 800);
					videoView.getHolder().setFixedSize(800, 800);
				}
				else{
					videoView.resizeVideo(400, 400);
					videoView.getHolder().setFixedSize(400, 400);
				}
			}

		}
	 
	 
	/**
	 * Deletes the cache directory and its contents, the directory included; any exception is
	 * swallowed so exit still goes ahead.
	 */
	public static void deleteCache(Context context) {
		try {			
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth first and returns false at the first child that fails, leaving the rest in
	 * place. For a plain file it just deletes the file.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}		
		// The directory is now empty so delete it
		return dir.delete();
	}
	
	/**
	 * Reads toBeScanned, so a caller must fill that list first; openFolder and onPostExecute do.
	 * The completion callback ignores its results.
	 */
	public void scanFile() {
		String[] toBeScannedStr = new String[toBeScanned.size()];
        toBeScannedStr = toBeScanned.toArray(toBeScannedStr);
        MediaScannerConnection.scanFile(this, toBeScannedStr, new String[]{"video/*","audio/*"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {              
                    }
                });
		}
	
	
	
	/**
	 * All three values are parsed as HH:mm:ss, so "0:2:5" for 125 s also parses. Example with that
	 * duration: from "00:00:10" and to "00:01:00" start the job; to "00:03:00" shows the To-time
	 * toast. The From-time check at the end runs on its own and can add a second toast.
	 */
	public void checkdate(String from, String to) {
	    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	    Date d1 = null;
	    Date d2 = null;
	    Date d3 = null;

	    try {
	        d1 = sdf.parse(from);
	        d2 = sdf.parse(to);
	        d3 = sdf.parse(times);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }

	    //compare d2(to time) with d3(duration)
	    long compareD2D3=compareToTwo(d2, d3);
	    // A To time equal to the duration is neither below nor above it, so that case starts no
	    // job and shows no toast.
	    if(compareD2D3<0){
	        //to time is less then duration, compare d1(from time) with d2(to time)
	    	long compared1d2=compareTo(d1, d2);
	        if(compared1d2<0)
	        {
	        	new TranscdingBackground(
						Activity_Main.this)
						.execute(filePath);

	        }
	        else if(compared1d2>0){
	             //from time greater than to time
	        	 runOnUiThread(new Runnable() {	                	 
	 	    		@Override
	 				public void run() {
	 					Toast.makeText(Activity_Main.this, "From time greater than duration !!!", Toast.LENGTH_LONG).show();
	 				}
	 			});
	        }else
	        {   
	            //from time and totime are equal
	        	  runOnUiThread(new Runnable() {	                	 
	        	 		@Override
	        			public void run() {
	        				Toast.makeText(Activity_Main.this, "Both from and to times are equal !!!", Toast.LENGTH_LONG).show();
	        			}
	        		});
	        }
	    }
	    if(compareD2D3>0){
	        //to time is greater then duration
	    	  runOnUiThread(new Runnable() {	 
	    	 		@Override
	    			public void run() {
	    				Toast.makeText(Activity_Main.this, "To time greater then duration !!!", Toast.LENGTH_LONG).show();
	    			}
	    		});
	    }

	    //compare from time(1) with duration(3)
	            long compared1d3=compareToOne(d1, d3);
	            if(compared1d3>0){
	               //from time is greater then duration 
	            	  runOnUiThread(new Runnable() {	                	 
	         	 		@Override
	         			public void run() {
	         				Toast.makeText(Activity_Main.this, "From time greater then duration !!!", Toast.LENGTH_LONG).show();
	         			}
	         		});
	            }

	    }
	
	/**
	 * The three compare methods share one formula: the difference of the two times in
	 * milliseconds, negative when the first is earlier and zero when equal.
	 */
	public static long compareTo(Date date1,Date date2){
	return date1.getTime()-date2.getTime();
	}

	public static long compareToOne(Date date1,Date date3){
	return date1.getTime()-date3.getTime();
	}
	//compare d2(to time) with d3(duration)
	public static long compareToTwo(Date date2,Date date3){
	return date2.getTime()-date3.getTime();
	}


}
