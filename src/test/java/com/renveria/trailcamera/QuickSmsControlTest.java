/*
 * Drives the quick SMS control screen under Robolectric against a camera stored for PHONE. The
 * tests check how stored values become labels, switch state and status icons. They check how each
 * control's dialog turns a choice into an SMSsender start with command text, param and value. They
 * also check how reports broadcast through LocalBroadcastManager move the icons. Every test opens
 * the screen through open(), which keeps the controller so close() can tear it down, and addCamera
 * runs first so the screen finds its camera. Tests that expect a service start call grantSms()
 * before opening, while the last test leaves SEND_SMS ungranted to reach the warning path.
 */
package com.renveria.trailcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class QuickSmsControlTest {

    /**
     * Serves both as the camera key for Cameras and as the number the screen must put into the
     * intents it starts, as the smsto: assertion shows.
     */
    private static final String PHONE = "555123";

    @Before
    public void addCamera() {
        // Runs before each test so every test starts with a camera named Gate at PHONE; the
        // subtitle assertion relies on that name.
        Cameras.withCamera(PHONE, "Gate");
    }

    private ActivityController<QuickSmsControl> opened;

    private QuickSmsControl open() {
        // setup() takes the activity through create, start and resume, so the views and the report
        // receiver exist before the test clicks anything.
        opened = Robolectric.buildActivity(QuickSmsControl.class, Cameras.control(QuickSmsControl.class, PHONE, "Gate")).setup();
        return opened.get();
    }

    /** Closes the screen, so its receiver leaves the process-wide LocalBroadcastManager. */
    @After
    public void close() {
        // The null check covers a test that throws before open() is reached.
        if (opened != null) opened.pause().stop().destroy();
    }

    private static void grantSms() {
        // Grants SEND_SMS on the shadow application; without it the screen takes the warning path
        // that the last test exercises instead of starting SMSsender.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    /**
     * Status icons are looked up by resource name, built as the control name plus Sent, Deliv,
     * NotSent or PB, so one helper serves every control.
     */
    private static int visibility(QuickSmsControl screen, String name) {
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName())).getVisibility();
    }

    private static String text(QuickSmsControl screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the request-photo row and confirms the dialog it shows; ShadowAlertDialog finds it,
     * so that dialog must be an AlertDialog.
     */
    private void requestPhoto(QuickSmsControl screen) {
        screen.findViewById(R.id.tvrequestphoto).performClick();
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void opensWithTheStoredStateAndStatusIcons() {
        // Stored values take the form value&sentTime&deliveredTime: off&1000 has only a sent time,
        // so camswitch shows its Sent icon, while photo+video&1000&2000 has both and shows Deliv
        // with Sent hidden.
        Cameras.set(PHONE, "camswitch", "off&1000");
        Cameras.set(PHONE, "mode", "photo+video&1000&2000");
        // A bare value with no time leaves every status icon of that control hidden.
        Cameras.set(PHONE, "sendsize", "small");
        QuickSmsControl screen = open();

        assertEquals(screen.getString(R.string.quickcontroltitle), screen.getSupportActionBar().getTitle().toString());
        assertEquals("Gate", screen.getSupportActionBar().getSubtitle().toString());
        assertFalse(((SwitchCompat) screen.findViewById(R.id.tv4camswitchvalue)).isChecked());
        assertEquals(screen.getString(R.string.photovideo3), text(screen, R.id.tv4modevalue));
        assertEquals(screen.getString(R.string.small), text(screen, R.id.tvsendsizevalue));
        assertEquals(View.VISIBLE, visibility(screen, "camswitchSent"));
        assertEquals(View.VISIBLE, visibility(screen, "modeDeliv"));
        assertEquals(View.INVISIBLE, visibility(screen, "modeSent"));
        assertEquals(View.INVISIBLE, visibility(screen, "sendsizeSent"));
        assertEquals(View.INVISIBLE, visibility(screen, "requestphotoSent"));
    }

    @Test
    public void requestPhotoStartsTheSender() {
        grantSms();
        QuickSmsControl screen = open();
        requestPhoto(screen);
        // getNextStartedService returns the first queued start, which here is the only one the
        // test makes.
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals(SMSsender.class.getName(), service.getComponent().getClassName());
        assertEquals("sifar4g", service.getStringExtra("camtype"));
        assertEquals(PHONE, service.getStringExtra("number"));
        assertEquals("$03*1#1$", service.getStringExtra("text"));
        assertEquals("requestphoto", service.getStringExtra("param"));
        assertEquals("dummy", service.getStringExtra("value"));
        // The progress icon appears as soon as the send starts, before any report arrives.
        assertEquals(View.VISIBLE, visibility(screen, "requestphotoPB"));
    }

    @Test
    public void cameraSwitchAsksAndPutsTheSwitchBackWhenRefused() {
        grantSms();
        QuickSmsControl screen = open();
        SwitchCompat camera = screen.findViewById(R.id.tv4camswitchvalue);
        assertTrue(camera.isChecked());

        // The switch starts checked; clicking it first asks with the cameraoff text and sends
        // nothing yet.
        camera.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.cameraoff), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // A refusal must restore the checked state, because the click has already toggled the
        // switch.
        Cameras.press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(camera.isChecked());

        camera.performClick();
        // Dialog.cancel() delivers its listener through a message, so the test idles before
        // checking; neither a refusal nor a cancel starts a service.
        ShadowDialog.getLatestDialog().cancel();
        Cameras.idle();
        assertTrue(camera.isChecked());
        assertNull(shadowOf(screen).getNextStartedService());

        camera.performClick();
        // Only the positive answer sends, and the command text is compared exactly.
        Cameras.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals("$01*27#1#1#2#10#1#2#0#1#0#1#0#1#1#0#OFF#OFF#OFF#OFF#1#0#1#OFF#OFF#0#0#0#0$", service.getStringExtra("text"));
        assertEquals("camswitch", service.getStringExtra("param"));
        // The value carries the full 31-field settings list separated by semicolons, with the new
        // switch state off as its last field.
        assertEquals(31, service.getStringExtra("value").split(";").length);
        assertTrue(service.getStringExtra("value").endsWith(";off"));
        // Both the camswitch and the mode progress icons show, so a switch change also marks the
        // mode row as pending.
        assertEquals(View.VISIBLE, visibility(screen, "camswitchPB"));
        assertEquals(View.VISIBLE, visibility(screen, "modePB"));
    }

    @Test
    public void modeDialogPreselectsAndSendsTheChosenMode() {
        grantSms();
        QuickSmsControl screen = open();
        // With no stored mode the dialog preselects rbmodecamera.
        screen.findViewById(R.id.tb4rowmode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbmodecamera)).isChecked());

        ((RadioButton) dialog.findViewById(R.id.rbtnvideo5)).setChecked(true);
        // btnSendMode sends, updates the row label to videomode and dismisses the dialog in one
        // click.
        dialog.findViewById(R.id.btnSendMode).performClick();
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals("$01*27#2#1#1#5#1#2#0#1#0#1#0#1#0#0#OFF#OFF#OFF#OFF#0#1#1#OFF#OFF#0#0#0#0$", service.getStringExtra("text"));
        assertEquals("mode", service.getStringExtra("param"));
        // Only the first semicolon-separated field of the value is checked: choosing rbtnvideo5
        // gives video5fullhd.
        assertTrue(service.getStringExtra("value").startsWith("video5fullhd;"));
        assertEquals(screen.getString(R.string.videomode), text(screen, R.id.tv4modevalue));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sendSizeDialogPreselectsAndSendsTheChosenSize() {
        grantSms();
        QuickSmsControl screen = open();
        screen.findViewById(R.id.tbrowsendsize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no stored send size the dialog preselects rbtncamvideo.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbtncamvideo)).isChecked());

        ((RadioButton) dialog.findViewById(R.id.rbtnvideo)).setChecked(true);
        dialog.findViewById(R.id.btnSendMode).performClick();
        Intent service = shadowOf(screen).getNextStartedService();
        // Choosing rbtnvideo gives the original size, which is shown in the row and sent as the
        // value.
        assertEquals("$10*13#1#2#0#OFF#0#0#0#1#0#0#0#0#0$", service.getStringExtra("text"));
        assertEquals("sendsize", service.getStringExtra("param"));
        assertEquals("original", service.getStringExtra("value"));
        assertEquals(screen.getString(R.string.original), text(screen, R.id.tvsendsizevalue));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void statusIconsFollowTheReports() {
        QuickSmsControl screen = open();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen);
        // One not-sent report for sendsize and one for mode: the mode report also lights
        // camswitchNotSent, while requestphoto, never reported, stays hidden.
        broadcasts.sendBroadcast(new Intent("sms_notsent").putExtra("param", "sendsize"));
        broadcasts.sendBroadcast(new Intent("sms_notsent").putExtra("param", "mode"));
        // LocalBroadcastManager delivers on the main looper, so the test idles after each round of
        // sends.
        Cameras.idle();
        assertEquals(View.VISIBLE, visibility(screen, "sendsizeNotSent"));
        assertEquals(View.VISIBLE, visibility(screen, "camswitchNotSent"));
        assertEquals(View.VISIBLE, visibility(screen, "modeNotSent"));
        assertEquals(View.INVISIBLE, visibility(screen, "requestphotoNotSent"));

        // Each report makes the screen reread the stored value: a sent time turns on Sent and
        // clears NotSent, and a delivered time then replaces Sent with Deliv.
        Cameras.set(PHONE, "sendsize", "medium&1000");
        broadcasts.sendBroadcast(new Intent("sms_sent").putExtra("param", "sendsize"));
        Cameras.idle();
        assertEquals(View.VISIBLE, visibility(screen, "sendsizeSent"));
        assertEquals(View.INVISIBLE, visibility(screen, "sendsizeNotSent"));

        Cameras.set(PHONE, "sendsize", "medium&1000&2000");
        broadcasts.sendBroadcast(new Intent("sms_delivered").putExtra("param", "sendsize"));
        Cameras.idle();
        assertEquals(View.VISIBLE, visibility(screen, "sendsizeDeliv"));
        assertEquals(View.INVISIBLE, visibility(screen, "sendsizeSent"));
    }

    @Test
    public void statusViewShowsWhenTheCommandWasSentAndReceived() {
        // The screen's time format is expected to match this pattern; new Date(1000) is one second
        // after the epoch, formatted in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss   dd-MM-yyyy");
        Cameras.set(PHONE, "requestphoto", "dummy&1000");
        QuickSmsControl screen = open();
        // The row view named requestphoto opens the status dialog when clicked.
        View status = screen.findViewById(screen.getResources().getIdentifier("requestphoto", "id", screen.getPackageName()));
        status.performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.comstatus), shadowOf(info).getTitle().toString());
        // With only a sent time stored, the message gives that time and no for received.
        assertEquals(screen.getString(R.string.comsent) + " " + format.format(new Date(1000)) + "\n"
                + screen.getString(R.string.comrec) + " " + screen.getString(R.string.no), shadowOf(info).getMessage().toString());

        // Adding a delivered time changes the received line to that time.
        Cameras.set(PHONE, "requestphoto", "dummy&1000&2000");
        status.performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith(screen.getString(R.string.comrec) + " " + format.format(new Date(2000))));

        // With no times stored the click shows nothing new, so the latest dialog is still the
        // earlier one.
        info = ShadowAlertDialog.getLatestAlertDialog();
        Cameras.set(PHONE, "requestphoto", "dummy");
        status.performClick();
        assertEquals(info, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutPermissionTheWarningLeadsToTheSmsApp() {
        // SEND_SMS is not granted here, so the screen warns instead of starting SMSsender.
        QuickSmsControl screen = open();
        requestPhoto(screen);
        // Positive on the warning stores dummy with a sent time, lights Sent, and opens the SMS
        // app for PHONE with the command prefilled as sms_body.
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("dummy", Cameras.get(PHONE, "requestphoto").split("&")[0]);
        assertEquals(2, Cameras.get(PHONE, "requestphoto").split("&").length);
        assertEquals(View.VISIBLE, visibility(screen, "requestphotoSent"));
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:" + PHONE, sms.getDataString());
        assertEquals("$03*1#1$", sms.getStringExtra("sms_body"));

        requestPhoto(screen);
        // Negative opens the explanation screen with permission sms.
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("sms", shadowOf(screen).getNextStartedActivity().getStringExtra("permission"));

        requestPhoto(screen);
        // Cancelling the warning marks the command as not sent.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Cameras.idle();
        assertEquals(View.VISIBLE, visibility(screen, "requestphotoNotSent"));

        // With smsdontshowagain set the warning is skipped: the size dialog goes straight to the
        // SMS app and stores small for rbmodecamera.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("smsdontshowagain", true).apply();
        screen.findViewById(R.id.tbrowsendsize).performClick();
        Dialog size = ShadowDialog.getLatestDialog();
        ((RadioButton) size.findViewById(R.id.rbmodecamera)).setChecked(true);
        size.findViewById(R.id.btnSendMode).performClick();
        Cameras.idle();
        assertEquals("small", Cameras.get(PHONE, "sendsize").split("&")[0]);
        assertEquals("$10*13#1#0#0#OFF#0#0#0#1#0#0#0#0#0$", shadowOf(screen).getNextStartedActivity().getStringExtra("sms_body"));
    }
}
