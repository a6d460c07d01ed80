/*
 * Positive button of the SMS warning dialog: it launches the intent that sendPhotoRequest prepared
 * for the default SMS app, through the adapter's context.
 */
package com.renveria.trailcamera;

import android.content.DialogInterface;
import android.content.Intent;

final class ContinueListener implements DialogInterface.OnClickListener {
    final CameraAdapter adapter;
    final Intent intent;
    ContinueListener(CameraAdapter adapter, Intent intent) {
        this.adapter = adapter;
        this.intent = intent;
    }
    @Override public final void onClick(
            final DialogInterface _dialog,
            final int _which
    ) {

        adapter.context.startActivity(this.intent);
    }
}
