package Tea.Baike.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在页面里的图片 ViewPager：被触摸时不让外层 ViewPager 抢走滑动
 */
public class SubViewPager extends ViewPager {

	private ViewPager mPager;

	public SubViewPager(Context context) {
		super(context);
	}

	public SubViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 外层的 ViewPager
	 */
	public void setmPager(ViewPager pager) {
		this.mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPager.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
