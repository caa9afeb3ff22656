package Tea.Baike.Utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前程序的版本
 */
public class GetVersion {

	/**
	 * 取得 versionCode，找不到时返回 0
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
