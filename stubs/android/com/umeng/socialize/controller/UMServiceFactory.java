// Plain stand-in for the outside share service (see the README).
package com.umeng.socialize.controller;

/**
 * 取得分享服务
 */
public class UMServiceFactory {

	private UMServiceFactory() {
	}

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		// 替身不区分描述符和类型
		return new UMSocialService();
	}
}
