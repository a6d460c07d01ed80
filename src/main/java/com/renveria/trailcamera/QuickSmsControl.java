/*
 * Lets the user send fixed SMS commands to one trail camera, found by the phone number in the
 * launching intent, and shows a delivery status for each setting, read from the "sifar4g" table.
 * Clicks on the photo request, camera switch, mode and send-size rows build a command text plus a
 * param/value pair and pass them to sendCommand. sendCommand either starts the SMSsender service
 * when SEND_SMS is granted or, after saveSettings records the setting, opens the user's SMS app.
 * Status comes back through the local broadcasts "sms_sent", "sms_notsent" and "sms_delivered",
 * which smsReceiver turns into refreshViews calls or "not sent" markers. Each status column holds
 * "value&sentMillis", which may be followed by another "&" part, and refreshViews and smsinfo
 * split on "&" to pick markers and timestamps.
 */
package com.renveria.trailcamera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that holds the cached camera state and one database handle, both used by its click
 * handlers, receiver and dialogs. The launching intent must carry the "phone" extra, because every
 * query and update matches the row by pphone.
 */
public class QuickSmsControl extends AppCompatActivity {

    /**
     * Writable handle taken from the shared MainActivity.dbHelper, used for reads by refreshViews
     * and smsinfo and closed in onDestroy; saveSettings opens its own handle instead of using this
     * one.
     */
    SQLiteDatabase database;
    String targetName, phoneNumber;
    /**
     * Filled by refreshViews from the part before the first "&" of the camswitch column, and
     * compared with "on" to set the switch.
     */
    String cameraState = "";
    /**
     * Cached from the mode and sendsize columns; the empty start values match no case, so before a
     * row is read the mode dialog falls back to its default button and the send-size dialog checks
     * none.
     */
    String mode = "", sendSize = "";
    /**
     * Kept in fields so the inner button listeners can dismiss them; each row click builds a new
     * dialog and replaces the old reference.
     */
    private Dialog modeDialog, sendSizeDialog;
    private SwitchCompat cameraSwitch;
    /**
     * Assigned in refreshViews, which onCreate calls before any click handler can run, so the mode
     * dialog's send button always finds it set.
     */
    private TextView modeValueView;


