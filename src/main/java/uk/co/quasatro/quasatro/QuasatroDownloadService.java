package uk.co.quasatro.quasatro;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion file download service named in the manifest; gives the downloader the app's key.
 */
public class QuasatroDownloadService extends DownloaderService
{
	@Override
	public String getPublicKey()
	{
		// The key is read from Main, so Main and the downloader use the same value.
		return Main.getPublicKey();
	}
}
