/*
 * Stand-in for the client-side end of Google Play's expansion file downloader: the client's
 * connection to the download service (Main calls connect, disconnect, getMessenger).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
	void connect(Context c);

	void disconnect(Context c);

	/** The messenger the service sends the client's state changes to. */
	Messenger getMessenger();
}
