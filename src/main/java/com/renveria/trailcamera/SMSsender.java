/*
 * Sends one SMS per start command through SmsManager, then asks to stop. The number and text come
 * from the intent, along with optional camtype, param and value extras that are copied into
 * pending intents. Through those, SmsSentReceiver and SmsDeliveredReceiver can update the camera's
 * row once the radio reports a result. A send that throws becomes a local sms_notsent broadcast
 * and, when a missing permission is the cause, a PermissionDialog prompt.
 */
package com.renveria.trailcamera;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SMSsender extends Service {

    /**
     * These per-request fields are overwritten by each start command.
     */
    String phoneNumber;
    String camType;
    String param;
    String value;

    PendingIntent sentIntent;
    PendingIntent deliveredIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The catch returns early when intent is null, as when the system restarts the service
        // without one; getStringExtra gives null for absent keys.
        try {
            phoneNumber = intent.getStringExtra("number");
            camType  = intent.getStringExtra("camtype");
            param = intent.getStringExtra("param");
            value = intent.getStringExtra("value");

        }catch (Exception e){
            return START_NOT_STICKY;
        }
        // Outside the try, so this is reached only with a non-null intent.
        String message = intent.getStringExtra("text");

        // Extras don't make pending intents distinct, so the request code comes from the number
        // and param, one per camera and setting; delivered adds 1. Only the sent intent carries
        // "value".
        sentIntent = PendingIntent.getBroadcast(this, (phoneNumber + param).hashCode(), new Intent(this, SmsSentReceiver.class).setAction("SMS_SENT").putExtra("phoneNumber", phoneNumber).putExtra("camtype",camType).putExtra("param", param).putExtra("value", value), PendingIntent.FLAG_ONE_SHOT);
        deliveredIntent = PendingIntent.getBroadcast(this, (phoneNumber + param).hashCode()+1, new Intent(this, SmsDeliveredReceiver.class).setAction("SMS_DELIVERED").putExtra("phoneNumber", phoneNumber).putExtra("camtype",camType).putExtra("param", param), PendingIntent.FLAG_ONE_SHOT);

        SmsManager smsManager;

        // From Nougat the manager is bound to the default SMS subscription, so phones with two
        // SIMs send from the chosen one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int subscriptionId = SubscriptionManager.getDefaultSmsSubscriptionId();
            if (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
            }else{
                // No default SMS SIM: the send below fails and reports sms_notsent
                startActivity(new Intent(this, PermissionDialog.class).putExtra("permission","dualsim").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                smsManager= null;
            }
        }else{
            smsManager = SmsManager.getDefault();
        }
        try{
            // sentIntent and deliveredIntent fire later from the system, and the receivers read
            // the outcome from their result codes.
            smsManager.sendTextMessage(phoneNumber, null, message, sentIntent, deliveredIntent);
        }catch (Exception e){
            // Every exception sends sms_notsent with param, so listeners can tell which setting's
            // message failed.
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("sms_notsent").putExtra("param", param));
            // The exception text is searched for the permission name, and a PermissionDialog opens
            // only if that permission is not granted at the moment.
            if(e.toString().contains("android.permission.READ_PHONE_STATE") && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                startActivity(new Intent(this, PermissionDialog.class).putExtra("permission","phonestate").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }else{
                e.printStackTrace();
                if(e.toString().contains("android.permission.SEND_SMS") && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED){
                    startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "sms"));
                }
            }
        }

        // stopSelf with startId stops only if this is the latest start, so a newer queued request
        // keeps the service running.
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }
}
