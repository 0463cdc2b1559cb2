/*
 * Broadcast receiver that works out whether WiFi or mobile data is connected and passes that
 * single flag to a registered callback. onReceive reads both network states from the system
 * connectivity service, ORs them together and calls the callback, if one is set.
 */
package com.dalvirix.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receive the network status
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Optional; when null, onReceive still computes the state but reports it to no one.
     */
    private NetworkStateChangedCallback networkStateChangedCallback;


    public NetworkStateChangedCallback getNetworkStateChangedCallback() {
        return networkStateChangedCallback;
    }

    public void setNetworkStateChangedCallback(NetworkStateChangedCallback networkStateChangedCallback) {
        this.networkStateChangedCallback = networkStateChangedCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Devices without a WiFi or mobile radio report no NetworkInfo for that type
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
        boolean isConn = false;
        // The constant is on the left, so a null state simply compares false.
        if (NetworkInfo.State.CONNECTED == wifi) {
            isConn = true;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

        // Either network being connected makes the result true; the mobile check can only raise
        // the flag, never clear it.
        if (NetworkInfo.State.CONNECTED == mobile) {
            isConn = true;
        }

        if (null != networkStateChangedCallback) {
            networkStateChangedCallback.networkState(isConn);
        }
    }


    /**
     * @desc Network status change notification callback
     */
    public interface NetworkStateChangedCallback {
        public void networkState(boolean isConnect);
    }
}
