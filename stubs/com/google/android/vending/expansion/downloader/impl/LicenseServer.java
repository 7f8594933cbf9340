/*
 * Stand-in for Google Play's licence server, which the expansion file downloader asks before it
 * may fetch the file. No store has licensed this build, so the answer is always a refusal.
 */
package com.google.android.vending.expansion.downloader.impl;

final class LicenseServer {
	private LicenseServer() {
	}

	/** Whether this package, at this version, may download its expansion files: never. */
	static boolean allowsAccess(String packageName, int versionCode, String publicKey) {
		return false;
	}
}
