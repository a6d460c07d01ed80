/*
 * Robolectric tests of MainActivity. They cover the camera list and its row layouts, the two-step
 * add dialog, the menu's placement, the help dialog, and editing and deleting with the
 * "updatelist" restart. They also cover the row buttons that open the control screens, the photo
 * request by SMS with and without permission, and the SEND_SMS request at start. Cameras are added
 * through the Cameras helpers; assertions read the list adapter, the dialogs, the started intents
 * and the sifar4g rows.
 */
package com.renveria.trailcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds a fresh row view from the adapter instead of reading a ListView child, which may not
     * have been laid out.
     */
    private static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.list_view);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Registers a receiver on the application's LocalBroadcastManager that records each action in
     * the order received; it is never unregistered, so the list keeps growing as broadcasts are
     * delivered when the looper is drained.
     */
    private static List<String> localBroadcasts(String... actions) {
        final List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        }, filter);
        return seen;
    }

    /**
     * The second camera's sms column is set to "enabled" after it is added, and a fresh
     * MainActivity is started so the list is built again from the table.
     */
    @Test
    public void storedCamerasAreListedWithTheSmsLayoutForEnabledRows() {
        MainActivity main = Cameras.withCamera("111111", "North gate");
        Cameras.add(main, "222222", "Barn");
        Cameras.set("222222", "sms", "enabled");
        ActivityController<MainActivity> again = Cameras.startMain();

        ListView list = again.get().findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(again.get(), 0);
        assertEquals("North gate", ((TextView) first.findViewById(R.id.textView137)).getText().toString());
        // only list_view_item_sifar_sms has a background
        assertNull(first.getBackground());
        assertNotNull(row(again.get(), 1).getBackground());
    }

    /**
     * "1234" keeps btn3 disabled, while "(012) 345-67.89" enables it and is carried on with its
     * non-digits removed, as 0123456789. The new row gets sms "disabled", mode "photo", fotosize
     * "24MP" and camswitch "on".
     */
    @Test
    public void addingACameraTakesTheNumberThenTheName() {
        MainActivity main = Cameras.startMain().get();
        Dialog first = ShadowDialog.getLatestDialog();
        EditText phone = first.findViewById(R.id.edtxt);
        phone.setText("1234");
        assertFalse(first.findViewById(R.id.btn3).isEnabled());
        phone.setText("(012) 345-67.89");
        assertTrue(first.findViewById(R.id.btn3).isEnabled());
        first.findViewById(R.id.btn3).performClick();

        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals("0123456789", ((TextView) second.findViewById(R.id.txtphone)).getText().toString());
        ((EditText) second.findViewById(R.id.edtxt)).setText("North gate");
        second.findViewById(R.id.btn3).performClick();
        Cameras.idle();

        assertEquals("North gate", Cameras.get("0123456789", "name"));
        assertEquals("disabled", Cameras.get("0123456789", "sms"));
        assertEquals("photo", Cameras.get("0123456789", "mode"));
        assertEquals("24MP", Cameras.get("0123456789", "fotosize"));
        assertEquals("on", Cameras.get("0123456789", "camswitch"));
        assertEquals("North gate", ((TextView) row(main, 0).findViewById(R.id.textView137)).getText().toString());
    }

    @Test
    public void addDialogBranches() {
        // The first camera's number is 0123456789, so "012-345-6789" below matches it once the
        // non-digits are removed.
        MainActivity main = Cameras.withCamera("0123456789", "North gate");

        // a stored number keeps the first step open with the samenumber toast
        main.findViewById(R.id.tbadd).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.edtxt)).setText("012-345-6789");
        first.findViewById(R.id.btn3).performClick();
        assertTrue(first.isShowing());
        assertEquals(main.getString(R.string.samenumber), ShadowToast.getTextOfLatestToast());

        // back from the name step reopens the number step, filled in
        ((EditText) first.findViewById(R.id.edtxt)).setText("555-0000");
        first.findViewById(R.id.btn3).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.btn2).performClick();
        Dialog back = ShadowDialog.getLatestDialog();
        assertFalse(second.isShowing());
        assertEquals("5550000", ((EditText) back.findViewById(R.id.edtxt)).getText().toString());

        // an empty name is stored as "LTE 4G"
        back.findViewById(R.id.btn3).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.edtxt)).setText("");
        named.findViewById(R.id.btn3).performClick();
        assertEquals("LTE 4G", Cameras.get("5550000", "name"));

        // cancel closes without storing
        main.findViewById(R.id.tbadd).performClick();
        Dialog cancelled = ShadowDialog.getLatestDialog();
        cancelled.findViewById(R.id.btn1).performClick();
        assertFalse(cancelled.isShowing());
        // Two rows remain: the first camera and 5550000.
        assertEquals(2, Cameras.count());
    }

    /**
     * With two cameras the menu keeps wrap_content and no bottomToTop; a third camera pins its
     * bottom to the logo with height 0.
     */
    @Test
    public void menuIsPinnedToTheLogoOnlyAboveTwoCameras() {
        MainActivity main = Cameras.withCamera("111111", "One");
        Cameras.add(main, "222222", "Two");
        ConstraintLayout.LayoutParams menu = (ConstraintLayout.LayoutParams) main.findViewById(R.id.rlmenu).getLayoutParams();
        assertEquals(ConstraintLayout.LayoutParams.UNSET, menu.bottomToTop);
        assertEquals(ConstraintLayout.LayoutParams.WRAP_CONTENT, menu.height);

        Cameras.add(main, "333333", "Three");
        menu = (ConstraintLayout.LayoutParams) main.findViewById(R.id.rlmenu).getLayoutParams();
        assertEquals(R.id.logo, menu.bottomToTop);
        assertEquals(0, menu.height);
    }

    /**
     * button14 of the about dialog starts a chooser that wraps a SENDTO mailto intent, whose
     * subject carries the version shown in the dialog.
     */
    @Test
    public void helpShowsTheVersionAndWritesToSupport() {
        MainActivity main = Cameras.withCamera("111111", "One");
        main.findViewById(R.id.tbhelp).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textView89)).getText().toString());

        about.findViewById(R.id.button14).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Trail Camera Version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Pressing OK with nothing changed starts no activity. A new phone and name replace the row,
     * so the old phone has no row left, and MainActivity starts itself with "updatelist".
     * Robolectric only records that start, so the test hands the intent back through newIntent and
     * idles so that the list is rebuilt.
     */
    @Test
    public void editingRenamesTheCameraAndRebuildsTheList() {
        ActivityController<MainActivity> controller = Cameras.startMain();
        Cameras.add(controller.get(), "111111", "One");
        row(controller.get(), 0).findViewById(R.id.imageView37).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("111111", ((EditText) edit.findViewById(R.id.edphone)).getText().toString());
        assertEquals("One", ((EditText) edit.findViewById(R.id.edname)).getText().toString());

        // unchanged fields write nothing and restart nothing
        edit.findViewById(R.id.btnOk).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        row(controller.get(), 0).findViewById(R.id.imageView37).performClick();
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edphone)).setText("999999");
        ((EditText) edit.findViewById(R.id.edname)).setText("Gate");
        edit.findViewById(R.id.btnOk).performClick();
        assertFalse(edit.isShowing());
        assertEquals("Gate", Cameras.get("999999", "name"));
        assertNull(Cameras.get("111111", "name"));

        Intent update = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("updatelist", update.getAction());
        controller.newIntent(update);
        Cameras.idle();
        assertEquals("Gate", ((TextView) row(controller.get(), 0).findViewById(R.id.textView137)).getText().toString());

        // an emptied phone still lists, and its advanced screen still opens
        row(controller.get(), 0).findViewById(R.id.imageView37).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edphone)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        Cameras.idle();
        assertEquals("Gate", ((TextView) row(controller.get(), 0).findViewById(R.id.textView137)).getText().toString());
        // The row now has an empty phone; AdvancedSmsControl still finds it and does not finish,
        // unlike for an unknown number.
        ActivityController<AdvancedSmsControl> advanced = Robolectric.buildActivity(AdvancedSmsControl.class,
                Cameras.control(AdvancedSmsControl.class, "", "Gate")).setup();
        assertFalse(advanced.get().isFinishing());
        advanced.pause().stop().destroy();
    }

    /**
     * delete asks through an AlertDialog; its positive button removes the row, closes the edit
     * dialog and starts a list update. btnCancel closes the dialog without deleting.
     */
    @Test
    public void deletingAsksThenRemovesTheRow() {
        ActivityController<MainActivity> controller = Cameras.startMain();
        Cameras.add(controller.get(), "111111", "One");
        Cameras.add(controller.get(), "222222", "Two");
        row(controller.get(), 0).findViewById(R.id.imageView37).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.delete).performClick();
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, Cameras.count());
        assertFalse(edit.isShowing());
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        ListView list = controller.get().findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());

        row(controller.get(), 0).findViewById(R.id.imageView37).performClick();
        edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.btnCancel).performClick();
        assertFalse(edit.isShowing());
    }

    /**
     * imageView135 opens QuickSmsControl and imageView36 opens AdvancedSmsControl, each with the
     * row's phone and name as extras.
     */
    @Test
    public void rowOpensTheControlScreensForItsCamera() {
        MainActivity main = Cameras.withCamera("111111", "One");
        row(main, 0).findViewById(R.id.imageView135).performClick();
        Intent quick = shadowOf(main).getNextStartedActivity();
        assertEquals(QuickSmsControl.class.getName(), quick.getComponent().getClassName());
        assertEquals("111111", quick.getStringExtra("phone"));
        assertEquals("One", quick.getStringExtra("tname"));

        row(main, 0).findViewById(R.id.imageView36).performClick();
        Intent advanced = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvancedSmsControl.class.getName(), advanced.getComponent().getClassName());
        assertEquals("111111", advanced.getStringExtra("phone"));
        assertEquals("One", advanced.getStringExtra("tname"));
    }

    /**
     * With the permission, confirming the photo request starts MainActivity with "smsprogress",
     * which shows llprogress, and starts SMSsender with the camera's number and the request
     * command. sms_sent hides the progress. After the activity is destroyed, sms_notsent leaves it
     * visible, so the receiver goes with the activity.
     */
    @Test
    public void photoRequestWithPermissionSendsAndShowsProgress() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ActivityController<MainActivity> controller = Cameras.startMain();
        Cameras.add(controller.get(), "111111", "One");
        row(controller.get(), 0).findViewById(R.id.imageView35).performClick();
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent progress = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("smsprogress", progress.getAction());
        controller.newIntent(progress);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.llprogress).getVisibility());
        Intent service = shadowOf(controller.get()).getNextStartedService();
        assertEquals(SMSsender.class.getName(), service.getComponent().getClassName());
        assertEquals("111111", service.getStringExtra("number"));
        assertEquals("$03*1#1$", service.getStringExtra("text"));

        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("sms_sent"));
        Cameras.idle();
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.llprogress).getVisibility());

        // the progress receiver goes with the activity
        controller.newIntent(progress);
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("sms_notsent"));
        Cameras.idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.llprogress).getVisibility());
    }

    /**
     * Four rounds on the warning that comes after the confirmation. Its positive button opens the
     * SMS app with the command, and its negative button opens PermissionDialog for "sms".
     * Cancelling it sends one sms_notsent broadcast. Ticking checkBox27 stores smsdontshowagain,
     * so the next request skips the warning and goes straight to the SMS app.
     */
    @Test
    public void photoRequestWithoutPermissionWarnsBeforeTheSmsApp() {
        MainActivity main = Cameras.withCamera("111111", "One");
        List<String> broadcasts = localBroadcasts("sms_notsent");
        View photo = row(main, 0).findViewById(R.id.imageView35);

        photo.performClick();
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        Cameras.press(warning, DialogInterface.BUTTON_POSITIVE);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:111111", sms.getDataString());
        assertEquals("$03*1#1$", sms.getStringExtra("sms_body"));

        photo.performClick();
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent permission = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionDialog.class.getName(), permission.getComponent().getClassName());
        assertEquals("sms", permission.getStringExtra("permission"));

        photo.performClick();
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.cancel();
        Cameras.idle();
        assertEquals(1, broadcasts.size());

        // "don't show again" opens the SMS app at once; a failed start shows "Error"
        photo.performClick();
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        warning = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) warning.findViewById(R.id.checkBox27)).setChecked(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("smsdontshowagain", false));
        warning.dismiss();
        // Makes Robolectric fail the start of an activity that nothing resolves, so opening the
        // SMS app fails and shows "Error" together with a second sms_notsent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        photo.performClick();
        Cameras.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Cameras.idle();
        // The latest AlertDialog is the confirmation, so no warning was shown this time.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkBox27));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(2, broadcasts.size());
    }

    /**
     * The first start requests SEND_SMS with request code 789; once the permission is granted, a
     * new start requests nothing.
     */
    @Test
    public void startAsksForSendSmsOnlyWhenMissing() {
        MainActivity main = Cameras.startMain().get();
        assertEquals(789, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        assertNull(shadowOf(Cameras.startMain().get()).getLastRequestedPermission());
    }
}
