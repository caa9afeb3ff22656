package Tea.Baike.Main;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import contentserver.ContentServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared set-up of the screen tests: the content server replacement on loopback, reached
 * through the JVM's proxy setting, and waiting for the app's own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ContentServer server;
	private static final List<ActivityController<?>> screens = new ArrayList<>();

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

	/** Stops the screens the test opened, as Android does when they leave: their slideshow timers end with them. */
	@After
	public void stopScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop();
		}
		screens.clear();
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

	/** A tap on a row that holds no article (the slideshow header, the more footer) opens nothing. */
	protected static void tapOpensNothing(ListView list, int position) {
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Starts an activity as Android would: created, started, resumed and visible. */
	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected static Intent nextStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return started[0];
	}
}
