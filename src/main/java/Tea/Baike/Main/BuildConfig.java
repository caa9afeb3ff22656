package Tea.Baike.Main;

/**
 * 编译环境配置
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
