/*
 * The main screen shows five swipeable article lists under a numbered tab bar, plus a sixth page
 * whose selection opens BaikeInfo. An auto-rotating picture slideshow sits as the header row of
 * the first list. Every ContentDao fetch runs on a new worker thread that posts a Message to the
 * single handler, and only that handler builds adapters, appends or replaces list data and builds
 * the slideshow. msg.what picks the action, and msg.arg1 carries the list type code (1, 16, 52, 53
 * or 54) that ties a result to its PullDownView, list and adapter. Pull-to-refresh and load-more
 * read mSelectItem to find the visible tab, set loadKind and that tab's page counter, and reuse
 * ListviewDataBind for the fetch. A task scheduled in onStart and shut down in onStop moves the
 * slideshow through the same handler.
 */
package Tea.Baike.Main;

import Tea.Baike.Adapter.ContentAdapter;
import Tea.Baike.Adapter.MyPagerAdapter;
import Tea.Baike.Dao.ContentDao;
import Tea.Baike.Utils.ImageLoader;
import Tea.Baike.Utils.MessageActivity;
import Tea.Baike.Utils.PullDownView;
import Tea.Baike.Utils.ScrollOverListView;
import Tea.Baike.Utils.SubViewPager;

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

public class MainActivity extends BaseActivity {
    private ViewPager mViewPager;
    private LayoutInflater subinflater;
    private ViewGroup dotViewGroup;
    private ImageView dotImageView;
    private LinearLayout.LayoutParams mParams;
    private List<View> views;
    private List<String> titles;
    /**
     * view1 to view5 each hold a PullDownView with id pullList for one list type; view6 is the
     * page whose selection opens BaikeInfo.
     */
    private View view1, view2, view3, view4, view5, view6;
    private View menuview;
    private TextView txtmore;
    private LinearLayout mylinlayout;
    private LinearLayout menuitemlayout;
    /**
     * Holds only 0 to 4, because page 5 opens BaikeInfo and returns before this is set; onResume
     * brings the pager back to it.
     */
    private int currIndex = 0;// 当前页卡编号
    private int subcurrIndex = 0;
    /**
     * Scratch copy of the page number last asked for by onLoadMore; the per-tab counters below
     * carry the real state.
     */
    private int pageindex = 1;
    /**
     * Page counters for tabs 0 to 4, in the order of list types 1, 16, 52, 53 and 54; onLoadMore
     * raises one before fetching and onRefresh sets it back to 1.
     */
    private int pageindex1 = 1;
    private int pageindex2 = 1;
    private int pageindex3 = 1;
    private int pageindex4 = 1;
    private int pageindex5 = 1;
    /**
     * Number of items asked of ContentDao per page.
     */
    private int pageCount = 15;
    /**
     * Kind of the next list load, read by ListviewDataBind: 1 first fill, 2 append, 3 replace; the
     * pull-down listener sets it just before each call.
     */
    private int loadKind = 1;
    private Intent intent;
    private Bundle bundle;
    private PullDownView pullDownView1;
    private PullDownView pullDownView2;
    private PullDownView pullDownView3;
    private PullDownView pullDownView4;
    private PullDownView pullDownView5;
    private ScrollOverListView listView1;
    private ScrollOverListView listView2;
    private ScrollOverListView listView3;
    private ScrollOverListView listView4;
    private ScrollOverListView listView5;
    private ContentAdapter adapter1, adapter2, adapter3, adapter4, adapter5;
    /**
     * Written by the slideshow worker thread and read only when the handler takes the what-3
     * message that thread posts after the write.
     */
    private List<Map<String, String>> Slideshow_list;
    /**
     * Indicator dots, one per slideshow picture, at the same indexes as list and listTitle; null
     * until the slideshow has loaded.
     */
    private ImageView[] imageViews;
    private SubViewPager subPager;
    private ScheduledExecutorService scheduledExecutorService;
    private Context context;
    private ImageLoader imageLoader = null;
    private Drawable cachedImage = null;
    /**
     * Slideshow layout, added once as the header row of listView1.
     */
    private View subview = null;
    private View viewMore;
    private LayoutInflater mLi;
    /**
     * Picture views and their titles for subPager, filled together so index i of each belongs to
     * the same slideshow entry.
     */
    private List<View> list = null;
    private List<String> listTitle = null;
    private TextView txt_title;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;
    private ProgressDialog pd;

