/*
 * Negative button of the SMS warning dialog: it opens PermissionDialog with permission set to sms,
 * so the user can grant SEND_SMS instead of using the default app.
 */
package com.renveria.trailcamera;

import android.content.DialogInterface;
import android.content.Intent;

final class PermissionListener implements DialogInterface.OnClickListener {
    final CameraAdapter adapter;
    PermissionListener(CameraAdapter adapter) {
        this.adapter = adapter;
    }
    @Override public final void onClick(
            final DialogInterface _dialog,
            final int _which
    ) {
        adapter.context.startActivity(new Intent(adapter.context, PermissionDialog.class).putExtra("permission", "sms"));

    }
}
