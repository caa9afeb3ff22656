/*
 * Runs the home screen: a six-page ViewPager whose first five pages hold paged content lists and
 * whose sixth opens BaikeInfo, plus a slideshow header on the first list. Loads run on background
 * threads that call ContentDao and post their results to handler, which fills or extends a list on
 * the main thread. listView and viewMore are reset by each bind and then used by the handler and
 * the scroll listener. Selecting a page resets paging and reloads that list, and stopping a scroll
 * on the last row fetches the next page.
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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * viewpager
 */
public class TabActivity extends Activity 
{
	private Context context=null;
    private ViewPager mViewPager=null;
    private List<View> views=null;
    private List<String> titles=null;
    private View view1,view2,view3,view4,view5,view6;
    /**
     * Index of the last list page selected; onResume returns the pager to it, and SetAnimation
     * compares it with the new index to pick the animation's start.
     */
    private int currIndex = 0;
    /**
     * Last slideshow position, used the same way by subOnPageChangeListener.
     */
    private int subcurrIndex = 0;
    private MyListView listView=null;
    /**
     * 1-based number of the page to request; reset to 1 on each page selection and raised by one
     * before each append.
     */
    private int pageindex = 1;
    /**
     * Rows asked for per request; a result holding at least this many rows means more may follow,
     * so the "more" footer is kept.
     */
    private int pageCount=10;
    private ContentAdapter adapter=null;
    /**
     * True while the next result should replace the list (what=1); the scroll listener sets it
     * false so results are appended (what=2).
     */
    private Boolean firstLoad=true;
    private LayoutInflater mLi=null;
    /**
     * Footer of the list bound last, taken from footers.
     */
    private View viewMore=null;
    // 每个列表自己的“更多”底部：同一个 View 不能同时在两个列表里
    private Map<View,View> footers=new HashMap<View,View>();
    private LayoutInflater subinflater=null; 
    private SubViewPager subPager =null;
    private TextView txt_title=null;
    private ViewGroup  dotViewGroup = null;  
    private ImageView dotImageView = null;  
    private ImageView[] imageViews = null;  
    private List<Map<String,String>> Slideshow_list = null;
    private ImageLoader imageLoader =null;   
    private Drawable cachedImage=null;
    private LinearLayout.LayoutParams mParams;    
    private View subview = null;
    private List<View> list =null;
    private List<String> listTitle =null;
    private View menuview;
    private TextView txtmore;
    private LinearLayout mylinlayout=null;
    private LinearLayout menuitemlayout=null;
    private Intent intent = null;
    private Bundle bundle = null;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime = 0;//结束时间  
    private ProgressDialog pd=null;
    /**
     * Runs on the main thread. what=1 is a first page load, what=2 appends the next page, what=3
     * builds the slideshow; for 1 and 2, msg.obj is that load's own list. pd must already be
     * showing, because it is dismissed for every message.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
        	super.handleMessage(msg);
        	@SuppressWarnings("unchecked")
        	List<Map<String,String>> maps=(List<Map<String,String>>) msg.obj;
        	// Dismissed before the branch, so whichever arrives first, the first list load or the
        	// slideshow load, closes the dialog shown in init.
        	pd.dismiss();
             if (msg.what == 1) 
             {
            	if(maps!=null&&maps.size()>0)
            	{
            		// With pageCount 10, a first page of 10 rows adds the footer and one of 7 rows
            		// does not; the count check keeps it from being added twice.
            		if(maps.size()>=pageCount)
            		{
            			if(listView.getFooterViewsCount()==0)
            				listView.addFooterView(viewMore);
            		}
            		// arg1 is the content type; type 1 (headlines) gets a fresh adapter and the
            		// slideshow header. Other types reuse the existing adapter, or make it when the
            		// headline load brought none.
            		if(msg.arg1 == 1)
            		{
            			adapter = new ContentAdapter(context, maps); 
            			if(listView.getHeaderViewsCount()==0)
            				listView.addHeaderView(subview);
            		}
            		else if(adapter == null)
            		{
            			adapter = new ContentAdapter(context, maps);
            		}
            		else
            		{
            			adapter.ResetData(maps);
            		}
                 	// setAdapter runs in every branch, so the list bound last shows the adapter
                 	// whether it was made now or reset.
                 	listView.setAdapter(adapter);
            	}else{
            		Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
            	}
             } 
             else if (msg.what == 2) 
             {   
            	 // Fewer rows than pageCount, or none, means the last page was reached; e.g. with
            	 // pageCount 10, loads of 10 and then 4 rows remove the footer on the second load.
            	 if(maps==null||maps.size()<pageCount)
            	 {
            		 listView.removeFooterView(viewMore);
            	 }
            	 adapter.addMoreData(maps);
             } 
             else if(msg.what == 3) 
             {            	 
         		
         		// Slideshow_list is written by the slideShow thread before it sends what=3. One
         		// slide view and one dot are made per entry.
         		imageViews = new ImageView[Slideshow_list.size()];  
                // 广告栏  
                for (int i = 0; i < Slideshow_list.size(); i++) 
                {  
                    final Map<String,String> itemMap=Slideshow_list.get(i);
                    ImageView imgView = new ImageView(context);//加载广告中的图片 
                    imgView.setLayoutParams(mParams);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    //图片
                    cachedImage = imageLoader.loadDrawable(Slideshow_list.get(i).get("image"), imgView,   
                    		new ImageLoader.ImageCallback(){    
                    			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {    
                    				imageView.setImageDrawable(imageDrawable);    
                    			}    
                    });     
                    if(cachedImage!=null)  
                        imgView.setImageDrawable(cachedImage);  
                    //加载点击事件
                    imgView.setOnClickListener(new View.OnClickListener()
                    {
						@Override
						public void onClick(View arg0) {
							intent=new Intent(context,Detail_Content.class);
							bundle=new Bundle();
							bundle.putString("id", itemMap.get("id"));
							intent.putExtras(bundle);
							startActivity(intent);
						}	
                    });
                    // listTitle and list grow in step, so caption i belongs to slide i;
                    // MyPagerAdapter receives both.
                    listTitle.add(itemMap.get("title"));
                    list.add(imgView);  
                    // Each dot is 12 by 12 pixels with a right margin of 13, so each dot starts 25
                    // pixels after the one before.
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(12,12);
                    params.setMargins(0, 0, 13, 0);
                    dotImageView = new ImageView(context);
                    dotImageView.setLayoutParams(params);  
                    imageViews[i] = dotImageView;  
                    if (i == 0) 
                    {  
                        imageViews[i].setBackgroundResource(R.drawable.page_now);  
                        txt_title.setText(listTitle.get(0));
                    } 
                    else 
                    {  
                        imageViews[i].setBackgroundResource(R.drawable.page);  
                    }  
                    dotViewGroup.addView(imageViews[i]);  
                }  
                // The adapter is set only after every slide and dot exist, so the first page
                // matches the first dot and the caption set when i was 0.
                subPager.setAdapter(new MyPagerAdapter(list,listTitle));  
                subPager.setOnPageChangeListener(new subOnPageChangeListener());  
                subPager.setCurrentItem(0); 
             }             	             
        }
    };
    /**
     * Keeps the dot highlight and caption in step with the slideshow page. Only positions 0 to 2
     * make an animation.
     */
    public class subOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
      Animation animation = null;

