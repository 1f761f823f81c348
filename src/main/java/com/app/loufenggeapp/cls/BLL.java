package com.app.loufenggeapp.cls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BLL {
    /**
     * 网络是否可用：true when the device has a connected network.
     */
    public static boolean isNetSystemUsable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
