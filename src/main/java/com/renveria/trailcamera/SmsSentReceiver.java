/*
 * Handles the send report for SMSsender's pending intent. On success it shows a toast and, when
 * camtype and param are set, writes the sent values into the camera's row of the camtype table,
 * then broadcasts sms_sent. Each listed SmsManager error shows its own toast and broadcasts
 * sms_notsent with the param. The value extra is a semicolon-separated list whose positions map to
 * fixed columns, and stamped fields get an ampersand and the send time, which SmsDeliveredReceiver
 * later extends with the delivery time.
 */
package com.renveria.trailcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SmsSentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // startsWith accepts the SMS_SENT action set by SMSsender and any longer action that
        // shares that prefix.
        if (intent == null || intent.getAction() == null || !intent.getAction().startsWith("SMS_SENT")) {
            return;
        }
        String camType = intent.getStringExtra("camtype");
        String requestedPhoneNumber = intent.getStringExtra("phoneNumber");
        String param = intent.getStringExtra("param");

        // Stays empty when no value extra was sent; the database branches below that read it need
        // that extra.
        String[] phoneattr = new String[0];
        String valuef = intent.getStringExtra("value");
        if (valuef != null) {
            // String.split drops trailing empty fields, so a value ending in empty fields yields
            // fewer entries than it has separators.
            phoneattr = intent.getStringExtra("value").split(";");
        }

        // A result code not matched below gets no toast and no broadcast.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.sentsms), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();

                // The photo request sets neither extra, so it gets only the toast and the sms_sent
                // broadcast.
                if(camType != null && param != null) {
                    SQLiteDatabase database = new MainActivity.DatabaseHelper(context).getWritableDatabase();

                    ContentValues contentValues = new ContentValues();
                    if (param.equals("sendsize")) {
                        // Only the first field is used: value 3 sent at millis 42 stores sendsize
                        // as 3&42.
                        contentValues.put("sendsize", phoneattr[0] + "&" + String.valueOf(System.currentTimeMillis()));
                    } else {
                        if (param.equals("requestphoto")) {
                            contentValues.put("requestphoto", phoneattr[0] + "&" + String.valueOf(System.currentTimeMillis()));
                        } else {
                            // Any other param is treated as a full settings message: fields 0 to
                            // 30 are read in the fixed column order below, so at least 31 are
                            // needed, and only fields 0 and 30 get the send time appended.
                            contentValues.put("mode", phoneattr[0] + "&" + String.valueOf(System.currentTimeMillis()));
                            contentValues.put("sendphoto", phoneattr[1]);
                            contentValues.put("sendvideo", phoneattr[2]);
                            contentValues.put("fotosize", phoneattr[3]);
                            contentValues.put("videosize", phoneattr[4]);
                            contentValues.put("fotonumber", phoneattr[5]);
                            contentValues.put("sendpictures", phoneattr[6]);
                            contentValues.put("videolength", phoneattr[7]);
                            contentValues.put("delay", phoneattr[8]);

                            contentValues.put("delayH", phoneattr[9]);
                            contentValues.put("delayMin", phoneattr[10]);
                            contentValues.put("delaySec", phoneattr[11]);
                            contentValues.put("sense", phoneattr[12]);
                            contentValues.put("lapse", phoneattr[13]);
                            contentValues.put("lapseHH", phoneattr[14]);
                            contentValues.put("lapseMM", phoneattr[15]);
                            contentValues.put("lapseSS", phoneattr[16]);
                            contentValues.put("timer", phoneattr[17]);
                            contentValues.put("timeronHH", phoneattr[18]);
                            contentValues.put("timeronMin", phoneattr[19]);
                            contentValues.put("timeroffHH", phoneattr[20]);
                            contentValues.put("timeroffMin", phoneattr[21]);
                            contentValues.put("timer2", phoneattr[22]);
                            contentValues.put("timer2onHH", phoneattr[23]);
                            contentValues.put("timer2onMin", phoneattr[24]);
                            contentValues.put("timer2offHH", phoneattr[25]);
                            contentValues.put("timer2offMin", phoneattr[26]);
                            contentValues.put("cycle", phoneattr[27]);
                            contentValues.put("nightmode", phoneattr[28]);
                            contentValues.put("flashpower", phoneattr[29]);
                            contentValues.put("camswitch", phoneattr[30] + "&" + String.valueOf(System.currentTimeMillis()));

                            // smsstatus is reset to just the send time, dropping what it held
                            // before, and the delivery receiver appends to it.
                            contentValues.put("smsstatus", "&" + String.valueOf(System.currentTimeMillis()));
                        }
                    }

                    String selection = "pphone" + "=?";
                    String[] selectionArgs = new String[]{requestedPhoneNumber};
                    // camtype is the table name; every row with the requested phone number gets
                    // the same values.
                    database.update(camType, contentValues, selection, selectionArgs);
                    contentValues.clear();

                    database.close();
                }
                // Sent whether or not a database write happened, which includes the photo request.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sms_sent").putExtra("param", param));
                break;
            // Each error case broadcasts sms_notsent with param, the same signal SMSsender sends
            // when sendTextMessage throws.
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                toast = Toast.makeText(context, context.getResources().getString(R.string.failuresms), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();

                toast.show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sms_notsent").putExtra("param", param));
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                // Except for the generic failure, the error toasts use fixed English text rather
                // than string resources.
                toast = Toast.makeText(context, "No service", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sms_notsent").putExtra("param", param));
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                toast = Toast.makeText(context, "Null PDU", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sms_notsent").putExtra("param", param));
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                toast = Toast.makeText(context, "Radio off", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sms_notsent").putExtra("param", param));
                break;
            case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                toast = Toast.makeText(context, "Limit exceeded", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                toast.show();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sms_notsent").putExtra("param", param));
                break;
        }
    }
}
