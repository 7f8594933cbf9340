package uk.co.quasatro.quasatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Main without the expansion file the store installs: the downloader asks the licence server,
 * which refuses, and the download screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private File expansionFile;

	@Before
	public void removeExpansionFile() {
		Context context = RuntimeEnvironment.getApplication();
		expansionFile = new File(Helpers.getSaveFilePath(context), Helpers.getMainExpansionFileName(context));
		// Every test starts without the file; delete returns false when it is already gone.
		expansionFile.delete();
	}

	private void assertUnlicensedDownloadScreen() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Lets the downloader's queued work post its state before the text is read.
		GameHost.idle();
		assertEquals(main.getString(R.string.state_failed_unlicensed),
				((TextView) main.findViewById(R.id.downloadState)).getText().toString());
		// With no star map panel, Main has stayed on the download screen.
		assertNull(main.findViewById(R.id.starMapPanel));
	}

	/** Without the expansion file Main shows the download screen with the licence refusal. */
	@Test
	public void missingFileShowsTheUnlicensedDownloadScreen() {
		assertUnlicensedDownloadScreen();
	}

	/** An expansion file of the wrong size counts as missing. */
	@Test
	public void fileOfTheWrongSizeCountsAsMissing() throws Exception {
		expansionFile.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(expansionFile, "rw")) {
			// One byte short of the 64804024 that GameHost.installExpansionFile writes.
			file.setLength(64804023L);
		}
		assertUnlicensedDownloadScreen();
	}
}
