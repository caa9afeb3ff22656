/*
 * Contract for objects that name the Activity class to open.
 */
package Tea.Baike.IinterFace;

public interface ImenuActivity {
	/**
	 * 执行跳转界面的动作
	 * 
	 * @return
	 */
	public Class<?> GetActivityClass();

}
