/*
 * Runs when the SMS warning dialog is dismissed by back or an outside touch, and broadcasts
 * sms_notsent locally so listeners learn that no message went out.
 */
package com.renveria.trailcamera;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class CancelListener implements DialogInterface.OnCancelListener {
    final CameraAdapter adapter;
    CancelListener(CameraAdapter adapter) {
        this.adapter = adapter;
    }
    @Override public final void onCancel(
            final DialogInterface _dialog
    ) {
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("sms_notsent"));
    }
}
