package uk.co.quasatro.quasatro;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a device: it waits. Robolectric's own clock only moves its fake
 * time on, which lets the game threads run the level far faster than real time.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Thread.sleep clears the interrupt flag when it throws, so the flag is set again for
			// the calling thread to see.
			Thread.currentThread().interrupt();
		}
	}
}
