/*
 * Asks the system connectivity service for the active network and gives true only when one exists
 * and is connected; no active network gives false.
 */
package cn.dorvenex.beauty;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class ConnUtil {

	/**
	 * @return 有可用的网络连接，则返回true
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
