package Tea.Baike.Utils;

/**
 * 全局设置：屏幕尺寸 (AppStart 启动时写入)
 */
public class MySettings {

	public static int screen_width;

	public static int screen_heigth;
}
