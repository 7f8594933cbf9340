/*
 * Stand-in for the service-side marshaller of Google Play's expansion file downloader: turns the
 * service's messenger into an IDownloaderService whose calls travel as messages.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	/** Message to the service: msg.replyTo is the client's messenger. */
	public static final int MSG_CLIENT_UPDATED = 1;

	public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
				msg.replyTo = clientMessenger;
				try {
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
					Log.w("DownloaderService", "Service unreachable", e);
				}
			}
		};
	}
}
