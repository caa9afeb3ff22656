/*
 * Paged search results list for the "keyword" extra, fetching 10 items per page on a worker
 * thread. DataBind fetches the page in PageIndex, tagging the message what=1 on the first load and
 * what=2 for later pages. The handler either installs a new ContentAdapter or appends to it.
 * firstLoad, PageIndex and listMaps are shared between DataBind, the handler and the scroll
 * listener. A "more" footer stays on the list while pages come back full, and scrolling to the
 * bottom while idle requests the next page.
 */
package Tea.Baike.Main;

import Tea.Baike.Adapter.ContentAdapter;
import Tea.Baike.Dao.ContentDao;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 搜索展现页面
 * 
 * 
 */
public class SearchActivity extends BaseActivity {

	private TextView txtHeadertitle, txthint;
	private Button btnBack, btnHome;
	private View viewHeader, viewmore;
	private ListView listView;
	private Intent intent;
	private Bundle bundle;
	private String keyWord;
	private List<Map<String, String>> listMaps;
	private ContentAdapter adapter;
	private Context context;
	/**
	 * True only until the first bottom-of-list scroll. It decides whether a progress dialog is
	 * shown and which message code the result carries.
	 */
	private Boolean firstLoad = true;
	private int PageIndex = 1;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		context = this;
		bundle = getIntent().getExtras();
		keyWord = bundle.getString("keyword");
		listView = (ListView) findViewById(R.id.list_content);
		viewHeader = findViewById(R.id.pagetitle);
		btnBack = (Button) viewHeader.findViewById(R.id.titleLeftButton);

		btnHome = (Button) viewHeader.findViewById(R.id.titleRightButton);

		txtHeadertitle = (TextView) viewHeader
				.findViewById(R.id.activitytitle);

		txthint = (TextView) findViewById(R.id.txt_nodatahint);

		txtHeadertitle.setText(keyWord);

		// The footer view is inflated once and reused, so it can be added or removed as pages
		// arrive.
		viewmore = this.getLayoutInflater().inflate(R.layout.moreitemsview,
				null);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(context, Viewpager.class);
				startActivity(intent);
				SearchActivity.this.finish();
			}
		});

		// Loading begins before the listeners are attached, but results arrive later on the UI
		// thread.
		DataBind();
		listView.setOnItemClickListener(itemt_listener);
		listView.setOnScrollListener(OnScrollListener);
	}

	private void DataBind() {
		if (firstLoad) {
			 pd = ProgressDialog.show(context, getResources().getString(R.string.message_title), getResources().getString(R.string.message_info));
		}
		// Taken now so the worker fetches the page that was current when DataBind was called.
		final int page = PageIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, String>> listMaps = ContentDao.getContentList(keyWord, 10, page);
				Message msg = handler.obtainMessage();
				msg.obj = listMaps;
				if (firstLoad) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// listMaps always holds only the latest page, not the whole list. The scroll listener
			// uses its size to decide whether more pages exist.
			listMaps = (List<Map<String, String>>) msg.obj;
			if (msg.what == 1) {
				if (listMaps != null && listMaps.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					txthint.setVisibility(View.GONE);
					adapter = new ContentAdapter(context, listMaps);
					// A full page of 10 suggests more pages, so the footer is added. It is added
					// before setAdapter because older Android versions reject footers added
					// afterwards.
					if (listMaps.size() >= 10) {
						listView.addFooterView(viewmore);
					}
					listView.setAdapter(adapter);
				} else {
					txthint.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				// Dismissed only on the first load, which is also the only time the dialog is
				// shown.
				pd.dismiss();
			} else if (msg.what == 2) {
				if (listMaps != null && listMaps.size() > 0) {
					adapter.addMoreData(listMaps);
					// A short page is the last one. For example, 4 items are appended and the
					// footer is removed.
					if (listMaps.size() < 10) {
						listView.removeFooterView(viewmore);
					}
				} else {
					listView.removeFooterView(viewmore);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener itemt_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Casting the item lets the footer case below be caught before the id is read.
			Map<String, String> item = (Map<String, String>) parent
					.getItemAtPosition(position);
			// “更多”底部不是条目
			if (item == null) {
				return;
			}
			// Opens the detail screen with the tapped row's "id", the key Detail_Content reads.
			intent = new Intent(context, Detail_Content.class);
			bundle = new Bundle();
			bundle.putString("id", item.get("id"));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private AbsListView.OnScrollListener OnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断是否滚动到底部
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				firstLoad = false;
				// If the latest page was short or missing there is nothing more to load: PageIndex
				// is reset to 1 and no request is made. After a full page of 10, PageIndex goes to
				// 2 and page 2 is fetched as what=2.
				if (listMaps == null || listMaps.size() < 10) {
					PageIndex = 1;
				} else {
					PageIndex++;
					DataBind();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
