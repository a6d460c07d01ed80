/*
 * Refreshes one SMS status display on AdvancedSmsControl when a dialog button is pressed: the
 * action string picks the status key passed to updateSmsStatus, and the dialog is then dismissed.
 */
package com.renveria.trailcamera;

import android.app.Dialog;
import android.view.View;

final class SmsStatusButtonListener implements View.OnClickListener {
	final AdvancedSmsControl control;
	final String action;
	final Dialog dialog;

	SmsStatusButtonListener(AdvancedSmsControl control, String action, Dialog dialog) {
		this.control = control;
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View buttonView) {
		// An action outside these four cases refreshes nothing, but the dialog still closes.
		switch (action) {
			case "control":
				control.updateSmsStatus("smsstatus");
				break;
			case "send":
				control.updateSmsStatus("smsstatusSend");
				break;
			case "phones":
				control.updateSmsStatus("smsstatusPhones");
				break;
			case "emails":
				control.updateSmsStatus("smsstatusEmails");
				break;
		}
		dialog.dismiss();
	}
}
