package Tea.Baike.Utils;

import Tea.Baike.Main.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、滚到底部自动加载更多的列表容器。
 * 布局里包着一个 ScrollOverListView (id listview)。
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnPullListener {

	/**
	 * 刷新与加载更多的监听
	 */
	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	// 头部状态
	private static final int HEADER_HIDDEN = 0;
	private static final int HEADER_PULL = 1;
	private static final int HEADER_RELEASE = 2;
	private static final int HEADER_REFRESHING = 3;

	private ScrollOverListView mListView;
	private OnPullDownListener mListener;

	private View mHeaderView;
	private ImageView mHeaderArrow;
	private TextView mHeaderText;
	private TextView mHeaderDate;
	private View mHeaderLoading;
	private int mHeaderHeight;
	private int mHeaderState = HEADER_HIDDEN;

	private View mFooterView;
	private TextView mFooterText;
	private View mFooterLoading;

	private boolean mEnableAutoFetchMore = false;
	private int mAutoFetchIndex = 0;
	private boolean mIsFetchMoreing = false;
	private boolean mIsRefreshing = false;
	private boolean mIsNoMore = false;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScrollOverListView) {
				mListView = (ScrollOverListView) getChildAt(i);
				break;
			}
		}
		if (mListView == null) {
			mListView = (ScrollOverListView) findViewById(R.id.listview);
		}

		// 头部放在最上面，用负的上边距藏起来
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pulldown_headerview_height);
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.pulldown_header, this, false);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.pulldown_header_arrow);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pulldown_header_text);
		mHeaderDate = (TextView) mHeaderView.findViewById(R.id.pulldown_header_date);
		mHeaderLoading = mHeaderView.findViewById(R.id.pulldown_header_loading);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
		setHeaderState(HEADER_HIDDEN);
	}

	public ScrollOverListView getListView() {
		return mListView;
	}

	/**
	 * 设置监听后才能下拉刷新和自动加载
	 */
	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
		mListView.setOnPullListener(listener == null ? null : this);
	}

	/**
	 * 滚到距底部 index 行以内时自动加载更多 (0 为最后一行)
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mEnableAutoFetchMore = enable;
		mAutoFetchIndex = index;
		if (enable && mFooterView == null) {
			mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.pulldown_footer, mListView, false);
			mFooterText = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
			mFooterLoading = mFooterView.findViewById(R.id.pulldown_footer_loading);
			// 底部不可点击，避免当作列表项
			mListView.addFooterView(mFooterView, null, false);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					checkFetchMore();
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					checkFetchMore();
				}
			});
			updateFooter();
		} else if (!enable && mFooterView != null) {
			mListView.removeFooterView(mFooterView);
			mFooterView = null;
			mListView.setOnScrollListener(null);
		}
	}

	/**
	 * 首次数据加载完成
	 */
	public void notifyDidDataLoad(boolean isNoMore) {
		mIsFetchMoreing = false;
		if (mIsRefreshing) {
			mIsRefreshing = false;
			setHeaderState(HEADER_HIDDEN);
		}
		mIsNoMore = isNoMore;
		updateFooter();
	}

	/**
	 * 下拉刷新完成：收起头部，记录更新时间
	 */
	public void notifyDidRefresh(boolean isNoMore) {
		mIsRefreshing = false;
		setHeaderState(HEADER_HIDDEN);
		if (mHeaderDate != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			mHeaderDate.setText("更新于：" + format.format(new Date()));
		}
		mIsNoMore = isNoMore;
		updateFooter();
	}

	/**
	 * 加载更多完成
	 */
	public void notifyDidLoadMore(boolean isNoMore) {
		mIsFetchMoreing = false;
		mIsNoMore = isNoMore;
		updateFooter();
	}

	// ---------- 下拉 (来自 ScrollOverListView) ----------

	@Override
	public boolean onPull(int deltaY) {
		if (mIsRefreshing) {
			return false;
		}
		int margin = ((LayoutParams) mHeaderView.getLayoutParams()).topMargin + deltaY;
		if (margin <= -mHeaderHeight) {
			setHeaderState(HEADER_HIDDEN);
			return false;
		}
		setHeaderMargin(margin);
		// 拉过头部高度后松开即刷新
		setHeaderState(margin > 0 ? HEADER_RELEASE : HEADER_PULL);
		return true;
	}

	@Override
	public void onRelease() {
		if (mHeaderState == HEADER_RELEASE && mListener != null
				&& !mIsRefreshing && !mIsFetchMoreing) {
			mIsRefreshing = true;
			setHeaderState(HEADER_REFRESHING);
			mListener.onRefresh();
		} else if (!mIsRefreshing) {
			setHeaderState(HEADER_HIDDEN);
		}
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		switch (state) {
		case HEADER_HIDDEN:
			setHeaderMargin(-mHeaderHeight);
			showHeader(R.drawable.z_arrow_down, R.string.pull_to_refresh_pull_label, false);
			break;
		case HEADER_PULL:
			showHeader(R.drawable.z_arrow_down, R.string.pull_to_refresh_pull_label, false);
			break;
		case HEADER_RELEASE:
			showHeader(R.drawable.z_arrow_up, R.string.pull_to_refresh_release_label, false);
			break;
		case HEADER_REFRESHING:
			setHeaderMargin(0);
			showHeader(0, R.string.pull_to_refresh_refreshing_label, true);
			break;
		default:
			break;
		}
	}

	// 箭头或进度圈二选一，加上提示文字
	private void showHeader(int arrowRes, int textRes, boolean loading) {
		if (mHeaderArrow != null) {
			if (arrowRes != 0) {
				mHeaderArrow.setImageResource(arrowRes);
			}
			mHeaderArrow.setVisibility(loading ? View.GONE : View.VISIBLE);
		}
		if (mHeaderLoading != null) {
			mHeaderLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
		if (mHeaderText != null) {
			mHeaderText.setText(textRes);
		}
	}

	// ---------- 加载更多 ----------

	private void checkFetchMore() {
		if (!mEnableAutoFetchMore || mIsNoMore || mIsFetchMoreing || mIsRefreshing
				|| mListener == null) {
			return;
		}
		int headers = mListView.getHeaderViewsCount();
		int dataCount = mListView.getCount() - headers - mListView.getFooterViewsCount();
		if (dataCount <= 0) {
			return;
		}
		int lastData = headers + dataCount - 1;
		if (mListView.getLastVisiblePosition() >= lastData - mAutoFetchIndex) {
			mIsFetchMoreing = true;
			updateFooter();
			mListener.onLoadMore();
		}
	}

	private void updateFooter() {
		if (mFooterView == null) {
			return;
		}
		if (mIsFetchMoreing) {
			mFooterText.setText("加载中…");
			mFooterLoading.setVisibility(View.VISIBLE);
		} else if (mIsNoMore) {
			mFooterText.setText("没有更多了");
			mFooterLoading.setVisibility(View.GONE);
		} else {
			mFooterText.setText("加载更多");
			mFooterLoading.setVisibility(View.GONE);
		}
	}
}
