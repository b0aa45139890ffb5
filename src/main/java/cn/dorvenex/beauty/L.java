/*
 * D is a compile-time false constant, so i() never logs.
 */
package cn.dorvenex.beauty;

import android.util.Log;

/**
 * 日志开关：D为false时（发布版）不打印日志，并显示广告
 */
public class L {
	public static final boolean D = false;

	public static void i(String tag, String msg) {
		if (D) {
			Log.i(tag, msg);
		}
	}
}
