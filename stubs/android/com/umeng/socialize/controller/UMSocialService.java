// Plain stand-in for the outside share service (see the README): it hands the text to
// Android's own share chooser.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;

/**
 * 分享服务：把分享内容交给系统的分享选择框
 */
public class UMSocialService {

	private String shareContent;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	/**
	 * 打开系统分享框 (ACTION_SEND, text/plain)
	 */
	public void openShare(Context context, boolean unused) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		Intent chooser = Intent.createChooser(send, null);
		// 非 Activity 的 Context 需要新任务
		if (!(context instanceof android.app.Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
