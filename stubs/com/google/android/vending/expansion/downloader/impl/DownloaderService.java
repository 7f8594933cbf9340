/*
 * Stand-in for the download service of Google Play's expansion file downloader, written from the
 * calls of Main and QuasatroDownloadService. No networking: the service runs in this process
 * (startDownloadServiceIfRequired makes the one instance of the given service class; no Android
 * service is started or bound) and its work stops at the licence, which the licence server's
 * stand-in refuses, so its state is STATE_FAILED_UNLICENSED. A client joins through
 * DownloaderClientMarshaller's stub and registers its messenger; the service answers with its
 * state and tells it of every change.
 * startDownloadServiceIfRequired is only called when the expansion file is not in place; a
 * download is then always needed, as this service never finishes one.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.HashMap;
import java.util.Map;

public abstract class DownloaderService extends Service {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	// The service instances running in this process, by class
	private static final Map<Class<?>, DownloaderService> running = new HashMap<Class<?>, DownloaderService>();

	private int state = 0;
	private Messenger client;
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
				client = msg.replyTo;
				tellClient();
			}
			return true;
		}
	}));

	/** The key the licence server's answers are checked with. */
	public abstract String getPublicKey();

	/**
	 * Starts the download of the expansion file if one is needed.
	 * @param notificationClient opens the app from the download notification (the stand-in shows
	 *        no notification)
	 * @return NO_DOWNLOAD_REQUIRED or DOWNLOAD_REQUIRED
	 * @throws PackageManager.NameNotFoundException if the app's own package is not installed
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		DownloaderService service = running.get(serviceClass);
		if (service == null) {
			try {
				service = (DownloaderService) serviceClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot create the service " + serviceClass.getName(), e);
			}
			running.put(serviceClass, service);
		}
		// The download may only start once the licence server allows it
		if (!LicenseServer.allowsAccess(context.getPackageName(), info.versionCode, service.getPublicKey())) {
			service.setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
		// Always DOWNLOAD_REQUIRED in this stub, whereas the library returns NO_DOWNLOAD_REQUIRED
		// when its files are already complete.
		return DOWNLOAD_REQUIRED;
	}

	/** The running instance of the given service class, or null; used by the client stub. */
	public static DownloaderService getRunning(Class<?> serviceClass) {
		return running.get(serviceClass);
	}

	/** The messenger clients send their calls to. */
	public Messenger getMessenger() {
		return messenger;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	private void setState(int newState) {
		if (newState != state) {
			state = newState;
			tellClient();
		}
	}

	private void tellClient() {
		if (client != null && state != 0) {
			try {
				client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			} catch (RemoteException e) {
				Log.w("DownloaderService", "Client unreachable", e);
			}
		}
	}
}
