/*
 * Finds the launcher activity the way Android does and opens it twice in a row. The first launch
 * goes from the splash screen to the guide and leaves a record in the database. The second launch
 * reads that record and goes straight to the home screen, so the two launches must stay in this
 * order.
 */
package Tea.Baike.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Tea.Baike.Sqlite.ExecSql;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

	/** Starts the activity the manifest names as the launcher, as Android would. */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns the intent for the activity the manifest marks as
		// MAIN/LAUNCHER. It returns null when there is none, and then the next line fails.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	@Test
	public void firstLaunchOpensTheGuideOnceThenTheHomeScreen() throws Exception {
		Activity splash = launch();
		assertEquals(AppStart.class, splash.getClass());
		assertEquals(NavigationActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// This record is what makes the second launch skip the guide.
		assertTrue(ExecSql.getExecSql(splash).queryData_qd());

		launch();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
