package com.callalin.pub.bar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/** Hands connectivity changes to the download service. */
class NXBroadcastReceiver extends BroadcastReceiver {
    private final NXPatcherDownloadService.IBroadcastReceiverCallback _callback;

    NXBroadcastReceiver(NXPatcherDownloadService.IBroadcastReceiverCallback callback) {
        _callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && _callback != null) {
            _callback.onConnectivityChanged();
        }
    }
}
