/*
 * Builds an SMS command from the settings held on AdvancedSmsControl when a dialog button is
 * pressed, and sends it only for the "control" action. If SEND_SMS is granted, the text goes to
 * the SMSsender service. Otherwise the user's SMS app opens with the text filled in, after a
 * warning dialog unless the user chose not to see it again. Progress and results reach the screen
 * through the activity's status views and the local "sms_sent" and "sms_notsent" broadcasts. Every
 * press ends by dismissing the dialog that was passed in.
 */
package com.renveria.trailcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class SmsSendClickListener implements View.OnClickListener {
	final AdvancedSmsControl control;
	/**
	 * Picks the branch in onClick: "control", "send" and "phones" match exactly, and any other
	 * string takes the last branch.
	 */
	final String action;
	final Dialog dialog;

	SmsSendClickListener(AdvancedSmsControl control, String action, Dialog dialog) {
		this.control = control;
		this.action = action;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View buttonView) {
		if (action.equals("control")) {
			// Joins the activity's current setting codes with '#' between fixed tokens, and keeps
			// the result in smsText so the activity holds the last command built.
			control.smsText = "$01*27#" + control.modeCode + "#" + control.photoSizeCode + "#"
					+ control.videoSizeCode + "#" + control.videoLength + "#" + control.photoNumber + "#"
					+ control.nightModeCode + "#" + control.flashPowerCode + "#1#0#" + control.senseCode
					+ "#0#" + control.cycleCode + "#" + control.camSwitchCode + "#0#"
					+ control.delayText + "#" + control.lapseText + "#" + control.timerText + "#"
					+ control.timer2Text + "#" + control.photoFlag + "#" + control.videoFlag + "#"
					+ control.sendPictures + "#OFF#OFF#0#0#0#0$";

			// Semicolon-separated settings passed along with the command
			final String value = control.mode + ";" + control.sendPhoto + ";"
					+ control.sendVideo + ";" + control.photoSize + ";" + control.videoSize + ";"
					+ control.photoNumber + ";" + control.sendPictures + ";" + control.videoLength + ";"
					+ control.delay + ";" + control.delayHour + ";" + control.delayMinute + ";"
					+ control.delaySecond + ";" + control.sense + ";" + control.lapse + ";"
					+ control.lapseHour + ";" + control.lapseMinute + ";" + control.lapseSecond + ";"
					+ control.timer + ";" + control.timerOnHour + ";" + control.timerOnMinute + ";"
					+ control.timerOffHour + ";" + control.timerOffMinute + ";" + control.timer2 + ";"
					+ control.timer2OnHour + ";" + control.timer2OnMinute + ";" + control.timer2OffHour + ";"
					+ control.timer2OffMinute + ";" + control.cycle + ";" + control.nightMode + ";"
					+ control.flashPower + ";" + control.camSwitch + ";";

			// Copied into final locals so the anonymous dialog listeners below can capture them.
			final String number = control.phone;
			final String text = control.smsText;

			// Resets the status area: the progress indicator is shown and the sent, not-sent and
			// delivered markers are hidden until a later update changes them.
			control.findViewById(R.id.smsstatus).setVisibility(View.VISIBLE);
			control.findViewById(R.id.smsstatusPB).setVisibility(View.VISIBLE);
			control.findViewById(R.id.smsstatusSent).setVisibility(
					View.INVISIBLE);
			control.findViewById(R.id.smsstatusNotSent2).setVisibility(
					View.INVISIBLE);
			control.findViewById(R.id.smsstatusDeliv).setVisibility(
					View.INVISIBLE);
			// && binds tighter than ||, so this reads as either pre-Marshmallow with ContextCompat
			// reporting the permission granted, or Marshmallow and later with the runtime check
			// granted.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
					&& ContextCompat.checkSelfPermission(control, "android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED
					|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& control.checkSelfPermission("android.permission.SEND_SMS") == PackageManager.PERMISSION_GRANTED) {

				final Intent sendsms = new Intent(control,
						SMSsender.class);
				// The "param" key matches the key that saveSettings uses in the fallback branch,
				// so both routes report under "smsstatus".
				sendsms.putExtra("number", number);
				sendsms.putExtra("text", text);
				sendsms.putExtra("camtype", "sifar4g");
				sendsms.putExtra("param", "smsstatus");
				sendsms.putExtra("value", value);
				// The service does the sending, so this method returns without waiting and the
				// dialog is dismissed below.
				control.startService(sendsms);
			} else {
				// Without the permission, the text is handed to an SMS app, where the user sends
				// it.
				Intent smsIntent;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Can be null when no default SMS app is set; the intent then stays unpinned
					// and the system chooses the handler.
					final String defaultSmsPackageName = Telephony.Sms
							.getDefaultSmsPackage(control);

					smsIntent = new Intent(Intent.ACTION_SENDTO);
					smsIntent.setType("text/plain");
					smsIntent.setData(Uri.parse("smsto:" + number));
					smsIntent.putExtra("sms_body", text);
					smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_TASK_ON_HOME);
					if (defaultSmsPackageName != null) {
						smsIntent.setPackage(defaultSmsPackageName);
					}
				} else {
					// Before KitKat there is no default-SMS-app lookup, so the older SMS view
					// intent carries the address and body as extras.
					smsIntent = new Intent(Intent.ACTION_VIEW);
					smsIntent.setType("vnd.android-dir/mms-sms");
					smsIntent.putExtra("address", number);
					smsIntent.putExtra("sms_body", text);
					smsIntent.putExtra("exit_on_sent", true);
				}

				final SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(control);
				// Set by the checkbox in the warning; once true, the warning is skipped and the
				// else branch opens the SMS app straight away.
				final Boolean doNotShow = settings.getBoolean(
						"smsdontshowagain", false);
				if (!doNotShow) {
					final AlertDialog.Builder builder1 = new AlertDialog.Builder(
							control, R.style.Theme_AppCompat_Light_Dialog);
					builder1.setTitle(R.string.warningtitle);
					final View layout1 = View.inflate(control,
							R.layout.sendsms, null);
					builder1.setView(layout1);
					// Older systems get different warning text in the same layout.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						final TextView textView126 = layout1
								.findViewById(R.id.textView126);
						textView126.setText(R.string.warningsendsmskitkat);
					}
					final CheckBox checkBox27 = layout1
							.findViewById(R.id.checkBox27);
					checkBox27
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// The preference is written on every toggle, so it takes
									// effect even if the user then cancels the dialog.
									if (isChecked) {
										PreferenceManager
												.getDefaultSharedPreferences(
														control)
												.edit()
												.putBoolean(
														"smsdontshowagain",
														true).apply();
									} else {
										PreferenceManager
												.getDefaultSharedPreferences(
														control)
												.edit()
												.putBoolean(
														"smsdontshowagain",
														false).apply();
									}
								}
							});
					builder1.setPositiveButton(R.string.continuewithdefault,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									// Settings are saved and sms_sent is broadcast before the SMS
									// app is started; if startActivity throws, sms_notsent follows
									// the sms_sent already sent.
									try {
										control.saveSettings(
												"smsstatus", value);
										LocalBroadcastManager
												.getInstance(control)
												.sendBroadcast(
														new Intent(
																"sms_sent")
																.putExtra(
																		"param",
																		"smsstatus"));
										control.startActivity(smsIntent);
									} catch (final Exception e) {
										e.printStackTrace();
										final Toast toast = Toast.makeText(
												control, "Error",
												Toast.LENGTH_LONG);
										toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
										toast.show();
										LocalBroadcastManager
												.getInstance(control)
												.sendBroadcast(
														new Intent(
																"sms_notsent"));
									}
								}
							});
					// Opens the permission screen instead, and neither sms_sent nor sms_notsent is
					// broadcast on this path.
					builder1.setNegativeButton(R.string.grantpermission,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									control.startActivity(new Intent(
											control, PermissionDialog.class)
											.putExtra("permission", "sms"));
								}
							});
					// Closing the warning with back or outside touch is reported as not sent.
					builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							LocalBroadcastManager.getInstance(control)
									.sendBroadcast(
											new Intent(
													"sms_notsent"));
						}
					});
					builder1.show();
				} else {
					// Same steps as the warning's positive button, taken without asking.
					try {
						control.saveSettings("smsstatus", value);
						LocalBroadcastManager
								.getInstance(control)
								.sendBroadcast(
										new Intent(
												"sms_sent")
												.putExtra("param",
														"smsstatus"));
						control.startActivity(smsIntent);
					} catch (final Exception e) {
						e.printStackTrace();
						final Toast toast = Toast.makeText(control,
								"Error", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
						toast.show();
						LocalBroadcastManager.getInstance(control)
								.sendBroadcast(
										new Intent(
												"sms_notsent"));
					}
				}
			}
		} else if (action.equals("send")) {
			// This branch and the two below only rebuild smsText; nothing is sent, saved or
			// broadcast here.
			control.smsText = "$10*13#" + control.sendParam1 + "#" + control.sendParam2 + "#"
					+ control.sendParam3 + "#" + control.sendParam4 + "#0#0#" + control.sendParam7
					+ "#" + control.sendParam8 + "#" + control.sendParam9 + "#0#0#0#0$";
		} else if (action.equals("phones")) {
			control.smsText = "$06*8#" + control.phonesParam1 + "#" + control.phonesParam2 + "#"
					+ control.phonesParam3 + "#" + control.phonesParam4 + "#0#0#0#0$";
		} else {
			// Reached by any action other than the three above, "emails" included.
			control.smsText = "$08*8#" + control.emailsParam1 + "#" + control.emailsParam2 + "#"
					+ control.emailsParam3 + "#" + control.emailsParam4 + "#0#0#0#0$";
		}
		// Runs for every action, after the send work above has started.
		dialog.dismiss();
	}
}
