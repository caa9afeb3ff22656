package Tea.Baike.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Tea.Baike.Adapter.ContentAdapter;
import Tea.Baike.Dao.ContentDao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screens and the article page, against the content server replacement. */
public class HomeAndArticleTest extends AppTest {
	/**
	 * One query per home tab, in tab order and matched to TAGS by index; callers append
	 * "&rows=…&page=…".
	 */
	private static final String[] LISTS = {"method=news.getHeadlines", "method=news.getListByType&type=16",
			"method=news.getListByType&type=52", "method=news.getListByType&type=53", "method=news.getListByType&type=54"};
	/**
	 * Each tab's ListView carries its tag, so tab(home, t) finds list t by TAGS[t].
	 */
	private static final String[] TAGS = {"1", "16", "52", "53", "54"};
	private static final String NO_NET = "网络不给力";

	/** The server's answer to a query, asked directly through the same proxy setting. */
	private static JSONObject ask(String query) throws Exception {
		// Reads the whole body as UTF-8. An I/O error or a body that is not a JSON object throws
		// and fails the test.
		return new JSONObject(new String(new URL("http://sns.teashop.example/api?" + query).openStream()
				.readAllBytes(), StandardCharsets.UTF_8));
	}

	private static JSONObject article(String id) throws Exception {
		return ask("method=news.getNewsContent&id=" + id).getJSONObject("data");
	}

	/**
	 * Ids in the server's order, so they can be compared with a list's rows using equals.
	 */
	private static List<String> ids(String query) throws Exception {
		JSONArray data = ask(query).getJSONArray("data");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < data.length(); i++) {
			ids.add(data.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** The ids of the list's rows, its headers and footers left out. */
	@SuppressWarnings("unchecked")
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		// Skips the header views at the start and the footer views at the end. With 1 header, 15
		// rows and 1 footer, getCount() is 17 and i runs from 1 to 15.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((Map<String, String>) list.getItemAtPosition(i)).get("id"));
		}
		return ids;
	}

	/** Taps the tab's label; returns that tab's list. */
	private static ListView tab(Activity home, int tab) {
		((ViewGroup) home.findViewById(R.id.topview_itemlayout)).getChildAt(tab).performClick();
		// Lets the click's page change run before the pager is searched for the tab's list.
		frame();
		return (ListView) home.findViewById(R.id.viewpager).findViewWithTag(TAGS[tab]);
	}

