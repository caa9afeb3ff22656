/*
 * Tests the more page's search field and entries, and the screens those entries open. Each entry
 * is checked by clicking it and reading the intent it started. The target screen is then opened
 * with that same intent, so it receives the extras the more page put in. Search paging is driven
 * by calling the list's scroll listener directly. Feedback runs against the test server: cutOff
 * and reconnect decide whether a post fails, and server.feedback() holds the posts that arrived.
 */
package Tea.Baike.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The more page and the screens it opens: search, feedback, copyright. */
public class MorePageTest extends AppTest {

	/** Opens the more page with the intent the home screen's more button sends. */
	private static BaikeInfo more() {
		// This is an explicit intent with no extras, as the home screen's more button sends it.
		return open(BaikeInfo.class, new Intent(RuntimeEnvironment.getApplication(), BaikeInfo.class));
	}

	/** On the more page: types the keyword, taps the entry and returns the intent it sends. */
	private static Intent entry(BaikeInfo more, String keyword, int id) {
		((EditText) more.findViewById(R.id.etxt_search)).setText(keyword);
		// performClick returns true only when the view has a click listener, so an entry with no
		// listener fails here rather than later.
		assertTrue(more.findViewById(id).performClick());
		return nextStarted();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void everyEntryOfTheMorePageOpensItsScreen() {
		BaikeInfo more = more();
		// The spaces around the keyword are expected to be trimmed, so the intent carries "龙井".
		Intent i = entry(more, " 龙井 ", R.id.btn_search);
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("龙井", i.getStringExtra("keyword"));
		// With the field empty, the top-keyword label's own text becomes the search keyword.
		i = entry(more, "", R.id.txtTopkeyword);
		assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(text(more, R.id.txtTopkeyword), i.getStringExtra("keyword"));
		i = entry(more, "", R.id.txt_Myshoucang);
		assertEquals(ShouCangActivity.class.getName(), i.getComponent().getClassName());
		// Both saved-article entries open ShouCangActivity; only the "type" extra tells them
		// apart: "1" here and "2" for the history entry.
		assertEquals("1", i.getStringExtra("type"));
		i = entry(more, "", R.id.txt_Myjilu);
		assertEquals(ShouCangActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("type"));
		assertEquals(BanQuanActivity.class.getName(), entry(more, "", R.id.txt_banquan).getComponent().getClassName());
		assertEquals(FanKui.class.getName(), entry(more, "", R.id.txt_fankui).getComponent().getClassName());
		// Each title button gets a fresh more page, because a click finishes the page it was made
		// on.
		for (int button : new int[] { R.id.titleLeftButton, R.id.titleRightButton }) {
			more = open(BaikeInfo.class, new Intent(more, BaikeInfo.class));
			more.findViewById(button).performClick();
			assertTrue(more.isFinishing());
		}
	}

	@Test
	public void anEmptyKeywordShakesTheFieldAndOpensNothing() {
		BaikeInfo more = more();
		((EditText) more.findViewById(R.id.etxt_search)).setText("  ");
		more.findViewById(R.id.btn_search).performClick();
		// A field holding only spaces counts as empty. The animation set on the field is the
		// shake.
		assertNotNull(more.findViewById(R.id.etxt_search).getAnimation());
		waitFor(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void searchShowsMatchesTenAPageLoadsMoreAtTheEndAndOpensThem() {
		SearchActivity search = open(SearchActivity.class, entry(more(), "", R.id.txtTopkeyword));
		assertEquals("茶", text(search, R.id.activitytitle));
		ListView list = search.findViewById(R.id.list_content);
		waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.txt_title)).getText().toString().contains("茶"));
		// 11 is the first page of 10 matches plus the "more" footer.
		waitFor(() -> list.getCount() == 11);
		// Position 10 is that footer, and tapping it must start nothing.
		tapOpensNothing(list, 10);
		AbsListView.OnScrollListener paging = shadowOf(list).getOnScrollListener();
		// The keyword "茶" has 47 matches, which arrive ten to a page: 10, 20, 30, 40, then a short
		// page of 7 that brings the total to 47. The footer stays while a full page came back and
		// goes after the short one. Each round waits for its count, scrolls to the last row and
		// reports the scroll as idle, which asks for the next page.
		for (int shown : new int[] { 10, 20, 30, 40, 47 }) {
			waitFor(() -> list.getCount() - list.getFooterViewsCount() == shown);
			assertEquals(shown < 47 ? 1 : 0, list.getFooterViewsCount());
			list.setSelection(list.getCount() - 1);
			// Reporting the scroll as idle only counts once the layout actually shows the last
			// row, so the test waits for that first.
			waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
			paging.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		@SuppressWarnings("unchecked")
		String id = ((java.util.Map<String, String>) list.getItemAtPosition(46)).get("id");
		// Position 46 is the last of the 47 matches; the footer is gone by then, so no position is
		// left over for it.
		list.performItemClick(null, 46, 46);
		Intent detail = nextStarted();
		assertEquals(Detail_Content.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("id"));
		// The right title button goes to the Viewpager home screen and finishes the search screen.
		search.findViewById(R.id.titleRightButton).performClick();
		assertEquals(Viewpager.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(search.isFinishing());
	}

	@Test
	public void aSearchWithoutMatchShowsTheNoDataHint() {
		// "咖啡" matches nothing on the test server.
		SearchActivity search = open(SearchActivity.class, entry(more(), "咖啡", R.id.btn_search));
		View hint = search.findViewById(R.id.txt_nodatahint);
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.list_content).getVisibility());
	}

