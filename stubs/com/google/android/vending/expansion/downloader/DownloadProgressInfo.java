/*
 * Stand-in for the progress report of Google Play's expansion file downloader (Main reads it).
 * The stand-in service never downloads, so it sends none.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	/** Bytes downloaded so far and bytes in all. */
	public long mOverallProgress;
	public long mOverallTotal;
}
