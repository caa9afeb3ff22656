/*
 * Splash screen that compares the installed version code with the one fetched in the background
 * and then routes onward. onCreate records the installed code, starts a worker thread that waits
 * two seconds and fetches the version map, and stores the screen size in MySettings. The worker
 * hands the map to myhandler, which parses the remote version and download URL. It then calls
 * StartActivity, which either hands off to UpdateManager or opens the guide or main screen and
 * closes this one.
 */
package Tea.Baike.Main;

import Tea.Baike.Dao.GetVersions;
import Tea.Baike.Sqlite.ExecSql;
import Tea.Baike.Utils.GetVersion;
import Tea.Baike.Utils.MessageActivity;
import Tea.Baike.Utils.MySettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 程序启动页
 * 
 * 
 */
public class AppStart extends Activity {

	private final int SPLASH_DISPLAY_LENGHT = 3000;

	private GetVersions getversion;
	private Context context;

	@SuppressWarnings("unused")
	private UpdateManager mUpdateManager;

	private static Map<String, String> mData = null;

	private int newversion = 0;

	/**
	 * Placeholder only; onCreate replaces it with the installed version code before any comparison
	 * runs.
	 */
	private int oldversion = 100;

	private String downloadString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		context = AppStart.this;
		MobclickAgent.onError(this);
		MessageActivity.addActivity(this);
		oldversion = GetVersion.getVerCode(this);

		// The fetch runs off the UI thread, and the two-second sleep keeps the splash layout
		// visible first. An interrupt skips sending the message, so no routing happens.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					getversion = new GetVersions();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = getversion.GetVersion();
					myhandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MySettings.screen_width = dm.widthPixels;
		MySettings.screen_heigth = dm.heightPixels;

	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may start activities. It reads the
	 * map built by the worker.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mData = (Map<String, String>) msg.obj;
			// With no "version" entry, newversion stays 0, so StartActivity takes the normal path.
			// For example, if the remote version is "12" and the installed code is 10, the update
			// branch runs.
			if (mData.get("version") != null) {
				newversion = Integer.valueOf(mData.get("version"));
				downloadString = mData.get("applictionurl");
			}
			StartActivity();
		}
	};

	private void StartActivity() {
		// Only a strictly greater remote code triggers the update flow, and that branch leaves
		// this activity open.
		if (newversion > oldversion) {
			mUpdateManager = new UpdateManager(context, downloadString);
			// 检查是否有更新
			mUpdateManager.checkUpdateInfo();
		} else {
			
				/**
				 * 如果为第一次装,则显示引导界面
				 */
				if (!ExecSql.getExecSql(context).queryData_qd()) {
					// queryData_qd reports whether the guide was already seen. save_qd(1) records
					// it after the first launch, so later launches go straight to MainActivity.
					startActivity(new Intent(this, NavigationActivity.class));
					ExecSql.getExecSql(context).save_qd(1);
				} else {
					// 直接显示主界面
					startActivity(new Intent(context,MainActivity.class));
				}
			// Closing the splash removes it from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
