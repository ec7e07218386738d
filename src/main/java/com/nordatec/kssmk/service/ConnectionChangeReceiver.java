/*
 * Listens for broadcasts and, on each one, asks ConnectivityManager for the active network; when
 * there is none it shows a short toast, and otherwise it does nothing.
 */
package com.nordatec.kssmk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);// 获取系统服务(CONNECTIVITY_SERVICE)传递给getSystemService得到系统服务的实例
		NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();// NetworkInfo:描述网络上的接口的状态
		// A null active network info means no default network is currently up.
		if (activeNetworkInfo == null) {
			Toast.makeText(context, "网络未连接，请设置您的网络连接！", Toast.LENGTH_SHORT).show();
		}
	}

}
