/*
 * Calls the subclass's onRefreshRequested on the main thread whenever a local broadcast with the
 * action "refresh-requested" arrives. The receiver is registered in onResume and unregistered in
 * onPause, so requests sent while the fragment is paused are not delivered.
 */
package com.evrovan.nearbylive.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class GlobalRefreshFragment extends BaseFragment {

    protected abstract void onRefreshRequested();

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshRequested);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mRefreshRequested, new IntentFilter("refresh-requested"));
        super.onResume();
    }

    private final BroadcastReceiver mRefreshRequested = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting to the main looper runs the refresh on the UI thread after onReceive has
            // returned.
            new Handler(Looper.getMainLooper()).post(() -> onRefreshRequested());
        }
    };
}
