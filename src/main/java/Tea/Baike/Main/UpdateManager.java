package Tea.Baike.Main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示、下载新版本并请求安装
 */
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAILED = 3;

	private final Context context;
	private final String apkUrl;
	private final File apkFile;

	private Dialog downloadDialog;
	private ProgressBar progressBar;
	private volatile boolean interceptFlag = false;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				if (progressBar != null) {
					progressBar.setProgress(msg.arg1);
				}
				break;
			case DOWN_OVER:
				dismissDownloadDialog();
				installApk();
				break;
			case DOWN_FAILED:
				dismissDownloadDialog();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.apkFile = new File(context.getFilesDir(), fileName(apkUrl));
	}

	// 下载文件名取 URL 路径的最后一段
	private static String fileName(String url) {
		String path = Uri.parse(url == null ? "" : url).getLastPathSegment();
		if (path == null || path.length() == 0) {
			return "update.apk";
		}
		return path;
	}

	/**
	 * 提示有新版本
	 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(context)
				.setTitle("软件版本更新")
				.setMessage("有最新的软件包，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(context)
				.setTitle("软件版本更新")
				.setView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						interceptFlag = true;
					}
				})
				.create();
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		interceptFlag = false;
		new Thread(downloadRunnable).start();
	}

	private void dismissDownloadDialog() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
	}

	// 后台下载，进度 (0-100) 通过 handler 发回主线程
	private final Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				int length = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(apkFile);
				try {
					byte[] buf = new byte[4096];
					int count = 0;
					int n;
					while (!interceptFlag && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							handler.obtainMessage(DOWN_UPDATE,
									(int) (count * 100L / length), 0).sendToTarget();
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (interceptFlag) {
					// 取消：删除未下载完的文件
					apkFile.delete();
				} else {
					handler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (IOException | RuntimeException e) {
				// 下载失败：关闭对话框
				apkFile.delete();
				handler.sendEmptyMessage(DOWN_FAILED);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	/**
	 * 请求系统安装下载的文件
	 */
	private void installApk() {
		if (!apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
