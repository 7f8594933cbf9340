/*
 * Stand-in for the service interface of Google Play's expansion file downloader (Main calls
 * onClientUpdated through the proxy made by DownloaderServiceMarshaller).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Registers the client's messenger; the service answers with its current state. */
	void onClientUpdated(Messenger clientMessenger);
}
