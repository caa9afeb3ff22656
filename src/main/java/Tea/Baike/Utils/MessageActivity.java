package Tea.Baike.Utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，用于退出程序
 */
public class MessageActivity {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭所有 Activity 并结束进程；调用它的 Activity 也关闭（Viewpager、TabActivity 不经 BaseActivity 登记）
	 */
	public static void exitClient(Context context) {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
		synchronized (activities) {
			for (Activity activity : activities) {
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
			activities.clear();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
