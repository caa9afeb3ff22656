// Plain stand-in for the outside analytics service (see the README): it records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * 统计服务的替身：只让调用能运行，不记录也不发送任何数据
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