    /**
     * Handles the status broadcasts registered in onCreate: sent and delivered both rebuild every
     * indicator from the database, while not-sent swaps the affected row's spinner for its NotSent
     * marker.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    // The "param" extra names the row whose status changed; views are looked up by
                    // resource name, so the layout needs ids made of param plus PB and NotSent.
                    String param = intent.getStringExtra("param");

                    switch (intent.getAction()) {
                        case "sms_sent":
                            refreshViews();
                            break;

                        case "sms_notsent":
                            // Only sendsize and requestphoto have a row of their own; any other
                            // param comes from a camera-switch or mode command, and both of those
                            // rows change together because saveSettings writes the mode and
                            // camswitch columns in one update.
                            if (param.equals("sendsize") || param.equals("requestphoto")) {
                                findViewById(context.getResources().getIdentifier(param + "PB", "id", context.getPackageName())).setVisibility(View.INVISIBLE);
                                findViewById(context.getResources().getIdentifier(param + "NotSent", "id", context.getPackageName())).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(context.getResources().getIdentifier("camswitchPB", "id", context.getPackageName())).setVisibility(View.INVISIBLE);
                                findViewById(context.getResources().getIdentifier("camswitchNotSent", "id", context.getPackageName())).setVisibility(View.VISIBLE);
                                findViewById(context.getResources().getIdentifier("modePB", "id", context.getPackageName())).setVisibility(View.INVISIBLE);
                                findViewById(context.getResources().getIdentifier("modeNotSent", "id", context.getPackageName())).setVisibility(View.VISIBLE);
                            }
                            break;

                        // Delivery is shown by reading the stored value again: refreshViews shows
                        // the Deliv marker once the column has three or more "&" parts.
                        case "sms_delivered":
                            refreshViews();
                            break;
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_sms_control);

        // phoneNumber selects the database row in every query and update, and it is also the SMS
        // recipient.
        phoneNumber = getIntent().getStringExtra("phone");
        targetName = getIntent().getStringExtra("tname");

        // getSupportActionBar can return null when the theme has no action bar; the exception is
        // swallowed, so only the title and subtitle are lost.
        try {
            getSupportActionBar().setTitle(R.string.quickcontroltitle);
            getSupportActionBar().setSubtitle(targetName);
        }
        catch (Exception e) {}

        // Register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        // Registered before any command can be sent, so no status broadcast is missed; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, intentFilter);

        // Open Sqlite database
        if (MainActivity.dbHelper == null) MainActivity.dbHelper = new MainActivity.DatabaseHelper(this);
        // dbHelper is a static field shared with MainActivity and is created just above if this
        // activity runs first.
        database = MainActivity.dbHelper.getWritableDatabase();

        cameraSwitch = findViewById(R.id.tv4camswitchvalue);

        // Must run before the listeners below are used: it loads cameraState, mode and sendSize
        // and assigns modeValueView, which the mode dialog writes to.
        refreshViews();

        findViewById(R.id.tvrequestphoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Asks for confirmation first; only Ok sends the fixed photo-request text. Its
                // value "dummy" is what saveSettings stores as the first part of the requestphoto
                // column.
                new AlertDialog.Builder(QuickSmsControl.this)
                        .setTitle(R.string.warningtitle)
                        .setMessage(R.string.requestphoto)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String text = "$03*1#1$";
                                sendCommand(text, "requestphoto", "dummy");
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

            }
        });

        // CompoundButton toggles itself before the click listener runs, so isChecked already gives
        // the requested new state, and the message describes that state.
        cameraSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(QuickSmsControl.this);
                alertBuilder.setTitle(R.string.warningtitle);
                String cameraStateText = "";
                if (cameraSwitch.isChecked()) cameraStateText = getString(R.string.cameraon);
                else cameraStateText = getString(R.string.cameraoff);
                alertBuilder.setMessage(cameraStateText);

                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The two command texts differ in one field, picked by the new switch
                        // state.
                        cameraState = cameraSwitch.isChecked() ? "on" : "off";
                        String text;
                        if (cameraState.equals("on")) text = "$01*27#1#1#2#10#1#2#0#1#0#1#0#1#0#0#OFF#OFF#OFF#OFF#1#0#1#OFF#OFF#0#0#0#0$";
                        else text = "$01*27#1#1#2#10#1#2#0#1#0#1#0#1#1#0#OFF#OFF#OFF#OFF#1#0#1#OFF#OFF#0#0#0#0$";
                        String param = "camswitch";
                        // value is the 31-field semicolon list that saveSettings expects. The last
                        // field, index 30, carries the new state: turning the camera off ends the
                        // list in ";full;off", which is stored as camswitch "off&" plus the send
                        // time.
                        String value = "photo;on;off;24MP;HD720p;1;1;10;off;0;0;0;mid;off;0;0;0;off;0;0;0;0;off;0;0;0;0;on;balanced;full;" + cameraState;
                        sendCommand(text, param, value);
                    }
                };
                alertBuilder.setPositiveButton("Ok", positiveListener);

                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reverses the toggle the click already made, so the switch goes
                        // back to the state it showed before the click.
                        if (cameraSwitch.isChecked()) cameraSwitch.setChecked(false);
                        else cameraSwitch.setChecked(true);
                    }
                };
                alertBuilder.setNegativeButton(R.string.cancel, negativeListener);

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Closing the dialog without a button (back or an outside tap) reverts the
                        // switch in the same way.
                        if (cameraSwitch.isChecked()) cameraSwitch.setChecked(false);
                        else cameraSwitch.setChecked(true);
                    }
                };
                alertBuilder.setOnCancelListener(cancelListener);

                alertBuilder.show();
            }
        });

        // Builds a new mode dialog on each click and pre-checks the button that matches the cached
        // mode.
        findViewById(R.id.tb4rowmode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                modeDialog = new Dialog(QuickSmsControl.this, R.style.DialogWithTitle);
                modeDialog.setContentView(R.layout.sif4g_setmode);

                //set dialog layout params
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                // Copying the window's current attributes first keeps its other settings; only the
                // width and height are forced to wrap content.
                layoutParams.copyFrom(modeDialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                modeDialog.getWindow().setAttributes(layoutParams);
                modeDialog.setTitle(R.string.mode);

                // Radiogroup
                final RadioGroup radioGroup = modeDialog.findViewById(R.id.sif_radiogroup);
                RadioButton radioButton;
                switch (mode) {

                    case "photo":
                        radioButton = radioGroup.findViewById(R.id.rbmodecamera);
                        radioButton.setChecked(true);
                        break;

                    case "photo+video":
                        radioButton = radioGroup.findViewById(R.id.rbtncamvideo);
                        radioButton.setChecked(true);
                        break;

                    // Any other mode, including video10hd, video5fullhd and the initial empty
                    // string, pre-checks rbtnvideo10.
                    default:
                        radioButton = radioGroup.findViewById(R.id.rbtnvideo10);
                        radioButton.setChecked(true);
                        break;
                }

                Button sendButton = modeDialog.findViewById(R.id.btnSendMode);
                Button cancelButton = modeDialog.findViewById(R.id.btnModeCancel);

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedID = radioGroup.getCheckedRadioButtonId();
                        RadioButton rb = radioGroup.findViewById(selectedID);
                        // The choice is read by child position, not by id, so the group's first
                        // four children must stay in the order photo, video 10 HD, video 5 Full
                        // HD, photo plus video. An index outside 0 to 3 leaves text empty and mode
                        // unchanged.
                        int idx = radioGroup.indexOfChild(rb);
                        String text = "";
                        switch (idx) {
                            case 0:
                                // mode and the row label change at once, before the command goes
                                // out; the next refreshViews reads mode again from the database.
                                mode = "photo";
                                modeValueView.setText(R.string.photomode);
                                text = "$01*27#1#1#2#5#1#2#0#1#0#0#0#1#0#0#OFF#OFF#OFF#OFF#1#0#1#OFF#OFF#0#0#0#0$";
                                break;

                            case 1:
                                mode = "video10hd";
                                modeValueView.setText(R.string.videomode);
                                text = "$01*27#2#1#2#10#1#2#0#1#0#1#0#1#0#0#OFF#OFF#OFF#OFF#0#1#1#OFF#OFF#0#0#0#0$";
                                break;

                            case 2:
                                mode = "video5fullhd";
                                modeValueView.setText(R.string.videomode);
                                text = "$01*27#2#1#1#5#1#2#0#1#0#1#0#1#0#0#OFF#OFF#OFF#OFF#0#1#1#OFF#OFF#0#0#0#0$";
                                break;

                            case 3:
                                mode = "photo+video";
                                modeValueView.setText(R.string.photovideo3);
                                text = "$01*27#3#1#2#10#1#2#0#1#0#1#0#1#0#0#OFF#OFF#OFF#OFF#0#1#1#OFF#OFF#0#0#0#0$";
                                break;
                        }

                        String paramName = "mode";
                        // Unlike the camera switch, this value always ends in "on", so sending a
                        // mode also records camswitch as on. Example: index 2 stores mode as
                        // "video5fullhd&" plus the send time.
                        String paramValue = mode + ";on;off;24MP;HD720p;1;1;10;off;0;0;0;mid;off;0;0;0;off;0;0;0;0;off;0;0;0;0;on;balanced;full;on";
                        sendCommand(text, paramName, paramValue);
                        modeDialog.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        modeDialog.dismiss();
                    }
                });
                modeDialog.show();
            }
        });

        // Send-size dialog, built again on each click like the mode dialog, but it reads the
        // selection by button id rather than by position.
        findViewById(R.id.tbrowsendsize).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendSizeDialog = new Dialog(QuickSmsControl.this, R.style.DialogWithTitle);
                sendSizeDialog.setContentView(R.layout.sif4_sendsize);
                sendSizeDialog.setTitle(R.string.sendsize);

                RadioButton radioButton;
                // There is no default case: an unknown or empty sendSize leaves every button
                // unchecked.
                switch (sendSize) {
                    case "small":
                        radioButton = sendSizeDialog.findViewById(R.id.rbmodecamera);
                        radioButton.setChecked(true);
                        break;

                    case "medium":
                        radioButton = sendSizeDialog.findViewById(R.id.rbtncamvideo);
                        radioButton.setChecked(true);
                        break;

                    case "original":
                        radioButton = sendSizeDialog.findViewById(R.id.rbtnvideo);
                        radioButton.setChecked(true);
                        break;
                }

                Button sendSizeSendButton = sendSizeDialog.findViewById(R.id.btnSendMode);
                sendSizeSendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RadioGroup radioGroup = sendSizeDialog.findViewById(R.id.sif_radiogroup);
                        int selectedID = radioGroup.getCheckedRadioButtonId();
                        String text = "";
                        // If nothing is checked, the id is -1 and no case matches, so text stays
                        // empty and the old sendSize value is passed on unchanged.
                        switch (selectedID) {

                            case R.id.rbmodecamera:
                                sendSize = "small";
                                ((TextView)findViewById(R.id.tvsendsizevalue)).setText(R.string.small);
                                text = "$10*13#1#0#0#OFF#0#0#0#1#0#0#0#0#0$";
                                break;

                            case R.id.rbtncamvideo:
                                sendSize = "medium";
                                ((TextView)findViewById(R.id.tvsendsizevalue)).setText(R.string.medium);
                                text = "$10*13#1#1#0#OFF#0#0#0#1#0#0#0#0#0$";
                                break;

                            case R.id.rbtnvideo:
                                sendSize = "original";
                                ((TextView)findViewById(R.id.tvsendsizevalue)).setText(R.string.original);
                                text = "$10*13#1#2#0#OFF#0#0#0#1#0#0#0#0#0$";
                                break;
                        }
                        sendSizeDialog.dismiss();
                        sendCommand(text, "sendsize", sendSize);
                    }
                });

                Button cancelSendSizeButton = sendSizeDialog.findViewById(R.id.btnModeCancel);
                cancelSendSizeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendSizeDialog.dismiss();
                    }
                });

                sendSizeDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle that onCreate took from the shared helper; the helper object stays in
        // MainActivity.dbHelper.
        database.close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

    /**
     * Puts the affected row or rows in the pending state, then delivers text to phoneNumber by one
     * of two paths. With SEND_SMS granted, it starts SMSsender with the text, param and value as
     * extras and stores nothing itself. Otherwise it prepares an intent for the user's SMS app,
     * stores the setting through saveSettings and broadcasts sms_sent before opening that app.
     * This happens at once or after a warning dialog, depending on the smsdontshowagain
     * preference.
     */
    void sendCommand(final String text, final String param, final String value) {

        // View changes
        if (param.equals("sendsize") || param.equals("requestphoto")) {
            // Pending state means the spinner is shown and the three status markers are hidden.
            // Ids are resolved by name, so param "sendsize" needs sendsizeNotSent, sendsizePB,
            // sendsizeSent and sendsizeDeliv.
            findViewById(getResources().getIdentifier(param + "NotSent", "id", getPackageName())).setVisibility(View.INVISIBLE);
            findViewById(getResources().getIdentifier(param + "PB", "id", getPackageName())).setVisibility(View.VISIBLE);
            findViewById(getResources().getIdentifier(param + "Sent", "id", getPackageName())).setVisibility(View.INVISIBLE);
            findViewById(getResources().getIdentifier(param + "Deliv", "id", getPackageName())).setVisibility(View.INVISIBLE);
        }
        else {
            // Camera-switch and mode commands both rewrite the mode and camswitch columns, so both
            // rows go pending together.
            findViewById(getResources().getIdentifier("camswitchNotSent", "id", getPackageName())).setVisibility(View.INVISIBLE);
            findViewById(getResources().getIdentifier("camswitchPB", "id", getPackageName())).setVisibility(View.VISIBLE);
            findViewById(getResources().getIdentifier("camswitchSent", "id", getPackageName())).setVisibility(View.INVISIBLE);
            findViewById(getResources().getIdentifier("camswitchDeliv", "id", getPackageName())).setVisibility(View.INVISIBLE);
            findViewById(getResources().getIdentifier("modeNotSent", "id", getPackageName())).setVisibility(View.INVISIBLE);
            findViewById(getResources().getIdentifier("modePB", "id", getPackageName())).setVisibility(View.VISIBLE);
            findViewById(getResources().getIdentifier("modeSent", "id", getPackageName())).setVisibility(View.INVISIBLE);
            findViewById(getResources().getIdentifier("modeDeliv", "id", getPackageName())).setVisibility(View.INVISIBLE);
        }

        // Runtime permissions start at Android M, so below M the check uses ContextCompat and from
        // M on the activity's own checkSelfPermission. The two SDK tests exclude each other, so
        // exactly one check decides.
        boolean canSendSms = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED));
        canSendSms = canSendSms || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED));

        if (canSendSms) {
            Intent serviceIntent = new Intent(QuickSmsControl.this, SMSsender.class);
            // camtype is fixed to sifar4g, the table this activity reads; text, param and value
            // are the same three values the fallback path below stores locally.
            serviceIntent.putExtra("camtype", "sifar4g");
            serviceIntent.putExtra("number", phoneNumber);
            serviceIntent.putExtra("text", text);
            serviceIntent.putExtra("param", param);
            serviceIntent.putExtra("value", value);
            startService(serviceIntent);

        } else {
            Intent smsIntent;
            // From KitKat the default SMS app can be looked up, so the intent targets it directly
            // when one is set; when none is set, the system picks an app that handles smsto.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

                smsIntent = new Intent(Intent.ACTION_SENDTO);
                smsIntent.setType("text/plain");
                smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
                smsIntent.putExtra("sms_body", text);
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);

                if (defaultSmsPackageName != null) {
                    smsIntent.setPackage(defaultSmsPackageName);
                }
            }
            else {
                // Before KitKat the older mms-sms view intent is used, with exit_on_sent asking
                // the messaging app to return after sending.
                smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address", phoneNumber);
                smsIntent.putExtra("sms_body", text);
                smsIntent.putExtra("exit_on_sent", true);
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // With the preference set, no warning is shown. The setting is saved and sms_sent is
            // broadcast before the SMS app opens, so the row shows Sent as soon as the text is
            // handed over. If startActivity throws, sms_notsent replaces the marker, but
            // saveSettings has already stored the value.
            if (pref.getBoolean("smsdontshowagain", false)) {
                try {
                    saveSettings (param, value);

                    // View changes
                    LocalBroadcastManager.getInstance(QuickSmsControl.this).sendBroadcast(new Intent("sms_sent").putExtra("param", param));

                    startActivity(smsIntent);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Toast toast = Toast.makeText(this, "Error", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();

                    // View changes
                    LocalBroadcastManager.getInstance(QuickSmsControl.this).sendBroadcast(new Intent("sms_notsent").putExtra("param", param));
                }
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
                builder.setTitle(R.string.warningtitle);
                View dialogView = View.inflate(this, R.layout.sendsms, null);
                builder.setView(dialogView);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ((TextView) dialogView.findViewById(R.id.textView126)).setText(R.string.warningsendsmskitkat);
                }

                // The checkbox writes smsdontshowagain as soon as it changes, so ticking it and
                // then cancelling still hides this dialog the next time.
                final CheckBox checkBox = dialogView.findViewById(R.id.checkBox27);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) PreferenceManager.getDefaultSharedPreferences(QuickSmsControl.this).edit().putBoolean("smsdontshowagain", true).apply();
                        else PreferenceManager.getDefaultSharedPreferences(QuickSmsControl.this).edit().putBoolean("smsdontshowagain", false).apply();
                    }
                });

                // Set up the buttons
                builder.setPositiveButton(R.string.continuewithdefault, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same save, broadcast, launch order as the no-warning path, but without
                        // the try/catch around startActivity.
                        saveSettings (param, value);

                        // View changes
                        LocalBroadcastManager.getInstance(QuickSmsControl.this).sendBroadcast(new Intent("sms_sent").putExtra("param", param));

                        startActivity(smsIntent);
                    }
                });

                builder.setNegativeButton(R.string.grantpermission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens PermissionDialog for the sms permission; this button neither
                        // stores nor sends the command.
                        startActivity(new Intent(QuickSmsControl.this,PermissionDialog.class)
                                .putExtra("permission", "sms"));
                    }
                });

                // Closing the dialog without a button broadcasts sms_notsent, so the row leaves
                // its pending state and shows NotSent.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // View changes
                        LocalBroadcastManager.getInstance(QuickSmsControl.this).sendBroadcast(new Intent("sms_notsent").putExtra("param", param));
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Writes the setting into the pphone row of sifar4g. Each status column gets the current time
     * in milliseconds after an "&", the format that refreshViews and smsinfo split.
     */
    void saveSettings (String param, String value) {
        SQLiteDatabase database = new MainActivity.DatabaseHelper(QuickSmsControl.this).getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // For "sendsize" and "requestphoto" only field 0 is used. Every other param carries all 31
        // fields.
        String[] values_parsed = value.split(";");

        if (param.equals("sendsize") || param.equals("requestphoto")) {
            // Example: param sendsize with value "small" stores sendsize as "small&" plus the
            // current millis; requestphoto stores "dummy&" plus the current millis.
            contentValues.put(param, values_parsed[0] + "&" + String.valueOf(System.currentTimeMillis()));
        } else {
            // split drops trailing empty strings, so the value needs 31 non-empty trailing fields
            // for indexes up to 30 to exist. mode and camswitch get timestamps so both rows show
            // Sent; the other columns store plain values.
            contentValues.put("mode", values_parsed[0] + "&" + String.valueOf(System.currentTimeMillis()));
            contentValues.put("sendphoto", values_parsed[1]);
            contentValues.put("sendvideo", values_parsed[2]);
            contentValues.put("fotosize", values_parsed[3]);
            contentValues.put("videosize", values_parsed[4]);
            contentValues.put("fotonumber", values_parsed[5]);
            contentValues.put("sendpictures", values_parsed[6]);
            contentValues.put("videolength", values_parsed[7]);
            contentValues.put("delay", values_parsed[8]);
            contentValues.put("delayH", values_parsed[9]);
            contentValues.put("delayMin", values_parsed[10]);
            contentValues.put("delaySec", values_parsed[11]);
            contentValues.put("sense", values_parsed[12]);
            contentValues.put("lapse", values_parsed[13]);
            contentValues.put("lapseHH", values_parsed[14]);
            contentValues.put("lapseMM", values_parsed[15]);
            contentValues.put("lapseSS", values_parsed[16]);
            contentValues.put("timer", values_parsed[17]);
            contentValues.put("timeronHH", values_parsed[18]);
            contentValues.put("timeronMin", values_parsed[19]);
            contentValues.put("timeroffHH", values_parsed[20]);
            contentValues.put("timeroffMin", values_parsed[21]);
            contentValues.put("timer2", values_parsed[22]);
            contentValues.put("timer2onHH", values_parsed[23]);
            contentValues.put("timer2onMin", values_parsed[24]);
            contentValues.put("timer2offHH", values_parsed[25]);
            contentValues.put("timer2offMin", values_parsed[26]);
            contentValues.put("cycle", values_parsed[27]);
            contentValues.put("nightmode", values_parsed[28]);
            contentValues.put("flashpower", values_parsed[29]);
            contentValues.put("camswitch", values_parsed[30]+"&"+String.valueOf(System.currentTimeMillis()));
            // smsstatus stores only "&" and a time, so splitting it gives an empty first part
            // followed by the time.
            contentValues.put("smsstatus", "&"+String.valueOf(System.currentTimeMillis()));
        }

        // Only updates: if no row has this phone number, nothing is written and no row is
        // inserted.
        database.update("sifar4g", contentValues, "pphone=?", new String[]{phoneNumber});
        contentValues.clear();
        // This handle comes from a separate helper instance created above, so closing it leaves
        // the activity's database field open for refreshViews.
        database.close();
    }

    /**
     * Click handler for a status marker: the clicked view's resource entry name is used as the
     * column name, so the view id must equal a column such as sendsize. After the "&" split, part
     * 1 is shown as the sent time, and part 2 as the received time if present, else the "no"
     * string. A value without "&" shows no dialog.
     */
    public void smsinfo(View v) {
        String smsInfo = "";
        String param = getResources().getResourceEntryName(v.getId());
        String[] columnToReturn = {param};
        Cursor cursor = database.query("sifar4g", columnToReturn, "pphone=?", new String[]{phoneNumber}, null, null, null);
        if (cursor.moveToFirst()) {
            String[] valueSplit = cursor.getString(cursor.getColumnIndex(param)).split("&");
            if (valueSplit.length>1) {
                // The parts are epoch milliseconds, formatted as time then day-month-year;
                // Long.valueOf throws if a part is not a number.
                smsInfo = getString(R.string.comsent) + " " + new SimpleDateFormat("HH:mm:ss   dd-MM-yyyy").format(new Date(Long.valueOf(valueSplit[1])));
                smsInfo += "\n" + getString(R.string.comrec) + " ";
                if (valueSplit.length > 2) {
                    smsInfo += new SimpleDateFormat("HH:mm:ss   dd-MM-yyyy").format(new Date(Long.valueOf(valueSplit[2])));
                }
                else smsInfo += getString(R.string.no);

                AlertDialog dialog = new AlertDialog.Builder(QuickSmsControl.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(getString(R.string.comstatus))
                        .setMessage(smsInfo)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();
                ((TextView)dialog.findViewById(android.R.id.message)).setTextSize(16);
                ((TextView)dialog.findViewById(android.R.id.message)).setLineSpacing(10, 1);
            }
        }
        cursor.close();
    }

    /**
     * Rebuilds all four status rows and the switch, mode and send-size displays from the database
     * row for phoneNumber. The number of "&" parts picks the marker: two show Sent, three or more
     * show Deliv. For example, "small&T" gives Sent and "small&T&U" gives Deliv.
     */
    private void refreshViews() {

        String[] columnToReturn = {"requestphoto", "camswitch", "mode", "sendsize"};
        Cursor cursor = database.query("sifar4g", columnToReturn, "pphone=?" , new String[] {phoneNumber}, null, null, null);
        if (cursor.moveToFirst()) {

            // Only the part before the first "&" is state; the rest is timestamps for the markers.
            // requestphoto is read only in the marker loop below, not as state.
            cameraState = cursor.getString(cursor.getColumnIndex("camswitch")).split("&")[0];
            mode = cursor.getString(cursor.getColumnIndex("mode")).split("&")[0];
            sendSize = cursor.getString(cursor.getColumnIndex("sendsize")).split("&")[0];

            for (int i=0; i<4; i++) {
                String param = columnToReturn[i];
                String[] valueSplit = cursor.getString(cursor.getColumnIndex(param)).split("&");
                // A value with no "&" (one part) leaves that row's markers as they were.
                if (valueSplit.length>1) {
                    if (valueSplit.length==2) {
                        findViewById(getResources().getIdentifier(param + "PB", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(param + "NotSent", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(param + "Deliv", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(param + "Sent", "id", getPackageName())).setVisibility(View.VISIBLE);
                    }
                    else {
                        findViewById(getResources().getIdentifier(param + "Deliv", "id", getPackageName())).setVisibility(View.VISIBLE);
                        findViewById(getResources().getIdentifier(param + "PB", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(param + "NotSent", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(param + "Sent", "id", getPackageName())).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        // If no row matched, the cached fields keep their earlier values, and the displays below
        // use those.
        cursor.close();

        cameraSwitch.setChecked(cameraState.equals("on"));

        // Looked up here rather than in onCreate; since onCreate calls this method before setting
        // listeners, the mode dialog can rely on it.
        modeValueView = findViewById(R.id.tv4modevalue);
        // The two video modes share one label; an unknown or empty mode leaves the text unchanged.
        switch (mode) {

            case "photo":
                modeValueView.setText(R.string.photomode);
                break;

            case "video10hd":
                modeValueView.setText(R.string.videomode);
                break;

            case "video5fullhd":
                modeValueView.setText(R.string.videomode);
                break;

            case "photo+video":
                modeValueView.setText(R.string.photovideo3);
                break;
        }

        // Uses the same labels that the send-size dialog sets on send, so after each refresh the
        // row shows the stored size, or keeps its text for an unknown value.
        switch (sendSize) {

            case "small":
                ((TextView)findViewById(R.id.tvsendsizevalue)).setText(R.string.small);
                break;

            case "medium":
                ((TextView)findViewById(R.id.tvsendsizevalue)).setText(R.string.medium);
                break;

            case "original":
                ((TextView)findViewById(R.id.tvsendsizevalue)).setText(R.string.original);
                break;
        }
    }
}