      @Override
      public void onPageSelected(int position) 
      {
    	  // Leaves only the selected dot marked page_now: it is set again on every pass, and every
    	  // other index is reset to page.
    	  for (int i = 0; i < imageViews.length; i++) 
		   {  
              //从新设置位置  
            imageViews[position].setBackgroundResource(R.drawable.page_now);  
    		 if(position!=i){  
                 imageViews[i].setBackgroundResource(R.drawable.page);  
              }  
           } 
		  // Each animation runs from 20 times the old index to 20 times the new one; going from
		  // slide 1 to slide 0 gives 20 to 0.
		  switch (position) 
		  {
		    case 0:
				 if (subcurrIndex == position+1)
				 {
					 animation = new TranslateAnimation(20*(position+1), 20*position, 0, 0);
				 }
				 txt_title.setText(listTitle.get(0));
				break;
		    case 1:
				 if (subcurrIndex == position-1)
				 {
					 animation = new TranslateAnimation(20*(position-1), 20*position, 0, 0);
				 }
				 else if (subcurrIndex == position+1)
				 {
					 animation = new TranslateAnimation(20*(position+1), 20*position, 0, 0);
				 }
				txt_title.setText(listTitle.get(1));
				break;
		    case 2:
				 if (subcurrIndex == position-1)
				 {
					 animation = new TranslateAnimation(20*(position-1), 20*position, 0, 0);
				 }
				 else if (subcurrIndex == position+1)
				 {
					 animation = new TranslateAnimation(20*(position+1), 20*position, 0, 0);
				 }
				txt_title.setText(listTitle.get(2));
				break;
			// Past position 2 only the caption changes.
			default:
				txt_title.setText(listTitle.get(position));
				break;
		}		  
		// Recorded after the switch, so the next selection compares against this one.
		subcurrIndex = position; 
		animation.setFillAfter(true);//True:图片停在动画结束位置
		animation.setDuration(300); 
      }  
	@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
			
	}
	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
			
	}   
    }  
  
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        context=this;
        subinflater = LayoutInflater.from(context); 
        mLi=LayoutInflater.from(context);
        // init must run first: it inflates the pages, shows the dialog both loads dismiss, and
        // builds the slideshow header that the headline result attaches.
        init();
        // Loads page 1 of type 1 into the first page's list; firstLoad is still true, so the
        // result replaces the list.
        ListviewDataBind(view1,1,pageindex);
        slideShow();
        imageLoader = new ImageLoader();
    }
    
    /** 初始化控件 */
    private void init(){
    	mViewPager = (ViewPager) findViewById(R.id.viewpager);
    	menuview=findViewById(R.id.topview);
    	txtmore=(TextView) menuview.findViewById(R.id.imgbtn_more);
    	txtmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent=new Intent(context,BaikeInfo.class);
				startActivity(intent);
			}
    	});
    	mylinlayout=(LinearLayout) menuview.findViewById(R.id.menuline_layout);
    	menuitemlayout=(LinearLayout) menuview.findViewById(R.id.topview_itemlayout);
        view1 = mLi.inflate(R.layout.view1, null);
    	// Shown before any load starts; the handler dismisses it.
    	pd=ProgressDialog.show(context, getResources().getString(R.string.message_title), getResources().getString(R.string.message_info));
        view2 = mLi.inflate(R.layout.view2, null);
        view3 = mLi.inflate(R.layout.view3, null);
        view4 = mLi.inflate(R.layout.view4, null);
        view5 = mLi.inflate(R.layout.view5, null);
        view6 = mLi.inflate(R.layout.view6, null);        
        views = new LinkedList<View>();
        //填充View待用
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        views.add(view6);
        titles = new LinkedList<String>();
        titles.add("①");
        titles.add("②");
        titles.add("③");
        titles.add("④");
        titles.add("⑤");
        titles.add("⑤");
       
        // Selecting the sixth page opens BaikeInfo instead of loading a list.
        mViewPager.setAdapter(new MyPagerAdapter(views,titles));
        //第一次加载第一个视图
        mViewPager.setCurrentItem(0);
        // The listener is set after setCurrentItem(0), so the first page skips SetAnimation;
        // onCreate loads its list directly.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The slideshow header is built once here, and the handler adds it to the headline list as
        // a header.
        subview = subinflater.inflate(R.layout.slideshow, null);  
        subPager = (SubViewPager)subview.findViewById(R.id.vPager);
        dotViewGroup = (ViewGroup)subview.findViewById(R.id.viewGroup);  
        txt_title=(TextView) subview.findViewById(R.id.txt_title);
        subPager.setmPager(mViewPager);
    }
    
    /** 首页轮播 */
    private void slideShow(){
        // list and listTitle are made new before the thread starts; the what=3 branch appends to
        // them.
        list = new LinkedList<View>(); 
        listTitle = new LinkedList<String>(); 
        new Thread(new Runnable() {
            public void run() {
            	Slideshow_list=ContentDao.getSlideshow();
                    	Message msg = handler.obtainMessage();
                        msg.what = 3;
                        handler.sendMessage(msg);  
            }
        }).start();
    }
    
    public void title_onClick(View v)
    {
    	// The tag must be a number. Values 0 to 4 jump to that page without smooth scrolling, and
    	// a change of page goes through SetAnimation and reloads it; any other value does nothing.
    	int tag=Integer.valueOf(v.getTag().toString());
    	switch (tag) {
		case 0:
			TabActivity.this.mViewPager.setCurrentItem(0, false);
			break;
		case 1:
			TabActivity.this.mViewPager.setCurrentItem(1, false);
			break;
		case 2:
			TabActivity.this.mViewPager.setCurrentItem(2, false);
			break;
		case 3:
			TabActivity.this.mViewPager.setCurrentItem(3, false);
			break;
		case 4:
			TabActivity.this.mViewPager.setCurrentItem(4, false);
			break;
		default:
			break;
		}
    }
    
    
    /** 列表查看 */
    private void ListviewDataBind(View view,int type,int pageindex)
    {
    	// Rebinds the shared listView to the list inside the given view; a list passed in directly
    	// is found too, since findViewById on a view returns that view when its own id matches.
    	listView=(MyListView)view.findViewById(R.id.listview);
    	if(!footers.containsKey(listView))
    		footers.put(listView, getLayoutInflater().inflate(R.layout.moreitemsview, null));
    	viewMore=footers.get(listView);
    	listView.setOnItemClickListener(onItemClickListener);
    	listView.setOnScrollListener(OnScrollListener);
    	// firstLoad is read now, so a tab switch or a scroll while this load runs doesn't change its kind
    	final boolean first=firstLoad;
		new Thread(new Runnable()
		{
			public void run() 
			{
				List<Map<String,String>> maps;
				// type 1 reads headlines; any other type is passed to getListByType as is. Both
				// calls run on this worker thread, off the main thread.
				if(type == 1)
				{
					maps=ContentDao.getHeadlines(pageCount, pageindex);
				}
				else
					maps=ContentDao.getListByType(pageCount, pageindex,type);
				Message msg = handler.obtainMessage();
				if(first)
				{
					msg.what = 1;
				}
				else
				{
					msg.what = 2;
				}
				// arg1 carries the type so the handler can tell the headline list from the others.
				msg.arg1=type;
				// msg.obj takes this load's own list: loads started one after another run at once
				msg.obj=maps;
				handler.sendMessage(msg);
			}
		}).start();
    }
    
	private AbsListView.OnScrollListener OnScrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView listView, int scrollState)
		{
			switch (scrollState) 
			{  
	             case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:     //滑动停止时 
		             // A load is requested only when a list that has an adapter stops with its last
		             // row visible; firstLoad is cleared so the result is appended and pageindex moves
		             // on one.
		             if (listView.getAdapter() != null && listView.getLastVisiblePosition() == (listView.getCount() - 1)) 
		             { 
		                    Toast.makeText(context, "这是底部", Toast.LENGTH_SHORT).show(); 
		                    firstLoad=false;
		                    if (listView.getLastVisiblePosition() == (listView.getCount() - 1))
		                    {
		                    	// The list is passed back as the view to bind, and its tag
		                    	// supplies the content type; pageindex is raised before the call,
		                    	// e.g. from 1 to 2 on the first append.
		                    	ListviewDataBind(listView,Integer.valueOf(listView.getTag().toString()),++pageindex);
		                    }
		             }
		             // Stopping with the first row visible only shows a hint; no load starts.
		             if (listView.getFirstVisiblePosition() == 0) 
		             { 
		                    Toast.makeText(context, "这是顶部", Toast.LENGTH_SHORT).show(); 
		                    
		             } 
	                 break; 
	            }	
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
		}
	};
      
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int position) {
                SetAnimation(position);
        }
        public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
    };
     /**
     * 根据选择的条目修改动画
     */
    private void SetAnimation(int index)
    {
         Animation animation = null;
    	 switch (index) 
    	 {
		case 0:
			 // Every list page resets paging and firstLoad before binding, so the reload replaces
			 // what that list showed.
			 pageindex = 1;
			 firstLoad=true;
			 ListviewDataBind(view1,1,pageindex);
			 if (currIndex == index+1)
			 {
				 animation = new TranslateAnimation(20*(index+1), 20*index, 0, 0);
			 }
			break;
		case 1:
			 pageindex = 1;
			 firstLoad=true;
			 // Pages 1 to 4 bind with content types 16, 52, 53 and 54.
			 ListviewDataBind(view2,16,pageindex);
			 if (currIndex == index-1)
			 {
				 // Moving from page 0 to page 1 gives a translation from 0 to 20.
				 animation = new TranslateAnimation(20*(index-1), 20*index, 0, 0);
			 }
			 else if (currIndex == index+1)
			 {
				 animation = new TranslateAnimation(20*(index+1), 20*index, 0, 0);
			 }
			break;
		case 2:
			 pageindex = 1;
			 firstLoad=true;
			 ListviewDataBind(view3,52,pageindex);
			 if (currIndex == index-1)
			 {
				 animation = new TranslateAnimation(20*(index-1), 20*index, 0, 0);
			 }
			 else if (currIndex == index+1)
			 {
				 animation = new TranslateAnimation(20*(index+1), 20*index, 0, 0);
			 }
			break;
		case 3:
			 pageindex = 1;
			 firstLoad=true;
			 ListviewDataBind(view4,53,pageindex);
			 if (currIndex == index-1)
			 {
				 animation = new TranslateAnimation(20*(index-1), 20*index, 0, 0);
			 }
			 else if (currIndex == index+1)
			 {
				 animation = new TranslateAnimation(20*(index+1), 20*index, 0, 0);
			 }
			break;
		case 4:
			 pageindex = 1;
			 firstLoad=true;
			 ListviewDataBind(view5,54,pageindex);
			 if (currIndex == index-1)
			 {
				 animation = new TranslateAnimation(20*(index-1), 20*index, 0, 0);
			 }
			 else if (currIndex == index+1)
			 {
				 animation = new TranslateAnimation(20*(index+1), 20*index, 0, 0);
			 }
			 // views.size()-2 is 4, the page already selected in this case.
			 mViewPager.setCurrentItem(views.size()-2, false);
			break;	
		case 5:	
			// Page 5 opens BaikeInfo and returns before currIndex is set, so currIndex keeps the
			// last list page and onResume moves the pager back there.
			intent=new Intent(context,BaikeInfo.class);
			startActivity(intent);
			return;
		default:
			break;
		}
    	try {
	         currIndex = index;
	         // Only list pages 0 to 4 update the menu highlight and the animation settings; any
	         // exception from these steps is caught and dropped.
	         if(currIndex<5)
	         {
		         changemenu(currIndex);
		         animation.setFillAfter(true);//True:图片停在动画结束位置
		         animation.setDuration(300);
	         }
         } catch (Exception e) {
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        // Returns the pager to currIndex, e.g. after coming back from the BaikeInfo screen opened
        // by page 5.
        mViewPager.setCurrentItem(currIndex,false);
	}
    
	/** 菜单选中状态 */
	private void changemenu(int idx)
	{
		// Clears every tab's background and greys its text, then marks idx green; menuitemlayout
		// needs a TextView at every index where mylinlayout has a child.
		for(int i=0;i<mylinlayout.getChildCount();i++)
		{
			mylinlayout.getChildAt(i).setBackgroundDrawable(null);
			((TextView)menuitemlayout.getChildAt(i)).setTextColor(Color.rgb(151, 151, 151));
		}
		mylinlayout.getChildAt(idx).setBackgroundResource(R.color.green);
		((TextView)menuitemlayout.getChildAt(idx)).setTextColor(Color.rgb(61, 158, 1));
	}
	
	/** 开始冲泡 */
	public void startbutton(View v)
	{
        Intent intent = new Intent();  
        // Opens MainActivity and finishes this screen, so back does not return here.
        intent.setClass(TabActivity.this,MainActivity.class);
        startActivity(intent);  
        TabActivity.this.finish();
	}

	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long arg3) 
		{
			@SuppressWarnings("unchecked")
			Map<String,String> item =(Map<String, String>) adapterView.getItemAtPosition(position);
			// 轮播头部和“更多”底部不是条目
			if(item == null)
				return;
			// Only the row's "id" is passed to Detail_Content.
			intent=new Intent(context,Detail_Content.class);
			bundle=new Bundle();
			bundle.putString("id", item.get("id"));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	
	/** 退出提示 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean res = false;        //判断触发是否为返回键  
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){  
            // If the last hint was shown at time t, a press at t+1500 ms is within 2000 ms and
            // exits, while a press at t+2500 ms shows the hint again and resets exitTime.
            if(System.currentTimeMillis() - exitTime > 2000){//如果两次按键时间间隔大于2秒，则不退出  
               Toast.makeText(getApplicationContext(), "再按一次退出茶百科", Toast.LENGTH_SHORT).show();  
               exitTime = System.currentTimeMillis();//更新exitTime  
            } else  
              MessageActivity.exitClient(context);//否则退出程序  
            res = true;  
        }else{  
            // Other keys, and back events that are not ACTION_DOWN, get the default handling.
            res = super.onKeyDown(keyCode, event);  
        }  
        return res;  
    } 
    
}
