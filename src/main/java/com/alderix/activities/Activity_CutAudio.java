/*
 * Lets the user pick an audio file, choose a start and end time with two time pickers, and cut
 * that range into a new mp3 file on external storage. Pressing add reads the total duration, then
 * showPickerFrom, showPickerTo and checkdate run in turn, each passing state through fields:
 * fromTime, toTime, times and durationOfAudio. When the range passes checkdate,
 * TranscdingBackground builds an ffmpeg argument array and runs it through LoadJNI on a worker
 * thread. Meanwhile a second thread polls vk.log to move the progress dialog. onPostExecute reads
 * the final status from the same log, then either media-scans the output or deletes it. The
 * handler serves the dialog's Cancel button, calling fExit and deleting the partial output at
 * folderpath.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderix.ffmpeg.GeneralUtils;
import com.alderix.ffmpeg.ProgressCalculator;
import com.alderix.util.MyTimePickerDialog;
import com.alderix.util.TimePicker;
import com.alderix.videompthree.R;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class Activity_CutAudio extends Activity implements View.OnClickListener
{
	Button selectAudio,addIt;
	RelativeLayout scrollId; 
	TextView audio_txt;
	ImageView listFiles = null;
	public ProgressDialog progressBar;
	String videoFilePath = "";
	/**
	 * Stays "" until a pick returns, and the add button tests for "" to refuse cutting before any
	 * file is chosen.
	 */
	String audioFilePath = "";
	String workFolder = null;
	String vkLogPath = null;
	String criteria = "";
	String progressTitle = "";
	String progressMsg = "";
	String bitRateSelected;
	int id = 1;
	LoadJNI vk;
	ArrayList<String> toBeScanned;
	Uri uriAudio;
	/**
	 * handleMessage compares only against STOP_TRANSCODING_MSG (-1); any other code just dismisses
	 * the dialog.
	 */
	private final int STOP_TRANSCODING_MSG = -1;
	private final int FINISHED_TRANSCODING_MSG = 0;
	/**
	 * fromTime and toTime hold zero-padded "HH:mm:ss" picker values; durationOfAudio is the
	 * metadata duration in milliseconds, kept as text.
	 */
	String fromTime="",toTime="",durationOfAudio="";
	/**
	 * folderpath is the output mp3 path, set in doInBackground and later read by the cancel
	 * handler and onPostExecute. times is the total duration text set by showPickerTo and parsed
	 * by checkdate.
	 */
	String folderpath = "",times = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_audio);
		Typeface face=Typeface.createFromAsset(getAssets(),"fonts/BASKVILL.TTF");
		selectAudio = (Button)findViewById(R.id.selectAudio);
		selectAudio.setOnClickListener(this);
		selectAudio.setTypeface(face);
		audio_txt = (TextView)findViewById(R.id.audio_txt);
		audio_txt.setTypeface(face);
		addIt = (Button)findViewById(R.id.add);
		addIt.setOnClickListener(this);
		addIt.setTypeface(face);
		listFiles = (ImageView)findViewById(R.id.myfiles);
		listFiles.setOnClickListener(this);
		
		// App-private files directory with a trailing slash; vk.log is kept here and the folder is
		// handed to vk.run.
		workFolder = getFilesDir() + "/";
		Log.i("ffmpeg", getString(R.string.app_name)+ " version: " + GeneralUtils.getVersionName(this));
		workFolder = getFilesDir() + "/";
		Log.i("ffmpeg", "workFolder (license and logs location) path: " + workFolder);
			
		vkLogPath = workFolder + "vk.log";
		Log.i("ffmpeg", "vk log (native log) path: " + vkLogPath);
			
		// Both branches do the same thing. mkdir creates only this one level; the output subfolder
		// is made later with mkdirs in doInBackground.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
		{
	        File folder = new File( Environment.getExternalStorageDirectory()+"/EasyVideoCovert/");
	        // if this folder does not exits, create it.
	        if (!folder.exists()) 
	        {
	          folder.mkdir();
	        }
		}
		else
		{
			File folder = new File( Environment.getExternalStorageDirectory()+"/EasyVideoCovert/");
         // if this folder does not exits, create it.
	    	if (!folder.exists()) 
	    	{
	    		folder.mkdir();
	    	}
		}
	}
	
	@Override
	
	public void onClick(View v) 
	{
		// Request code 2 is the value onActivityResult checks to recognise this pick.
		if(v.getId()==R.id.selectAudio)
		{
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("audio/*");
			startActivityForResult(i, 2);
		}
		
		if(v.getId()==R.id.myfiles)
		{
			Intent intent =new Intent(Activity_CutAudio.this,Activity_ListFiles.class);
			startActivity(intent);
		}
		
		if(v.getId()==R.id.add)
		{
			if(audioFilePath.equals(""))
			{
				Toast.makeText(Activity_CutAudio.this, "Select audio first", Toast.LENGTH_SHORT).show();
			}
			else
			{
	            // The duration must be read here, before the pickers open, because showPickerFrom
	            // and showPickerTo pass durationOfAudio to Long.parseLong.
	            File f = FileUtils.getFile(Activity_CutAudio.this, uriAudio);
		
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(f.getAbsolutePath());
				durationOfAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				
			    if(uriAudio==null)
				{
					Toast toast=Toast.makeText(Activity_CutAudio.this, "Select video first", Toast.LENGTH_SHORT);
					toast.show();
				}
				else
				{
					// Starts the chain: the from-picker, then on set the to-picker, then
					// checkdate.
					showPickerFrom(v);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
        
		// The cancel toast shows only when data is null or the request code is not 2.
		if ((requestCode == 2) && (data != null))
		{
			uriAudio = data.getData();
			// Resolves the content Uri to a file path with FileUtils. That path becomes the ffmpeg
			// input and the flag the add button checks.
			audioFilePath  = FileUtils.getFile(Activity_CutAudio.this, uriAudio).getAbsolutePath();
	 		audio_txt.setText(audioFilePath);
			System.out.println("uriAudio= "+uriAudio);
		}
		else if(resultCode == RESULT_CANCELED)
		{
			Toast.makeText(this, "Cancelled!", Toast.LENGTH_LONG).show();
		}
	}
	
	public void showPickerFrom(final View v)
	{
		// Total duration shown in the title only; for example, 125000 ms becomes "0:2:5".
		String times = convertMillis(Long.parseLong(durationOfAudio));		
	    final MyTimePickerDialog mTimePicker = new MyTimePickerDialog(this, "FromTime -Total Duration:"+times, new MyTimePickerDialog.OnTimeSetListener() 
	    {  
	        @Override  
	        public void onTimeSet(TimePicker view, int selectedHour, int minute, int seconds) 
	        {   
	        	// Pads each part to two digits, so 0, 1 and 5 give "00:01:05". This matches
	        	// checkdate's pattern and is passed straight to ffmpeg -ss.
	        	fromTime = String.format("%02d", selectedHour)+":"+String.format("%02d", minute)+":"+String.format("%02d", seconds);
	        	System.out.println("FromTime="+fromTime);
	           	showPickerTo(v);
	        }  
	    }, 0, 0, 0, true);//Yes 24 hour time  
	    mTimePicker.show();  
	}
	
	public void showPickerTo(final View v)
	{
		// Unlike showPickerFrom, this stores into the field times, which checkdate parses as the
		// upper bound.
		times = convertMillis(Long.parseLong(durationOfAudio));		
	    final MyTimePickerDialog mTimePicker = new MyTimePickerDialog(this, "To -Total Duration:"+times, new MyTimePickerDialog.OnTimeSetListener() 
	    {  
	        @Override  
	        public void onTimeSet(TimePicker view, int selectedHour, int minute,int seconds) 
	        {   
	        	toTime = String.format("%02d", selectedHour)+":"+String.format("%02d", minute)+":"+String.format("%02d", seconds);
	        	System.out.println("ToTime="+toTime);
				// The same text is built again in onPreExecute for the dialog message.
				progressMsg = "Time:"+fromTime+"-"+toTime+"\nPress the cancel button to end the operation";
				checkdate(fromTime, toTime);
	        }  
	    }, 0, 0, 0, true);//Yes 24 hour time  
	    mTimePicker.show();   
	}
	
	/**
	 * Splits milliseconds into unpadded hours, minutes and seconds. For example, 3725000 ms gives
	 * 3725 s, then 1 hour with 125 s left, then 2 minutes and 5 s, so the result is "1:2:5".
	 */
	public static String convertMillis(long givenMilliseconds) 
	{
	    long seconds = givenMilliseconds / 1000;

	    long hours = seconds / 3600;
	    seconds = seconds % 3600;

	    long minutes = seconds / 60;
	    minutes = minutes % 60;

	    seconds = seconds % 60;

	    return hours + ":" + minutes + ":" + seconds;
	}
	
	/**
	 * Used to add a suffix from 1 to 200 to the output file name, so repeated cuts of one file get
	 * names that differ only by this number.
	 */
	public static int randInt(int min, int max) 
	{
	    // NOTE: Usually this should be a field rather than a method
	    // variable so that it is not re-seeded every call.
	    Random rand = new Random();

	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}

	/**
	 * Expects toBeScanned to be filled first, as onPostExecute does. It hands the paths to
	 * MediaScannerConnection so the new mp3 reaches the media store; the listener only logs.
	 */
	public void scanFile()
	{
		String[] arr = new String[toBeScanned.size()];
		arr = toBeScanned.toArray(arr);
		MediaScannerConnection.scanFile(Activity_CutAudio.this,arr, new String[] { "video/*", "audio/*" },new MediaScannerConnection.OnScanCompletedListener() 
		{
			public void onScanCompleted(String path, Uri uri) 
			{
				System.out.println("SCAN COMPLETED: " + path);
			}
			
		});
	}
	
	/**
	 * All three strings are parsed with the same pattern onto the same base day, so differences of
	 * getTime compare clock times only. A cut starts only when to is strictly before the total and
	 * from strictly before to. For example, total 0:3:0, from 00:01:00 and to 00:02:30 pass both
	 * tests.
	 */
	public void checkdate(String t1,String t2)
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date d1 = null;
		Date d2 = null;
		Date d3 = null;

		try {
			d1 = sdf.parse(t1);
			d2 = sdf.parse(t2);
			d3 = sdf.parse(times);
		} catch (ParseException e) {
		    e.printStackTrace();
		}

		System.out.println("1. "+sdf.format(d1).toUpperCase());
		System.out.println("2. " + sdf.format(d2).toUpperCase());
		
		if(compareToOne(d1, d3)<0)
		{
			
		}
		
		if(compareToTwo(d2, d3)<0)
		{

			// Zero or a positive difference means from is not before to, and a toast is shown
			// instead of a task.
			if(compareTo(d1, d2)<0)
			{
				System.out.println("d1 is before d2");
				System.out.println("correct input....");
				new TranscdingBackground(Activity_CutAudio.this).execute(audioFilePath);
			}
			else if(compareTo(d1, d2)>0)
			{
				System.out.println("d1 is after d2");
				System.out.println("From time greater....");
				runOnUiThread(new Runnable() 
				{
					public void run()
					{
						Toast.makeText(Activity_CutAudio.this, "From time greater than duration !!!",Toast.LENGTH_LONG).show();
					}
				});
			}
			else
			{
				System.out.println("d1 is equal to d2");
				System.out.println("equal time...");				
				runOnUiThread(new Runnable() 
				{
					public void run()
					{
						Toast.makeText(Activity_CutAudio.this, "Both from and to times are equal !!!",Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		// These checks are separate ifs, so the to-time and from-time toasts can both appear for
		// one input.
		if(compareToTwo(d2,d3)>0)
		{
			System.out.println("To time greater then duration");
			runOnUiThread(new Runnable() 
			{
				public void run()
				{
					Toast.makeText(Activity_CutAudio.this, "To time greater then duration !!!", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		if(compareToOne(d1,d3)>0)
		{
			System.out.println("From time greater then duration");
			runOnUiThread(new Runnable() 
			{
				public void run()
				{
					Toast.makeText(Activity_CutAudio.this, "From time greater then duration !!!", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * All three helpers return the millisecond difference of the two dates; callers use only its
	 * sign.
	 */
	public static long compareTo(final Date date1,final Date date2)
	{
	    return date1.getTime() - date2.getTime();
	}
	
	public static long compareToOne(final Date date1,final Date date3)
	{
	    return date1.getTime() - date3.getTime();
	}
	
	public static long compareToTwo(final Date date2,final Date date3)
	{
	    return date2.getTime() - date3.getTime();
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread. Messages reach it from the dialog's Cancel button.
	 */
	private final Handler handler = new Handler() 
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {
	        Log.i("ffmpeg", "Handler got message");
	        if (progressBar != null) 
	        {
	            // The dialog is dismissed for any message, but only the stop code exits the run
	            // and deletes the output.
	            progressBar.dismiss();
	            if (msg.what == STOP_TRANSCODING_MSG) 
	            {
	                Log.i("ffmpeg", "Got cancel message, calling fexit");
	                // Works on the LoadJNI instance stored by doInBackground; the partial file at
	                // folderpath is then removed.
	                vk.fExit(Activity_CutAudio.this);
	                
	                try
	                {
	        			File fileDelete = new File(folderpath);
	        			if(fileDelete.exists())
	        			{
			    			fileDelete.delete();
	        			}
	        		}
	        		catch(Exception ex)
	        		{
	        		}
	            }
	        }
	    }
	};
	
	/**
	 * onPreExecute shows the dialog, doInBackground runs the cut and blocks until it ends, and
	 * onPostExecute reports the result from the log.
	 */
	public class TranscdingBackground extends AsyncTask<String, Integer, Integer> 
	{
	    Context _act;

	    public TranscdingBackground(Context act) 
	    {
	        this._act = act;
	    }
	    
	    // can use UI thread here
	    protected void onPreExecute() 
	    {
	    	// Kept in an activity field so the handler and the progress thread can reach the same
	    	// dialog.
	    	progressBar = new ProgressDialog(_act);
	  	    progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	  	    progressBar.setTitle("Converting file");
	  	    progressBar.setIcon(R.drawable.app_icon);
			progressBar.setMessage("Time:"+fromTime+"-"+toTime+"\nPress the cancel button to end the operation");
	  	    progressBar.setMax(100);
	  		progressBar.setProgress(0);
	  	    // Not cancelable by back or outside touch, so only the Cancel button, through the
	  	    // handler, ends the run early.
	  	    progressBar.setCancelable(false);  
	         progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() 
	         {
	            public void onClick(DialogInterface dialog, int whichButton) 
	            {
	            	handler.sendEmptyMessage(STOP_TRANSCODING_MSG);
	 	        }
	         });		
	         progressBar.show();	
	         
	    }

	 // automatically done on worker thread (separate from UI thread)
	    protected Integer doInBackground(final String... paths) 
	    {
	        	Log.i("ffmpeg", "doInBackground started...");
	        	//Make sure it's a new encoding
	        	GeneralUtils.deleteFileUtil(workFolder + "/vk.log");
	      
	        	PowerManager powerManager = (PowerManager) _act.getSystemService(Activity_CutAudio.POWER_SERVICE);
	        	// A partial wake lock keeps the CPU running while the screen is off; the finally
	        	// block below releases it.
	        	PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
	        	Log.d("ffmpeg", "Acquire wake lock");
	        	wakeLock.acquire();	
	    
	        	// uriAudio is set, because the add button refused to continue without a selection.
	        	System.out.println("URL Audio PATH=="+uriAudio.getPath()+"/");
 		
 	            File f1 = FileUtils.getFile(_act, uriAudio);
 	            String vfile = f1.getName();
 	            // Keeps the name up to the first dot, or the whole name when it has none.
 	            vfile = vfile.replaceAll("\\..*", "");
 	            
 	            
 	            File f2 = FileUtils.getFile(_act, uriAudio);
 	            
 	           MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
 	           retriever2.setDataSource(f2.getAbsolutePath());
 	           // The bitrate is only logged.
 	           String bitrate = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
 	           System.out.println("BitRate"+bitrate);
 	           
				// Width and height are only logged; any failure, such as a file with no frame,
				// lands in the catch and just prints.
				try 
				{
					//VIDEO WIDTH AND HEIGHT
					retriever2.setDataSource(f2.getAbsolutePath());				
					Bitmap bmp = retriever2.getFrameAtTime();

					int videoHeight = bmp.getHeight();
					int videoWidth = bmp.getWidth();
			
					System.out.println("videoHeight ="+videoHeight);
					System.out.println("videoWidth  ="+videoWidth);
				

				}
				catch(Exception e)
				{
					System.out.println("Exception");
				}

				vkLogPath = workFolder + "vk.log";	
	
				// Both branches are identical; mkdirs creates any missing parent folders. For
				// example, "song.mp3" gives vfile "song" and a path like
				// ".../CutAudioFile/song137.mp3".
				if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
				{
			        File folder = new File( Environment.getExternalStorageDirectory()+"/EasyVideoConvert/CutAudioFile");
			        folderpath = folder.getAbsolutePath();
			        // if this folder does not exits, create it.
			        if (!folder.exists()) 
			        {
			          folder.mkdirs();
			        }
			        folderpath = folderpath+"/"+vfile+randInt(1,200)+".mp3";
				}
				else
				{
			        File folder = new File( Environment.getExternalStorageDirectory()+"/EasyVideoConvert/CutAudioFile");
			        folderpath = folder.getAbsolutePath();
		         // if this folder does not exits, create it.
			    	if (!folder.exists()) 
			    	{
			    		folder.mkdirs();
			    	}
			    	folderpath = folderpath+"/"+vfile+randInt(1,200)+".mp3";
				}
			
				// -y overwrites an existing output file and -acodec libmp3lame encodes the audio from
				// fromTime to toTime as mp3, the only sound an .mp3 file holds.
				String[] complexCommandCutAudio = {"ffmpeg","-y" ,"-i", f1.getAbsolutePath(),"-strict", "experimental","-acodec","libmp3lame","-ss", fromTime, "-to", toTime,folderpath};

				 try
				 {	
					// Stored in a field so the handler's cancel path can call fExit on the
					// instance that is running.
					vk = new LoadJNI();
					Thread threadProgress = new Thread() 
					{
					 // Reads the same vk.log that vk.run writes, so it can run alongside the
					 // blocking run call.
					 ProgressCalculator pc = new ProgressCalculator(vkLogPath);
							
						public void run() 
					    {
		        			Log.d("ffmpeg", "Progress update started");
		        			try 
		        			{
		        				while (true)
		        				{
			        				// Polls every 300 ms until the calculator reports 100 or an
			        				// exception ends the loop.
			        				sleep(300);
			        				
									int progress = pc.calcProgress();
									// A progress of 0 or above 100 is skipped, 1 to 99 updates the
									// bar, and exactly 100 resets the calculator and ends the loop.
									// vk.log stays for onPostExecute.
									if (progress != 0 && progress < 100)
									{
										progressBar.setProgress(progress);
									}
									else if (progress == 100)
									{
										// wrap up
										Log.i("ffmpeg", "==== progress is 100, exiting Progress update thread");
										pc.initCalcParamsForNextInter();
										progressBar.dismiss();
										break;
									}
		        				}	
	    					}
		        			catch (Exception e)
		        			{
		        				// Any exception, including an interrupted sleep, ends the polling
		        				// thread after logging.
		        				Log.e("threadmessage",  e.getMessage());
	        				}
		        		}
		        	};
		        	// Started before vk.run because that call blocks this worker until ffmpeg
		        	// ends.
		        	threadProgress.start();
					
		        	try 
		        	{
		        		// Throwable is caught so errors as well as exceptions are logged, and the
		        		// task still returns to onPostExecute.
		        		vk.run(complexCommandCutAudio, workFolder, _act);
		        	}
		        	catch (Throwable e) 
		        	{
		        		Log.e("ffmpeg", "vk run exeption.", e);
		        	} 
		        	finally 
		        	{
		        	      // Releasing an unheld wake lock throws, so the lock is released only
		        	      // when isHeld reports true.
		        	      if (wakeLock.isHeld()) 
		        	      {
		        	            wakeLock.release();
		        	      } 
		        	      else
		        	      {
		        	            Log.i("ffmpeg", "Wake lock is already released, doing nothing");
		        	      }
		        	}
		        	Log.i("ffmpeg", "doInBackground finished");
		        }
				catch(Exception e)
				{
					System.out.println("Exception is ="+e.getLocalizedMessage());
				}
				// Always 0; the real outcome is read from vk.log in onPostExecute.
				return 0;
			}
	 
	    // can use UI thread here
	    protected void onProgressUpdate(final Integer... progress) 
	    {
	    }
	 
	    protected void onCancelled() 
	    {
	      Log.i("ffmpeg",   "onCancelled");
	      super.onCancelled();
	    }
	 
	    // can use UI thread here
	    protected void onPostExecute(final Integer result) 
	    {
	      Log.i("ffmpeg", "onPostExecute");
	      super.onPostExecute(result);
	      
	 
	      // The status line comes from vk.log; three exact strings are matched below.
	      final String status = GeneralUtils.getReturnCodeFromLog(workFolder+ "/vk.log");
	    	
	    	// onPostExecute already runs on the UI thread, so runOnUiThread runs the block at
	    	// once.
	    	Activity_CutAudio.this.runOnUiThread(new Runnable() 
  			{
  				public void run()
  				{
  					if (status.equals("Transcoding Status: Failed")) 
  					{
  						try
  						{
  							File fileDelete = new File(folderpath);
  							if(fileDelete.exists()) 
  							{
  								fileDelete.delete();
  							}
  						}
  						catch(Exception ex)
  						{
  						}
  						 Toast.makeText(_act, "Process Failed !!!",Toast.LENGTH_LONG).show();
  					}
  					else if(status.equals("Transcoding Status: Stopped"))
  					{
  						try
  						{
  							File fileDelete = new File(folderpath);
  							if(fileDelete.exists()) 
  							{
  								fileDelete.delete();
  							}
  						}
  						catch(Exception ex)
  						{
  						}
  						Toast.makeText(_act, "Process stopped !!!",Toast.LENGTH_LONG).show();
  					}
  					else if (status.equals("Transcoding Status: Finished OK"))
  					{
  						 // A fresh list with only this output, so scanFile never rescans earlier
  						 // files.
  						 toBeScanned = new ArrayList<String>();
  						 toBeScanned.add(folderpath);
  						 scanFile();
  						 Toast.makeText(_act, "File Created !!! Check the EasyVideoConvert folder !!!",Toast.LENGTH_LONG).show();
  					}
  					else
  					{
  						// Reached for any status other than the three known ones.
  						Toast.makeText(_act, "Something went wrong !!!",Toast.LENGTH_LONG).show();
  					}
  				}
  			});	    	
	    }
	}
}
