package com.altavan.vBook;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps its files: a "vBook" folder in the device's external storage.
 */
public class AppFiles {
	/**
	 * The speech engine's data file, shipped in the app's assets under this name.
	 */
	private static final String RESOURCE_FILE = "tts.res";

	private static File getAppDir() {
		// The mkdirs result is ignored, so the folder is returned even if it could not be made.
		File dir = new File(Environment.getExternalStorageDirectory(), "vBook");
		dir.mkdirs();
		return dir;
	}

	/**
	 * The folder saved web pages go to; created when missing.
	 */
	public static File getSaveDir() {
		File dir = new File(getAppDir(), "save");
		dir.mkdirs();
		return dir;
	}

	public static File getScriptsFile() {
		return new File(getAppDir(), "urlScripts.xml");
	}

	public static String getResourceFilePath() {
		return new File(getAppDir(), RESOURCE_FILE).getAbsolutePath();
	}

	/**
	 * Makes the app's folders and copies the speech engine's data file out of the assets the
	 * first time; an app without that asset just gets the folders.
	 */
	public static void installResources(Activity activity) {
		// Called for its side effect of creating the app and save folders.
		getSaveDir();
		File target = new File(getResourceFilePath());
		// Any existing file counts as installed and is never checked or replaced.
		if (target.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getAssets().open(RESOURCE_FILE);
			// Opened only after the asset opens, so a missing asset leaves no empty target file.
			out = new BufferedOutputStream(new FileOutputStream(target));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.i("AppFiles", "installResources: " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