	/** Lets the main looper's clock run on, so that layout passes happen. */
	private static void frame() {
		// Advances the looper clock by 100 ms and runs the tasks that fall due, including delayed
		// ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Pulls the list down past its header and lets go, as a person refreshing it. */
	private static void pullDown(ListView list) {
		// The pull must start with the first row at the top.
		list.setSelection(0);
		frame();
		// All three events share one timestamp.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 400},
				{MotionEvent.ACTION_UP, 400}}) {
			// Moves 300 px downward, from y=100 to y=400, at x=50, then lets go where the move
			// ended.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	/** The list's scroll coming to rest, as at the end of a swipe. */
	private static void settle(ListView list) {
		// Calls the list's scroll listener directly, so only listeners that act on the idle state
		// react.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void opened(Class<?> screen) {
		assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * The headline tab's slideshow: three slides, a dot each, the caption of the slide shown; if
	 * it moves, it moves on by itself. Tapping the slide shown opens its article.
	 */
	private static void slideshow(Activity home, boolean moves) throws Exception {
		ViewPager slides = home.findViewById(R.id.vPager);
		TextView caption = ((View) slides.getParent()).findViewById(R.id.txt_title);
		// The server's slideshow order is the slide order, so index at is the id of the slide
		// shown.
		List<String> shown = ids("method=news.getSlideshow");
		waitFor(() -> caption.length() > 0);
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals(3, slides.getAdapter().getCount());
		int at = slides.getCurrentItem();
		assertEquals(article(shown.get(at)).getString("title"), caption.getText().toString());
		if (moves) {
			// Wraps from the third slide (2) back to the first (0).
			waitFor(() -> slides.getCurrentItem() == (at + 1) % 3);
			assertEquals(article(shown.get((at + 1) % 3)).getString("title"), caption.getText().toString());
		}
		// Lets the pager lay out after any move, so the children's left edges match the current
		// item.
		frame();
		int now = slides.getCurrentItem();
		for (int i = 0; i < slides.getChildCount(); i++) {
			// A ViewPager page sits at position × width, and its children are not in position
			// order. Only the child at now × width is the slide shown.
			if (slides.getChildAt(i).getLeft() == now * slides.getWidth()) {
				slides.getChildAt(i).performClick();
			}
		}
		assertEquals(shown.get(now), nextStarted().getStringExtra("id"));
	}

	/** Tapping a headline row opens its article; the more label and the sixth page open BaikeInfo. */
	private static void taps(Activity home) {
		ListView headlines = tab(home, 0);
		// Position 0 holds the slideshow header, which opens nothing. Position 1 is the first
		// article row.
		tapOpensNothing(headlines, 0);
		headlines.performItemClick(headlines.getChildAt(1), 1, 1);
		assertEquals(ids(headlines).get(0), nextStarted().getStringExtra("id"));
		home.findViewById(R.id.imgbtn_more).performClick();
		opened(BaikeInfo.class);
		((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(5);
		opened(BaikeInfo.class);
	}

	@Test
	public void mainActivityTabsSlideshowRefreshPagingAndTaps() throws Exception {
		MainActivity home = open(MainActivity.class, new Intent());
		ViewPager pager = home.findViewById(R.id.viewpager);
		ViewGroup labels = home.findViewById(R.id.topview_itemlayout);
		for (int t = 0; t < 5; t++) {
			ListView list = tab(home, t);
			assertEquals(t, pager.getCurrentItem());
			// The selected label is green. The one before it, tab 4 when t is 0, is grey.
			assertEquals(Color.rgb(61, 158, 1), ((TextView) labels.getChildAt(t)).getCurrentTextColor());
			assertEquals(Color.rgb(151, 151, 151), ((TextView) labels.getChildAt((t + 4) % 5)).getCurrentTextColor());
			// This screen loads 15 rows a page.
			List<String> page = ids(LISTS[t] + "&rows=15&page=1");
			waitFor(() -> ids(list).equals(page));
			frame();
			View row = list.getChildAt(list.getHeaderViewsCount());
			JSONObject first = article(page.get(0));
			assertEquals(first.getString("title"), text(row, R.id.txt_title));
			assertEquals(first.getString("description"), text(row, R.id.txt_description));
			// Source, nickname and time are joined by the ideographic space U+3000.
			assertEquals(first.getString("source") + "\u3000" + first.getString("nickname") + "\u3000"
					+ first.getString("create_time"), text(row, R.id.txt_source));
			ImageView thumb = row.findViewById(R.id.img_UserLogo);
			// A row without a thumbnail hides its image. Otherwise the image must load and be
			// shown.
			if (first.getString("wap_thumb").isEmpty()) {
				assertEquals(View.GONE, thumb.getVisibility());
			} else {
				waitFor(() -> thumb.getDrawable() != null && thumb.isShown());
			}
		}
		// The last tab's end appends page 2, a short one; the next end finds nothing more.
		ListView list = tab(home, 4);
		List<String> all = ids(LISTS[4] + "&rows=15&page=1");
		all.addAll(ids(LISTS[4] + "&rows=15&page=2"));
		// getCount() includes the footer, so count − 2 lands near the end, where the next page is
		// asked for.
		list.setSelection(list.getCount() - 2);
		frame();
		waitFor(() -> ids(list).equals(all));
		list.setSelection(list.getCount() - 2);
		frame();
		// Page 3 came back empty, so the footer says there is no more.
		waitFor(() -> "没有更多了".equals(text(list, R.id.pulldown_footer_text)));
		assertEquals(all, ids(list));
		// Pulling it down refreshes it: its first page again, though a load-more on another tab is
		// asked for before the refresh comes back; its end then brings page 2 again.
		synchronized (ContentDao.class) {
			pullDown(list);
			ListView other = tab(home, 3);
			other.setSelection(other.getCount() - 2);
			frame();
		}
		// The refresh replaces the list with page 1 alone (15 rows).
		waitFor(() -> ids(list).equals(all.subList(0, 15)));
		tab(home, 4);
		list.setSelection(list.getCount() - 2);
		frame();
		// Paging restarted after the refresh, so the end asks for page 2 again.
		waitFor(() -> ids(list).equals(all));

		tab(home, 0);
		slideshow(home, true);
		taps(home);
	}

	@Test
	public void viewpagerListsOfTenSlideshowPagingAndTaps() throws Exception {
		Viewpager home = open(Viewpager.class, new Intent());
		for (int t = 0; t < 5; t++) {
			ListView list = tab(home, t);
			// This screen loads 10 rows a page.
			List<String> page = ids(LISTS[t] + "&rows=10&page=1");
			waitFor(() -> ids(list).equals(page));
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// At the ends of two full lists, each shows a more footer of its own.
		ListView other = tab(home, 1);
		// Reaches the end of tab 1 first, so both lists end up with a footer.
		other.setSelection(other.getCount() - 1);
		frame();
		ListView list = tab(home, 2);
		List<String> all = ids(LISTS[2] + "&rows=10&page=1");
		all.addAll(ids(LISTS[2] + "&rows=10&page=2"));
		Runnable reachEnd = () -> {
			list.setSelection(list.getCount() - 1);
			frame();
			settle(list);
		};
		reachEnd.run();
		waitFor(() -> ids(list).equals(all));
		assertEquals(1, list.getFooterViewsCount());
		// The other list's last child, its footer, must still belong to it after this list added a
		// footer of its own.
		assertSame(other, other.getChildAt(other.getChildCount() - 1).getParent());
		// Tapping the footer opens no article.
		tapOpensNothing(list, list.getCount() - 1);
		// page 3 is short (empty): the more footer goes
		reachEnd.run();
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(all, ids(list));

		tab(home, 0);
		slideshow(home, true);
		taps(home);
	}

	@Test
	public void tabActivityLoadsTheFirstListAndSlideshowThenEachTabsList() throws Exception {
		TabActivity home = open(TabActivity.class, new Intent());
		ListView first = tab(home, 0);
		List<String> headlines = ids(LISTS[0] + "&rows=10&page=1");
		waitFor(() -> ids(first).equals(headlines));
		slideshow(home, false);
		tapOpensNothing(first, 0);
		for (int t = 1; t < 5; t++) {
			ListView list = tab(home, t);
			List<String> page = ids(LISTS[t] + "&rows=10&page=1");
			waitFor(() -> ids(list).equals(page));
		}
		// Reaching the end twice before page 2 comes back appends page 2, then the empty page 3.
		ListView list = tab(home, 1);
		List<String> all = ids(LISTS[1] + "&rows=10&page=1");
		waitFor(() -> ids(list).equals(all));
		all.addAll(ids(LISTS[1] + "&rows=10&page=2"));
		list.setSelection(list.getCount() - 1);
		frame();
		settle(list);
		// Two idle events before page 2 arrives must still add page 2 only once, followed by the
		// empty page 3. The sleep lets both requests reach the server.
		settle(list);
		Thread.sleep(500);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(all, ids(list));
	}

	/**
	 * Lists that come back late: the server's answers are held until the slideshows' timers have
	 * ticked, while a person pulls the first list down on one home screen and reaches the end of
	 * the empty first list on the other.
	 */
	@Test
	public void homeScreensWhoseLoadsComeBackLateFillEachListOnceAndMoveTheirSlideshows() throws Exception {
		MainActivity main;
		Viewpager home;
		// With ContentDao's lock held for 3300 ms, the answers can only come back after the
		// slideshow timers had time to fire.
		synchronized (ContentDao.class) {
			main = open(MainActivity.class, new Intent());
			pullDown(tab(main, 0));
			home = open(Viewpager.class, new Intent());
			// Reaching the end of tab 0's list while it is still empty.
			settle(tab(home, 0));
			Thread.sleep(3300);
		}
		for (int t = 0; t < 5; t++) {
			ListView list = tab(main, t);
			List<String> page = ids(LISTS[t] + "&rows=15&page=1");
			// Exact equality means no page was added twice: the load and the pull-down together
			// fill the list once.
			waitFor(() -> ids(list).equals(page));
			ListView ten = tab(home, t);
			List<String> tenPage = ids(LISTS[t] + "&rows=10&page=1");
			waitFor(() -> ids(ten).equals(tenPage));
		}
		tab(main, 0);
		slideshow(main, true);
		tab(home, 0);
		slideshow(home, true);
	}

	/**
	 * A row view that the list hands on to another row shows that row's thumbnail once it has
	 * loaded, and never the one still loading for the row it showed before.
	 */
	@Test
	public void aReusedRowShowsItsOwnThumbnailOnly() throws Exception {
		Activity home = open(MainActivity.class, new Intent());
		List<Map<String, String>> rows = ContentDao.getListByType(10, 1, 16);
		int none = -1;
		List<Integer> thumbs = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		// none is the first row without a thumbnail. thumbs holds the first row of each distinct
		// thumbnail, so each index loads a different image. This needs at least one empty
		// thumbnail and three distinct ones.
		for (int i = 0; i < rows.size(); i++) {
			String thumb = rows.get(i).get("wap_thumb");
			if (thumb.isEmpty() && none < 0) {
				none = i;
			} else if (!thumb.isEmpty() && !seen.contains(thumb)) {
				seen.add(thumb);
				thumbs.add(i);
			}
		}
		ContentAdapter adapter = new ContentAdapter(home, rows);
		ListView parent = new ListView(home);
		View row = adapter.getView(none, null, parent);
		ImageView image = row.findViewById(R.id.img_UserLogo);
		assertEquals(View.GONE, image.getVisibility());
		// Reusing the view of a row without a thumbnail for one with a thumbnail must make the
		// image visible again.
		adapter.getView(thumbs.get(0), row, parent);
		waitFor(() -> image.getDrawable() != null);
		assertEquals(View.VISIBLE, image.getVisibility());

		// A separate view loads thumbnail 1 to the end, giving the drawable to compare with.
		ImageView shown = adapter.getView(thumbs.get(1), null, parent).findViewById(R.id.img_UserLogo);
		waitFor(() -> shown.getDrawable() != null);
		// row starts loading thumbnail 2, then is rebound at once to thumbnail 1.
		adapter.getView(thumbs.get(2), row, parent);
		adapter.getView(thumbs.get(1), row, parent);
		// Waiting for thumbnail 2 in another view, so the load row started has also finished.
		ImageView late = adapter.getView(thumbs.get(2), null, parent).findViewById(R.id.img_UserLogo);
		waitFor(() -> late.getDrawable() != null);
		// The sleep and the empty wait give late image callbacks time to reach the views.
		Thread.sleep(300);
		waitFor(() -> true);
		// row must show the drawable of its last binding, thumbnail 1, and not the one that
		// arrived late.
		assertSame(shown.getDrawable(), image.getDrawable());
	}

	@Test
	public void articleShowsTitleAuthorTimeAndBodyOrSaysTheServerFailed() throws Exception {
		JSONObject a = article("22");
		View page = open(Detail_Content.class, new Intent().putExtra("id", "22")).getWindow().getDecorView();
		waitFor(() -> text(page, R.id.txt_title).length() > 0);
		assertEquals(a.getString("title"), text(page, R.id.txt_title));
		// Author and time are joined by U+3000.
		assertEquals(a.getString("author") + "\u3000" + a.getString("create_time"), text(page, R.id.txt_source));
		String html = shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
		// The article's wap_content is loaded into the WebView inside a body element.
		assertTrue(html.contains("<body>" + a.getString("wap_content") + "</body>"));
		assertNull(ShadowToast.getLatestToast());

		// The server fails on id 999: a NO_NET toast appears and the title stays empty.
		View unknown = open(Detail_Content.class, new Intent().putExtra("id", "999")).getWindow().getDecorView();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(unknown, R.id.txt_title));
	}

	@Test
	public void unreachableServerLeavesTheHomeListsEmptyAndSaysSoUntilTheyAreLoadedAgain() throws Exception {
		cutOff();
		MainActivity main = open(MainActivity.class, new Intent());
		// With the server cut off, MainActivity toasts once for each of its five lists.
		waitFor(() -> ShadowToast.shownToastCount() == 5);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), ids(tab(main, 0)));
		TabActivity tabs = open(TabActivity.class, new Intent());
		// TabActivity adds one toast, the sixth in total.
		waitFor(() -> ShadowToast.shownToastCount() == 6);
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Viewpager home = open(Viewpager.class, new Intent());
		// Viewpager's loading dialog must close even though every load failed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView empty = tab(home, 0);
		// Reaching the end of the empty list must load nothing.
		settle(empty);
		frame();
		assertEquals(List.of(), ids(empty));

		reconnect();
		ListView headlines = tab(main, 0);
		// After reconnecting, a pull-down refills the headlines. TabActivity loads tab 1 when it
		// is opened again.
		pullDown(headlines);
		List<String> page = ids(LISTS[0] + "&rows=15&page=1");
		waitFor(() -> ids(headlines).equals(page));
		ListView list = tab(tabs, 1);
		List<String> tenPage = ids(LISTS[1] + "&rows=10&page=1");
		waitFor(() -> ids(list).equals(tenPage));
	}
}
