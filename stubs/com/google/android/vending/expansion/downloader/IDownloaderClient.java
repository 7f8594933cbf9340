/*
 * Stand-in for the client interface of Google Play's expansion file downloader. Written from
 * Main, which implements it. The states are the ones this stand-in reports (Main acts on
 * STATE_COMPLETED and STATE_FAILED by number).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_COMPLETED = 5;
	int STATE_FAILED_UNLICENSED = 15;
	/**
	 * Library's STATE_FAILED is 19, not 16.
	 */
	int STATE_FAILED = 16;

	/** The service is connected; the client registers its messenger through this one. */
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
