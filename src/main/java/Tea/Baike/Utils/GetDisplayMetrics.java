package Tea.Baike.Utils;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class GetDisplayMetrics {

	/**
	 * 屏幕宽度 (px)
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
