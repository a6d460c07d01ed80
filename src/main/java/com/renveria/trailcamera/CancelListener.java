package com.renveria.trailcamera;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Reports sms_notsent without param when the SMS warning is cancelled.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
    final CameraAdapter adapter;
    CancelListener(CameraAdapter adapter) {
        this.adapter = adapter;
    }
    @Override public final void onCancel(
            final DialogInterface _dialog
    ) {
        androidx.g.a.a.a(adapter.context).a(new Intent("sms_notsent"));
    }
}
