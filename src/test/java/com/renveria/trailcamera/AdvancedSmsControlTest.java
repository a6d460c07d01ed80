/*
 * Robolectric tests drive AdvancedSmsControl, the settings screen for one stored camera. Before
 * each test a camera with number PHONE and name "Gate" is added through MainActivity's dialogs; a
 * test may then overwrite columns of its sifar4g row and open the screen with controller(). Tests
 * tap rows to open dialogs, change pickers, radios and checkboxes, and press send or cancel. They
 * then check the row texts, the visibility of the status icons, the extras of the intent that
 * starts SMSsender, and what the row holds afterwards. The controller is kept in opened, so that
 * close() can destroy the screen and unregister its receiver before the next test.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSmsControlTest {

    /**
     * The number every test's camera is stored under; the screen receives it as the "phone" extra
     * and looks up its row by it.
     */
    private static final String PHONE = "555123";
    /** A new camera's settings, as QuickSmsControl's fixed camera-on command carries them. */
    private static final String DEFAULT_COMMAND = "$01*27#1#1#2#10#1#2#0#1#0#1#0#1#0#0#OFF#OFF#OFF#OFF#1#0#1#OFF#OFF#0#0#0#0$";

    /**
     * Runs before each test, so each screen finds a stored row; aPhoneWithNoStoredRowFinishes uses
     * another number on purpose.
     */
    @Before
    public void addCamera() {
        Cameras.withCamera(PHONE, "Gate");
    }

    /**
     * The last controller built by controller(); it stays null in tests that never open the
     * screen, and close() checks for that.
     */
    private ActivityController<AdvancedSmsControl> opened;

    /**
     * Builds the screen with the phone and name extras and runs setup(), which takes it through
     * create, start and resume; the controller is remembered for close().
     */
    private ActivityController<AdvancedSmsControl> controller() {
        opened = Robolectric.buildActivity(AdvancedSmsControl.class, Cameras.control(AdvancedSmsControl.class, PHONE, "Gate")).setup();
        return opened;
    }

    /** Closes the screen, so its receiver leaves the process-wide LocalBroadcastManager. */
    @After
    public void close() {
        // The isDestroyed check skips a screen that the test already destroyed itself, as
        // statusRowFollowsTheReportsUntilTheScreenCloses does.
        if (opened != null && !opened.get().isDestroyed()) opened.pause().stop().destroy();
    }

    private AdvancedSmsControl open() {
        return controller().get();
    }

    /**
     * Without this grant, pressing send goes to the warning and SMS-app path covered by
     * withoutPermissionTheSmsAppIsOfferedAndTheNoteClosesTheSend, and no service is started.
     */
    private static void grantSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest dialog on the assumption that the click opened one at once; if it did
     * not, the caller gets whatever dialog was shown before.
     */
    private static Dialog tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setValue does not call the change listener, so the listener is called by hand with the old
     * and new values, as a user's scroll would call it, and the dialog can react, for example by
     * disabling checkboxes.
     */
    private static void pick(Dialog dialog, int id, int value) {
        NumberPicker picker = dialog.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        // Pickers that have no listener just keep the new value.
        if (listener != null) listener.onValueChange(picker, old, value);
    }

    /**
     * child is the position within the group, so the tests depend on the order of the buttons in
     * the layout; for example, child 2 of the size group gives 8MP.
     */
    private static void choose(Dialog dialog, int group, int child) {
        ((RadioButton) ((RadioGroup) dialog.findViewById(group)).getChildAt(child)).setChecked(true);
    }

    /** Presses btnsend and the confirmation's send button; returns what reached SMSsender. */
    private static Intent send(AdvancedSmsControl screen) {
        // Opens the confirmation and presses its send button, then drains the main looper so that
        // posted work has run before the started service is read.
        tap(screen, R.id.btnsend).findViewById(R.id.btnSendMode).performClick();
        Cameras.idle();
        // Returns null when nothing was started, for example when the SMS permission is missing.
        return shadowOf(screen).getNextStartedService();
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Stored values are strings, and some carry extra '&' parts, such as mode "photo+video&1000".
     * Columns left unset keep the add dialog's defaults, so the video size shows HD720p and
     * multishot shows 1. smsstatus "&1000&2000" has both a sent time and a received time, so the
     * delivered icon shows and the sent icon stays hidden.
     */
    @Test
    public void opensWithEveryStoredSetting() {
        Cameras.set(PHONE, "mode", "photo+video&1000");
        Cameras.set(PHONE, "fotosize", "12MP");
        Cameras.set(PHONE, "sense", "high");
        Cameras.set(PHONE, "delay", "on");
        Cameras.set(PHONE, "delayMin", "5");
        Cameras.set(PHONE, "timer", "on");
        Cameras.set(PHONE, "timeronHH", "7");
        Cameras.set(PHONE, "cycle", "off");
        Cameras.set(PHONE, "camswitch", "off&1000");
        Cameras.set(PHONE, "smsstatus", "&1000&2000");
        AdvancedSmsControl screen = open();

        assertEquals(screen.getString(R.string.advancedcontrol), screen.getSupportActionBar().getTitle().toString());
        assertEquals("Gate", screen.getSupportActionBar().getSubtitle().toString());
        assertEquals(screen.getString(R.string.photovideo3), text(screen, R.id.tv4modevalue));
        assertEquals("12MP", text(screen, R.id.tv4fotosizevalue));
        assertEquals("HD720p", text(screen, R.id.tv4videosizevalue));
        assertEquals("1", text(screen, R.id.tv4multishotvalue));
        assertEquals(screen.getString(R.string.high), text(screen, R.id.tv4pirvalue));
        assertEquals("10", text(screen, R.id.tv4videolengthvalue));
        // Only delayMin is set, so the hour and second columns keep their defaults and the row
        // reads "0h: 5m:0s".
        assertEquals("0h: 5m:0s", text(screen, R.id.tv4delayvalue));
        assertEquals(screen.getString(R.string.off), text(screen, R.id.tv4sdcyclevalue));
        assertEquals(screen.getString(R.string.balanced), text(screen, R.id.tv4nightmodevalue));
        assertEquals(screen.getString(R.string.off), text(screen, R.id.tv4lapsevalue));
        // timeronHH 7 with the other three time columns at their defaults gives "On: 7h:0m" and
        // "Off: 0h:0m".
        assertEquals("On: 7h:0m\nOff: 0h:0m", text(screen, R.id.tv4timervalue));
        assertEquals(screen.getString(R.string.off), text(screen, R.id.tv4timer2value));
        assertEquals(screen.getString(R.string.off), text(screen, R.id.tv4camswitchvalue));
        assertEquals(screen.getString(R.string.full), text(screen, R.id.tv4flashpowervalue));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatus));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusDeliv));
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusSent));
    }

    /**
     * There is no sifar4g row for 999999, so the screen finishes during setup.
     */
    @Test
    public void aPhoneWithNoStoredRowFinishes() {
        Intent unknown = Cameras.control(AdvancedSmsControl.class, "999999", "Nobody");
        assertTrue(Robolectric.buildActivity(AdvancedSmsControl.class, unknown).setup().get().isFinishing());
    }

    /**
     * Each dialog must open with the control that matches the committed value, and cancel must
     * leave both the row text and the next preselection unchanged.
     */
    @Test
    public void dialogsPreselectTheCommittedValueAndCancelChangesNothing() {
        Cameras.set(PHONE, "fotosize", "12MP");
        AdvancedSmsControl screen = open();
        Dialog mode = tap(screen, R.id.tv4mode);
        // The default mode "photo" checks rbmodecamera and leaves the video checkbox disabled.
        assertTrue(((RadioButton) mode.findViewById(R.id.rbmodecamera)).isChecked());
        assertFalse(((CheckBox) mode.findViewById(R.id.chVideo)).isEnabled());
        mode.findViewById(R.id.btnModeCancel).performClick();

        Dialog size = tap(screen, R.id.tv4fotosizevalue);
        RadioGroup sizes = size.findViewById(R.id.radiogroup);
        // 12MP is child 1 of the size group; the default 24MP gives code 1 and child 2 gives 8MP,
        // as the later tests show.
        assertEquals(sizes.getChildAt(1).getId(), sizes.getCheckedRadioButtonId());
        choose(size, R.id.radiogroup, 2);
        size.findViewById(R.id.btnModeCancel).performClick();
        assertFalse(size.isShowing());
        assertEquals("12MP", text(screen, R.id.tv4fotosizevalue));
        // The group from the first opening is read again here, so this assertion holds only if
        // cancelling or reopening has put its selection back on child 1 after child 2 was chosen.
        tap(screen, R.id.tv4fotosize);
        assertEquals(sizes.getChildAt(1).getId(), sizes.getCheckedRadioButtonId());

        Dialog night = tap(screen, R.id.tv4nightmode);
        RadioGroup nights = night.findViewById(R.id.rgroup_nightmode);
        // With no stored night mode, child 2 is checked; opensWithEveryStoredSetting shows it as
        // "balanced".
        assertEquals(nights.getChildAt(2).getId(), nights.getCheckedRadioButtonId());

        Dialog flash = tap(screen, R.id.tb4rowflashpower);
        assertTrue(((RadioButton) flash.findViewById(R.id.rbfull)).isChecked());
    }

    /**
     * Mode, multishot, delay, lapse, timer, night mode and flash are set through their dialogs,
     * then sent. "text" is the command, and "value" is a semicolon-separated list of the settings.
     * The dialog times appear in the command as 01:05:30, 00:10:05 and 07:05-22:30, where
     * DEFAULT_COMMAND has OFF fields.
     */
    @Test
    public void settingsDialogsSetTheRowsAndTheCommand() {
        grantSms();
        AdvancedSmsControl screen = open();

        Dialog mode = tap(screen, R.id.tv4modevalue);
        // Child 2 is video mode, which disables the photo checkbox;
        // modeRadiosCarryCodesOneThreeTwo shows that it puts code 2 into the command.
        choose(mode, R.id.sif_radiogroup, 2);
        assertFalse(((CheckBox) mode.findViewById(R.id.chPhoto)).isEnabled());
        ((CheckBox) mode.findViewById(R.id.chVideo)).setChecked(true);
        mode.findViewById(R.id.btnSendMode).performClick();
        assertEquals(screen.getString(R.string.videomode), text(screen, R.id.tv4modevalue));

        Dialog shots = tap(screen, R.id.tv4multishot);
        // Choosing 4 shots disables checkBox33, as the next assertion checks.
        pick(shots, R.id.numberPicker2, 4);
        assertFalse(((CheckBox) shots.findViewById(R.id.checkBox33)).isEnabled());
        ((CheckBox) shots.findViewById(R.id.checkBox30)).setChecked(true);
        ((CheckBox) shots.findViewById(R.id.checkBox32)).setChecked(true);
        shots.findViewById(R.id.btnSendMode).performClick();
        assertEquals("4", text(screen, R.id.tv4multishotvalue));

        Dialog delay = tap(screen, R.id.tv4delay);
        ((Switch) delay.findViewById(R.id.switch2)).setChecked(true);
        // The hour, minute and second pickers: 1, 5 and 30 become "01:05:30" in the command.
        pick(delay, R.id.numberPicker1, 1);
        pick(delay, R.id.numberPicker2, 5);
        pick(delay, R.id.numberPicker3, 30);
        delay.findViewById(R.id.btnSendMode).performClick();
        assertEquals("1h: 5m: 30s", text(screen, R.id.tv4delayvalue));

        Dialog lapse = tap(screen, R.id.tv4lapsevalue);
        ((Switch) lapse.findViewById(R.id.switch2)).setChecked(true);
        // Only the minute and second pickers are moved; the hour stays 0, which gives "00:10:05".
        pick(lapse, R.id.numberPicker2, 10);
        pick(lapse, R.id.numberPicker3, 5);
        lapse.findViewById(R.id.btnSendMode).performClick();
        assertEquals("0h:10m:5s", text(screen, R.id.tv4lapsevalue));

        Dialog timer = tap(screen, R.id.tb4rowtimer);
        ((Switch) timer.findViewById(R.id.switch2)).setChecked(true);
        // Pickers 11 to 14 are the on hour, on minute, off hour and off minute, as the row text
        // "On: 7h:5m / Off: 22h:30m" shows.
        pick(timer, R.id.numberPicker11, 7);
        pick(timer, R.id.numberPicker12, 5);
        pick(timer, R.id.numberPicker13, 22);
        pick(timer, R.id.numberPicker14, 30);
        timer.findViewById(R.id.btnSendMode).performClick();
        assertEquals("On: 7h:5m\nOff: 22h:30m", text(screen, R.id.tv4timervalue));

        Dialog night = tap(screen, R.id.tv4nightmodevalue);
        // Child 1 shows minblur on the row and puts "blur" into the value list.
        choose(night, R.id.rgroup_nightmode, 1);
        night.findViewById(R.id.btnSendMode).performClick();
        assertEquals(screen.getString(R.string.minblur), text(screen, R.id.tv4nightmodevalue));

        Dialog flash = tap(screen, R.id.tb4rowflashpower);
        ((RadioButton) flash.findViewById(R.id.rbhalf)).setChecked(true);
        flash.findViewById(R.id.btnSendMode).performClick();
        assertEquals(screen.getString(R.string.half), text(screen, R.id.tv4flashpowervalue));

        Intent service = send(screen);
        assertEquals("$01*27#2#1#2#10#4#3#1#1#0#1#0#1#0#0#01:05:30#00:10:05#07:05-22:30#OFF#0#1#11#OFF#OFF#0#0#0#0$",
                service.getStringExtra("text"));
        assertEquals("video;off;on;24MP;HD720p;4;11;10;on;1;5;30;mid;on;0;10;5;on;7;5;22;30;off;0;0;0;0;on;blur;half;on;",
                service.getStringExtra("value"));
    }

    /**
     * The screen is opened once and sent three times. Each round picks one mode radio and reads
     * field 1 of the command when it is split on '#' (field 0 is "$01*27"): child 0 gives 1, child
     * 1 gives 3 and child 2 gives 2.
     */
    @Test
    public void modeRadiosCarryCodesOneThreeTwo() {
        grantSms();
        AdvancedSmsControl screen = open();
        String[] codes = {"1", "3", "2"};
        for (int child = 0; child < 3; child++) {
            Dialog mode = tap(screen, R.id.tv4mode);
            choose(mode, R.id.sif_radiogroup, child);
            mode.findViewById(R.id.btnSendMode).performClick();
            assertEquals(codes[child], send(screen).getStringExtra("text").split("#")[1]);
        }
    }

    /**
     * Follows one send from start to end. Choosing 8MP and pressing send shows the progress bar,
     * and confirming starts SMSsender with camtype, param, number and the command. The real
     * service is then run, and the sent report of the message it hands to SmsManager is replayed
     * with RESULT_OK. After that the row holds 8MP and a new smsstatus, and the icons change.
     */
    @Test
    public void sendingStartsTheSenderAndTheSentReportStoresTheSettings() {
        grantSms();
        // The message is looked up below under the SmsManager for subscription 1, so that id is
        // set as the default here.
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        Cameras.set(PHONE, "smsstatus", "&1000&2000");
        AdvancedSmsControl screen = open();
        Dialog size = tap(screen, R.id.tv4fotosize);
        choose(size, R.id.radiogroup, 2);
        size.findViewById(R.id.btnSendMode).performClick();

        screen.findViewById(R.id.btnsend).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Pressing btnsend alone already shows the progress bar and hides the delivered icon,
        // before the confirmation is answered.
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusPB));
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusDeliv));
        confirm.findViewById(R.id.btnSendMode).performClick();
        assertFalse(confirm.isShowing());
        Intent service = shadowOf(screen).getNextStartedService();
        assertEquals("sifar4g", service.getStringExtra("camtype"));
        assertEquals("smsstatus", service.getStringExtra("param"));
        assertEquals(PHONE, service.getStringExtra("number"));
        // Child 2 of the size group changes field 2 of the command from 1 to 3.
        assertEquals(DEFAULT_COMMAND.replace("$01*27#1#1#", "$01*27#1#3#"), service.getStringExtra("text"));

        // Starts the real service with the captured intent, so the message reaches the shadow
        // SmsManager.
        Robolectric.buildService(SMSsender.class, service).create().startCommand(0, 1);
        Intent sent = shadowOf(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams()
                .getSentIntent()).getSavedIntent();
        // Sends the sent PendingIntent's saved intent as an ordered broadcast with RESULT_OK, the
        // result the platform gives for a sent message.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
        Cameras.idle();
        assertEquals("8MP", Cameras.get(PHONE, "fotosize"));
        // Splitting "&1000&2000" gives three parts; after the report, the status splits into two,
        // an empty first part and the new sent time, so the old received time is gone.
        assertEquals(2, Cameras.get(PHONE, "smsstatus").split("&").length);
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusPB));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusSent));
    }

    /**
     * Stored sizes alone set the command: 12MP gives 2 in field 2, and VGA gives 3 in field 3.
     */
    @Test
    public void storedPhotoAndVideoSizesSetTheirCodesWithoutOpeningTheDialogs() {
        grantSms();
        Cameras.set(PHONE, "fotosize", "12MP");
        Cameras.set(PHONE, "videosize", "VGA");
        assertTrue(send(open()).getStringExtra("text").startsWith("$01*27#1#2#3#"));
    }

    /**
     * There are two ways out of the confirmation, its cancel button and Dialog.cancel(). Both
     * bring back the icons for the stored smsstatus, and neither starts a service.
     */
    @Test
    public void cancellingTheConfirmationRestoresTheStoredStatus() {
        grantSms();
        Cameras.set(PHONE, "smsstatus", "&1000&2000");
        AdvancedSmsControl screen = open();
        Dialog confirm = tap(screen, R.id.btnsend);
        confirm.findViewById(R.id.btnModeCancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusPB));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusDeliv));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatus));

        confirm = tap(screen, R.id.btnsend);
        // cancel() reaches the dialog's cancel listener through the looper, which is why idle
        // follows.
        confirm.cancel();
        Cameras.idle();
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusPB));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusDeliv));
        assertNull(shadowOf(screen).getNextStartedService());
    }

    /**
     * Without SEND_SMS, confirming shows a note dialog with btnO and an AlertDialog warning. The
     * warning's positive button opens the SMS app at smsto:PHONE with the command as its body and
     * stores a sent status. The note's button then closes the note and shows the sent icon.
     */
    @Test
    public void withoutPermissionTheSmsAppIsOfferedAndTheNoteClosesTheSend() {
        AdvancedSmsControl screen = open();
        Dialog confirm = tap(screen, R.id.btnsend);
        confirm.findViewById(R.id.btnSendMode).performClick();
        Cameras.idle();
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertTrue(note.findViewById(R.id.btnO) != null);

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        Cameras.press(warning, DialogInterface.BUTTON_POSITIVE);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:" + PHONE, sms.getDataString());
        assertEquals(DEFAULT_COMMAND, sms.getStringExtra("sms_body"));
        // The status is already stored as "&" plus a time, which splits into two parts, before any
        // report arrives.
        assertEquals(2, Cameras.get(PHONE, "smsstatus").split("&").length);

        note.findViewById(R.id.btnO).performClick();
        Cameras.idle();
        assertFalse(note.isShowing());
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusPB));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusSent));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatus));
    }

    /**
     * The three LocalBroadcastManager actions are sent directly. After the screen is destroyed, a
     * further broadcast no longer changes the icons, which shows that the receiver was
     * unregistered.
     */
    @Test
    public void statusRowFollowsTheReportsUntilTheScreenCloses() {
        ActivityController<AdvancedSmsControl> controller = controller();
        AdvancedSmsControl screen = controller.get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(screen);
        // No send was started, so the progress bar is made visible by hand to see sms_sent hide
        // it.
        screen.findViewById(R.id.smsstatusPB).setVisibility(View.VISIBLE);
        broadcasts.sendBroadcast(new Intent("sms_sent"));
        Cameras.idle();
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusPB));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusSent));
        broadcasts.sendBroadcast(new Intent("sms_delivered"));
        Cameras.idle();
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusSent));
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusDeliv));
        broadcasts.sendBroadcast(new Intent("sms_notsent"));
        Cameras.idle();
        assertEquals(View.VISIBLE, visibility(screen, R.id.smsstatusNotSent2));

        // The screen is destroyed here, so close() skips it.
        controller.pause().stop().destroy();
        // The icon is hidden first, so it can only become visible again if a receiver were still
        // registered.
        screen.findViewById(R.id.smsstatusNotSent2).setVisibility(View.INVISIBLE);
        broadcasts.sendBroadcast(new Intent("sms_notsent"));
        Cameras.idle();
        assertEquals(View.INVISIBLE, visibility(screen, R.id.smsstatusNotSent2));
    }

    /**
     * The message formats the millisecond times in smsstatus with the default DateFormat. "&1000"
     * has no received part and reads "no"; a received part that is not a number leaves only the
     * sent line.
     */
    @Test
    public void statusRowTellsWhenTheSettingsWereSentAndReceived() {
        DateFormat format = DateFormat.getDateTimeInstance();
        Cameras.set(PHONE, "smsstatus", "&1000");
        AdvancedSmsControl screen = open();
        screen.findViewById(R.id.smsstatus).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.comstatus), shadowOf(info).getTitle().toString());
        String sent = screen.getString(R.string.comsent) + " " + format.format(new Date(1000));
        assertEquals(sent + "\n" + screen.getString(R.string.comrec) + " " + screen.getString(R.string.no),
                shadowOf(info).getMessage().toString());

        // The row is changed while the screen stays open; the new message shows that each click
        // reads the stored status again.
        Cameras.set(PHONE, "smsstatus", "&1000&2000");
        screen.findViewById(R.id.smsstatus).performClick();
        assertEquals(sent + "\n" + screen.getString(R.string.comrec) + " " + format.format(new Date(2000)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Cameras.set(PHONE, "smsstatus", "&1000&unknown");
        screen.findViewById(R.id.smsstatus).performClick();
        assertEquals(sent, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backLeavesTheScreen() {
        AdvancedSmsControl screen = open();
        screen.findViewById(R.id.btncancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