    private int currentItem = 0; // 当前图片的索引号

    /**
     * Position last selected in mViewPager, 0 to 5; the pull-down listener maps it to a list type.
     */
    private int mSelectItem = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        context = this;
        subinflater = LayoutInflater.from(context);
        mLi = LayoutInflater.from(context);
        // init() must run before the loads because it inflates view1..view5, which
        // ListviewDataBind looks up. loadKind starts at 1, so these five loads post what 1.
        init();
        ListviewDataBind(true, 1, pageindex1);
        ListviewDataBind(true, 16, pageindex2);
        ListviewDataBind(true, 52, pageindex3);
        ListviewDataBind(true, 53, pageindex4);
        ListviewDataBind(true, 54, pageindex5);
        slideShow();
        // The handler runs on the UI thread, so it cannot take the slideshow's what-3 message
        // before onCreate returns, and imageLoader is set by then.
        imageLoader = new ImageLoader();
    }

    /**
     * 初始化
     */
    private void init() {

        // 绑定ViewPager
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // 5个导航条
        menuview = this.findViewById(R.id.topview);
        // 更多
        txtmore = (TextView) this.menuview.findViewById(R.id.imgbtn_more);
        viewMore = getLayoutInflater().inflate(R.layout.moreitemsview, null);

        txtmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens BaikeInfo, the same screen that selecting the sixth page opens.
                intent = new Intent(context, BaikeInfo.class);
                startActivity(intent);
            }
        });

        // changemenu indexes the children of both layouts by the same tab number, so they must
        // hold matching children in tab order.
        mylinlayout = (LinearLayout) this.menuview
                .findViewById(R.id.menuline_layout);
        menuitemlayout = (LinearLayout) this.menuview
                .findViewById(R.id.topview_itemlayout);

        // 将要分页显示的View装入数组中
        view1 = mLi.inflate(R.layout.view1, null);
        view2 = mLi.inflate(R.layout.view2, null);
        view3 = mLi.inflate(R.layout.view3, null);
        view4 = mLi.inflate(R.layout.view4, null);
        view5 = mLi.inflate(R.layout.view5, null);
        view6 = mLi.inflate(R.layout.view6, null);
        // Page order here is the tab order: indexes 0 to 4 are the lists and index 5 is the page
        // SetAnimation turns into a BaikeInfo launch.
        views = new LinkedList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        views.add(view6);

        // 每个页面的Title数据
        titles = new LinkedList<String>();
        titles.add("①");
        titles.add("②");
        titles.add("③");
        titles.add("④");
        titles.add("⑤");
        titles.add("⑤");

        // 填充ViewPager的数据适配器
        mViewPager.setAdapter(new MyPagerAdapter(views, titles));
        mViewPager.setCurrentItem(0);
        // Page changes reach MyOnPageChangeListener, which records mSelectItem and calls
        // SetAnimation.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // slideshow图片layout
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // -------------------------------------------------------------------------
        subview = subinflater.inflate(R.layout.slideshow, null);
        // 图片的viewpage
        subPager = (SubViewPager) subview.findViewById(R.id.vPager);
        // 显示每张图片小圆点的ViewGroup
        dotViewGroup = (ViewGroup) subview.findViewById(R.id.viewGroup);

        // Shows the title of the slide currently in view; subOnPageChangeListener updates it.
        txt_title = (TextView) subview.findViewById(R.id.txt_title);

        subPager.setmPager(mViewPager);

    }

    /**
     * Fresh list and listTitle are made here on the UI thread, a worker fetches Slideshow_list,
     * and the what-3 message hands control back to the handler, which fills both lists.
     */
    private void slideShow() {
        list = new LinkedList<View>();
        listTitle = new LinkedList<String>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Slideshow_list = ContentDao.getSlideshow();
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 导航栏点击事件
    public void title_onClick(View v) {
        // The View parameter fits the android:onClick signature. The tag must hold a number as
        // text, since Integer.valueOf throws NumberFormatException otherwise. Tags 0 to 4 jump
        // straight to that tab with no smooth scroll, any other number is ignored, and the page
        // change then goes through MyOnPageChangeListener.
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

    // 为不同的listview加载对应类型的数据
    private void ListviewDataBind(Boolean initLoading, int type, int pageindex) {
        // The worker thread reads the parameters type and pageindex, not the pageindex field.
        // loadKind is read here, when the load is asked for: a refresh or load-more asked for on
        // another tab while this load runs does not change the kind of this load's message.
        final int kind = loadKind;
        // Only the first call per type wires its PullDownView and list: auto fetch-more, cache
        // hint 0, the divider, and the shared pull-down and item-click listeners. Calls from the
        // listener pass false and only fetch; a type outside the switch wires nothing.
        if (initLoading) {
            switch (type) {
                case 1:
                    this.pullDownView1 = (PullDownView) view1.findViewById(R.id.pullList);
                    this.pullDownView1.enableAutoFetchMore(true, 0);
                    this.listView1 = pullDownView1.getListView();
                    listView1.setCacheColorHint(0);
                    listView1.setDivider(getResources().getDrawable(R.drawable.list_item_line));
                    this.pullDownView1.setOnPullDownListener(onPullDownListener);
                    this.listView1.setOnItemClickListener(onItemClickListener);
                    break;
                case 16:
                    this.pullDownView2 = (PullDownView) view2.findViewById(R.id.pullList);
                    this.pullDownView2.enableAutoFetchMore(true, 0);
                    this.listView2 = pullDownView2.getListView();
                    listView2.setCacheColorHint(0);
                    listView2.setDivider(getResources().getDrawable(R.drawable.list_item_line));
                    this.pullDownView2.setOnPullDownListener(onPullDownListener);
                    this.listView2.setOnItemClickListener(onItemClickListener);
                    break;
                case 52:
                    this.pullDownView3 = (PullDownView) view3.findViewById(R.id.pullList);
                    this.pullDownView3.enableAutoFetchMore(true, 0);
                    this.listView3 = pullDownView3.getListView();
                    listView3.setCacheColorHint(0);
                    listView3.setDivider(getResources().getDrawable(R.drawable.list_item_line));
                    this.pullDownView3.setOnPullDownListener(onPullDownListener);
                    this.listView3.setOnItemClickListener(onItemClickListener);
                    break;
                case 53:
                    this.pullDownView4 = (PullDownView) view4.findViewById(R.id.pullList);
                    this.pullDownView4.enableAutoFetchMore(true, 0);
                    this.listView4 = pullDownView4.getListView();
                    listView4.setCacheColorHint(0);
                    listView4.setDivider(getResources().getDrawable(R.drawable.list_item_line));
                    this.pullDownView4.setOnPullDownListener(onPullDownListener);
                    this.listView4.setOnItemClickListener(onItemClickListener);
                    break;
                case 54:
                    this.pullDownView5 = (PullDownView) view5.findViewById(R.id.pullList);
                    this.pullDownView5.enableAutoFetchMore(true, 0);
                    this.listView5 = pullDownView5.getListView();
                    listView5.setCacheColorHint(0);
                    listView5.setDivider(getResources().getDrawable(R.drawable.list_item_line));
                    this.pullDownView5.setOnPullDownListener(onPullDownListener);
                    this.listView5.setOnItemClickListener(onItemClickListener);
                    break;
            }
        }


        // Each call starts its own thread. Type 1 uses the headline query and every other code the
        // by-type query, with the same page size. Example: load-more on tab 2 after its first load
        // runs getListByType(15, 2, 52).
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<Map<String, String>> maps;
                if (type == 1) {
                    maps = ContentDao.getHeadlines(pageCount, pageindex);
                } else {
                    maps = ContentDao.getListByType(pageCount, pageindex, type);
                }
                Message msg = handler.obtainMessage();
                // The kind picks the message: 1 posts what 1 (first fill), 2 posts what 2 (append)
                // and 3 posts what 5 (replace). Any other value leaves what at 0, which the handler
                // has no branch for.
                if (kind == 1) {
                    msg.what = 1;
                } else if (kind == 2) {
                    msg.what = 2;
                } else if (kind == 3) {
                    msg.what = 5;
                }
                msg.arg1 = type;
                // msg.obj takes this worker's own list; the five loads run at once.
                msg.obj = maps;
                handler.sendMessage(msg);
            }
        }).start();

    }

    // 根据选中的页卡更新标题栏，选中最后一页时跳转到百科信息页
    private void SetAnimation(int index) {
        Animation animation = null;

        // For tabs 0 to 4 an animation is built only when the previous tab is a direct neighbour,
        // shifting 20 per tab step: going from tab 2 to tab 3 slides from 40 to 60.
        switch (index) {
            case 0:
                if (currIndex == index + 1) {
                    animation = new TranslateAnimation(20 * (index + 1),
                            20 * index, 0, 0);
                }
                break;
            case 1:
                if (currIndex == index - 1) {
                    animation = new TranslateAnimation(20 * (index - 1),
                            20 * index, 0, 0);
                } else if (currIndex == index + 1) {
                    animation = new TranslateAnimation(20 * (index + 1),
                            20 * index, 0, 0);
                }

                break;
            case 2:
                if (currIndex == index - 1) {
                    animation = new TranslateAnimation(20 * (index - 1),
                            20 * index, 0, 0);
                } else if (currIndex == index + 1) {
                    animation = new TranslateAnimation(20 * (index + 1),
                            20 * index, 0, 0);
                }

                break;
            case 3:
                if (currIndex == index - 1) {
                    animation = new TranslateAnimation(20 * (index - 1),
                            20 * index, 0, 0);
                } else if (currIndex == index + 1) {
                    animation = new TranslateAnimation(20 * (index + 1),
                            20 * index, 0, 0);
                }

                break;
            case 4:
                if (currIndex == index - 1) {
                    animation = new TranslateAnimation(20 * (index - 1),
                            20 * index, 0, 0);
                } else if (currIndex == index + 1) {
                    animation = new TranslateAnimation(20 * (index + 1),
                            20 * index, 0, 0);
                }
                mViewPager.setCurrentItem(views.size() - 2, false);
                break;
            case 5:
                // Returning here leaves currIndex unchanged, so onResume later puts the pager back
                // on the tab that was showing.
                intent = new Intent(context, BaikeInfo.class);
                startActivity(intent);
                return;
            default:
                break;
        }
        // changemenu runs before the animation is touched, so the highlight moves even when no
        // neighbour animation was built; the catch keeps that null animation from ending the call
        // with an exception.
        try {
            currIndex = index;
            if (currIndex < 5) {
                changemenu(currIndex);
                animation.setFillAfter(true);
                animation.setDuration(300);
            }
        } catch (Exception e) {

        }

    }

    // Viewpager的监听器
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // mSelectItem is set for every page, including 5, before SetAnimation runs; refresh
            // and load-more rely on it to know the visible tab.
            mSelectItem = arg0;
            SetAnimation(arg0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-selects the last list tab, which matters after the sixth page has opened BaikeInfo
        // and left the pager on page 5.
        mViewPager.setCurrentItem(currIndex, false);
    }

    @Override
    protected void onStart() {
        // 每隔2秒钟切换一张图片
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // A new executor is made on each start because onStop shuts the old one down. The first
        // run begins after 1 s and sleeps 2 s before moving, so the first slide change comes about
        // 3 s after start and later ones roughly every 2 s.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
                TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 当Activity不可见的时候停止切换
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    // 图片轮播切换任务
    private class ScrollTask implements Runnable {

        public void run() {
            synchronized (subPager) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Nothing to move until the slideshow has loaded at least one picture.
                if (imageViews == null || imageViews.length == 0)
                    return;
                // Wraps after the last picture: with 3 pictures, 2 becomes 0. A swipe also sets
                // currentItem, so the cycle goes on from the picture the user chose.
                currentItem = (currentItem + 1) % imageViews.length;
                // The move is posted to the handler, because subPager, like any view, must be
                // changed on the UI thread.
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.arg1 = currentItem;
                handler.sendMessage(msg);
            }
        }

    }

    // 更新标题栏数字颜色
    private void changemenu(int idx) {
        // Clears every tab background and greys every label, then marks idx with a green
        // background and green text. The loop bound comes from mylinlayout, so menuitemlayout
        // needs at least as many TextView children, and idx must be a child index; SetAnimation
        // passes only values below 5.
        for (int i = 0; i < mylinlayout.getChildCount(); i++) {
            mylinlayout.getChildAt(i).setBackgroundDrawable(null);
            ((TextView) menuitemlayout.getChildAt(i)).setTextColor(Color.rgb(
                    151, 151, 151));
        }

        mylinlayout.getChildAt(idx).setBackgroundResource(R.color.green);
        ((TextView) menuitemlayout.getChildAt(idx)).setTextColor(Color.rgb(61,
                158, 1));

    }

    // msg.what: 1 初始加载, 2 加载更多, 3 轮播图数据, 4 轮播翻页, 5 下拉刷新; msg.arg1 为列表类型
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what 3 and 4 carry no obj; the cast of null succeeds and those branches never read
            // listMaps.
            List<Map<String, String>> listMaps = (List<Map<String, String>>) msg.obj;
            // 初始化listview内容
            if (msg.what == 1) {
                // A null or empty first load, for any list, stops the spinner on all five
                // pull-down views and shows the toast. That list keeps no adapter, so onRefresh
                // later runs its refresh as a first load.
                if (listMaps != null && listMaps.size() > 0) {
                    switch (msg.arg1) {
                        case 1:
                            // The header-count check keeps the slideshow from being added twice
                            // when tab 0 gets a second first load. The header also goes in before
                            // setAdapter, which older Android releases require.
                            adapter1 = new ContentAdapter(context, listMaps);
                            // 加入slideshow做第一个item加入到listview
                            if (listView1.getHeaderViewsCount() == 0)
                                listView1.addHeaderView(subview);
                            listView1.setAdapter(adapter1);
                            adapter1.notifyDataSetChanged();
                            pullDownView1.notifyDidDataLoad(false);
                            break;
                        case 16:
                            adapter2 = new ContentAdapter(context, listMaps);
                            listView2.setAdapter(adapter2);
                            adapter2.notifyDataSetChanged();
                            pullDownView2.notifyDidDataLoad(false);
                            break;
                        case 52:
                            adapter3 = new ContentAdapter(context, listMaps);
                            listView3.setAdapter(adapter3);
                            adapter3.notifyDataSetChanged();
                            pullDownView3.notifyDidDataLoad(false);
                            break;
                        case 53:
                            adapter4 = new ContentAdapter(context, listMaps);
                            listView4.setAdapter(adapter4);
                            adapter4.notifyDataSetChanged();
                            pullDownView4.notifyDidDataLoad(false);
                            break;
                        case 54:
                            adapter5 = new ContentAdapter(context, listMaps);
                            listView5.setAdapter(adapter5);
                            adapter5.notifyDataSetChanged();
                            pullDownView5.notifyDidDataLoad(false);
                            break;
                    }
                } else {
                    pullDownView1.notifyDidDataLoad(false);
                    pullDownView2.notifyDidDataLoad(false);
                    pullDownView3.notifyDidDataLoad(false);
                    pullDownView4.notifyDidDataLoad(false);
                    pullDownView5.notifyDidDataLoad(false);
                    Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 2) {
                // Appends the next page to the tab's adapter; notifyDidLoadMore gets true when
                // that page came back empty.
                switch (msg.arg1) {
                    case 1:
                        adapter1.addMoreData(listMaps);
                        adapter1.notifyDataSetChanged();
                        // 刷新
                        pullDownView1.notifyDidLoadMore(listMaps.isEmpty());
                        break;
                    case 16:
                        adapter2.addMoreData(listMaps);
                        adapter2.notifyDataSetChanged();
                        // 刷新
                        pullDownView2.notifyDidLoadMore(listMaps.isEmpty());
                        break;
                    case 52:
                        adapter3.addMoreData(listMaps);
                        adapter3.notifyDataSetChanged();
                        // 刷新
                        pullDownView3.notifyDidLoadMore(listMaps.isEmpty());
                        break;
                    case 53:
                        adapter4.addMoreData(listMaps);
                        adapter4.notifyDataSetChanged();
                        // 刷新
                        pullDownView4.notifyDidLoadMore(listMaps.isEmpty());
                        break;
                    case 54:
                        adapter5.addMoreData(listMaps);
                        adapter5.notifyDataSetChanged();
                        // 刷新
                        pullDownView5.notifyDidLoadMore(listMaps.isEmpty());
                        break;
                }
            } else if (msg.what == 3) {
                // Makes one picture, one dot and one title per slideshow entry, all at the same
                // index i, then hands the pictures and titles to subPager.
                imageViews = new ImageView[Slideshow_list.size()];
                for (int i = 0; i < Slideshow_list.size(); i++) {
                    final Map<String, String> itemMap = Slideshow_list.get(i);
                    ImageView imgView = new ImageView(context);
                    imgView.setLayoutParams(mParams);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    // The callback sets the drawable on the view it is handed once loading
                    // finishes; a non-null return is also set at once below.
                    cachedImage = imageLoader.loadDrawable(Slideshow_list
                            .get(i).get("image"), imgView,
                            new ImageLoader.ImageCallback() {

                                @Override
                                public void imageLoaded(Drawable imageDrawable,
                                                        ImageView imageView, String imageUrl) {
                                    imageView.setImageDrawable(imageDrawable);
                                }
                            });
                    if (cachedImage != null)
                        imgView.setImageDrawable(cachedImage);
                    // itemMap is the final copy for this entry, so each picture opens
                    // Detail_Content with its own id.
                    imgView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            intent = new Intent(context, Detail_Content.class);
                            bundle = new Bundle();
                            bundle.putString("id", itemMap.get("id"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    listTitle.add(itemMap.get("title"));
                    list.add(imgView);

                    // Dots are 12 by 12 with 13 of right margin; the first starts as page_now to
                    // match page 0, which is selected below.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            12, 12);
                    params.setMargins(0, 0, 13, 0);
                    dotImageView = new ImageView(context);
                    dotImageView.setLayoutParams(params);
                    imageViews[i] = dotImageView;

                    if (i == 0) {
                        imageViews[i]
                                .setBackgroundResource(R.drawable.page_now);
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
                // When the page changes, ViewPager calls subOnPageChangeListener.onPageSelected,
                // which moves the dot and the title.
                subPager.setCurrentItem(msg.arg1);
            } else if (msg.what == 5) {
                // Replaces the tab's data with the refreshed first page; as with load-more, an
                // empty result is passed as true.
                switch (msg.arg1) {
                    case 1:
                        adapter1.ResetData(listMaps);
                        // 刷新
                        pullDownView1.notifyDidRefresh(listMaps.isEmpty());
                        break;
                    case 16:
                        adapter2.ResetData(listMaps);
                        // 刷新
                        pullDownView2.notifyDidRefresh(listMaps.isEmpty());
                        break;
                    case 52:
                        adapter3.ResetData(listMaps);
                        // 刷新
                        pullDownView3.notifyDidRefresh(listMaps.isEmpty());
                        break;
                    case 53:
                        adapter4.ResetData(listMaps);
                        // 刷新
                        pullDownView4.notifyDidRefresh(listMaps.isEmpty());
                        break;
                    case 54:
                        adapter5.ResetData(listMaps);
                        // 刷新
                        pullDownView5.notifyDidRefresh(listMaps.isEmpty());
                        break;
                }
            }
        }
    };

    // 列表下拉刷新与加载更多的监听事件
    private PullDownView.OnPullDownListener onPullDownListener = new PullDownView.OnPullDownListener() {

        @Override
        public void onRefresh() {
            // 3 is the default kind for a refresh; the switch lowers it to 1 for a tab that has no
            // adapter.
            loadKind = 3;
            int type = 0;
            // Maps tab position to list type: 0→1, 1→16, 2→52, 3→53, 4→54. The same codes travel
            // in msg.arg1 and pick the case in the handler. Any other position leaves type at 0.
            // A tab whose list has no adapter yet (its first load failed or is still running) is
            // filled by the refresh as by a first load.
            switch (mSelectItem) {
                case 0:
                    type = 1;
                    pageindex1 = 1;
                    if (adapter1 == null)
                        loadKind = 1;
                    break;
                case 1:
                    type = 16;
                    pageindex2 = 1;
                    if (adapter2 == null)
                        loadKind = 1;
                    break;
                case 2:
                    type = 52;
                    pageindex3 = 1;
                    if (adapter3 == null)
                        loadKind = 1;
                    break;
                case 3:
                    type = 53;
                    pageindex4 = 1;
                    if (adapter4 == null)
                        loadKind = 1;
                    break;
                case 4:
                    type = 54;
                    pageindex5 = 1;
                    if (adapter5 == null)
                        loadKind = 1;
                    break;
            }
            // Refresh asks for page 0, the first page, and sets the tab's page counter back to 1,
            // so a later load-more goes on with page 2.
            ListviewDataBind(false, type, 0);
        }

        @Override
        public void onLoadMore() {
            // Raises the visible tab's counter and asks for that page: tab 0 after its first load
            // goes from 1 to 2 and requests page 2. A position outside 0 to 4 leaves type at 0 and
            // pageindex at its last value, and the handler has no case for type 0, so that result
            // is dropped.
            loadKind = 2;
            int type = 0;
            switch (mSelectItem) {
                case 0:
                    pageindex = ++pageindex1;
                    type = 1;
                    break;
                case 1:
                    pageindex = ++pageindex2;
                    type = 16;
                    break;
                case 2:
                    pageindex = ++pageindex3;
                    type = 52;
                    break;
                case 3:
                    pageindex = ++pageindex4;
                    type = 53;
                    break;
                case 4:
                    pageindex = ++pageindex5;
                    type = 54;
                    break;
            }
            ListviewDataBind(false, type, pageindex);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // getItemAtPosition counts the header row, so position 0 of listView1 is the
            // slideshow.
            Map<String, String> item = (Map<String, String>) parent
                    .getItemAtPosition(position);
            // The slideshow header row holds no article.
            if (item == null)
                return;
            // The id goes to Detail_Content under the key id, the same key the slideshow pictures
            // use.
            intent = new Intent(context, Detail_Content.class);
            bundle = new Bundle();
            bundle.putString("id", item.get("id"));
            intent.putExtras(bundle);
            startActivity(intent);
        }

    };

    // 图片的展示监听事件
    public class subOnPageChangeListener implements ViewPager.OnPageChangeListener {
        Animation animation = null;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the scroll task's counter in step with the picture shown, whether the move
            // came from the task or from a swipe.
            currentItem = arg0;
            // Each pass sets the selected dot to page_now and every other dot to page, so exactly
            // one dot ends up marked.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.page_now);
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.page);
                }
            }

            // Every branch shows listTitle at arg0, so the title follows the picture; the branches
            // differ only in the 20-per-step animation built for a move from a neighbour.
            switch (arg0) {
                case 0:
                    if (subcurrIndex == arg0 + 1) {
                        animation = new TranslateAnimation(20 * (arg0 + 1),
                                20 * arg0, 0, 0);
                    }
                    txt_title.setText(listTitle.get(0));
                    break;
                case 1:
                    if (subcurrIndex == arg0 - 1) {
                        animation = new TranslateAnimation(20 * (arg0 - 1),
                                20 * arg0, 0, 0);
                    } else if (subcurrIndex == arg0 + 1) {
                        animation = new TranslateAnimation(20 * (arg0 + 1),
                                20 * arg0, 0, 0);
                    }
                    txt_title.setText(listTitle.get(1));
                    break;
                case 2:
                    if (subcurrIndex == arg0 - 1) {
                        animation = new TranslateAnimation(20 * (arg0 - 1),
                                20 * arg0, 0, 0);
                    } else if (subcurrIndex == arg0 + 1) {
                        animation = new TranslateAnimation(20 * (arg0 + 1),
                                20 * arg0, 0, 0);
                    }
                    txt_title.setText(listTitle.get(2));
                    break;
                default:
                    txt_title.setText(listTitle.get(arg0));
                    break;
            }
            // Kept for the neighbour comparison at the next selection.
            subcurrIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
        }
    }

    // 按钮点击后重新启动主界面
    public void startbutton(View v) {
        // The View parameter fits the android:onClick signature. A new MainActivity is started and
        // this one finished, so lists, page counters and the slideshow are all built again.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    //退出程序代码
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the back key's down event is handled here, and it returns true, so back never runs
        // its default handling. Two presses within 2000 ms call MessageActivity.exitClient:
        // presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the hint twice,
        // the second press resetting the timer.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        "再按一次退出茶百科", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MessageActivity.exitClient(context);
            }
            result = true;
        } else {
            // Every other key, and back's up event, gets the default handling.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


}
