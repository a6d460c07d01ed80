/*
 * Handles the delivery report for a message sent by SMSsender. On success it broadcasts
 * sms_delivered with the param and shows a toast. When both camtype and param are set, it also
 * appends the delivery time to fields in the camera's row of the camtype table. On cancel it only
 * shows a toast, and other result codes do nothing.
 */
package com.renveria.trailcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SmsDeliveredReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // startsWith accepts the SMS_DELIVERED action set by SMSsender and any longer action that
        // shares that prefix.
        if (intent == null || intent.getAction() == null || !intent.getAction().startsWith("SMS_DELIVERED")) {
            return;
        }
        String param = intent.getStringExtra("param");
        String camType = intent.getStringExtra("camtype");
        String requestedPhoneNumber = intent.getStringExtra("phoneNumber");
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("sms_delivered").putExtra("param", param));
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.deliveredsms), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);

                toast.show();

                // The photo request from CameraAdapter sets neither extra, so it stops here
                // without a database write.
                if (camType != null && param != null) {
                    // Opens a fresh helper on the receiver's context instead of using
                    // MainActivity.dbHelper.
                    SQLiteDatabase database = new MainActivity.DatabaseHelper(context).getWritableDatabase();

                    ContentValues contentValues = new ContentValues();

                    String selection = "pphone" + "=?";
                    String[] selectionArgs = new String[]{requestedPhoneNumber};
                    // camtype serves as the table name and the row is found by phone number; only
                    // the first match is read, but the update below writes to every match.
                    Cursor cs = database.query(camType, null, selection, selectionArgs, null, null, null);
                    if (cs.moveToFirst()) {
                        String value = cs.getString(cs.getColumnIndex(param));
                        if (param.equals("sendsize")) {
                            // Each stamped value gains an ampersand and the time: a column holding
                            // A&42, written by SmsSentReceiver, becomes A&42&99 when delivery is
                            // reported at millis 99.
                            contentValues.put(param, value + "&" + String.valueOf(System.currentTimeMillis()));
                        } else {
                            if (param.equals("requestphoto")) {
                                contentValues.put(param, value + "&" + String.valueOf(System.currentTimeMillis()));
                            } else {
                                // Any other param is a settings change, so camswitch and mode, the
                                // columns SmsSentReceiver stamped for that case, get the delivery
                                // time appended instead.
                                value = cs.getString(cs.getColumnIndex("camswitch"));
                                contentValues.put("camswitch", value + "&" + String.valueOf(System.currentTimeMillis()));
                                value = cs.getString(cs.getColumnIndex("mode"));
                                contentValues.put("mode", value + "&" + String.valueOf(System.currentTimeMillis()));
                            }
                        }
                        // smsstatus is stamped for every param that reaches this point.
                        value = cs.getString(cs.getColumnIndex("smsstatus"));
                        contentValues.put("smsstatus",value + "&" + String.valueOf(System.currentTimeMillis()));


                        database.update(camType, contentValues, selection, selectionArgs);
                        contentValues.clear();
                    }
                    // Reached whether or not a row matched, so the cursor and database are always
                    // closed.
                    cs.close();
                    database.close();
                }

                break;
            // A cancelled delivery only shows a toast; no broadcast or database change follows.
            case Activity.RESULT_CANCELED:
                toast = Toast.makeText(context, "SMS not delivered", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);

                toast.show();
                break;
        }
    }
}
