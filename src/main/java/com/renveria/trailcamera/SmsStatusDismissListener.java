/*
 * Does the same as the cancel listener but for any dismissal, so the SMS progress and status area
 * reset and "smsstatus" refreshes however the dialog closes.
 */
package com.renveria.trailcamera;

import android.content.DialogInterface;
import android.view.View;

final class SmsStatusDismissListener implements DialogInterface.OnDismissListener {
	final AdvancedSmsControl control;

	SmsStatusDismissListener(AdvancedSmsControl control) {
		this.control = control;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		control.findViewById(R.id.smsstatusPB).setVisibility(View.INVISIBLE);
		control.findViewById(R.id.smsstatus).setVisibility(View.INVISIBLE);
		control.updateSmsStatus("smsstatus");
	}
}
