/*
 * Lets the user pick two videos, shows a thumbnail and reads size and type for each, then joins
 * them with FFmpeg run through LoadJNI into one mp4 under "EasyVideoConvert/ConcatenateVideo" on
 * external storage. Each AsyncTask deletes the native log, holds a partial wake lock, starts a
 * thread that polls that log through ProgressCalculator every 300 ms to drive a shared
 * ProgressDialog, and blocks in vk.run. The dialog's Cancel button posts STOP_TRANSCODING_MSG to
 * handler, which calls fExit on the current LoadJNI and deletes the output file. When the join
 * ends, onPostExecute reads the status line from the log and either deletes the output or
 * media-scans it. Two further tasks first convert each input to a temporary .mpeg file, each
 * starting the next step from its progress thread when progress reaches 100.
 */
package com.alderix.activities;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderix.ffmpeg.GeneralUtils;
import com.alderix.ffmpeg.ProgressCalculator;
import com.alderix.videompthree.R;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implementing OnClickListener lets one onClick dispatch on view id for every button and image set
 * up in onCreate.
 */
public class Activity_AddVideo  extends Activity implements OnClickListener
{

	Button selectVideo1, selectVideo2, addIt;
	/**
	 * Set from the picker result in onActivityResult and resolved to files again by each task, so
	 * a task must not start before both picks have returned.
	 */
	Uri uriVideo, uriVideo2;
	ImageView listFiles, info;
	RelativeLayout scrollId;
	TextView textView5;
	ImageView videoBitmap1, videoBitmap2;

	/**
	 * The empty string means no video has been picked for that slot yet; onClick tests for it
	 * before starting the join.
	 */
	String videoFilePath = "";
	String videoFilePath2 = "";
	/**
	 * Paths of the temporary .mpeg files written by TranscdingBackgroundNew and
	 * TranscdingBackgroundNew1; both are written into the list file once the second conversion
	 * reaches 100.
	 */
	String folderpath1 = "";
	String folderpath2 = "";
	/**
	 * Holds the app folder after onCreate, then the output mp4 path once a join task has built it;
	 * the cancel handler and onPostExecute delete whatever path it holds then.
	 */
	String folderpath = "";
	String videoHeight1, videoHeight2, videoWidth1, videoWidth2, videoType1,
	videoType2, bitRateSelected;
	/**
	 * Width divided by height as ints, e.g. 1920/1080 gives 1; if parsing fails, the values from
	 * an earlier pick stay.
	 */
	int aspect1, aspect2;
	double aspectRatio1, aspectRatio2;
	ArrayList<String> toBeScanned;
	/**
	 * Replaced by each task before its run, so the cancel handler stops the run that started most
	 * recently.
	 */
	LoadJNI vk;
	String workFolder = null;
	String vkLogPath = null;
	public ProgressDialog progressBar;
	/**
	 * Message codes for handler; only the stop code makes it call fExit.
	 */
	private final int STOP_TRANSCODING_MSG = -1;
	private final int FINISHED_TRANSCODING_MSG = 0;
	private PopupWindow pwindo;
	String criteria = "";
	int id=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		// One font loaded from assets is shared by every labelled view below.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/BASKVILL.TTF");
		selectVideo1 = (Button)findViewById(R.id.selectVideo1);
		selectVideo1.setOnClickListener(this);
		
		
		selectVideo1.setTypeface(face);
		

		selectVideo2 = (Button)findViewById(R.id.selectVideo2);
		selectVideo2.setOnClickListener(this);

		selectVideo2.setTypeface(face);

		addIt = (Button)findViewById(R.id.add);
		addIt.setOnClickListener(this);
		addIt.setTypeface(face);

		listFiles = (ImageView)findViewById(R.id.myfiles);
		listFiles.setOnClickListener(this);
		
		

		info = (ImageView)findViewById(R.id.info);
		info.setOnClickListener(this);

		textView5 = (TextView)findViewById(R.id.textView5);
		textView5.setOnClickListener(this);
		textView5.setTypeface(face);

		videoBitmap1 = (ImageView)findViewById(R.id.imageView3);
		videoBitmap2 = (ImageView)findViewById(R.id.imageView1);

		// workFolder ends in a slash, so later paths built as workFolder + "/vk.log" contain a
		// double slash; java.io.File resolves both forms to the same file.
		workFolder = getFilesDir() + "/";
		Log.i("ffmpeg", getString(R.string.app_name) + " version: " + GeneralUtils.getVersionName(this));

