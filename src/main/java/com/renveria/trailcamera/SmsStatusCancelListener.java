/*
 * When a dialog is cancelled, hides the activity's SMS progress bar and status area, then
 * refreshes the "smsstatus" display.
 */
package com.renveria.trailcamera;

import android.content.DialogInterface;
import android.view.View;

final class SmsStatusCancelListener implements DialogInterface.OnCancelListener {
	final AdvancedSmsControl control;

	SmsStatusCancelListener(AdvancedSmsControl control) {
		this.control = control;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		control.findViewById(R.id.smsstatusPB).setVisibility(View.INVISIBLE);
		control.findViewById(R.id.smsstatus).setVisibility(View.INVISIBLE);
		control.updateSmsStatus("smsstatus");
	}
}
