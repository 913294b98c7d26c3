package com.elmera.ewater.util;

/**
 * 全局开关
 */
public class AppConfig {

	/** 各页面进入时置为false，表示当前页面不需要被销毁 */
	public static boolean activityNeedsDestroy;
}
