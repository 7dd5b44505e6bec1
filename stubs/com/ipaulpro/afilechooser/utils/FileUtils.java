// Stand-in for the file-chooser library's FileUtils (not served by any registry here): the two
// helpers the app calls, turning a picked Uri into a File and back.
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class FileUtils {

	/**
	 * The file a file:// Uri names, or for a content:// Uri the file its _data column names; null
	 * when there is none.
	 */
	public static File getFile(Context context, Uri uri) {
		// A null uri throws here, while the library's getFile returns null for it.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? new File(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}

	public static Uri getUri(File file) {
		return Uri.fromFile(file);
	}
}
