/*
 * Lists the .mp3 and .mp4 files found anywhere under the EasyVideoConvert folder on external
 * storage, newest first, and opens a tapped entry in another app with an ACTION_VIEW intent.
 * onCreate sets up the views and adapter, then calls getFiles. getFiles fills name, size, date and
 * uris at the same index for each file, so a list position also indexes its Uri. The folder icon
 * asks the media scanner to scan the storage root and then opens a system chooser with request
 * code 4. onActivityResult opens the picked .mp3, .mp4 or .3gp file.
 */
package com.alderix.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alderix.videompthree.R;
import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class Activity_ListFiles extends Activity implements View.OnClickListener {

	/**
	 * Parallel lists: index i of name, size, date and uris all describe the same file, so they
	 * must only grow together in getFiles.
	 */
	ArrayList<String> name;
	ArrayList<String> size;
	ArrayList<String> date;
	Adaptor_ListFiles adapter;
	ListView listFiles;
	TextView text,textView2;
	ImageView help_Image,folder;
	Uri uriVideo;
	ArrayList<Uri> uris;

	/**
	 * Paths for scanFile to hand to the media scanner; openFolder must fill it before calling
	 * scanFile.
	 */
	ArrayList<String> toBeScanned;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_files);

		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/BASKVILL.TTF");

		name = new ArrayList<String>();
		size = new ArrayList<String>();
		date = new ArrayList<String>();
		uris = new ArrayList<Uri>();
		
		
		folder=(ImageView) findViewById(R.id.imageView1);
		folder.setOnClickListener(this);
		
		help_Image =(ImageView) findViewById(R.id.help_image);
		help_Image.setOnClickListener(this);
		
		textView2 =(TextView) findViewById(R.id.textView2);
		textView2.setTypeface(face);

		// The adapter holds these same list objects, so entries added later in getFiles show up
		// once notifyDataSetChanged runs.
		adapter = new Adaptor_ListFiles(this, name, size, date);

		listFiles = (ListView) findViewById(R.id.listView1);
		listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("Position=" + position);
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// The type is chosen by a substring of the Uri text, so a path containing ".mp3"
				// anywhere plays as audio; an entry matching neither extension does nothing on
				// tap.
				if (uris.get(position).toString().contains(".mp3")) {
					intent.setDataAndType(uris.get(position), "audio/*");
					startActivity(intent);
				} else if (uris.get(position).toString().contains(".mp4")) {
					intent.setDataAndType(uris.get(position), "video/*");
					startActivity(intent);
				}
			}
		});
		listFiles.setAdapter(adapter);
		// text must be looked up before getFiles, because getListFiles changes its visibility.
		text = (TextView) findViewById(R.id.textView1);
		getFiles();
	}

	private void getFiles() {
		
		String path = Environment.getExternalStorageDirectory().toString() + "/EasyVideoConvert";
		Log.d("Files", "Path: " + path);
		File f = new File(path);
		List<File> data = getListFiles(f);

		File files[] = new File[data.size()];
		data.toArray(files);

		// LASTMODIFIED_REVERSE puts the newest file at index 0.
		Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
		System.out.println("\nLast Modified Ascending Order (LASTMODIFIED_REVERSE)");

		for (File file : files) {
			System.out.println("File===" + file.getName());
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try{
			mmr.setDataSource(file.getAbsolutePath());
			}catch(Exception e){
				System.out.println("IllegalArgumentException----");
			}
				
			name.add(file.getName());
			date.add(String.valueOf(new Date(file.lastModified())));
			
			// Example: 2,621,440 bytes is 2560 KB, which is not under 1000, so 2560 / 1024.0 = 2.5
			// and the size shows "2.5 MB". 512,000 bytes is 500 KB. Sizes from 1000 to 1023 KB
			// show below 1 MB, e.g. 1000 KB gives 0.97 MB.
			long fileSizeInBytes = file.length();
			long fileSizeInKB = fileSizeInBytes / 1024;
			if (fileSizeInKB < 1000) {
				size.add(String.valueOf(fileSizeInKB) + " KB");
			} else {
				double fileSizeInMB = truncateTo(fileSizeInKB / 1024.0, 2);

				size.add(String.valueOf(fileSizeInMB) + " MB");
			}
			
			uris.add(FileUtils.getUri(file));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Walks subfolders depth first and keeps only names ending in .mp4 or .mp3. A null listFiles
	 * result (a missing folder or not a directory) yields an empty list. Every recursive call also
	 * sets the visibility of text, but the outermost call runs last, so the top folder's result
	 * decides what is shown.
	 */
	private List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					inFiles.addAll(getListFiles(file));
				} else {
					if (file.getName().endsWith(".mp4") || file.getName().endsWith(".mp3")) {
						inFiles.add(file);
					}
				}
			}

			if (inFiles.size() == 0) {
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
			}
			return inFiles;
		} else {
			text.setVisibility(View.VISIBLE);
			return inFiles;
		}
	}

	/**
	 * Cuts digits off toward zero instead of rounding: 2.999 with 2 places gives 299.9, then int
	 * 299, then 2.99.
	 */
	static double truncateTo(double unroundedNumber, int decimalPlaces) {
	    int truncatedNumberInt = (int) (Math.pow(10, decimalPlaces) * unroundedNumber);
	    return truncatedNumberInt / Math.pow(10, decimalPlaces);
	}
	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageView1) {
			openFolder();
		}
		
		if (v.getId() == R.id.help_image) {
			Intent intent = new Intent(this, Activity_Help.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Scans the storage root before the chooser opens. Request code 4 is what onActivityResult
	 * matches.
	 */
	public void openFolder() {
		toBeScanned = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		uriVideo = Uri.parse(Environment.getExternalStorageDirectory().getPath());
		intent.setDataAndType(uriVideo, "*/*");

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			uriVideo = Uri.parse(Environment.getExternalStorageDirectory().getPath());
			intent.setDataAndType(uriVideo, "*/*");
			toBeScanned.add(Environment.getExternalStorageDirectory().getPath());
			scanFile();
		} else {
			uriVideo = Uri.parse(Environment.getExternalStorageDirectory().getPath());
			intent.setDataAndType(uriVideo, "*/*");
			toBeScanned.add(Environment.getExternalStorageDirectory().getPath());
			scanFile();

		}

		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriVideo));
		startActivityForResult(Intent.createChooser(intent, "Open folder"), 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. A result with no data intent is ignored.
		if (requestCode == 4) {
			if (data != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				uriVideo = data.getData();
				String ff = FileUtils.getFile(this, uriVideo).getAbsolutePath();
				if (ff.contains(".mp3")) {
					intent.setDataAndType(Uri.fromFile(new File(ff)), "audio/*");
					startActivity(intent);
				} else if (ff.contains(".mp4")) {
					intent.setDataAndType(Uri.fromFile(new File(ff)), "video/*");
					startActivity(intent);

				} else if (ff.contains(".3gp")) {
					intent.setDataAndType(Uri.fromFile(new File(ff)), "video/*");
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * A null MIME array lets MediaScannerConnection infer each type from the file extension. The
	 * callback only logs.
	 */
	public void scanFile() {

		String[] toBeScannedStr = new String[toBeScanned.size()];
		toBeScannedStr = toBeScanned.toArray(toBeScannedStr);

		MediaScannerConnection.scanFile(this, toBeScannedStr, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						System.out.println("SCAN COMPLETED: " + path);

					}
				});

	}

}
