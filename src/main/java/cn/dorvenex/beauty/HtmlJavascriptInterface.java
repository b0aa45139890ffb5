/*
 * showHtml is called from the WebView's JavaScript bridge thread rather than the main thread, so
 * it only posts the HTML to MainActivity's handler as message 100.
 */
package cn.dorvenex.beauty;

import android.webkit.JavascriptInterface;

/**
 * WebView的JavaScript接口（"Android"）：R.string.script把加载完的页面HTML交给showHtml
 */
public class HtmlJavascriptInterface {
	private final MainActivity mActivity;

	public HtmlJavascriptInterface(MainActivity activity) {
		mActivity = activity;
	}

	@JavascriptInterface
	public void showHtml(String html) {
		mActivity.mHandler.obtainMessage(100, html).sendToTarget();
	}
}
