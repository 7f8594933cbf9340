/*
 * Stand-in for the client-side marshaller of Google Play's expansion file downloader: CreateStub
 * gives the client an IStub. connect() joins the download service started in this process by
 * DownloaderService.startDownloadServiceIfRequired (no binding: the stand-in service runs
 * in-process) and tells the client onServiceConnected(service messenger); the service's state
 * then comes back as a message to getMessenger() and reaches onDownloadStateChanged on the main
 * looper. After disconnect() the client is told nothing more.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
	/** Message to the client: msg.arg1 is the new state. */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private boolean connected = false;
			private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (connected && msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					}
					return true;
				}
			}));

			@Override
			public void connect(Context c) {
				DownloaderService service = DownloaderService.getRunning(serviceClass);
				if (service != null) {
					connected = true;
					client.onServiceConnected(service.getMessenger());
				}
			}

			@Override
			public void disconnect(Context c) {
				connected = false;
			}

			@Override
			public Messenger getMessenger() {
				return messenger;
			}
		};
	}
}