		workFolder = getFilesDir() + "/";
		Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);

		vkLogPath = workFolder + "vk.log";
		Log.i("ffmpeg", "vk log (native log) path: " + vkLogPath);
		
		// Both branches build the same path, so the SDK check does not change the result; mkdir
		// makes only this last level and its result is not checked.
		if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT)
		{

			File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoCovert/");
			folderpath=folder.getAbsolutePath();
			if (!folder.exists())
			{
				
				folder.mkdir();
				
			}
		}
		else
		{

			File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoCovert/");
			folderpath=folder.getAbsolutePath();
			if (!folder.exists())
			{
				
				folder.mkdir();

			}
		}

	} 

	// handler for FFmpeg
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		// The Handler is built while the activity is constructed on the main thread, so messages
		// are handled there; a message that comes before any task has created progressBar is
		// ignored.
		@Override
		public void handleMessage(Message msg) 
		{
			Log.i("ffmpeg", "Handler got message");
			if (progressBar != null) {
				progressBar.dismiss();
				if (msg.what == STOP_TRANSCODING_MSG)
				{
					Log.i("ffmpeg", "Got cancel message, calling fexit");
					// Asks the native FFmpeg run to exit, which lets vk.run return in the
					// background thread so that the wake lock is released.
					vk.fExit(Activity_AddVideo.this);
					try {
                        // File.delete removes a file or an empty folder; any exception here is
                        // dropped so the cancel still completes.
                        File f = new File(folderpath);
                        if(f.exists()){
                            f.delete();
                        }
                    }catch (Exception ex){

                    }
				}

			}
		}
	};

	
	@Override
	public void onClick(View view)
	{
		
		// The checks are separate ifs, not else-ifs; each view id matches at most one of them.
		if (view.getId() == R.id.selectVideo1)
		{
			// The request code, 1 or 2, tells onActivityResult which slot the picked video fills.
			Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
			mediaChooser.setType("video/*");
			startActivityForResult(mediaChooser,1);
		}

		if (view.getId() == R.id.selectVideo2)
		{
			Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
			mediaChooser.setType("video/*");
			startActivityForResult(mediaChooser,2);
		}

		if (view.getId()==R.id.myfiles)
		{
			Intent intent = new Intent(this,Activity_ListFiles.class);
			startActivity(intent);
		}
		if(view.getId()==R.id.info)
		{
			initiatePopupWindow() ;
		}

		// The join needs both slots: either empty path shows the same toast and nothing starts.
		if (view.getId()==R.id.add)
		{
			if (videoFilePath.equals(""))
			{
				Toast.makeText(this,"Select video first",Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Both selections are required before the concat starts.
				if (videoFilePath2.equals(""))
				{
					Toast.makeText(this,"Select video first",Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The task resolves its inputs from uriVideo and uriVideo2, so the argument
					// passed to execute only matches the AsyncTask signature.
					TranscdingBackground transcoding  = new TranscdingBackground(this); 
					transcoding.execute(videoFilePath);
					
							
				}

			}
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// "###" has no fraction digits, so format rounds to a whole number using DecimalFormat's
		// default half-even mode: 1.5 gives "2" and 2.5 gives "2".
		DecimalFormat df = new DecimalFormat("###");
		if (requestCode == 1)
		{
			if (data != null)
			{
				uriVideo = data.getData();
				// FileUtils turns the content URI into a File so that the metadata retriever and
				// the thumbnail helper can open it by path.
				videoFilePath = FileUtils.getFile(this,uriVideo).getAbsolutePath();
			
				System.out.println("uriVideo= "+uriVideo);

				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(videoFilePath);

				// The bit rate is only logged; nothing later reads it.
				String bitRate = retriever.extractMetadata
						(MediaMetadataRetriever.METADATA_KEY_BITRATE);
				System.out.println("BitRate" + bitRate);
				videoHeight1 = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				videoWidth1 = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				videoType1 = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
				// Integer division truncates: 1280x720 gives 1. The double ratio 1.777… is then
				// formatted with "###", which has no fraction digits, so it is stored as 2.0. A
				// file that tells no width or height, or a height of 0, leaves both unset.
				try {
					// Integer.parseInt(null) throws when a key is missing, and a zero height makes
					// the int division throw; the catch covers both.
					aspect1 = Integer.parseInt(videoWidth1) / Integer.parseInt(videoHeight1);
					System.out.println(aspect1);
					aspectRatio1 = Double.parseDouble(videoWidth1) / Double.parseDouble(videoHeight1);
					aspectRatio1 = Double.parseDouble(df.format(aspectRatio1));
				} catch (Exception e) {
					System.out.println("Exception");
				}
				
				System.out.println("videoType=" + videoType1);

				// When no frame can be read, the thumbnail is null, which clears the view.
				Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
				videoBitmap1.setImageBitmap(bMap);
			
			}
		}

		// Same steps as the first slot, filling the second set of fields and the second thumbnail
		// view.
		if (requestCode == 2 && data != null)
		{
			uriVideo2 = data.getData();
			videoFilePath2 = FileUtils.getFile(this,uriVideo2).getAbsolutePath();
			
			System.out.println("uriVideo2= "+uriVideo2);

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoFilePath2);
			String bitRate = retriever.extractMetadata
					(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			System.out.println("BitRate" + bitRate);
			videoHeight2 = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			videoWidth2 = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			videoType2 = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
			try {
				aspect2 = Integer.parseInt(videoWidth2) / Integer.parseInt(videoHeight2);
				System.out.println(aspect2);
				aspectRatio2 = Double.parseDouble(videoWidth2) / Double.parseDouble(videoHeight2);
				aspectRatio2 = Double.parseDouble(df.format(aspectRatio2));
			} catch (Exception e) {
				System.out.println("Exception");
			}
			
			System.out.println("videoType=" + videoType2);

			Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoFilePath2, MediaStore.Video.Thumbnails.MINI_KIND);
			videoBitmap2.setImageBitmap(bMap);

		}
		else if (resultCode == RESULT_CANCELED)
		{
			Toast.makeText(this, "Cancelled!", Toast.LENGTH_LONG).show();
		}

	}


	/**
	 * Runs the final join: one FFmpeg call that takes both picked files as inputs and writes a new
	 * mp4.
	 */
	public class TranscdingBackground extends AsyncTask<String, Integer, Integer>
	{
		/**
		 * The activity context, used for system services, FileUtils, the progress dialog and the
		 * toasts.
		 */
		Context _act;
		public TranscdingBackground(Context act)
		{
			
			this._act=act;
		}
		
		/**
		 * Steps run in order: delete the old log so progress and status start fresh, take the wake
		 * lock, build the output path, start the progress thread, block in vk.run, then release
		 * the lock. The only return statement returns 0, so the result is never used to report
		 * status; onPostExecute reads the log instead.
		 */
		@Override
		protected Integer doInBackground(String... paths) {

			Log.i("ffmpeg", "doInBackground started...");

			// delete previous log
			GeneralUtils.deleteFileUtil(workFolder + "/vk.log");
			

			PowerManager pm = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off during a long
			// encode; the finally block below releases it.
			WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
			Log.d("ffmpeg", "Acquire wake lock");
			wl.acquire();
			
			
			// onClick starts this task only after both paths are set, so uriVideo is not null
			// here.
			System.out.println("URL VIDEO PATH=="+uriVideo.getPath()+"/");

			File file=FileUtils.getFile(_act, uriVideo);

			String videoName=file.getName();
			// Keeps the part of the name before the first dot, e.g. "my.clip.mp4" gives "my", or
			// the whole name when it has no dot.
			videoName=videoName.replaceAll("\\..*", "");

			// name of the second video

			File file2=FileUtils.getFile(_act, uriVideo2);

			String videoName2=file2.getName();
			videoName2=videoName2.replaceAll("\\..*", "");

			vkLogPath = workFolder + "vk.log";

			// Both branches build the same folder; mkdirs also creates "EasyVideoConvert" when it
			// is missing.
			if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT)
			{
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/ConcatenateVideo");
				folderpath=folder.getAbsolutePath();
				if (!folder.exists())
				{
					folder.mkdirs();

				}
				// A random suffix from 1 to 200 keeps repeat joins from reusing one name, e.g.
				// "clip.mp4" may give "clip57.mp4"; a repeated suffix can still occur, and "-y"
				// then overwrites the older file.
				folderpath=folderpath +"/"+videoName+randInt(1,200)+".mp4";
			}
			else
			{
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/ConcatenateVideo");
				folderpath=folder.getAbsolutePath();
				if (!folder.exists())
				{
					folder.mkdirs();

				}
				folderpath=folderpath+"/"+videoName+randInt(1,200)+".mp4";
			}


 			// scale both videos and concatenate them with their audio

			String[] complexCommand = {"ffmpeg","-y","-i",file.getAbsolutePath(),"-i",file2.getAbsolutePath(),"-strict", "experimental", "-filter_complex", "[0:v]scale=w=320:h=240[v1]; [1:v]scale=w=320:h=240[v2]; [v1][0:a][v2][1:a] concat=n=2:v=1:a=1 [v] [a]", "-map", "[v]", "-map", "[a]","-b","2097k","-vcodec","mpeg4", folderpath};

			// The command scales each input's video to 320x240 and joins video and audio of input
			// 0, then input 1, into one stream each, encoded as mpeg4 at about 2 Mbit/s; concat
			// with a=1 needs an audio stream in both inputs.
			try {
				// Stored in the shared field so that the cancel handler can call fExit on this
				// run.
				vk = new LoadJNI();

				//start a thread which will update the progress 
				Thread th = new Thread()
				{
					// The calculator reads the native log at vkLogPath to turn FFmpeg's output
					// into a percentage.
					private ProgressCalculator pc = new ProgressCalculator(vkLogPath);

					public void run()
					{
						Log.d("ffmpeg", "Progress update started");
						try

						{
							// Polls every 300 ms; a value of 0 means nothing to show yet, and the
							// loop ends only when the value reaches 100 or an exception is thrown.
							while (true)
							{

								sleep(300);
								int progress = pc.calcProgress();
								if (   progress != 0 && progress < 100 )
								{
									progressBar.setProgress(progress);
								}
								else if ( progress == 100 )
								{
									Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
									// Resets the calculator's state once the run has reported 100.
									pc.initCalcParamsForNextInter();
									// progress is 100%
									progressBar.dismiss();
									runOnUiThread(new Runnable() {
										public void run() {
										}
									});
									// The log stays: onPostExecute reads its status from it.
									return;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("threadmessage", e.getMessage());
						}
					}
				};

				th.start();
				try
				{
					// Blocks this background thread until the FFmpeg call ends; the native side
					// writes vk.log in workFolder, where the progress thread and onPostExecute
					// read it.
					vk.run(complexCommand, workFolder, _act);
				}
				catch (Throwable e)
				{
					Log.e("ffmpeg", "vk run exeption.", e);
				}
				finally
				{
					// The isHeld check makes sure release is called only while the lock is held,
					// since a lock may not be released more times than it was acquired.
					if (wl.isHeld())
						wl.release();
					else
						Log.i("ffmpeg", "Wake lock is already released, doing nothing");
				}
				Log.i("ffmpeg", "doInBackground finished");

			}
			catch (Exception e)
			{
				System.out.println("Exception is ="+e.getLocalizedMessage());


			}


			return 0;
    	}

		@Override
		protected void onCancelled() {
			Log.i("ffmpeg", "onCancelled");
			super.onCancelled();
			
		}
		
		/**
		 * Runs on the main thread after doInBackground returns; the outcome comes only from the
		 * status line in the log.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			Log.i("ffmpeg", "onPostExecute");
			super.onPostExecute(result);
			// final so that the Runnable below can read it.
			final String status = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");
			runOnUiThread(new Runnable() {
				public void run()
				{
					// Only these three exact strings are handled; a failed or stopped run deletes
					// the partial mp4 so no broken file stays in the output folder.
					if (   status.equals("Transcoding Status: Failed" ) )
					{
						try {
                            File f = new File(folderpath);
                            if(f.exists()){
                                f.delete();
                            }
                        }catch (Exception ex){

                        }
						Toast.makeText(_act, "Videos cant be concatenated", Toast.LENGTH_LONG).show();
					}
					else if (status.equals("Transcoding Status: Stopped" ) )
					{
						try {
                            File f = new File(folderpath);
                            if(f.exists()){
                                f.delete();
                            }
                        }catch (Exception ex){

                        }
						Toast.makeText(_act, "Process stopped !!!", Toast.LENGTH_LONG).show();
					}
					else if (status.equals("Transcoding Status: Finished OK" ) )
					{
						// A fresh list holding only this output path, so scanFile registers just
						// the new file.
						toBeScanned=new ArrayList<String>();
						toBeScanned.add(folderpath);
						scanFile();
						Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(_act, "Something went wrong !!!", Toast.LENGTH_LONG).show();
					}
				}
			});


		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
    	}
		
		/**
		 * Runs on the main thread before doInBackground, so the shared progressBar exists before
		 * the progress thread uses it. Not cancelable, so the back key does not close the dialog;
		 * only the Cancel button, through handler, stops the run.
		 */
		@Override
		protected void onPreExecute() {

			progressBar = new ProgressDialog(_act);
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setTitle("Converting file");
			progressBar.setIcon(R.drawable.app_icon);
			progressBar.setMessage("Press the cancel button to end the operation");
			progressBar.setMax(100);
			progressBar.setProgress(0);
			progressBar.setCancelable(false);  
			progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
				}
			});
			progressBar.show();
		}
	}
	
	
	/**
	 * First step of the chain: converts the first picked video to a .mpeg file in
	 * "EasyVideoConvert/tempVideo", then, from its progress thread at 100, starts
	 * TranscdingBackgroundNew1.
	 */
	public class TranscdingBackgroundNew extends AsyncTask<String, Integer, Integer>
	{
		Context _act;
		public TranscdingBackgroundNew(Context act)
		{
			
			this._act=act;
		}
		
    	@Override
		protected Integer doInBackground(String... paths) {
			
    		Log.i("ffmpeg", "doInBackground started...");

			// delete previous log
			GeneralUtils.deleteFileUtil(workFolder + "/vk.log");

			PowerManager pm = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
			WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
			Log.d("ffmpeg", "Acquire wake lock");
			wl.acquire();
			
			
			System.out.println("URL VIDEO PATH=="+uriVideo.getPath()+"/");

			File file=FileUtils.getFile(_act, uriVideo);

			String videoName=file.getName();
			// Cuts the name at its first dot, e.g. "my.clip.mp4" gives "my"; the name must contain
			// a dot, since indexOf returns -1 and substring throws otherwise.
			videoName=videoName.substring(0,videoName.indexOf("."));

			// name of the second video

			File file2=FileUtils.getFile(_act, uriVideo2);

			String videoName2=file2.getName();
			videoName2=videoName2.substring(0,videoName2.indexOf("."));

			vkLogPath = workFolder + "vk.log";

			if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT)
			{
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/tempVideo");
				folderpath1=folder.getAbsolutePath();
				if (!folder.exists())
				{
					folder.mkdirs();

				}
				// The temporary name has no random suffix, so a later conversion of a file with
				// the same base name targets the same path.
				folderpath1=folderpath1 +"/"+videoName+".mpeg";
			}
			else
			{
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/tempVideo");
				folderpath1=folder.getAbsolutePath();
				if (!folder.exists())
				{
					folder.mkdirs();

				}
				folderpath1=folderpath1+"/"+videoName+".mpeg";
			}


 			// convert the first video to mpeg

			String[] complexCommandConvertFile1= {"ffmpeg", "-i", file.getAbsolutePath(), folderpath1};

			

			// With only an input and an output, FFmpeg picks the output format from the ".mpeg"
			// extension.
			try {
				vk = new LoadJNI();

				//start a thread which will update the progress 
				Thread th = new Thread()
				{
					private ProgressCalculator pc = new ProgressCalculator(vkLogPath);

					public void run()
					{
						Log.d("ffmpeg", "Progress update started");
						try

						{
							while (true)
							{

								sleep(300);
								int progress = pc.calcProgress();
								if (   progress != 0 && progress < 100 )
								{
									progressBar.setProgress(progress);
								}
								else if ( progress == 100 )
								{
									Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
									pc.initCalcParamsForNextInter();
									// progress is 100%
									progressBar.dismiss();
									// The next task is started through runOnUiThread because
									// AsyncTask.execute must be called on the main thread.
									runOnUiThread(new Runnable() {
										public void run() {
											// two seconds delay, then convert the second video

											try {
												Thread.sleep(2000);
												TranscdingBackgroundNew1 transcoding  = new TranscdingBackgroundNew1(_act); 
												transcoding.execute(videoFilePath);
											} catch (InterruptedException e) {
												
												e.printStackTrace();
											}

										}
									});
									// Removes this run's log once it has reported 100, before the
									// next task starts polling its own run.
									GeneralUtils.deleteFileUtil(workFolder + "vk.log");
									return;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("threadmessage", e.getMessage());
						}
					}
				};

				th.start();
				try
				{
					vk.run(complexCommandConvertFile1, workFolder, _act);
				}
				catch (Throwable e)
				{
					Log.e("ffmpeg", "vk run exeption.", e);
				}
				finally
				{
					if (wl.isHeld())
						wl.release();
					else
						Log.i("ffmpeg", "Wake lock is already released, doing nothing");
				}
				Log.i("ffmpeg", "doInBackground finished");
				

			}
			catch (Exception e)
			{
				
				System.out.println("Exception is ="+e.getLocalizedMessage());
				
			}
			
            return 0;
    	}
    	
		@Override
		protected void onCancelled() {
			Log.i("ffmpeg", "onCancelled");
			super.onCancelled();
			
		}
		
		/**
		 * Reads the status but acts on nothing; the next step is started by the progress thread,
		 * not here.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			Log.i("ffmpeg", "onPostExecute");
			super.onPostExecute(result);
			String status = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
    	}
		
		@Override
		protected void onPreExecute() {
			
			progressBar = new ProgressDialog(_act);
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setTitle("Converting file");
			progressBar.setIcon(R.drawable.app_icon);
			progressBar.setMessage("Press the cancel button to end the operation");
			progressBar.setMax(100);
			progressBar.setProgress(0);
			progressBar.setCancelable(false);  
			progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
				}
			});
			progressBar.show();
		}
	
    }
	
	
	/**
	 * Second step of the chain: converts the second picked video to a .mpeg in the same temp
	 * folder, then writes the list file and starts TranscdingBackground.
	 */
	public class TranscdingBackgroundNew1 extends AsyncTask<String, Integer, Integer>
	{
		Context _act;
		public TranscdingBackgroundNew1(Context act)
		{
			
			this._act=act;
		}
		
    	@Override
		protected Integer doInBackground(String... paths) {
			
    		Log.i("ffmpeg", "doInBackground started...");

			// delete previous log
			GeneralUtils.deleteFileUtil(workFolder + "/vk.log");

			PowerManager pm = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
			WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
			Log.d("ffmpeg", "Acquire wake lock");
			wl.acquire();
			
			
			System.out.println("URL VIDEO PATH=="+uriVideo.getPath()+"/");

			File file=FileUtils.getFile(_act, uriVideo);

			String videoName=file.getName();
			videoName=videoName.substring(0,videoName.indexOf("."));

			// name of the second video

			File file2=FileUtils.getFile(_act, uriVideo2);

			String videoName2=file2.getName();
			videoName2=videoName2.substring(0,videoName2.indexOf("."));

			vkLogPath = workFolder + "vk.log";

			if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT)
			{
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/tempVideo");
				folderpath2=folder.getAbsolutePath();
				if (!folder.exists())
				{
					folder.mkdirs();

				}
				// Uses the second file's base name; the same dot rule as in
				// TranscdingBackgroundNew applies to both names computed above.
				folderpath2=folderpath2 +"/"+videoName2+".mpeg";
			}
			else
			{
				File folder = new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/tempVideo");
				folderpath2=folder.getAbsolutePath();
				if (!folder.exists())
				{
					folder.mkdirs();

				}
				folderpath2=folderpath2+"/"+videoName2+".mpeg";
			}


 			// convert the second video to mpeg

			String[] complexCommandConvertFile2= {"ffmpeg", "-i", file2.getAbsolutePath(), folderpath2};

			

			try {
				vk = new LoadJNI();

				//start a thread which will update the progress 
				Thread th = new Thread()
				{
					private ProgressCalculator pc = new ProgressCalculator(vkLogPath);

					public void run()
					{
						Log.d("ffmpeg", "Progress update started");
						try

						{
							while (true)
							{

								sleep(300);
								int progress = pc.calcProgress();
								if (   progress != 0 && progress < 100 )
								{
									progressBar.setProgress(progress);
								}
								else if ( progress == 100 )
								{
									Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
									pc.initCalcParamsForNextInter();
									// progress is 100%
									progressBar.dismiss();
									runOnUiThread(new Runnable() {
										public void run() {
											// two seconds delay, then write the file list and concatenate

											try {
												Thread.sleep(2000);
												File myListFile;
												// Both branches build the same list file path.
												if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT)
												{
													myListFile=new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/myList.txt");
												}
										     	
										    	else
										    	{
										    		myListFile=new File(Environment.getExternalStorageDirectory() + "/EasyVideoConvert/myList.txt");
										
										    	}
												
										    	
										    	
									        	// Deleting and recreating the list file makes sure
									        	// that only the two lines written now end up in it.
									        	try {
									        	if(myListFile.exists()){
									        	    myListFile.delete();
									        	    myListFile.createNewFile();
									        	}
									        	else {
									        	     myListFile.createNewFile();
									        	}
									        	if(myListFile.exists()) {
									        	    OutputStream fo = new FileOutputStream(myListFile);
									        	    // Two lines in FFmpeg's concat-list form, "file
									        	    // '<path>'", one for each temporary .mpeg, in pick
									        	    // order.
									        	    fo.write(("file '"+folderpath1+"'\nfile '"+folderpath2+"'").getBytes());
									        	    fo.close();
									        	    System.out.println("file created: "+myListFile);
									        	}
									        	}
									        	catch (IOException e) {
									        	    e.printStackTrace();
									        	    
									        	}
									        	
												 // The join started here takes its inputs from
												 // uriVideo and uriVideo2 as resolved in its own
												 // doInBackground.
												 TranscdingBackground transcoding  = new TranscdingBackground(_act); 
												 transcoding.execute(videoFilePath);
									        	
											} catch (InterruptedException e) {
												
												e.printStackTrace();
											}

										}
									});
									GeneralUtils.deleteFileUtil(workFolder + "vk.log");
									return;
								}
							}
						}
						catch (Exception e)
						{
							Log.e("threadmessage", e.getMessage());
						}
					}
				};

				th.start();
				try
				{
					vk.run(complexCommandConvertFile2, workFolder, _act);
				}
				catch (Throwable e)
				{
					Log.e("ffmpeg", "vk run exeption.", e);
				}
				finally
				{
					if (wl.isHeld())
						wl.release();
					else
						Log.i("ffmpeg", "Wake lock is already released, doing nothing");
				}
				Log.i("ffmpeg", "doInBackground finished");
				

			}
			catch (Exception e)
			{
				
				System.out.println("Exception is ="+e.getLocalizedMessage());
				
			}
			
            return 0;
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
			String status = GeneralUtils.getReturnCodeFromLog(workFolder + "/vk.log");
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
    	}
		
		@Override
		protected void onPreExecute() {
			
			progressBar = new ProgressDialog(_act);
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setTitle("Converting file");
			progressBar.setIcon(R.drawable.app_icon);
			progressBar.setMessage("Press the cancel button to end the operation");
			progressBar.setMax(100);
			progressBar.setProgress(0);
			progressBar.setCancelable(false);  
			progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
				}
			});
			progressBar.show();
		}
	
    }


	/**
	 * Returns a value in [min, max], both ends included: for 1 and 200, nextInt(200) yields 0 to
	 * 199, and adding 1 gives 1 to 200. max below min makes the bound negative, and nextInt then
	 * throws IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {



		Random rand = new Random();

		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}


	/**
	 * pwindo is set by initiatePopupWindow before its close button can be clicked.
	 */
	private OnClickListener cancel_button_click_listener = new OnClickListener() {
		public void onClick(View v) {
			pwindo.dismiss();
		}
	};


	private void  initiatePopupWindow() {
		try {
			//We need to get the instance of the LayoutInflater
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.screen_popup,(ViewGroup) findViewById(R.id.popup_element));

			// A focusable window, centred on screen; each info click builds a new one and
			// overwrites pwindo.
			pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			Button btnClosePopup = (Button) layout.findViewById(R.id.btn_close_popup);
			btnClosePopup.setOnClickListener(cancel_button_click_listener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands each path in toBeScanned to the media scanner so that the new file shows up in media
	 * apps; the callback only logs the scanned path.
	 */
	public void scanFile() {
		String[] toBeScannedStr = new String[toBeScanned.size()];
		toBeScannedStr = toBeScanned.toArray(toBeScannedStr);

		MediaScannerConnection.scanFile(this, toBeScannedStr,
				new String[] { "video/*","audio/*" },
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						System.out.println("SCAN COMPLETED: " + path);
					}
				});
	}

}
