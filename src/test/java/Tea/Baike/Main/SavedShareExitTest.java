/*
 * Tests the guide pages, favourites, history, the saved-articles screen, sharing and the
 * double-back exit. Favourites are stored in the "t_sc" table and history in "t_jl", both in the
 * local database reached through ExecSql. The article helper either opens an article and waits for
 * it to load, or only creates the screen so that no content has arrived. The saved helper goes
 * through the more page so ShouCangActivity gets that page's extras. The ids helper reads a
 * table's ids in the order coolect_list returns them.
 */
package Tea.Baike.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Tea.Baike.Sqlite.ExecSql;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The guide, favourites, history, the saved-articles screen, share and exit, through the screens. */
public class SavedShareExitTest extends AppTest {
	/**
	 * These are the title and link the test server gives article 1; sharing joins them with a
	 * newline.
	 */
	static final String TITLE1 = "西湖龙井的冲泡方法与茶具选择", LINK1 = "http://baike.teashop.example/article/1.html";

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens an article as the lists do (extra "id"), loaded, or only created (the looper not run). */
	static Detail_Content article(String id, boolean loaded) {
		Intent intent = new Intent(app(), Detail_Content.class).putExtra("id", id);
		if (!loaded) {
			// Only create() runs and the looper is not idled, so the article has not loaded yet.
			// Sharing from this state is tested below.
			return Robolectric.buildActivity(Detail_Content.class, intent).create().get();
		}
		Detail_Content page = open(Detail_Content.class, intent);
		// The loading dialog is captured before waiting, so a later dialog cannot take its place
		// in the check.
		Dialog pd = ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing());
		return page;
	}

	/** Opens the saved-articles screen with the intent the more page sends for the entry tapped. */
	static ShouCangActivity saved(int entry) {
		open(BaikeInfo.class, new Intent(app(), BaikeInfo.class)).findViewById(entry).performClick();
		return open(ShouCangActivity.class, nextStarted());
	}

	static List<String> ids(String table) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, String> row : ExecSql.getExecSql(app()).coolect_list(table)) {
			ids.add(row.get("id"));
		}
		return ids;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void guidePagesSwipeAndStartOpensTheHomeScreen() {
		NavigationActivity guide = open(NavigationActivity.class, new Intent(app(), NavigationActivity.class));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		for (int page = 1; page <= 2; page++) {
			// The swipe runs from 90% of the width down to 10% in eight moves, each 10% further
			// and 20 ms apart, then lifts at 200 ms. Each swipe moves one page, so two swipes go
			// from page 0 to page 2 of the three.
			int w = pages.getWidth(), y = pages.getHeight() / 2;
			long t = SystemClock.uptimeMillis();
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
			for (int i = 1; i <= 8; i++) {
				pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
			}
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
			// Idling the main looper lets the page scroll settle before the current item is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pages.getCurrentItem());
		}
		pages.findViewById(R.id.startBtn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void favouriteStoresTheArticleOnceAndTheFavouritesListShowsIt() {
		Detail_Content page = article("1", true);
		page.findViewById(R.id.imgbtn_shoucang).performClick();
		// The second tap must not add another row; the toast after it is still the success
		// message.
		page.findViewById(R.id.imgbtn_shoucang).performClick();
		assertEquals("成功收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("1"), ids("t_sc"));

		ShouCangActivity favourites = saved(R.id.txt_Myshoucang);
		assertEquals("我的收藏", text(favourites.getWindow().getDecorView(), R.id.activitytitle));
		ListView list = (ListView) favourites.findViewById(R.id.list_content);
		assertEquals(1, list.getCount());
		assertEquals(TITLE1, text(list.getAdapter().getView(0, null, list), R.id.txt_title));
	}

	@Test
	public void everyArticleOpenedIsStoredOnceInTheHistory() {
		article("1", true);
		article("2", true);
		article("1", true);
		// Opening article 1 again leaves one row for it, and that row is listed after article 2.
		assertEquals(List.of("2", "1"), ids("t_jl"));
	}

	@Test
	public void historyListsRowsThatOpenTheirArticleAndHomeAndBackLeave() {
		ExecSql db = ExecSql.getExecSql(app());
		// Rows are written straight to the history table, so this test does not depend on loading
		// articles from the server.
		db.save_sc("t_jl", "1", TITLE1, "山野客", "2013-04-28 21:41:00", "<p>x</p>", LINK1);
		db.save_sc("t_jl", "2", "碧螺春", "老茶农", "2013-02-24 22:08:00", "<p>y</p>", "");
		ShouCangActivity history = saved(R.id.txt_Myjilu);
		assertEquals("浏览记录", text(history.getWindow().getDecorView(), R.id.activitytitle));
		ListView list = (ListView) history.findViewById(R.id.list_content);
		assertEquals(View.GONE, history.findViewById(R.id.txt_nodatahint).getVisibility());
		assertEquals(2, list.getCount());
		// Position 1 holds article 1, the first row inserted.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(TITLE1, text(row, R.id.txt_title));
		// The source line is the author, an ideographic space, then the time.
		assertEquals("山野客　2013-04-28 21:41:00", text(row, R.id.txt_source));

		list.performItemClick(row, 1, 1);
		Intent opened = nextStarted();
		assertEquals(Detail_Content.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("id"));

		// The right title button goes to the Viewpager home screen; the left button further down
		// only finishes the screen.
		history.findViewById(R.id.titleRightButton).performClick();
		assertEquals(Viewpager.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(history.isFinishing());
		ShouCangActivity again = saved(R.id.txt_Myjilu);
		again.findViewById(R.id.titleLeftButton).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void anEmptyTableShowsTheNoDataHint() {
		ShouCangActivity favourites = saved(R.id.txt_Myshoucang);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.txt_nodatahint).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.list_content).getVisibility());
	}

	@Test
	public void shareHandsTitleAndLinkToTheShareChooser() {
		article("1", true).findViewById(R.id.imgbtn_fenxiang).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(TITLE1 + "\n" + LINK1, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareBeforeTheArticleLoadsOrWhenItFailedSaysTheNetworkFailed() {
		for (String id : new String[] { "1", "999" }) {
			// Article 1 is only created and never loaded. Article 999 loads, but the server fails
			// for that id. In both cases sharing shows the network toast and starts nothing.
			Detail_Content page = article(id, id.equals("999"));
			// Toasts are cleared so a toast from loading 999 cannot satisfy the check.
			ShadowToast.reset();
			page.findViewById(R.id.imgbtn_fenxiang).performClick();
			assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(page).getNextStartedActivity());
		}
	}

	@Test
	public void backTwiceOnAHomeScreenEndsTheAppOnceOnlyHints() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		for (Class<? extends Activity> type : List.of(MainActivity.class, Viewpager.class, TabActivity.class)) {
			// The killed-process record and the toasts are reset for each home screen type.
			ShadowProcess.clearKilledProcesses();
			ShadowToast.reset();
			// The more page is opened first to show that exiting finishes other open screens as
			// well, not only the home screen.
			Activity more = open(BaikeInfo.class, new Intent(app(), BaikeInfo.class));
			Activity home = open(type, new Intent(app(), type));
			home.dispatchKeyEvent(back);
			assertEquals("再按一次退出茶百科", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
			assertFalse(home.isFinishing() || more.isFinishing());
			home.dispatchKeyEvent(back);
			// The second back press kills the process and finishes both the home screen and the
			// more page.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
			assertTrue(type.getSimpleName(), home.isFinishing() && more.isFinishing());
		}
	}
}
