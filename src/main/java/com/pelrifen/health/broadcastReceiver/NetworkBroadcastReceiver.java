/*
 * On each broadcast it receives, checks network availability and, if the network is available,
 * asks the IndexFragment given at construction to start locating. Any exception from that call is
 * logged so the receiver callback itself does not throw.
 */
package com.pelrifen.health.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrifen.health.app.IndexFragment;
import com.pelrifen.health.utils.NetworkUtil;

/**
 * 网络或定位开关变化时，网络可用则开始定位
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	private IndexFragment fragment;

	public NetworkBroadcastReceiver(IndexFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			try {
				fragment.location();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
