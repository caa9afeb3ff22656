package Tea.Baike.Main;

import Tea.Baike.Adapter.MyPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次安装时显示的引导页
 */
public class NavigationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation);

		LayoutInflater inflater = getLayoutInflater();
		List<View> pages = new ArrayList<View>();
		pages.add(inflater.inflate(R.layout.navitem1, null));
		pages.add(inflater.inflate(R.layout.navitem2, null));
		pages.add(inflater.inflate(R.layout.navitem3, null));
		List<String> titles = new ArrayList<String>();
		titles.add("1");
		titles.add("2");
		titles.add("3");

		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new MyPagerAdapter(pages, titles));
		guidePages.setCurrentItem(0);
	}

	// 最后一页的“开始”按钮：进入主界面
	public void startbutton(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