	@Test
	public void feedbackThatFailsSaysSoAndStaysThenReachesTheServerAndTheAppThanksAndCloses() throws Exception {
		FanKui fankui = open(FanKui.class, entry(more(), "", R.id.txt_fankui));
		((EditText) fankui.findViewById(R.id.etxt_title)).setText("标题一");
		((EditText) fankui.findViewById(R.id.etxt_Content)).setText("内容一");
		// The server is cut off, so the first submit fails: a toast appears and the screen stays
		// open.
		cutOff();
		fankui.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发表失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(fankui.isFinishing());
		reconnect();
		fankui.findViewById(R.id.btn_submit).performClick();
		waitFor(fankui::isFinishing);
		// Each post is stored as a title and content pair, and the newest is last in the list.
		assertArrayEquals(new String[] { "标题一", "内容一" }, server.feedback().get(server.feedback().size() - 1));
		assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackWithAnEmptyFieldShakesItAndPostsNothing() throws Exception {
		FanKui fankui = open(FanKui.class, entry(more(), "", R.id.txt_fankui));
		// The count is taken as a baseline, so the check below compares counts rather than
		// assuming the list starts empty.
		int posted = server.feedback().size();
		((EditText) fankui.findViewById(R.id.etxt_Content)).setText("内容");
		fankui.findViewById(R.id.btn_submit).performClick();
		assertNotNull(fankui.findViewById(R.id.etxt_title).getAnimation());
		((EditText) fankui.findViewById(R.id.etxt_title)).setText("标题");
		((EditText) fankui.findViewById(R.id.etxt_Content)).setText(" ");
		fankui.findViewById(R.id.btn_submit).performClick();
		assertNotNull(fankui.findViewById(R.id.etxt_Content).getAnimation());
		// The pause gives any post started in the background time to reach the server before the
		// count is compared.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(posted, server.feedback().size());
		assertFalse(fankui.isFinishing());
	}

	@Test
	public void copyrightShowsItsTextAndBackClosesIt() {
		BanQuanActivity banquan = open(BanQuanActivity.class, entry(more(), "", R.id.txt_banquan));
		assertEquals(banquan.getString(R.string.txt_banquan), text(banquan, R.id.activitytitle));
		ViewGroup page = (ViewGroup) ((ViewGroup) banquan.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(banquan.getString(R.string.copyright), ((TextView) page.getChildAt(1)).getText().toString());
		banquan.findViewById(R.id.titleLeftButton).performClick();
		assertTrue(banquan.isFinishing());
	}
}
