/*
 * Stand-in for the helpers of Google Play's expansion file downloader, written from Main's calls.
 * The expansion file is the one the store puts beside an install:
 * <external storage>/Android/obb/<package name>/main.<version code>.<package name>.obb
 * (getSaveFilePath gives the folder, getMainExpansionFileName the file name).
 * The state strings are the downloader's own resources, kept in the game's R.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

import uk.co.quasatro.quasatro.R;

public class Helpers {
	/** The folder the store puts this app's expansion files in. */
	public static File getSaveFilePath(Context c) {
		// Gives a File here, whereas the library's method gives the path as a String.
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
	}

	/** The name of this app's main expansion file. */
	public static String getMainExpansionFileName(Context c) {
		try {
			int versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
			return "main." + versionCode + "." + c.getPackageName() + ".obb";
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Own package not found: " + c.getPackageName(), e);
		}
	}

	/**
	 * Whether the named file is in the expansion folder with the given size. A file of another
	 * size is deleted when deleteFileOnMismatch is set.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(getSaveFilePath(c), fileName);
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}

	/** The text shown for a download state. */
	public static int getDownloaderStringResourceIDFromState(int state) {
		switch (state) {
			case IDownloaderClient.STATE_COMPLETED:
				return R.string.state_completed;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				return R.string.state_failed_unlicensed;
			case IDownloaderClient.STATE_FAILED:
				return R.string.state_failed;
			default:
				return R.string.state_unknown;
		}
	}
}
