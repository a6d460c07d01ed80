/*
 * Static helpers shared by the test classes. They start MainActivity, add cameras through its
 * number-then-name dialogs, and read or write columns of the sifar4g table by pphone through
 * MainActivity.dbHelper. They also build the intent the control screens are opened with, press
 * AlertDialog buttons, and drain the main looper. Tests call the database helpers after startMain
 * or withCamera.
 */
package com.renveria.trailcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: cameras are added as a user adds them, through MainActivity's two dialogs. */
final class Cameras {

    /**
     * setup() runs the activity to resumed, and idle() then runs whatever it posted.
     */
    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // drops the permission request of onCreate, so tests see only what they start
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /**
     * On an empty database MainActivity opens the add dialog itself, so a dialog that is still
     * showing is reused; otherwise tbadd opens one. btn3 moves from the number step to the name
     * step, and then saves.
     */
    static void add(MainActivity main, String phone, String name) {
        Dialog first = ShadowDialog.getLatestDialog();
        if (first == null || !first.isShowing()) {
            main.findViewById(R.id.tbadd).performClick();
            first = ShadowDialog.getLatestDialog();
        }
        ((EditText) first.findViewById(R.id.edtxt)).setText(phone);
        first.findViewById(R.id.btn3).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.edtxt)).setText(name);
        second.findViewById(R.id.btn3).performClick();
        // Lets work posted after saving run before the caller reads the list or the row.
        idle();
    }

    /** Starts MainActivity and adds one camera with the defaults of the add dialog. */
    static MainActivity withCamera(String phone, String name) {
        MainActivity main = startMain().get();
        add(main, phone, name);
        return main;
    }

    /**
     * Updates every row with this phone; when none matches, nothing changes and no error is
     * raised.
     */
    static void set(String phone, String column, String value) {
        SQLiteDatabase db = MainActivity.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update("sifar4g", values, "pphone=?", new String[]{phone});
    }

    /**
     * Returns the column of the first matching row, or null when no row matches.
     */
    static String get(String phone, String column) {
        SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
        try (Cursor c = db.query("sifar4g", new String[]{column}, "pphone=?", new String[]{phone}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int count() {
        SQLiteDatabase db = MainActivity.dbHelper.getReadableDatabase();
        try (Cursor c = db.query("sifar4g", null, null, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Carries the "phone" and "tname" extras that MainActivity's row buttons put on the intents
     * for these screens.
     */
    static Intent control(Class<?> screen, String phone, String name) {
        return new Intent().setClassName("com.renveria.trailcamera", screen.getName())
                .putExtra("phone", phone).putExtra("tname", name);
    }

    /** Presses a button of an android.app or AppCompat AlertDialog, whose clicks go through the looper. */
    static void press(DialogInterface dialog, int which) {
        // AppCompat dialogs are not android.app.AlertDialog, so each kind is cast to its own class
        // to reach getButton.
        if (dialog instanceof android.app.AlertDialog) ((android.app.AlertDialog) dialog).getButton(which).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /**
     * Runs every task queued on the main looper, which includes posted dialog clicks and
     * LocalBroadcastManager deliveries.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
