package Tea.Baike.Main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the screen tests: the content server replacement on loopback, reached
 * through the JVM's proxy setting, and waiting for the app's own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = ContentServer.start("stubs/server/data");
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Points the app's calls at a closed port, as when the server can't be reached. */
	protected static void cutOff() throws IOException {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	@After
	public void reconnect() {
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Runs the main looper until the condition holds; the app's threads post to it. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int tries = 0; ; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (tries > 750) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts an activity as Android would: created, started, resumed and visible. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected static Intent nextStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return started[0];
	}
}
