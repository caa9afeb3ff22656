// Plain stand-in for the outside share service (see the README).
package com.umeng.socialize.controller;

/**
 * 分享请求类型
 */
public enum RequestType {
	SOCIAL
}
