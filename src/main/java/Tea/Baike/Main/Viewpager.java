/*
 * Shows a six-page ViewPager whose first five pages each hold a MyListView of articles, plus an
 * auto-advancing image slideshow as the first list's header. ContentDao is called on worker
 * threads, which never touch views: they post Messages to handler. The message's what picks the
 * action (1 first fill, 2 append a page, 3 build the slideshow, 4 move to a slide), and arg1
 * carries the category type (1, 16, 52, 53 or 54) that picks the list, adapter, footer and page
 * counter. onCreate must run init before the data binds and slideShow, because they use the views
 * init inflates. A single-thread scheduler, created in onStart and shut down in onStop, drives the
 * slide advances.
 */
package Tea.Baike.Main;

import Tea.Baike.Adapter.ContentAdapter;
import Tea.Baike.Adapter.MyPagerAdapter;
import Tea.Baike.Dao.ContentDao;
import Tea.Baike.Utils.ImageLoader;
import Tea.Baike.Utils.MessageActivity;
import Tea.Baike.Utils.MyListView;
import Tea.Baike.Utils.SubViewPager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Viewpager extends Activity {

	private Context context;
	private ViewPager mViewPager;
	/**
	 * view1 to view6 are the six pager pages, in order; only view1 to view5 get a list bound.
	 * menuview is the top bar holding the menu layouts.
	 */
	private View view1, view2, view3, view4, view5, view6, menuview;
	private TextView txtmore;
	// Each list has a "more" footer of its own: one view can't be a child of two lists.
	private View viewMore, viewMore2, viewMore3, viewMore4, viewMore5;
	private LinearLayout mylinlayout;
	private LinearLayout menuitemlayout;
	private SubViewPager subPager;
	private View subview = null;
	private LinearLayout.LayoutParams mParams;
	private ViewGroup dotViewGroup;
	/**
	 * One indicator dot per slide, index for index. It stays null until the what 3 message has
	 * run.
	 */
	private ImageView[] imageViews;
	private ImageView dotImageView;
	private TextView txt_title;
	private List<View> views;
	private List<String> titles;
	private LayoutInflater subinflater;
	private LayoutInflater mLi;
	/**
	 * list and listTitle are parallel: slide i's ImageView and its caption. slideShow creates both
	 * on the main thread before its worker starts.
	 */
	private List<View> list = null;
	private List<String> listTitle = null;
	/**
	 * Assigned on the slideshow worker thread and read only in the handler once the what 3 message
	 * arrives, so the message is the hand-off.
	 */
	private List<Map<String, String>> Slideshow_list;
	/**
	 * currIndex is the selected main page; subcurrIndex is the last selected slide, read when
	 * building slide animations.
	 */
	private int currIndex = 0;
	private int subcurrIndex = 0;
	private MyListView listView1, listView2, listView3, listView4, listView5;
	private ContentAdapter adapter1, adapter2, adapter3, adapter4, adapter5;
	/**
	 * pageindex is scratch for the scroll listener. pageindex1 to pageindex5 are per-category page
	 * numbers that start at 1 and are incremented before each paging request.
	 */
	private int pageindex = 1;
	private int pageindex1 = 1;
	private int pageindex2 = 1;
	private int pageindex3 = 1;
	private int pageindex4 = 1;
	private int pageindex5 = 1;
	private ProgressDialog pd;
	/**
	 * Page size asked of ContentDao. A result with fewer rows than this is taken as the last page.
	 */
	private int pageCount = 10;
	/**
	 * Stays true until any list first reaches the idle scroll state. Load requests read it to
	 * choose between what 1 and what 2.
	 */
	private Boolean firstLoad = true;
	private Intent intent;
	private Bundle bundle;

	private ImageLoader imageLoader = null;
	private Drawable cachedImage = null;

	/**
	 * Built during construction on the main thread, so every message, and every view change it
	 * makes, runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			List<Map<String, String>> listMaps = (List<Map<String, String>>) msg.obj;
			if (msg.what == 1) {
				if (listMaps != null && listMaps.size() > 0) {
					switch (msg.arg1) {
					case 1:
						// Adapters are created only here, so a what 2 append for a type needs an
						// earlier what 1 for that same type.
						adapter1 = new ContentAdapter(context, listMaps);
						// The footer appears only after a full page. For example, with pageCount
						// 10, a first page of 10 rows gets it and one of 7 rows does not.
						if (listMaps.size() >= pageCount)
							listView1.addFooterView(viewMore);
						// ListView before API 19 accepts headers only before setAdapter, so the
						// slideshow header is added first.
						listView1.addHeaderView(subview);
						listView1.setAdapter(adapter1);
						break;
					case 16:
						adapter2 = new ContentAdapter(context, listMaps);
						if (listMaps.size() >= pageCount)
							listView2.addFooterView(viewMore2);
						listView2.setAdapter(adapter2);
						break;
					case 52:
						adapter3 = new ContentAdapter(context, listMaps);
						if (listMaps.size() >= pageCount)
							listView3.addFooterView(viewMore3);
						listView3.setAdapter(adapter3);
						break;
					case 53:
						adapter4 = new ContentAdapter(context, listMaps);
						if (listMaps.size() >= pageCount)
							listView4.addFooterView(viewMore4);
						listView4.setAdapter(adapter4);
						break;
					case 54:
						adapter5 = new ContentAdapter(context, listMaps);
						if (listMaps.size() >= pageCount)
							listView5.addFooterView(viewMore5);
						listView5.setAdapter(adapter5);
						break;
					}
				}
				// The first what 1 message to arrive dismisses the dialog, even an empty one, so
				// other categories may still be loading.
				if (pd.isShowing())
					pd.dismiss();
			} else if (msg.what == 2) {
				switch (msg.arg1) {
				case 1:
					// A short or null page removes the footer. For example, 4 rows against
					// pageCount 10 means no further page is shown as available.
					if (listMaps == null || listMaps.size() < pageCount)
						listView1.removeFooterView(viewMore);
					adapter1.addMoreData(listMaps);
					break;
				case 16:
					if (listMaps == null || listMaps.size() < pageCount)
						listView2.removeFooterView(viewMore2);
					adapter2.addMoreData(listMaps);
					break;
				case 52:
					if (listMaps == null || listMaps.size() < pageCount)
						listView3.removeFooterView(viewMore3);
					adapter3.addMoreData(listMaps);
					break;
				case 53:
					if (listMaps == null || listMaps.size() < pageCount)
						listView4.removeFooterView(viewMore4);
					adapter4.addMoreData(listMaps);
					break;
				case 54:
					if (listMaps == null || listMaps.size() < pageCount)
						listView5.removeFooterView(viewMore5);
					adapter5.addMoreData(listMaps);
					break;
				}
			} else if (msg.what == 3) {
				// The worker has already assigned Slideshow_list. Each entry yields one slide
				// ImageView, one caption and one dot.
				imageViews = new ImageView[Slideshow_list.size()];
				for (int i = 0; i < Slideshow_list.size(); i++) {
					Map<String, String> itemMap = Slideshow_list.get(i);
					ImageView imageView = new ImageView(context);
					imageView.setLayoutParams(mParams);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// A non-null return is set at once; otherwise the image arrives only through
					// the callback.
					cachedImage = imageLoader.loadDrawable(Slideshow_list.get(i).get("image"),
							imageView, new ImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable, ImageView imageView,
										String imageUrl) {
									imageView.setImageDrawable(imageDrawable);
								}
							});
					if (cachedImage != null)
						imageView.setImageDrawable(cachedImage);

					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							intent = new Intent(context, Detail_Content.class);
							bundle = new Bundle();
							bundle.putString("id", itemMap.get("id"));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					listTitle.add(itemMap.get("title"));
					list.add(imageView);
					// Dots are 12×12 pixels with a 13-pixel gap to their right.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
					params.setMargins(0, 0, 13, 0);
					dotImageView = new ImageView(context);
					dotImageView.setLayoutParams(params);
					imageViews[i] = dotImageView;
					// Slide 0 starts marked current with its caption, matching the
					// setCurrentItem(0) below.
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.page_now);
						txt_title.setText(listTitle.get(0));
					} else {
						imageViews[i].setBackgroundResource(R.drawable.page);
					}
					dotViewGroup.addView(imageViews[i]);
				}
				subPager.setAdapter(new MyPagerAdapter(list, listTitle));
				subPager.setOnPageChangeListener(new subOnPageChangeListener());
				subPager.setCurrentItem(0);
			} else if (msg.what == 4) {
				// arg1 is the slide index computed by ScrollTask.
				subPager.setCurrentItem(msg.arg1);
			}
		}
	};

	/**
	 * Shared by all five lists. It passes the clicked article's "id" extra to Detail_Content.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, String> item = (Map<String, String>) parent.getItemAtPosition(position);
			// The slideshow header and the more footer hold no article.
			if (item == null)
				return;
			intent = new Intent(context, Detail_Content.class);
			bundle = new Bundle();
			bundle.putString("id", item.get("id"));
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};

	/**
	 * Paging is triggered only when scrolling stops with the last row visible (last visible
	 * position == count - 1) on a list that its first load has filled. The list's tag, parsed as
	 * an int, picks which page counter to advance.
	 */
	private AbsListView.OnScrollListener OnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Any list going idle clears the flag, so every later load request appends instead
				// of filling.
				firstLoad = false;
				// getCount includes header and footer. For example, list 1 with the header, 10
				// rows and the footer has count 12, so paging starts when position 11, the footer,
				// is visible.
				if (view.getAdapter() != null && view.getLastVisiblePosition() == view.getCount() - 1) {
					// The tag must be a numeric string; Integer.valueOf throws
					// NumberFormatException otherwise.
					switch (Integer.valueOf(view.getTag().toString())) {
					case 1:
						pageindex = ++pageindex1;
						break;
					case 16:
						pageindex = ++pageindex2;
						break;
					case 52:
						pageindex = ++pageindex3;
						break;
					case 53:
						pageindex = ++pageindex4;
						break;
					case 54:
						pageindex = ++pageindex5;
						break;
					}
					ListviewDataBind(view, Integer.valueOf(view.getTag().toString()), pageindex);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}
	};

	/**
	 * imageLoader is created after slideShow starts its thread. It is still ready in time, because
	 * the handler processes the what 3 message only after onCreate has returned.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		context = this;
		subinflater = LayoutInflater.from(context);
		mLi = LayoutInflater.from(context);
		init();
		ListviewDataBind(view1, 1, pageindex1);
		ListviewDataBind(view2, 16, pageindex2);
		ListviewDataBind(view3, 52, pageindex3);
		ListviewDataBind(view4, 53, pageindex4);
		ListviewDataBind(view5, 54, pageindex5);
		slideShow();
		imageLoader = new ImageLoader();
	}

	/**
	 * Inflates the pages, footers, slideshow header and top menu, and shows the progress dialog.
	 * Every later step depends on these fields.
	 */
	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		menuview = findViewById(R.id.topview);
		txtmore = (TextView) menuview.findViewById(R.id.imgbtn_more);
		// Five separate inflations of the same layout give each list its own footer instance.
		viewMore = getLayoutInflater().inflate(R.layout.moreitemsview, null);
		viewMore2 = getLayoutInflater().inflate(R.layout.moreitemsview, null);
		viewMore3 = getLayoutInflater().inflate(R.layout.moreitemsview, null);
		viewMore4 = getLayoutInflater().inflate(R.layout.moreitemsview, null);
		viewMore5 = getLayoutInflater().inflate(R.layout.moreitemsview, null);
		txtmore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(context, BaikeInfo.class);
				startActivity(intent);
			}
		});
		mylinlayout = (LinearLayout) menuview.findViewById(R.id.menuline_layout);
		menuitemlayout = (LinearLayout) menuview.findViewById(R.id.topview_itemlayout);

		view1 = mLi.inflate(R.layout.view1, null);
		// Shown before any load starts and dismissed by the first what 1 message.
		pd = ProgressDialog.show(context, getResources().getString(R.string.message_title),
				getResources().getString(R.string.message_info));

		view2 = mLi.inflate(R.layout.view2, null);
		view3 = mLi.inflate(R.layout.view3, null);
		view4 = mLi.inflate(R.layout.view4, null);
		view5 = mLi.inflate(R.layout.view5, null);
		view6 = mLi.inflate(R.layout.view6, null);

		views = new LinkedList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		views.add(view6);

		// Six titles, one per page in views.
		titles = new LinkedList<String>();
		titles.add("\u2460");
		titles.add("\u2461");
		titles.add("\u2462");
		titles.add("\u2463");
		titles.add("\u2464");
		titles.add("\u2464");
		mViewPager.setAdapter(new MyPagerAdapter(views, titles));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Inflated here but attached only when category 1's first page arrives, as listView1's
		// header.
		subview = subinflater.inflate(R.layout.slideshow, null);
		subPager = (SubViewPager) subview.findViewById(R.id.vPager);
		dotViewGroup = (ViewGroup) subview.findViewById(R.id.viewGroup);
		txt_title = (TextView) subview.findViewById(R.id.txt_title);
		// Hands the main pager to the slideshow pager.
		subPager.setmPager(mViewPager);
	}

	/**
	 * Fetches slideshow entries off the UI thread and posts what 3. The lists are created first so
	 * the handler has somewhere to add slides.
	 */
	private void slideShow() {
		list = new LinkedList<View>();
		listTitle = new LinkedList<String>();
		new Thread(new Runnable() {
			public void run() {
				Slideshow_list = ContentDao.getSlideshow();
				Message msg = handler.obtainMessage();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Tags 0 to 4 jump to that page without smooth scrolling. Other numeric tags are ignored.
	 */
	public void title_onClick(View v) {
		switch (Integer.valueOf(v.getTag().toString())) {
		case 0:
			mViewPager.setCurrentItem(0, false);
			break;
		case 1:
			mViewPager.setCurrentItem(1, false);
			break;
		case 2:
			mViewPager.setCurrentItem(2, false);
			break;
		case 3:
			mViewPager.setCurrentItem(3, false);
			break;
		case 4:
			mViewPager.setCurrentItem(4, false);
			break;
		}
	}

	/**
	 * Runs for both the first load and paging, and re-finds the list and re-sets its listeners
	 * each time. For paging, the list itself is passed; View.findViewById returns the view itself
	 * when its id matches, so the same list is found.
	 */
	private void ListviewDataBind(View view, final int type, final int pageindex) {
		switch (type) {
		case 1:
			listView1 = (MyListView) view.findViewById(R.id.listview);
			listView1.setOnItemClickListener(onItemClickListener);
			listView1.setOnScrollListener(OnScrollListener);
			break;
		case 16:
			listView2 = (MyListView) view.findViewById(R.id.listview);
			listView2.setOnItemClickListener(onItemClickListener);
			listView2.setOnScrollListener(OnScrollListener);
			break;
		case 52:
			listView3 = (MyListView) view.findViewById(R.id.listview);
			listView3.setOnItemClickListener(onItemClickListener);
			listView3.setOnScrollListener(OnScrollListener);
			break;
		case 53:
			listView4 = (MyListView) view.findViewById(R.id.listview);
			listView4.setOnItemClickListener(onItemClickListener);
			listView4.setOnScrollListener(OnScrollListener);
			break;
		case 54:
			listView5 = (MyListView) view.findViewById(R.id.listview);
			listView5.setOnItemClickListener(onItemClickListener);
			listView5.setOnScrollListener(OnScrollListener);
			break;
		}
		// Loads pageCount items of page pageindex; what 1 fills the list, what 2 appends to it.
		// firstLoad is read now: a list's scroll that clears it does not turn the first loads still
		// running into appends.
		final boolean first = firstLoad;
		new Thread(new Runnable() {
			public void run() {
				List<Map<String, String>> maps;
				if (type == 1)
					maps = ContentDao.getHeadlines(pageCount, pageindex);
				else
					maps = ContentDao.getListByType(pageCount, pageindex, type);
				Message msg = handler.obtainMessage();
				if (first)
					msg.what = 1;
				else
					msg.what = 2;
				// arg1 routes the result to the matching list.
				msg.arg1 = type;
				msg.obj = maps;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Only selection matters; scroll events are ignored.
		 */
		public void onPageSelected(int arg0) {
			SetAnimation(arg0);
		}
	}

	/**
	 * Keeps the indicator dots, the caption and currentItem in step with the slide shown. The
	 * animation is made only for indices 0-2.
	 */
	public class subOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Holds the last animation built for a slide change.
		 */
		Animation animation = null;

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) {
			// Shared with ScrollTask, so auto-advance continues from a slide the user swiped to.
			currentItem = arg0;
			// Every pass marks arg0 current and resets every other dot to plain.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.page_now);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page);
				}
			}
			switch (arg0) {
			case 0:
				if (subcurrIndex == arg0 + 1) {
					// Slide offsets are 20 per index. For example, moving back from 1 to 0
					// translates from 20 to 0.
					animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0, 0);
				}
				txt_title.setText(listTitle.get(0));
				break;
			case 1:
				if (subcurrIndex == arg0 - 1) {
					animation = new TranslateAnimation((arg0 - 1) * 20, arg0 * 20, 0, 0);
				} else if (subcurrIndex == arg0 + 1) {
					animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0, 0);
				}
				txt_title.setText(listTitle.get(1));
				break;
			case 2:
				if (subcurrIndex == arg0 - 1) {
					animation = new TranslateAnimation((arg0 - 1) * 20, arg0 * 20, 0, 0);
				} else if (subcurrIndex == arg0 + 1) {
					animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0, 0);
				}
				txt_title.setText(listTitle.get(2));
				break;
			default:
				txt_title.setText(listTitle.get(arg0));
				break;
			}
			subcurrIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
		}

	}

	/**
	 * Builds a 20-per-index translation from the previous page to arg0 and updates the top menu
	 * highlight. For example, moving from page 2 to 3 goes from 40 to 60.
	 */
	private void SetAnimation(int arg0) {
		Animation animation = null;
		switch (arg0) {
		case 0:
			if (currIndex == arg0 + 1) {
				animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0, 0);
			}
			break;
		case 1:
			if (currIndex == arg0 - 1) {
				animation = new TranslateAnimation((arg0 - 1) * 20, arg0 * 20, 0, 0);
			} else if (currIndex == arg0 + 1) {
				animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0, 0);
			}
			break;
		case 2:
			if (currIndex == arg0 - 1) {
				animation = new TranslateAnimation((arg0 - 1) * 20, arg0 * 20, 0, 0);
			} else if (currIndex == arg0 + 1) {
				animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0, 0);
			}
			break;
		case 3:
			if (currIndex == arg0 - 1) {
				animation = new TranslateAnimation((arg0 - 1) * 20, arg0 * 20, 0, 0);
			} else if (currIndex == arg0 + 1) {
				animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0, 0);
			}
			break;
		case 4:
			if (currIndex == arg0 - 1) {
				animation = new TranslateAnimation((arg0 - 1) * 20, arg0 * 20, 0, 0);
			} else if (currIndex == arg0 + 1) {
				animation = new TranslateAnimation((arg0 + 1) * 20, arg0 * 20, 0, 0);
			}
			// With six pages, views.size() - 2 is 4, so the pager stays on page 4.
			mViewPager.setCurrentItem(views.size() - 2, false);
			break;
		case 5:
			// Page 5 opens BaikeInfo and returns before currIndex is updated, so currIndex keeps
			// the previous page.
			intent = new Intent(context, BaikeInfo.class);
			startActivity(intent);
			return;
		}

		try {
			// Read by onResume to restore this page.
			currIndex = arg0;
			if (currIndex < 5) {
				changemenu(currIndex);
				animation.setFillAfter(true);
				animation.setDuration(300);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the pager back on currIndex without animation. For example, after page 5 opened
		// BaikeInfo, returning shows the page that was current before.
		mViewPager.setCurrentItem(currIndex, false);

	}

	@Override
	protected void onStart() {
		// A new executor is needed each start, because a shut-down one cannot be reused. The first
		// run starts after 1 s. Each run sleeps 2 s, equal to the period, so runs follow back to
		// back and post roughly one advance every 2 s, the first at about 3 s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// shutdown stops further runs but does not interrupt one already sleeping, which can still
		// post one more message.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index of the slide last shown, written by ScrollTask and by the slide page listener.
	 */
	private int currentItem = 0;

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (subPager) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Wraps to the first slide. For example, with 3 slides the sequence is 1, 2, 0, 1.
				// imageViews is set only once the what 3 message has run; until then, or with no
				// slides, there is nothing to move.
				if (imageViews == null || imageViews.length == 0)
					return;
				currentItem = (currentItem + 1) % imageViews.length;
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.arg1 = currentItem;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Clears every menu cell, then highlights entry idx in green. Children of mylinlayout and
	 * menuitemlayout are matched by index, and menuitemlayout's children must be TextViews.
	 */
	private void changemenu(int idx) {
		for (int i = 0; i < mylinlayout.getChildCount(); i++) {
			mylinlayout.getChildAt(i).setBackgroundDrawable(null);
			((TextView) menuitemlayout.getChildAt(i)).setTextColor(Color.rgb(151, 151, 151));
		}
		mylinlayout.getChildAt(idx).setBackgroundResource(R.color.green);
		((TextView) menuitemlayout.getChildAt(idx)).setTextColor(Color.rgb(61, 158, 1));
	}

	/**
	 * Opens MainActivity and finishes this activity, so Back does not return here.
	 */
	public void startbutton(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Time of the last Back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;

	/**
	 * Back exits only when pressed twice within 2000 ms. For example, presses at 0 and 1500 ms
	 * exit; presses at 0 and 2500 ms show the toast again. The Back event is always consumed, so
	 * the default finish never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u8336\u767e\u79d1", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				MessageActivity.exitClient(context);
			}
			isKey = true;
		} else {
			isKey = super.onKeyDown(keyCode, event);
		}
		return isKey;
	}

}
