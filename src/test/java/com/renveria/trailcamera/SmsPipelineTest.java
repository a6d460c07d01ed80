/*
 * Exercises the SMS path outside the screen: SMSsender is started with a command, and the
 * SmsManager shadow records the message with its sent and delivery PendingIntents. Those saved
 * intents are then replayed as ordered broadcasts with a chosen result code to SmsSentReceiver and
 * SmsDeliveredReceiver. The receivers' effects are read back through Cameras values, toasts, and
 * the sms_sent, sms_notsent and sms_delivered local broadcasts that setUp records as action:param
 * strings. Failure branches cover a missing default SMS subscription, a SecurityException from
 * SmsManager and error result codes, and the last two tests open PermissionDialog directly for
 * each permission branch.
 */
package com.renveria.trailcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsPipelineTest {

    /**
     * A 31-field settings list; the first test shows its first field landing in mode and its 4th,
     * 21st, 29th and 30th fields landing in fotosize, timeroffHH, nightmode and flashpower.
     */
    static final String SETTINGS = "video;off;on;12MP;VGA;3;5;20;on;1;2;3;high;on;0;10;5;on;7;5;22;30;off;0;0;0;0;off;blur;half;on";

    private Application app;
    /**
     * Filled in arrival order, so tests compare the whole list as one string.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("sms_sent");
        filter.addAction("sms_notsent");
        filter.addAction("sms_delivered");
        // Registered on the application's LocalBroadcastManager before each test; the action:param
        // form lets one assertion check both the report type and its control.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("param"));
            }
        }, filter);
    }

    private void startSender(String number, String text, String param, String value) {
        Intent intent = new Intent(app, SMSsender.class).putExtra("number", number).putExtra("text", text)
                .putExtra("camtype", "sifar4g").putExtra("param", param).putExtra("value", value);
        // create() followed by startCommand(0, 1) runs the start once; idling afterwards lets
        // posted work and local broadcasts finish.
        Robolectric.buildService(SMSsender.class, intent).create().startCommand(0, 1);
        Cameras.idle();
    }

    /** Plays the network: hands the report intent to its receiver with a result code. */
    private void report(Intent intent, int resultCode) {
        // An ordered broadcast is used because it carries an initial result code, which the
        // receivers read as the send or delivery outcome.
        app.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        Cameras.idle();
    }

    private Intent sentReport(String param, String value) {
        // Builds a sent report by hand for tests that skip the sender; the value extra is what the
        // sent receiver stores.
        return new Intent(app, SmsSentReceiver.class).setAction("SMS_SENT").putExtra("phoneNumber", "555123")
                .putExtra("camtype", "sifar4g").putExtra("param", param).putExtra("value", value);
    }

    private Intent deliveredReport(String param) {
        return new Intent(app, SmsDeliveredReceiver.class).setAction("SMS_DELIVERED").putExtra("phoneNumber", "555123")
                .putExtra("camtype", "sifar4g").putExtra("param", param);
    }

    @Test
    public void settingsCommandIsSentThenReportedSentAndDelivered() {
        Cameras.withCamera("555123", "Gate");
        // With subscription 1 as default, the message is found on that subscription's SmsManager.
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        startSender("555123", "$01*27#2#2#3$", "smsstatus", SETTINGS);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
        assertEquals("555123", sms.getDestinationAddress());
        assertEquals("$01*27#2#2#3$", sms.getText());
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        assertEquals("SMS_SENT", sent.getAction());
        assertEquals(SmsSentReceiver.class.getName(), sent.getComponent().getClassName());
        // Only the sent intent carries the value, while the delivered intent has none, so the
        // settings are stored on the sent report and delivery only adds a time.
        assertEquals(SETTINGS, sent.getStringExtra("value"));
        Intent delivered = shadowOf(sms.getDeliveryIntent()).getSavedIntent();
        assertEquals("SMS_DELIVERED", delivered.getAction());
        assertEquals("smsstatus", delivered.getStringExtra("param"));
        assertNull(delivered.getStringExtra("value"));

        // After RESULT_OK on the sent report the settings fields are already stored, and smsstatus
        // holds its value plus a sent time, two fields.
        report(sent, Activity.RESULT_OK);
        assertEquals(app.getString(R.string.sentsms), ShadowToast.getTextOfLatestToast());
        assertEquals("12MP", Cameras.get("555123", "fotosize"));
        assertEquals("blur", Cameras.get("555123", "nightmode"));
        assertEquals(2, Cameras.get("555123", "smsstatus").split("&").length);
        report(delivered, Activity.RESULT_OK);
        assertEquals(app.getString(R.string.deliveredsms), ShadowToast.getTextOfLatestToast());

        // Delivery adds a third field to smsstatus and also stamps mode and camswitch, which now
        // hold value, sent time and delivered time.
        assertEquals(3, Cameras.get("555123", "smsstatus").split("&").length);
        assertEquals("video", Cameras.get("555123", "mode").split("&")[0]);
        assertEquals(3, Cameras.get("555123", "mode").split("&").length);
        assertEquals(3, Cameras.get("555123", "camswitch").split("&").length);
        assertEquals("half", Cameras.get("555123", "flashpower"));
        assertEquals("22", Cameras.get("555123", "timeroffHH"));
        assertEquals("[sms_sent:smsstatus, sms_delivered:smsstatus]", broadcasts.toString());
    }

    @Test
    public void theSameSettingSentToTwoCamerasIsReportedForEach() {
        Cameras.add(Cameras.withCamera("555123", "Gate"), "555124", "Barn");
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        startSender("555123", "$10*13#1#0#0#OFF#0#0#0#1#0#0#0#0#0$", "sendsize", "small");
        startSender("555124", "$10*13#1#2#0#OFF#0#0#0#1#0#0#0#0#0$", "sendsize", "original");

        // Only the second send is reported, using the saved intents of the second message.
        ShadowSmsManager.TextSmsParams second = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
        report(shadowOf(second.getSentIntent()).getSavedIntent(), Activity.RESULT_OK);
        report(shadowOf(second.getDeliveryIntent()).getSavedIntent(), Activity.RESULT_OK);
        assertEquals("original", Cameras.get("555124", "sendsize").split("&")[0]);
        assertEquals(3, Cameras.get("555124", "sendsize").split("&").length);
        // The first camera keeps medium with no time fields, so a report applies only to the
        // number it came from.
        assertEquals("medium", Cameras.get("555123", "sendsize"));
    }

    @Test
    public void withoutDefaultSmsSimTheSimChoiceOpensAndTheSendFails() {
        // With -1 there is no default SMS subscription, so the sender opens PermissionDialog with
        // dualsim and reports the command as not sent.
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(-1);
        startSender("555123", "$03*1#1$", "requestphoto", "dummy");
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("dualsim", dialog.getStringExtra("permission"));
        assertEquals("[sms_notsent:requestphoto]", broadcasts.toString());
    }

    /** An SmsManager that refuses the send as Android does for a denied permission. */
    @Implements(SmsManager.class)
    public static class RefusingSmsManager extends ShadowSmsManager {
        /**
         * Set before each send; it is the only part of the exception message that changes between
         * cases.
         */
        static String permission;

        @Implementation
        @Override
        protected void sendTextMessage(String destination, String sc, String text, PendingIntent sent, PendingIntent delivered) {
            throw new SecurityException("Sending SMS message: uid 10001 does not have " + permission + ".");
        }
    }

    @Test
    @Config(shadows = RefusingSmsManager.class)
    public void aSendRefusedForADeniedPermissionOpensItsExplanation() {
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        RefusingSmsManager.permission = Manifest.permission.SEND_SMS;
        startSender("555123", "$03*1#1$", "requestphoto", "dummy");
        // A refusal naming SEND_SMS opens the sms explanation, and one naming READ_PHONE_STATE
        // opens phonestate.
        assertEquals("sms", shadowOf(app).getNextStartedActivity().getStringExtra("permission"));

        RefusingSmsManager.permission = Manifest.permission.READ_PHONE_STATE;
        startSender("555123", "$03*1#1$", "requestphoto", "dummy");
        assertEquals("phonestate", shadowOf(app).getNextStartedActivity().getStringExtra("permission"));

        // granted meanwhile: no explanation, only the failed send
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        RefusingSmsManager.permission = Manifest.permission.SEND_SMS;
        startSender("555123", "$03*1#1$", "requestphoto", "dummy");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Each of the three failed sends adds one local broadcast, whether or not an explanation
        // opened.
        assertEquals(3, broadcasts.size());
    }

    @Test
    public void sentReportStoresOneFieldForSizeAndPhotoAndNothingWithoutCamtype() {
        Cameras.withCamera("555123", "Gate");
        // sendsize and requestphoto each store only their own value and a sent time, and mode
        // stays at the default photo.
        report(sentReport("sendsize", "small"), Activity.RESULT_OK);
        report(sentReport("requestphoto", "dummy"), Activity.RESULT_OK);
        assertEquals("small", Cameras.get("555123", "sendsize").split("&")[0]);
        assertEquals(2, Cameras.get("555123", "sendsize").split("&").length);
        assertEquals("dummy", Cameras.get("555123", "requestphoto").split("&")[0]);
        assertEquals("photo", Cameras.get("555123", "mode"));

        // Without camtype the settings are not stored, so mode is unchanged, yet the sms_sent
        // broadcast still goes out.
        report(removeCamtype(sentReport("smsstatus", SETTINGS)), Activity.RESULT_OK);
        assertEquals("photo", Cameras.get("555123", "mode"));
        assertEquals("[sms_sent:sendsize, sms_sent:requestphoto, sms_sent:smsstatus]", broadcasts.toString());
    }

    private Intent removeCamtype(Intent intent) {
        intent.removeExtra("camtype");
        return intent;
    }

    @Test
    public void sentReportErrorsToastAndReportNotSent() {
        // Each error code pairs with the toast at the same index; only the generic failure uses a
        // string resource.
        int[] codes = {SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsManager.RESULT_ERROR_NO_SERVICE,
                SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_RADIO_OFF, SmsManager.RESULT_ERROR_LIMIT_EXCEEDED};
        String[] toasts = {app.getString(R.string.failuresms), "No service", "Null PDU", "Radio off", "Limit exceeded"};
        for (int i = 0; i < codes.length; i++) {
            report(sentReport("mode", SETTINGS), codes[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(5, broadcasts.size());
        assertTrue(broadcasts.stream().allMatch("sms_notsent:mode"::equals));
        ShadowToast.reset();
        // An unknown code such as 99 produces neither a toast nor a broadcast, so the count stays
        // at five.
        report(sentReport("mode", SETTINGS), 99);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(5, broadcasts.size());
    }

    @Test
    public void deliveryStampsTheParamsColumnOrReportsNotDelivered() {
        Cameras.withCamera("555123", "Gate");
        // Delivery appends a delivered time to sendsize and also to smsstatus, whose value part is
        // empty here; camswitch, which has no stored times, stays on.
        Cameras.set("555123", "sendsize", "small&1000");
        Cameras.set("555123", "smsstatus", "&1000");
        report(deliveredReport("sendsize"), Activity.RESULT_OK);
        assertTrue(Cameras.get("555123", "sendsize").startsWith("small&1000&"));
        assertTrue(Cameras.get("555123", "smsstatus").startsWith("&1000&"));
        assertEquals("on", Cameras.get("555123", "camswitch"));

        // RESULT_CANCELED gives the not-delivered toast and sends no sms_delivered broadcast, so
        // the list holds only the first delivery.
        report(deliveredReport("sendsize"), Activity.RESULT_CANCELED);
        assertEquals("SMS not delivered", ShadowToast.getTextOfLatestToast());
        assertEquals("[sms_delivered:sendsize]", broadcasts.toString());
    }

    /**
     * Without a permission extra the dialog has no branch to show and finishes at once, as the
     * last case below checks.
     */
    private ActivityController<PermissionDialog> permissionDialog(String permission) {
        Intent intent = new Intent(app, PermissionDialog.class);
        if (permission != null) intent.putExtra("permission", permission);
        return Robolectric.buildActivity(PermissionDialog.class, intent).setup();
    }

    @Test
    public void permissionDialogRequestsTheBranchsPermissions() {
        // Each row gives the branch name, the expected request code and the first permission
        // requested.
        String[][] branches = {
                {"sms", "789", Manifest.permission.SEND_SMS},
                {"readsms", "666", Manifest.permission.READ_SMS},
                {"mms", "666", Manifest.permission.RECEIVE_MMS},
                {"file", "987", Manifest.permission.WRITE_EXTERNAL_STORAGE},
                {"phonestate", "99", Manifest.permission.READ_PHONE_STATE}};
        for (String[] branch : branches) {
            PermissionDialog dialog = permissionDialog(branch[0]).get();
            Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            // The branch name serves as the assertion message, so a failure names its row.
            assertEquals(branch[0], Integer.parseInt(branch[1]), shadowOf(dialog).getLastRequestedPermission().requestCode);
            assertEquals(branch[2], shadowOf(dialog).getLastRequestedPermission().requestedPermissions[0]);
            // Positive requests the permissions and also finishes the dialog activity.
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void permissionDialogOpensSettingsForTheSimAndFinishesOtherwise() {
        PermissionDialog dual = permissionDialog("dualsim").get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // dualsim shows the choosesim message, and its positive button opens the system settings
        // screen.
        assertEquals(app.getString(R.string.choosesim), shadowOf(alert).getMessage().toString());
        Cameras.press(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.SETTINGS", shadowOf(dual).getNextStartedActivity().getAction());
        assertTrue(dual.isFinishing());

        PermissionDialog refused = permissionDialog("sms").get();
        // Negative finishes without requesting anything.
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getLastRequestedPermission());

        PermissionDialog cancelled = permissionDialog("file").get();
        // Cancelling also finishes, once the cancel message has been handled.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Cameras.idle();
        assertTrue(cancelled.isFinishing());

        assertTrue(permissionDialog(null).get().isFinishing());
        // phonestate stays open until a button is pressed.
        assertFalse(permissionDialog("phonestate").get().isFinishing());
    }
}
