/*
 * Launches the app against the content server with its version answer changed and checks the
 * update flow: the offer dialog, the download with its progress bar and the hand-over to the
 * installer, refusing the offer, and an unreachable server. offer() sets the server's version to
 * "2" and waits for the alert dialog. Tests that call it share the server's version map, so each
 * one saves the old value and puts it back in a finally block.
 */
package Tea.Baike.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** AppStart's version check against the server's version answer. */
public class VersionCheckTest extends AppTest {

	/** Launches the app with the server offering a newer version; returns the update dialog. */
	private static AlertDialog offer() throws Exception {
		server.version().put("version", "2");
		LaunchTest.launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("有最新的软件包，是否下载？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void aNewerVersionIsDownloadedWithItsProgressAndHandedToTheInstaller() throws Exception {
		String version = server.version().get("version");
		try {
			AlertDialog offer = offer();
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Tapping yes makes a new alert dialog the latest one, so waiting until it differs
			// from the offer is how the test finds the download dialog.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
			ProgressBar progress = download.findViewById(R.id.progress);
			Intent install = nextStarted();
			// By the time the install intent has started, the download must be complete: progress
			// at 100 and its dialog dismissed.
			assertEquals(100, progress.getProgress());
			assertFalse(download.isShowing());
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The file must be saved in the app's files directory under a name carrying the
			// offered version, and be byte for byte the server's file.
			File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "teabaike-2.apk");
			assertEquals(apk.getPath(), install.getData().getPath());
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/teabaike-2.apk")),
					Files.readAllBytes(apk.toPath()));
		} finally {
			server.version().put("version", version);
		}
	}

	@Test
	public void refusingTheUpdateClosesTheDialog() throws Exception {
		String version = server.version().get("version");
		try {
			AlertDialog dialog = offer();
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFor(() -> !dialog.isShowing());
			// Null means no activity was started after the refusal: no installer and no next
			// screen.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			server.version().put("version", version);
		}
	}

	/** The version not above the app's goes on as LaunchTest shows; so does an unreachable server. */
	@Test
	public void anUnreachableServerLetsTheAppGoOnToTheGuide() throws Exception {
		cutOff();
		Activity splash = LaunchTest.launch();
		// Without a version answer the splash still hands over to the guide and finishes itself.
		assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
