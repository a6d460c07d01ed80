/*
 * Builds one list row per camera entry and wires its buttons: a photo request, the quick and
 * advanced SMS control screens, and an edit dialog that renames, renumbers or deletes the camera's
 * row in the sifar4g table. getView reads the entry's sms column to pick between two row layouts,
 * opening and closing the database on each call. sendPhotoRequest starts SMSsender directly when
 * SEND_SMS is granted. Otherwise it builds an intent for the default SMS app and, unless the user
 * opted out, first shows a dialog whose buttons are handled by ContinueListener,
 * PermissionListener, CancelListener and DontShowListener.
 */
package com.renveria.trailcamera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Keeps the context and list it was built with in package-visible fields, which the dialog
 * listener classes read through the adapter they are given.
 */
final class CameraAdapter extends ArrayAdapter<CameraList.CameraEntry> {

    /**
     * Used by the listeners to show dialogs, start activities and read shared preferences.
     */
    Context context;
    /**
     * The same list handed to the superclass, so getView's position indexes the entries the
     * ArrayAdapter holds.
     */
    ArrayList<CameraList.CameraEntry> entries;
    public CameraAdapter(Context context, ArrayList<CameraList.CameraEntry> objects) {
        super(context, 0, objects);
        this.context = context;
        this.entries = objects;
    }

