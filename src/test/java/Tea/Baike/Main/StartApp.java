package Tea.Baike.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would: the launcher activity of the manifest, under Robolectric, with
 * the content server replacement on loopback. It lets the app run its own course and prints each
 * screen it reaches and the texts it shows. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		ContentServer server = ContentServer.start("stubs/server/data");
		// Requests that honour the JVM proxy properties reach the local server, whatever host they
		// name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// Settling first lets background loads fill the texts, and catches an activity the
			// screen starts on its own.
			intent = settle(app);
			show(screen);
			// MainActivity ends the run even if it starts another activity.
			if (screen instanceof MainActivity) {
				break;
			}
			if (intent == null && screen instanceof NavigationActivity) {
				// The guide waits for its person: swipe to the last page and tap its start button.
				((ViewPager) screen.findViewById(R.id.guidePages)).setCurrentItem(2);
				System.out.println("[person] swipes to the last guide page and taps its start button");
				screen.findViewById(R.id.startBtn).performClick();
				intent = settle(app);
			}
		}
		server.stop();
	}

	/** Lets the app's threads and the main looper run for a while; returns the activity started. */
	private static Intent settle(Application app) throws InterruptedException {
		// At most 200 rounds of 20 ms, so about 4 s; each idle runs what other threads posted to
		// the main looper.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Taking the intent removes it, so each start is returned once.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void show(Activity screen) {
		System.out.println("== screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
		// The latest dialog may belong to an earlier screen; only one still showing is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  [dialog]");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		// Nothing here resets the latest toast, so one toast can reappear under later screens.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped along with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
