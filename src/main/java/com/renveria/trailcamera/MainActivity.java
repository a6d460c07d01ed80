/*
 * Runs the main screen: it wires the add and about buttons, asks for SEND_SMS on Android 6.0 and
 * later, opens the database helper and fills the list view from a CameraList, opening the
 * add-camera dialog straight away when that list is empty. Adding a camera takes two dialogs. The
 * first takes and normalises a phone number and rejects one already stored in table sifar4g. The
 * second takes a display name and inserts a row of default settings. After each list rebuild, a
 * posted task re-constrains the menu and logo by camera count, while intents and local broadcasts
 * show or hide the progress panel and trigger rebuilds.
 */
package com.renveria.trailcamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of the activity; onCreate assigns it before any
     * dialog can run, and both the duplicate lookup and the insert in the add flow go through it.
     */
    static DatabaseHelper dbHelper;
    /**
     * Replaced whole on every rebuild with the list from a fresh CameraList; its size decides the
     * menu layout in the posted constraint tasks.
     */
    ArrayList cameras;
    ListView listView;
    CameraAdapter adapter;
    private Dialog addDialog;
    /**
     * Kept after the dialogs close, so reopening the first dialog prefills the last number and
     * enables save at once.
     */
    String phoneNumber;
    /**
     * Kept like phoneNumber, so the name step prefills the last name typed when it is shown again.
     */
    String cameraName;
    /**
     * Registered in onCreate for the "sms_sent" and "sms_notsent" local actions and unregistered
     * in onDestroy; both actions hide the panel that the "smsprogress" intent shows.
     */
    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // INVISIBLE rather than GONE, so the panel keeps its space and the layout does not
            // shift.
            findViewById(R.id.llprogress).setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Builds the first step of adding a camera, the phone number entry; saving a new number opens
     * the second step, the name entry, which does the insert and list rebuild.
     */
    final void showAddDialog() {
        addDialog = new Dialog(MainActivity.this, R.style.DialogWithTitle);
        addDialog.setTitle(R.string.title_addcamera);
        View dview = LayoutInflater.from(MainActivity.this).inflate(R.layout.camaddphone, null);
        addDialog.setContentView(dview);
        ImageView cam = dview.findViewById(R.id.imcam);
        cam.setImageResource(R.drawable.willfine4g);
        final EditText phoneEdit = dview.findViewById(R.id.edtxt);
        // The back button, the extra button and the number label belong to the second step only,
        // so this step hides them in the shared layout.
        dview.findViewById(R.id.btn2).setVisibility(View.GONE);
        dview.findViewById(R.id.btn4).setVisibility(View.GONE);
        dview.findViewById(R.id.txtphone).setVisibility(View.GONE);
        final Button saveButton = dview.findViewById(R.id.btn3);
        // phoneNumber is non-null after any earlier save, including when the user comes back here
        // through the second step's back button.
        if (phoneNumber != null) {
            phoneEdit.setText(phoneNumber);
            saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The length is counted before separators are stripped, so "12-34" has five
                // characters and enables save even though only "1234" is looked up and stored.
                if (phoneEdit.getText().length() >= 5) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });
        dview.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                addDialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                phoneNumber = phoneEdit.getText().toString();
                // Strip separators and punctuation from the entered number
                phoneNumber = phoneNumber.replaceAll("-", "").replaceAll(" ", "").
                        replaceAll("[()]", "").replaceAll("/", "").replaceAll("[.]", "");
                // The lookup uses the stripped form, so "+1 (555) 123-4567" and "+15551234567"
                // count as the same camera; the plus sign is kept.
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = db.query("sifar4g", new String[]{"pphone"}, "pphone=?", new String[]{phoneNumber}, null, null, null);
                boolean match = false;
                // Cursor and database are closed on both branches before any UI work, so nothing
                // stays open while the toast or next dialog shows.
                if (cursor.getCount() > 0) {
                    match = true;
                    cursor.close();
                    db.close();
                } else {
                    cursor.close();
                    db.close();
                }
                // On a duplicate the first dialog stays open, so the user can edit the number and
                // try again.
                if (match) {
                    Toast toast = Toast.makeText(MainActivity.this, R.string.samenumber, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 100);
                    toast.show();
                } else {
                    // The second step inflates a fresh copy of the same layout and shows the other
                    // controls: the number label, the back button and a text-type name field.
                    addDialog.dismiss();
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.DialogWithTitle);
                    View dview = LayoutInflater.from(MainActivity.this).inflate(R.layout.camaddphone, null);
                    dialog.setContentView(dview);
                    dialog.setTitle(R.string.title_addcamera);
                    ImageView cam = dview.findViewById(R.id.imcam);
                    cam.setImageResource(R.drawable.willfine4g);
                    TextView tphone = dview.findViewById(R.id.txtphone);
                    tphone.setText(phoneNumber);
                    TextView thead = dview.findViewById(R.id.txt);
                    thead.setText(R.string.setnamemessage);
                    final EditText text = dview.findViewById(R.id.edtxt);
                    // The hint matches the default name stored below when the field is left blank.
                    text.setHint("LTE 4G");
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (cameraName != null && !cameraName.isEmpty()) {
                        text.setText(cameraName);
                    }
                    final Button oButton = dview.findViewById(R.id.btn3);
                    Button sButton = dview.findViewById(R.id.btn4);
                    sButton.setVisibility(View.GONE);
                    dview.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            dialog.dismiss();
                        }
                    });
                    // Back closes the name step and reopens the number step, which is prefilled
                    // from the phoneNumber saved above.
                    dview.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            dialog.dismiss();
                            showAddDialog();
                        }
                    });
                    oButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v1) {
                            cameraName = text.getText().toString();
                            // A blank name becomes "LTE 4G", so every stored row has a non-empty
                            // name.
                            if (cameraName.isEmpty()) {
                                cameraName = "LTE 4G";
                            }
                            dialog.dismiss();
                            SQLiteDatabase db = dbHelper.getReadableDatabase();
                            // Default settings for a new camera; each key must match a column made
                            // in DatabaseHelper.onCreate. The sms, smtp, mms, notif, push and
                            // refresh switches start "disabled".
                            ContentValues values = new ContentValues();
                            values.put("pphone", phoneNumber);
                            values.put("name", cameraName);
                            values.put("sms", "disabled");
                            values.put("smtp", "disabled");
                            values.put("mmsrefresh", "disabled");
                            values.put("smtprefresh", "disabled");
                            values.put("mms", "disabled");
                            values.put("notif", "disabled");
                            values.put("push", "disabled");
                            values.put("requestphoto", "dummy");
                            values.put("mode", "photo");
                            values.put("sendphoto", "1");
                            values.put("sendvideo", "1");
                            values.put("sendsize", "medium");
                            values.put("fotosize", "24MP");
                            values.put("videosize", "HD720p");
                            values.put("fotonumber", "1");
                            values.put("sendpictures", "1");
                            values.put("videolength", "10");
                            values.put("delay", "off");
                            values.put("delayH", "0");
                            values.put("delayMin", "0");
                            values.put("delaySec", "0");
                            values.put("serial", "");
                            values.put("sense", "mid");
                            values.put("lapse", "off");
                            values.put("lapseHH", "0");
                            values.put("lapseMM", "0");
                            values.put("lapseSS", "0");
                            values.put("MMSlimit", "0");
                            values.put("timer", "off");
                            values.put("timeronHH", "0");
                            values.put("timeronMin", "0");
                            values.put("timeroffHH", "0");
                            values.put("timeroffMin", "0");
                            values.put("timer2", "off");
                            values.put("timer2onHH", "0");
                            values.put("timer2onMin", "0");
                            values.put("timer2offHH", "0");
                            values.put("timer2offMin", "0");
                            values.put("SMScontrol", "alltime");
                            values.put("phone1", "");
                            values.put("phone2", "");
                            values.put("phone3", "");
                            values.put("phone4", "");
                            values.put("email1", "");
                            values.put("email2", "");
                            values.put("email3", "");
                            values.put("email4", "");
                            values.put("cycle", "on");
                            values.put("nightmode", "balanced");
                            values.put("flashpower", "full");
                            values.put("mms_", "on");
                            values.put("smtp_", "on");
                            values.put("ftp_", "off");
                            values.put("report", "off");
                            values.put("reportHH", "0");
                            values.put("reportMM", "0");
                            values.put("reportMM", "0");
                            values.put("camswitch", "on");
                            values.put("smsstatus", "");
                            values.put("smsstatusSend", "");
                            values.put("smsstatusPhones", "");
                            values.put("smsstatusEmails", "");
                            // Columns without a value here, such as smtpToMail, sound or
                            // keepfilesnumber, stay NULL in the new row because the schema gives
                            // them no default.
                            db.insert("sifar4g", null, values);
                            db.close();

                            // The list and adapter are rebuilt from a new CameraList rather than
                            // updated in place, so the new camera appears only through this
                            // rebuild.
                            CameraList clm = new CameraList();
                            cameras = clm.cameras;
                            adapter = new CameraAdapter(MainActivity.this, cameras);
                            listView.setAdapter(adapter);
                            // Posted rather than run at once, so it runs on a later pass of the
                            // main thread, after the adapter swap and the dialog dismissal have
                            // been handled.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // With three or more cameras the menu stretches down to the
                                    // logo (height MATCH_CONSTRAINT); with two or fewer the links
                                    // are cleared and it wraps its content. The same rule is
                                    // repeated in onCreate and onNewIntent, so change all three
                                    // together.
                                    if (cameras.size() > 2) {
                                        ConstraintSet cs = new ConstraintSet();
                                        cs.clone((ConstraintLayout) findViewById(R.id.cl));
                                        cs.connect(R.id.rlmenu, ConstraintSet.BOTTOM, R.id.logo, ConstraintSet.TOP);
                                        cs.connect(R.id.logo, ConstraintSet.TOP, R.id.rlmenu, ConstraintSet.BOTTOM);
                                        cs.constrainHeight(R.id.rlmenu, ConstraintSet.MATCH_CONSTRAINT);
                                        cs.applyTo((ConstraintLayout) findViewById(R.id.cl));
                                    } else {
                                        ConstraintSet cs = new ConstraintSet();
                                        cs.clone((ConstraintLayout) findViewById(R.id.cl));
                                        cs.clear(R.id.rlmenu, ConstraintSet.BOTTOM);
                                        cs.clear(R.id.logo, ConstraintSet.TOP);
                                        cs.constrainHeight(R.id.rlmenu, ConstraintSet.WRAP_CONTENT);
                                        cs.applyTo((ConstraintLayout) findViewById(R.id.cl));
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                }
            }
        });
        addDialog.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The add and help buttons are looked up inside the rlmenu container, the same view whose
        // height the constraint tasks change.
        findViewById(R.id.rlmenu).findViewById(R.id.tbadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showAddDialog();
            }
        });
        findViewById(R.id.rlmenu).findViewById(R.id.tbhelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
                        R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setTitle(R.string.abouttitle);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.about, null);
                builder.setView(view);
                // Catches a failed package lookup, so the about dialog still opens with the
                // version text left as inflated.
                try {
                    TextView t = view.findViewById(R.id.textView89);
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    t.setText(getString(R.string.version, pInfo.versionName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.findViewById(R.id.button14).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SENDTO with a bare "mailto:" URI restricts the chooser to email
                        // apps; the address and subject go in as extras.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setData(Uri.parse("mailto:"));
                        try {
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " +
                                    getString(R.string.version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " +
                                    getString(R.string.version, ""));
                        }
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"test@test.com"});
                        // startActivity throws when no app can handle the intent; catching it
                        // keeps the about dialog open instead of crashing.
                        try {
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.writetosupport)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The handler is empty because AlertDialog dismisses itself after any button
                // press.
                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int i) {
                    }
                });
                builder.show();
            }
        });
        // Runtime permission requests exist only from API 23, so older devices skip this; request
        // code 789 is also the one PermissionDialog uses for its "sms" prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.SEND_SMS}, 789);
            }
        }
        // Must come before the list load and before showAddDialog, both of which reach the
        // database through this static field.
        dbHelper = new DatabaseHelper(this);
        listView = findViewById(R.id.list_view);
        CameraList clm = new CameraList();
        cameras = clm.cameras;
        // With no cameras no adapter is set and the user is sent straight to the add flow; the
        // constraint task below still runs and chooses the wrap-content layout.
        if (cameras.size() == 0) {
            showAddDialog();
        } else {
            adapter = new CameraAdapter(MainActivity.this, cameras);
            listView.setAdapter(adapter);
        }
        // Rearrange menu and logo constraints depending on the number of cameras
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (cameras.size() > 2) {
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone((ConstraintLayout) findViewById(R.id.cl));
                    cs.connect(R.id.rlmenu, ConstraintSet.BOTTOM, R.id.logo, ConstraintSet.TOP);
                    cs.connect(R.id.logo, ConstraintSet.TOP, R.id.rlmenu, ConstraintSet.BOTTOM);
                    cs.constrainHeight(R.id.rlmenu, ConstraintSet.MATCH_CONSTRAINT);
                    cs.applyTo((ConstraintLayout) findViewById(R.id.cl));
                } else {
                    ConstraintSet cs = new ConstraintSet();
                    cs.clone((ConstraintLayout) findViewById(R.id.cl));
                    cs.clear(R.id.rlmenu, ConstraintSet.BOTTOM);
                    cs.clear(R.id.logo, ConstraintSet.TOP);
                    cs.constrainHeight(R.id.rlmenu, ConstraintSet.WRAP_CONTENT);
                    cs.applyTo((ConstraintLayout) findViewById(R.id.cl));
                }
            }
        });

        // One receiver handles both outcomes, since each simply ends the progress display.
        IntentFilter filter = new IntentFilter("sms_sent");
        filter.addAction("sms_notsent");
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so it is not kept after the activity is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ("smsprogress"): {
                    // VISIBLE here is undone by progressReceiver when "sms_sent" or "sms_notsent"
                    // arrives.
                    findViewById(R.id.llprogress).setVisibility(View.VISIBLE);
                    break;
                }
                case ("updatelist"): {
                    CameraList clm = new CameraList();
                    cameras = clm.cameras;
                    adapter = new CameraAdapter(MainActivity.this, cameras);
                    listView.setAdapter(adapter);

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cameras.size() > 2) {
                                ConstraintSet cs = new ConstraintSet();
                                cs.clone((ConstraintLayout) findViewById(R.id.cl));
                                cs.connect(R.id.rlmenu, ConstraintSet.BOTTOM, R.id.logo, ConstraintSet.TOP);
                                cs.connect(R.id.logo, ConstraintSet.TOP, R.id.rlmenu, ConstraintSet.BOTTOM);
                                cs.constrainHeight(R.id.rlmenu, ConstraintSet.MATCH_CONSTRAINT);
                                cs.applyTo((ConstraintLayout) findViewById(R.id.cl));
                            } else {
                                ConstraintSet cs = new ConstraintSet();
                                cs.clone((ConstraintLayout) findViewById(R.id.cl));
                                cs.clear(R.id.rlmenu, ConstraintSet.BOTTOM);
                                cs.clear(R.id.logo, ConstraintSet.TOP);
                                cs.constrainHeight(R.id.rlmenu, ConstraintSet.WRAP_CONTENT);
                                cs.applyTo((ConstraintLayout) findViewById(R.id.cl));
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Opens database "cam.db" at version 1 and creates its single table, sifar4g, on first use; it
     * keeps the Context it was built with.
     */
    public final static class DatabaseHelper extends SQLiteOpenHelper {

        Context context;

        public DatabaseHelper(Context context) {
            super(context, "cam.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is the autoincrement key, and the remaining columns are strings. The columns from
            // smtpToMail on have no declared type, so SQLite stores whatever value type is bound
            // to them.
            db.execSQL("create table sifar4g (id integer primary key autoincrement," +
                    "pphone text,requestphoto text,name text,mode text,sendphoto text,sendvideo text," +
                    "sendsize text,fotosize text,videosize text,fotonumber text,sendpictures text," +
                    "videolength text,delay text,delayH text,delayMin text,delaySec text," +
                    "serial text,sense text,lapse text,lapseHH text,lapseMM text,lapseSS text," +
                    "MMSlimit text,timer text,timeronHH text,timeronMin text,timeroffHH text," +
                    "timeroffMin text,timer2 text,timer2onHH text,timer2onMin text,timer2offHH text," +
                    "timer2offMin text,SMScontrol text,phone1 text,phone2 text,phone3 text," +
                    "phone4 text,email1 text,email2 text,email3 text,email4 text,cycle text," +
                    "nightmode text,flashpower text,mms_ text,smtp_ text," +
                    "ftp_ text,report text,reportHH text,reportMM text,camswitch text," +
                    "smtpToMail,smtpFromMail,smtpToPassword,sms,smtp,push,mms,notif,notifExpand,sound,vibration," +
                    "smtprefresh,keepfilesnumber,smsstatus,smsstatusSend,smsstatusPhones,smsstatusEmails," +
                    "mmsrefresh" +
                    ");");
        }

        /**
         * Does nothing; with the version fixed at 1 in the constructor, the helper has no upgrade
         * to apply.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int i, int i1) {

        }
    }
}