    /**
     * Static and taking the adapter as an argument, so dialog callbacks can run it; entry.phone is
     * both the SMS destination and, inside SMSsender, part of the pending-intent request code.
     */
    static void sendPhotoRequest(CameraAdapter adapter, CameraList.CameraEntry entry) {
        // checkSelfPermission on Context exists from API 23; earlier versions go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(adapter.context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && adapter.context.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            // No camtype or param extras are set, so both receivers skip their database writes.
            Intent intent = new Intent(adapter.context, SMSsender.class);
            intent.putExtra("number", entry.phone);
            // This exact text is also put into sms_body on both fallback paths below, so every
            // route sends the same message.
            intent.putExtra("text", "$03*1#1$");

            // MainActivity is brought forward with smsprogress set, and SINGLE_TOP reuses a
            // running instance at the top of the stack; the send result later arrives through the
            // receivers' local broadcasts.
            adapter.context.startActivity(new Intent(adapter.context, MainActivity.class).setAction("smsprogress").putExtra("smsprogress", true).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            adapter.context.startService(intent);
        } else {
            // Without the SMS permission the message is handed to the default SMS app
            Intent intent;
            // From KitKat one app is the default SMS handler; pinning its package sends the intent
            // straight to it, and when none is reported the system resolves the intent itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(adapter.context);
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("smsto:" + entry.phone));
                intent.putExtra("sms_body", "$03*1#1$");
                // NEW_TASK allows the start from a non-activity context; LAUNCH_ADJACENT asks for
                // side-by-side placement when multi-window is in use.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                if (defaultSmsPackage != null) {
                    intent.setPackage(defaultSmsPackage);
                }
            } else {
                // Before KitKat the messaging app is reached through its content type, with
                // exit_on_sent asking it to close after sending.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", entry.phone);
                intent.putExtra("sms_body", "$03*1#1$");
                intent.putExtra("exit_on_sent", true);
            }
            // Once the user has ticked the box in the warning dialog, the intent launches with no
            // prompt; if the launch throws, sms_notsent goes out, the same signal the other
            // failure paths send.
            if (PreferenceManager.getDefaultSharedPreferences(adapter.context).getBoolean("smsdontshowagain", false)) {
                try {
                    adapter.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(adapter.context, "Error", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                    LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("sms_notsent"));
                }
            } else {
                // The dialog has three outcomes: continue with the default app, open the
                // permission screen, or cancel, which broadcasts sms_notsent.
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.Theme_AppCompat_Light_Dialog);
                builder.setTitle(R.string.warningtitle);
                View warningView = View.inflate(adapter.context, R.layout.sendsms, null);
                builder.setView(warningView);
                // Below KitKat the dialog shows a different warning string, matching the
                // ACTION_VIEW intent built for those versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ((TextView) warningView.findViewById(R.id.textView126)).setText(R.string.warningsendsmskitkat);
                }
                ((CheckBox) warningView.findViewById(R.id.checkBox27)).setOnCheckedChangeListener(new DontShowListener(adapter));
                builder.setPositiveButton(R.string.continuewithdefault, new ContinueListener(adapter, intent));
                builder.setNegativeButton(R.string.grantpermission, new PermissionListener(adapter));
                builder.setOnCancelListener(new CancelListener(adapter));
                builder.show();
            }
        }
    }


    /**
     * convertView is not reused; every call inflates a new row, choosing its layout from the sms
     * column read just before.
     */
    @Override public final View getView(int position, View convertView, ViewGroup parent) {



        final CameraList.CameraEntry entry = entries.get(position);
        View view;


        String dbName = entry.name;
        String dbPhone = entry.phone;

         // CameraList sets this table name to sifar4g for every entry it creates.
         final String table = entry.table;

        SQLiteDatabase database = MainActivity.dbHelper.getReadableDatabase();
        // The lookup is by phone number, and only the first matching row's sms value is read.
        Cursor cursors = database.query(table, new String[]{"sms"}, "pphone" + "=?", new String[]{dbPhone}, null, null, null);
        String stateSMS;
        if(cursors.moveToFirst()){
            stateSMS = cursors.getString(cursors.getColumnIndex("sms"));
        }else{
            // No matching row counts as disabled, which gives the plain layout.
            stateSMS = "disabled";
        }
        cursors.close();
        database.close();
        // Only the exact string enabled selects the SMS layout; any other value gets the plain
        // one.
        if(stateSMS.equals("enabled")){
            view = LayoutInflater.from(context).inflate(R.layout.list_view_item_sifar_sms, parent, false);

        }else{
            view = LayoutInflater.from(context).inflate(R.layout.list_view_item_sifar, parent, false);
        }

        if(!stateSMS.equals("enabled") && context.getApplicationContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            ((ImageView) view.findViewById(R.id.imageView34)).setImageResource(R.drawable.willfine4g);
        }else{
            ((ImageView) view.findViewById(R.id.imageView34)).setImageResource(R.drawable.willfine4g);
        }

        ((TextView) view.findViewById(R.id.textView137)).setText(dbName);
        // The photo button asks for confirmation first, because sendPhotoRequest can send an SMS
        // straight away.
        view.findViewById(R.id.imageView35).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View _v) {

                new AlertDialog.Builder(context).setTitle(R.string.warningtitle)
                        .setMessage(R.string.requestphoto)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface _dialog, int which) {
                                sendPhotoRequest(CameraAdapter.this, entry);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        view.findViewById(R.id.imageView135).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View _v) {

                // Both control screens receive the camera's phone number as phone and its display
                // name as tname.
                context.startActivity(new Intent(context, QuickSmsControl.class).putExtra("phone", entry.phone).putExtra("tname", entry.name));
            }
        });
        view.findViewById(R.id.imageView36).setOnClickListener(new View.OnClickListener() {



            @Override
            public final void onClick(View _v) {
                context.startActivity(new Intent(context, AdvancedSmsControl.class).putExtra("phone", entry.phone).putExtra("tname", entry.name));

            }

        });


        view.findViewById(R.id.imageView37).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View _v) {

                // A new edit dialog is built on each click; its delete, save and cancel paths all
                // end by dismissing it.
                final Dialog dialog = new Dialog(context);
                final View editview = LayoutInflater.from(context).inflate(R.layout.editdialog, null);
                dialog.setContentView(editview);

                Window window = dialog.getWindow();
                // Without this the dialog window keeps its default width; MATCH_PARENT stretches
                // it across the screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((EditText)editview.findViewById(R.id.edphone)).setText(entry.phone);
                ((EditText)editview.findViewById(R.id.edname)).setText(entry.name);
                editview.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View _v) {

                        new AlertDialog.Builder(context).setTitle(R.string.warningtitle)
                                .setMessage(R.string.delcamera)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface _dialog, int which) {
                                        SQLiteDatabase database = MainActivity.dbHelper.getWritableDatabase();

                                        // The delete is keyed on phone number in sifar4g, so every
                                        // row with that number is removed, whatever entry.table
                                        // holds.
                                        database.delete("sifar4g", "pphone=?", new String[]{entry.phone});
                                        database.close();

                                        // Starting MainActivity with the updatelist action has it
                                        // rebuild the list; NEW_TASK is set because context need
                                        // not be an activity.
                                        context.startActivity(new Intent(context, MainActivity.class).setAction("updatelist").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();

                    }
                });
                editview.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View _v) {

                        String phone = ((EditText)editview.findViewById(R.id.edphone)).getText().toString();
                        String name = ((EditText)editview.findViewById(R.id.edname)).getText().toString();

                        // The database is written only when a field changed; for example, editing
                        // only the name from North to Ridge updates name and writes the unchanged
                        // number back to pphone.
                        if (!phone.equals(entry.phone) || !name.equals(entry.name)) {
                            SQLiteDatabase database = MainActivity.dbHelper.getWritableDatabase();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("pphone", phone);
                            contentValues.put("name", name);
                            String selection = "pphone" + "=?";
                            // The row is matched on the old number, so a new number replaces
                            // pphone on the row the previous one found.
                            String[] selectionArgs = new String[]{entry.phone};
                            database.update("sifar4g", contentValues, selection, selectionArgs);
                            database.close();
                            context.startActivity(new Intent(context, MainActivity.class).setAction("updatelist").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                        }
                        dialog.dismiss();
                    }
                });

                editview.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View _v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        return view;
    }
}
