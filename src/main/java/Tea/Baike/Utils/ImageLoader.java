package Tea.Baike.Utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，加载过的图片用软引用缓存
 */
public class ImageLoader {

	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 已缓存时直接返回图片；否则返回 null，在后台加载，完成后在主线程回调
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageView imageView,
			final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			Drawable cached = ref == null ? null : ref.get();
			if (cached != null) {
				return cached;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoaded(drawable, imageView, imageUrl);
						}
					}
				});
			}
		}).start();
		return null;
	}

	// 从网络读取图片，失败返回 null
	private static Drawable loadImageFromUrl(String imageUrl) {
		InputStream in = null;
		try {
			in = new URL(imageUrl).openStream();
			return Drawable.createFromStream(in, "src");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}
