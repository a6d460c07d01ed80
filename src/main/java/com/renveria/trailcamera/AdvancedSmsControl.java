/*
 * Shows and edits one camera's advanced settings, stored in the "sifar4g" row whose pphone column
 * matches the phone passed in the starting intent, and shows the send and delivery state of the
 * last settings SMS. onCreate loads every setting into string fields and closes its database
 * handle, then calls setupDialogs. setupDialogs builds one dialog per setting. Each dialog's OK
 * handler rewrites the setting string and its matching code field, and Cancel leaves them alone.
 * setupDialogs also creates the shared layoutParams that showSendDialog reuses, so it must run
 * before any send. Three parts drive the status views: updateSmsStatus reads the stored column,
 * the local broadcast receiver reacts to live events, and smsinfo opens a detailed popup.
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that needs the intent extra "phone" and uses "tname" as the toolbar subtitle. If no
 * database row matches the phone, it finishes right after creation without building any dialog.
 */
public class AdvancedSmsControl extends AppCompatActivity {

    /*** Инициализация переменных диалогов ***/
    String mode, phone, tableName, cameraName, spareName, photoSize, videoSize, photoNumber, videoLength, camSwitch,
            delay, delayHour, delayMinute, delaySecond, serial, sense,
            lapse, lapseHour, lapseMinute, lapseSecond, mmsLimit,
            timer, timerOnHour, timerOnMinute, timerOffHour, timerOffMinute,
            timer2, timer2OnHour, timer2OnMinute, timer2OffHour, timer2OffMinute,
            extraSetting, reservedSetting, optionalSetting, backupSetting, cycle, nightMode,
            sendPhoto, sendVideo, photoFlag, videoFlag,
            extraValue, extraCode, reservedCode, optionalCode, backupCode,
            flashPower, flashPowerCode, sendPictures,
            camSwitchCode = "1", modeCode = "0", photoSizeCode = "1", videoSizeCode = "2", spareTen = "10",
            spareOne = "1", senseCode = "0", delayText = "OFF", lapseText = "OFF", timerText = "OFF",
            timer2Text = "OFF", extraText = "OFF", cycleCode = "0", reservedText = "OFF", optionalText = "OFF",
            backupText = "OFF", nightModeCode = "1", letterCode = "O", spareFlag = "1", smsText,
            sendParam1, sendParam2, sendParam3, sendParam4, sendParam7, sendParam8, sendParam9,
            phonesParam1, phonesParam2, phonesParam3, phonesParam4,
            emailsParam1, emailsParam2, emailsParam3, emailsParam4;
    /**
     * Pieces of the last status column read, split on "&". Index 1 is the send time in
     * milliseconds. Index 2, when present, is the delivery time or the word "unknown". Both
     * updateSmsStatus and smsinfo write it, and smsinfo falls back to the earlier value when its
     * query finds no row.
     */
    private String[] smsParts;
    int spareFive = 5;
    /**
     * Switches inside the delay, time-lapse and two timer dialogs. Each switch's change listener
     * enables or disables the pickers of its own dialog together.
     */
    Switch delaySwitch, lapseSwitch, timerSwitch, timer2Switch;
    ContentValues values;
    SQLiteDatabase database;
    /**
     * Most of these dialogs are built once in setupDialogs and reused on every opening, so their
     * widgets keep their state between openings. timerDialog and timer2Dialog are instead rebuilt
     * on every tap of their table row.
     */
    Dialog modeDialog, photoSizeDialog, videoSizeDialog,
            senseDialog, videoLengthDialog, delayDialog, sdCycleDialog, nightModeDialog,
            intervalDialog, timerDialog, timer2Dialog, photoNumberDialog, camSwitchDialog;
    /**
     * setupDialogs gives the hour pickers 0 to 23 and the minute and second pickers 0 to 59.
     * photoNumberPicker runs from 1 to 5 and videoLengthPicker from 5 to 59, all without wrapping.
     */
    NumberPicker delayHourPicker, delayMinutePicker, delaySecondPicker,
            lapseHourPicker, lapseMinutePicker, lapseSecondPicker,
            timerOnHourPicker, timerOnMinutePicker, timerOffHourPicker, timerOffMinutePicker,
            timer2OnHourPicker, timer2OnMinutePicker, timer2OffHourPicker, timer2OffMinutePicker,
            videoLengthPicker, photoNumberPicker;
    TextView modeValue, videoLengthValue, sdCycleValue, nightModeValue, delayValue, lapseValue,
            timerValue, timer2Value, camSwitchValue;
    /**
     * One attributes object reused for every dialog. Each dialog first copies its own window
     * attributes into it, then sets wrap-content width and height, then writes it back, so
     * leftovers from a previous dialog are overwritten before use. It is created in setupDialogs,
     * and showSendDialog relies on that.
     */
    WindowManager.LayoutParams layoutParams;
    RadioGroup senseGroup;
    /**
     * Receives local broadcasts about the outgoing SMS. onCreate registers it only when a settings
     * row exists, and onDestroy unregisters it.
     */
    BroadcastReceiver smsReceiver;

    /**
     * Sets the status indicators from the stored column named by status. It first hides the label,
     * the failed mark and the progress bar, then reads that column for this phone and splits it on
     * "&". A third part other than "unknown" shows the delivered mark; otherwise at least two
     * parts show the sent mark. Example: "&1700" splits into ["", "1700"], so only the sent mark
     * appears, while "&1700&1800" shows delivered. The label reappears only when status is
     * "smsstatus".
     */
    void updateSmsStatus(String status) {
        // The first hide is wrapped so that a failure there is printed instead of stopping the
        // rest of the refresh.
        try {
            findViewById(R.id.smsstatus).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.smsstatusNotSent2).setVisibility(View.INVISIBLE);
        findViewById(R.id.smsstatusPB).setVisibility(View.INVISIBLE);
        // Opens its own readable handle from the shared helper and closes it at the end. onCreate
        // has already closed its own handle by the time setupDialogs calls this method.
        SQLiteDatabase database = MainActivity.dbHelper.getReadableDatabase();
        Cursor cursor = database.query("sifar4g", new String[]{status},
                "pphone=?", new String[]{phone}, null, null, null);
        // With no matching row, nothing below runs, and the sent and delivered marks stay as they
        // were.
        if (cursor.moveToFirst()) {
            smsParts = cursor.getString(cursor.getColumnIndex(status)).split("&");
            // A third part equal to "unknown" counts as not delivered, so it falls through to the
            // sent branch below. Neither branch hides the other mark; the send button's click
            // handler resets both before each new send.
            if (smsParts.length > 2 && !smsParts[2].equals("unknown")) {
                findViewById(R.id.smsstatusDeliv).setVisibility(View.VISIBLE);
                switch (status) {
                    case "smsstatus":
                        findViewById(R.id.smsstatus).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } else if (smsParts.length > 1) {
                findViewById(R.id.smsstatusSent).setVisibility(View.VISIBLE);
                switch (status) {
                    case "smsstatus":
                        findViewById(R.id.smsstatus).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
        cursor.close();
        database.close();
    }

    /**
     * Opens the confirmation dialog for a send. tag is handed to the send and cancel listeners,
     * and the send button's handler passes "control". The dialog is sized to its content through
     * layoutParams, so setupDialogs must have run first. When SEND_SMS is not granted, a note
     * dialog follows once the confirmation closes, whatever closed it.
     */
    private void showSendDialog(String tag) {
        // A new confirmation dialog is built for every send, so each opening gets fresh listener
        // objects bound to that tag.
        final Dialog confirm = new Dialog(this, R.style.DialogWithTitle);
        confirm.setContentView(R.layout.confdialog);
        layoutParams.copyFrom(confirm.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        confirm.getWindow().setAttributes(layoutParams);
        confirm.setTitle(R.string.warningtitle);
        // The confirmation layout uses the same button ids as every settings dialog, btnSendMode
        // for the positive action and btnModeCancel for the negative one.
        Button btnSend = confirm.findViewById(R.id.btnSendMode);
        Button btnCancel = confirm.findViewById(R.id.btnModeCancel);
        btnSend.setOnClickListener(new SmsSendClickListener(this, tag, confirm));
        // Restores the stored status over the row that the send button made visible just before
        // this dialog opened.
        btnCancel.setOnClickListener(new SmsStatusButtonListener(this, tag, confirm));
        // Если смс запрещены, то включить режим отображения окна предупреждения при закрытии диалога
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)) {
            // This listener is attached only when the check above finds SEND_SMS missing. Before
            // API 23 the compat helper does the check; from 23 on the activity's own method does.
            // With the permission granted, closing the confirmation shows nothing further.
            confirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The note is a new dialog built inside this listener each time. It gets the
                    // same wrap-content sizing, a note title and one button that closes it.
                    // Closing it by any route hands off to SmsStatusDismissListener with this
                    // activity.
                    final Dialog wrong = new Dialog(AdvancedSmsControl.this, R.style.DialogWithTitle);
                    wrong.setContentView(R.layout.perm);
                    layoutParams.copyFrom(wrong.getWindow().getAttributes());
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    wrong.getWindow().setAttributes(layoutParams);
                    wrong.setTitle(R.string.note);
                    Button btnO = wrong.findViewById(R.id.btnO);
                    btnO.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wrong.dismiss();
                        }
                    });
                    wrong.setOnDismissListener(new SmsStatusDismissListener(AdvancedSmsControl.this));
                    wrong.show();
                }
            });
        }
        // при отмене диалога скрыть статус отправки
        // Back or a touch outside cancels the dialog without any button, so the status is restored
        // here as well. Dismiss, and the permission note when it applies, still follows.
        confirm.setOnCancelListener(new SmsStatusCancelListener(this));
        confirm.show();
    }

    /**
     * Builds every settings dialog and wires the labels and value texts that open them. Each
     * section follows one pattern. First it shows the loaded value and derives its code. A tap on
     * the label or the value opens the dialog pre-set to the committed value. OK copies the
     * dialog's choice into both the setting string and its code. Every field read here comes from
     * onCreate, so each must be non-null, and the numeric ones must parse with Integer.valueOf.
     */
    private void setupDialogs() {
        // Runs first so the status row shows the stored state before any dialog exists.
        updateSmsStatus("smsstatus");

        // Создание диалоговых окон
        layoutParams = new WindowManager.LayoutParams();

            /*** MODE ***/
        modeDialog = new Dialog(this, R.style.DialogWithTitle);
        // The mode dialog holds a three-button group with children photo, photo plus video and
        // video, in that order; below they map to codes "1", "3" and "2". It also has two
        // checkboxes that feed sendPhoto and sendVideo.
        modeDialog.setContentView(R.layout.sif4g_setmode_advanced);
        layoutParams.copyFrom(modeDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        modeDialog.getWindow().setAttributes(layoutParams);
        modeDialog.setTitle(R.string.mode);

        // The label and value views belong to the activity layout, not the dialog, so they are
        // looked up on the activity.
        final TextView modeLabel = findViewById(R.id.tv4mode);
        modeValue = findViewById(R.id.tv4modevalue);

        final CheckBox photoCheck = modeDialog.findViewById(R.id.chPhoto);
        final CheckBox videoCheck = modeDialog.findViewById(R.id.chVideo);

        final RadioGroup modeGroup = modeDialog.findViewById(R.id.sif_radiogroup);
        // Runs whenever the checked button changes, including programmatic check() calls below,
        // and keeps the checkboxes in line with the mode. Photo-only disables and clears the video
        // box. Video-only disables and clears the photo box. The combined mode enables both and
        // loads them from sendPhoto and sendVideo. Those two fields must be loaded before any
        // check() call here.
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbmodecamera:
                        modeCode = "1";
                        photoCheck.setChecked(sendPhoto.equals("on"));
                        photoCheck.setEnabled(true);
                        videoCheck.setChecked(false);
                        videoCheck.setEnabled(false);
                        break;
                    case R.id.rbtncamvideo:
                        modeCode = "3";
                        photoCheck.setEnabled(true);
                        videoCheck.setEnabled(true);
                        if (sendPhoto.equals("on")) {
                            photoFlag = "1";
                            photoCheck.setChecked(true);
                        } else {
                            photoFlag = "0";
                            photoCheck.setChecked(false);
                        }
                        if (sendVideo.equals("on")) {
                            videoFlag = "1";
                            videoCheck.setChecked(true);
                        } else {
                            videoFlag = "0";
                            videoCheck.setChecked(false);
                        }
                        break;
                    case R.id.rbtnvideo:
                        modeCode = "2";
                        photoCheck.setChecked(false);
                        photoCheck.setEnabled(false);
                        videoCheck.setChecked(sendVideo.equals("on"));
                        videoCheck.setEnabled(true);
                        break;
                }
            }
        });
        // Initial display from the loaded mode. Any value other than "photo" and "photo+video" is
        // treated as video: child 2 and code "2". In photo mode photoFlag is "1" and videoFlag
        // "0", and in video mode the reverse. The combined mode reads both flags from sendPhoto
        // and sendVideo, for example "on" and "off" give "1" and "0".
        switch (mode) {
            case "photo":
                // check() runs the group listener above when it changes the selection, which sets
                // the checkboxes for that mode before the label text is set.
                modeGroup.check(modeGroup.getChildAt(0).getId());
                modeValue.setText(R.string.photomode);
                modeCode = "1";
                photoFlag = "1";
                videoFlag = "0";
                break;
            case "photo+video":
                modeGroup.check(modeGroup.getChildAt(1).getId());
                modeValue.setText(R.string.photovideo3);
                modeCode = "3";
                if (sendPhoto.equals("on")) {
                    photoFlag = "1";
                } else {
                    photoFlag = "0";
                }
                if (sendVideo.equals("on")) {
                    videoFlag = "1";
                } else {
                    videoFlag = "0";
                }
                break;
            default:
                modeGroup.check(modeGroup.getChildAt(2).getId());
                modeValue.setText(R.string.videomode);
                modeCode = "2";
                photoFlag = "0";
                videoFlag = "1";
                break;
        }
        // Opening re-selects the committed mode and its code, discarding any unconfirmed choice
        // left from a cancelled opening. check() on a button that is already checked does not run
        // the group listener, so the checkboxes are set explicitly here as well.
        modeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case "photo":
                        modeGroup.check(modeGroup.getChildAt(0).getId());
                        modeCode = "1";
                        photoCheck.setChecked(sendPhoto.equals("on"));
                        videoCheck.setChecked(false);
                        videoCheck.setEnabled(false);
                        break;
                    case "photo+video":
                        modeGroup.check(modeGroup.getChildAt(1).getId());
                        modeCode = "3";
                        photoCheck.setEnabled(true);
                        videoCheck.setEnabled(true);
                        if (sendPhoto.equals("on")) {
                            photoFlag = "1";
                            photoCheck.setChecked(true);
                        } else {
                            photoFlag = "0";
                            photoCheck.setChecked(false);
                        }
                        if (sendVideo.equals("on")) {
                            videoFlag = "1";
                            videoCheck.setChecked(true);
                        } else {
                            videoFlag = "0";
                            videoCheck.setChecked(false);
                        }
                        break;
                    default:
                        modeGroup.check(modeGroup.getChildAt(2).getId());
                        modeCode = "2";
                        photoCheck.setChecked(false);
                        photoCheck.setEnabled(false);
                        videoCheck.setChecked(sendVideo.equals("on"));
                        break;
                }
                modeDialog.show();
            }
        });
        // Same steps as the label's handler, so tapping either the label or the value opens an
        // identical dialog.
        modeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode) {
                    case "photo":
                        modeGroup.check(modeGroup.getChildAt(0).getId());
                        modeCode = "1";
                        photoCheck.setChecked(sendPhoto.equals("on"));
                        videoCheck.setChecked(false);
                        videoCheck.setEnabled(false);
                        break;
                    case "photo+video":
                        modeGroup.check(modeGroup.getChildAt(1).getId());
                        modeCode = "3";
                        photoCheck.setEnabled(true);
                        videoCheck.setEnabled(true);
                        if (sendPhoto.equals("on")) {
                            photoFlag = "1";
                            photoCheck.setChecked(true);
                        } else {
                            photoFlag = "0";
                            photoCheck.setChecked(false);
                        }
                        if (sendVideo.equals("on")) {
                            videoFlag = "1";
                            videoCheck.setChecked(true);
                        } else {
                            videoFlag = "0";
                            videoCheck.setChecked(false);
                        }
                        break;
                    default:
                        modeGroup.check(modeGroup.getChildAt(2).getId());
                        modeCode = "2";
                        photoCheck.setChecked(false);
                        photoCheck.setEnabled(false);
                        videoCheck.setChecked(sendVideo.equals("on"));
                        break;
                }
                modeDialog.show();
            }
        });
        // The positive button shares its id with the confirmation dialog and is relabelled "OK"
        // here, because this dialog only stores the choice locally.
        Button modeOk = modeDialog.findViewById(R.id.btnSendMode);
        Button modeCancel = modeDialog.findViewById(R.id.btnModeCancel);
        modeOk.setText("OK");
        // Commits by the index of the checked child, not its id, so the button order in the layout
        // decides the mode. Example: the middle button gives mode "photo+video" and code "3". It
        // then sets sendPhoto and sendVideo to "on" or "off" from the two boxes, with photoFlag
        // and videoFlag "1" or "0" to match.
        modeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRadio = modeGroup.findViewById(modeGroup.getCheckedRadioButtonId());
                switch (modeGroup.indexOfChild(selectedRadio)) {
                    case 0:
                        mode = "photo";
                        modeValue.setText(R.string.photomode);
                        modeCode = "1";
                        if (photoCheck.isChecked()) {
                            photoFlag = "1";
                            sendPhoto = "on";
                        } else {
                            photoFlag = "0";
                            sendPhoto = "off";
                        }
                        videoFlag = "0";
                        break;
                    case 1:
                        mode = "photo+video";
                        modeValue.setText(R.string.photovideo3);
                        modeCode = "3";
                        if (photoCheck.isChecked()) {
                            photoFlag = "1";
                            sendPhoto = "on";
                        } else {
                            photoFlag = "0";
                            sendPhoto = "off";
                        }
                        if (videoCheck.isChecked()) {
                            videoFlag = "1";
                            sendVideo = "on";
                        } else {
                            videoFlag = "0";
                            sendVideo = "off";
                        }
                        break;
                    case 2:
                        // Video mode always sets photoFlag to "0" and sendPhoto to "off", whatever
                        // the photo box shows. Only the video box is read.
                        mode = "video";
                        modeValue.setText(R.string.videomode);
                        modeCode = "2";
                        photoFlag = "0";
                        sendPhoto = "off";
                        if (videoCheck.isChecked()) {
                            videoFlag = "1";
                            sendVideo = "on";
                        } else {
                            videoFlag = "0";
                            sendVideo = "off";
                        }
                        break;
                }
                modeDialog.dismiss();
            }
        });
        // Cancel only closes the dialog, so mode, its code and both send flags keep their
        // committed values.
        modeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeDialog.dismiss();
            }
        });

            /*** FOTO SIZE ***/
        photoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
        // Photo size section. The group's children are 24MP, 12MP and 8MP in that order, with
        // codes "1", "2" and "3".
        photoSizeDialog.setContentView(R.layout.sif_photosize);
        layoutParams.copyFrom(photoSizeDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        photoSizeDialog.getWindow().setAttributes(layoutParams);
        photoSizeDialog.setTitle(R.string.fotosize);

        final TextView photoSizeLabel = findViewById(R.id.tv4fotosize);
        final TextView photoSizeValue = findViewById(R.id.tv4fotosizevalue);

        final RadioGroup photoSizeGroup = photoSizeDialog.findViewById(R.id.radiogroup);

        photoSizeValue.setText(photoSize);
        // Derives the code from the loaded size. Only 12MP and 8MP are matched, so 24MP or any
        // other string keeps the field's default "1". For example, "8MP" gives "3".
        photoSizeCode = photoSize.equals("12MP") ? "2" : photoSize.equals("8MP") ? "3" : photoSizeCode;

        // Pre-checks the button for the committed size and resets the code to match. An
        // unrecognized size leaves the group and the code as they were.
        photoSizeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (photoSize) {
                    case "24MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(0).getId());
                        photoSizeCode = "1";
                        break;
                    case "12MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(1).getId());
                        photoSizeCode = "2";
                        break;
                    case "8MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(2).getId());
                        photoSizeCode = "3";
                        break;
                }
                photoSizeDialog.show();
            }
        });
        photoSizeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (photoSize) {
                    case "24MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(0).getId());
                        photoSizeCode = "1";
                        break;
                    case "12MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(1).getId());
                        photoSizeCode = "2";
                        break;
                    case "8MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(2).getId());
                        photoSizeCode = "3";
                        break;
                }
                photoSizeDialog.show();
            }
        });
        Button photoSizeOk = photoSizeDialog.findViewById(R.id.btnSendMode);
        Button photoSizeCancel = photoSizeDialog.findViewById(R.id.btnModeCancel);
        photoSizeOk.setText("OK");
        // Commits by child index. Example: the last button gives "8MP" and code "3". If no button
        // is checked, no case matches: size and code keep their committed values and the value
        // text is refreshed from them.
        photoSizeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRadio = photoSizeGroup.findViewById(photoSizeGroup.getCheckedRadioButtonId());
                switch (photoSizeGroup.indexOfChild(selectedRadio)) {
                    case 0:
                        photoSize = "24MP";
                        photoSizeCode = "1";
                        break;
                    case 1:
                        photoSize = "12MP";
                        photoSizeCode = "2";
                        break;
                    case 2:
                        photoSize = "8MP";
                        photoSizeCode = "3";
                        break;
                }
                photoSizeValue.setText(photoSize);
                photoSizeDialog.dismiss();
            }
        });
        photoSizeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoSizeDialog.dismiss();
            }
        });

        /*** VIDEO SIZE ***/
        videoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
        // Video size section. The children are HD1080p, HD720p and VGA in that order, with codes
        // "1", "2" and "3".
        videoSizeDialog.setContentView(R.layout.setvideosize_sifar);
        layoutParams.copyFrom(videoSizeDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoSizeDialog.getWindow().setAttributes(layoutParams);
        videoSizeDialog.setTitle(R.string.videosize);

        final TextView videoSizeLabel = findViewById(R.id.tv4videosize);
        final TextView videoSizeValue = findViewById(R.id.tv4videosizevalue);

        final RadioGroup videoSizeGroup = videoSizeDialog.findViewById(R.id.radiogroup);

        videoSizeValue.setText(videoSize);
        // Only HD1080p and VGA are matched. HD720p, like any other value, keeps the field's
        // default "2". Example: "VGA" gives "3".
        videoSizeCode = videoSize.equals("HD1080p") ? "1" : videoSize.equals("VGA") ? "3" : videoSizeCode;

        videoSizeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (videoSize) {
                    case "HD1080p":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(0).getId());
                        videoSizeCode = "1";
                        break;
                    case "HD720p":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(1).getId());
                        videoSizeCode = "2";
                        break;
                    case "VGA":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(2).getId());
                        videoSizeCode = "3";
                        break;
                }
                videoSizeDialog.show();
            }
        });
        videoSizeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (videoSize) {
                    case "HD1080p":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(0).getId());
                        videoSizeCode = "1";
                        break;
                    case "HD720p":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(1).getId());
                        videoSizeCode = "2";
                        break;
                    case "VGA":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(2).getId());
                        videoSizeCode = "3";
                        break;
                }
                videoSizeDialog.show();
            }
        });
        Button videoSizeOk = videoSizeDialog.findViewById(R.id.btnSendMode);
        Button videoSizeCancel = videoSizeDialog.findViewById(R.id.btnModeCancel);
        videoSizeOk.setText("OK");
        // Commits by child index. Example: the first button stores "HD1080p" with code "1", and
        // the value text then shows that name.
        videoSizeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRadio = videoSizeGroup.findViewById(videoSizeGroup.getCheckedRadioButtonId());
                switch (videoSizeGroup.indexOfChild(selectedRadio)) {
                    case 0:
                        videoSize = "HD1080p";
                        videoSizeCode = "1";
                        break;
                    case 1:
                        videoSize = "HD720p";
                        videoSizeCode = "2";
                        break;
                    case 2:
                        videoSize = "VGA";
                        videoSizeCode = "3";
                        break;
                }
                videoSizeValue.setText(videoSize);
                videoSizeDialog.dismiss();
            }
        });
        videoSizeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoSizeDialog.dismiss();
            }
        });

        /*** FOTO NUMBER IN ONE SHOT ***/
        photoNumberDialog = new Dialog(this, R.style.DialogWithTitle);
        // Photo-count section. The picker sets photoNumber from 1 to 5. Five checkboxes stand for
        // bits 1, 2, 4, 8 and 16 of the sendPictures mask, named check1 to check16 after their
        // bit.
        photoNumberDialog.setContentView(R.layout.sif4g_setphotonumber);
        photoNumberPicker = photoNumberDialog.findViewById(R.id.numberPicker2);
        photoNumberPicker.setMaxValue(5);
        photoNumberPicker.setMinValue(1);
        // The range is set before the value, so setValue accepts counts up to 5. photoNumber must
        // parse as an integer. The change listener is attached later, so this initial value does
        // not reset the checkboxes.
        photoNumberPicker.setValue(Integer.valueOf(photoNumber));
        photoNumberPicker.setWrapSelectorWheel(false);

        final CheckBox check16 = photoNumberDialog.findViewById(R.id.checkBox33);
        final CheckBox check8 = photoNumberDialog.findViewById(R.id.checkBox32);
        final CheckBox check4 = photoNumberDialog.findViewById(R.id.checkBox31);
        final CheckBox check2 = photoNumberDialog.findViewById(R.id.checkBox30);
        final CheckBox check1 = photoNumberDialog.findViewById(R.id.checkBox29);
        // Установка рабочего состояния чекбоксов
        int flag = Integer.valueOf(sendPictures);
        if ((flag & 1) > 0) {
            check1.setChecked(true);
        } else {
            check1.setChecked(false);
        }
        if ((flag & 2) > 0) {
            check2.setChecked(true);
        } else {
            check2.setChecked(false);
        }
        if ((flag & 4) > 0) {
            check4.setChecked(true);
        } else {
            check4.setChecked(false);
        }
        if ((flag & 8) > 0) {
            check8.setChecked(true);
        } else {
            check8.setChecked(false);
        }
        if ((flag & 16) > 0) {
            check16.setChecked(true);
        } else {
            check16.setChecked(false);
        }
        // Установка доступности чекбоксов в соответствии с указанным количеством фото
        switch (Integer.valueOf(photoNumber)) {
            case 1:
                check16.setChecked(false);
                check16.setEnabled(false);
                check8.setChecked(false);
                check8.setEnabled(false);
                check4.setChecked(false);
                check4.setEnabled(false);
                check2.setChecked(false);
                check2.setEnabled(false);
                check1.setChecked(true);
                check1.setEnabled(false);
                break;
            case 2:
                check16.setChecked(false);
                check16.setEnabled(false);
                check8.setChecked(false);
                check8.setEnabled(false);
                check4.setChecked(false);
                check4.setEnabled(false);
                check2.setEnabled(true);
                check1.setEnabled(true);
                break;
            case 3:
                check16.setChecked(false);
                check16.setEnabled(false);
                check8.setChecked(false);
                check8.setEnabled(false);
                check4.setEnabled(true);
                check2.setEnabled(true);
                check1.setEnabled(true);
                break;
            case 4:
                check16.setChecked(false);
                check16.setEnabled(false);
                check8.setEnabled(true);
                check4.setEnabled(true);
                check2.setEnabled(true);
                check1.setEnabled(true);
                break;
            case 5:
                check16.setEnabled(true);
                check8.setEnabled(true);
                check4.setEnabled(true);
                check2.setEnabled(true);
                check1.setEnabled(true);
                break;
        }
        // A user change of the count resets the selection to check1 alone and enables exactly the
        // first N boxes. Example: moving to 3 leaves check1 ticked, enables check2 and check4
        // unticked, and clears and disables check8 and check16.
        photoNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                switch (newVal) {
                    case 1:
                        check16.setChecked(false);
                        check16.setEnabled(false);
                        check8.setChecked(false);
                        check8.setEnabled(false);
                        check4.setChecked(false);
                        check4.setEnabled(false);
                        check2.setChecked(false);
                        check2.setEnabled(false);
                        check1.setChecked(true);
                        check1.setEnabled(false);
                        break;
                    case 2:
                        check16.setChecked(false);
                        check16.setEnabled(false);
                        check8.setChecked(false);
                        check8.setEnabled(false);
                        check4.setChecked(false);
                        check4.setEnabled(false);
                        check2.setChecked(false);
                        check2.setEnabled(true);
                        check1.setChecked(true);
                        check1.setEnabled(true);
                        break;
                    case 3:
                        check16.setChecked(false);
                        check16.setEnabled(false);
                        check8.setChecked(false);
                        check8.setEnabled(false);
                        check4.setChecked(false);
                        check4.setEnabled(true);
                        check2.setChecked(false);
                        check2.setEnabled(true);
                        check1.setChecked(true);
                        check1.setEnabled(true);
                        break;
                    case 4:
                        check16.setChecked(false);
                        check16.setEnabled(false);
                        check8.setChecked(false);
                        check8.setEnabled(true);
                        check4.setChecked(false);
                        check4.setEnabled(true);
                        check2.setChecked(false);
                        check2.setEnabled(true);
                        check1.setChecked(true);
                        check1.setEnabled(true);
                        break;
                    case 5:
                        check16.setChecked(false);
                        check16.setEnabled(true);
                        check8.setChecked(false);
                        check8.setEnabled(true);
                        check4.setChecked(false);
                        check4.setEnabled(true);
                        check2.setChecked(false);
                        check2.setEnabled(true);
                        check1.setChecked(true);
                        check1.setEnabled(true);
                        break;
                }
            }
        });

        // The photo-count dialog is sized after its pickers and boxes are set up. This is the same
        // layoutParams sequence as the other dialogs, just placed later in the section.
        layoutParams.copyFrom(photoNumberDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        photoNumberDialog.getWindow().setAttributes(layoutParams);
        photoNumberDialog.setTitle(R.string.photonumber);

        final TextView multiShotLabel = findViewById(R.id.tv4multishot);
        final TextView multiShotValue = findViewById(R.id.tv4multishotvalue);

        multiShotValue.setText(photoNumber);
        multiShotLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoNumberDialog.show();
            }
        });
        multiShotValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoNumberDialog.show();
            }
        });
        Button multiShotOk = photoNumberDialog.findViewById(R.id.btnSendMode);
        Button multiShotCancel = photoNumberDialog.findViewById(R.id.btnModeCancel);

        multiShotOk.setText("OK");
        // Commits the count and rebuilds the mask from the boxes. send starts at 0, so a bit is
        // set only for a ticked box. Example: check1 and check4 ticked give 1 | 4 = 5, stored as
        // "5". Every path that disables a box above also clears it, except check1, which is forced
        // on for a count of 1.
        multiShotOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoNumber = String.valueOf(photoNumberPicker.getValue());
                multiShotValue.setText(photoNumber);
                int send = 0;
                if (check1.isChecked()) {
                    send = 1;
                }
                if (check2.isChecked()) {
                    send = send | 2;
                } else {
                    send = send & ~2;
                }
                if (check4.isChecked()) {
                    send = send | 4;
                } else {
                    send = send & ~4;
                }
                if (check8.isChecked()) {
                    send = send | 8;
                } else {
                    send = send & ~8;
                }
                if (check16.isChecked()) {
                    send = send | 16;
                } else {
                    send = send & ~16;
                }
                sendPictures = String.valueOf(send);
                photoNumberDialog.dismiss();
            }
        });
        // Cancel only closes the dialog; photoNumber and sendPictures keep their committed values.
        multiShotCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoNumberDialog.dismiss();
            }
        });
        /*** SENSITIVITY ***/
        senseDialog = new Dialog(this, R.style.DialogWithTitle);
        // Sensitivity section. The sense values "high", "mid" and "low" map to group children 0, 1
        // and 2 and to codes "0", "1" and "2".
        senseDialog.setContentView(R.layout.sif_setsense);
        layoutParams.copyFrom(senseDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        senseDialog.getWindow().setAttributes(layoutParams);
        senseDialog.setTitle(R.string.pirsens);

        final TextView pirLabel = findViewById(R.id.tv4pir);
        final TextView pirValue = findViewById(R.id.tv4pirvalue);
        // An unrecognized sense leaves the value text as laid out and senseCode at its default
        // "0".
        switch (sense) {
            case "high":
                pirValue.setText(R.string.high);
                senseCode = "0";
                break;
            case "mid":
                pirValue.setText(R.string.middle);
                senseCode = "1";
                break;
            case "low":
                pirValue.setText(R.string.low);
                senseCode = "2";
                break;
        }
        senseGroup = senseDialog.findViewById(R.id.rgroup_sense);
        // Opening pre-checks the button for the committed sense and resets the code to match. An
        // unrecognized sense leaves both as they were.
        pirLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (sense) {
                    case "high":
                        senseGroup.check(senseGroup.getChildAt(0).getId());
                        senseCode = "0";
                        break;
                    case "mid":
                        senseGroup.check(senseGroup.getChildAt(1).getId());
                        senseCode = "1";
                        break;
                    case "low":
                        senseGroup.check(senseGroup.getChildAt(2).getId());
                        senseCode = "2";
                        break;
                }
                senseDialog.show();
            }
        });
        pirValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (sense) {
                    case "high":
                        senseGroup.check(senseGroup.getChildAt(0).getId());
                        senseCode = "0";
                        break;
                    case "mid":
                        senseGroup.check(senseGroup.getChildAt(1).getId());
                        senseCode = "1";
                        break;
                    case "low":
                        senseGroup.check(senseGroup.getChildAt(2).getId());
                        senseCode = "2";
                        break;
                }
                senseDialog.show();
            }
        });
        Button senseOk = senseDialog.findViewById(R.id.btnSendMode);
        Button senseCancel = senseDialog.findViewById(R.id.btnModeCancel);
        senseOk.setText("OK");
        // Commits by child index. Example: the last button gives sense "low", code "2" and the low
        // text. With no button checked, the committed sense is kept.
        senseOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRadio = senseGroup.findViewById(senseGroup.getCheckedRadioButtonId());
                switch (senseGroup.indexOfChild(selectedRadio)) {
                    case 0:
                        sense = "high";
                        pirValue.setText(R.string.high);
                        senseCode = "0";
                        break;
                    case 1:
                        sense = "mid";
                        pirValue.setText(R.string.middle);
                        senseCode = "1";
                        break;
                    case 2:
                        sense = "low";
                        pirValue.setText(R.string.low);
                        senseCode = "2";
                        break;
                }
                senseDialog.dismiss();
            }
        });
        senseCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senseDialog.dismiss();
            }
        });

        /*** VIDEO LENGTH ***/
        videoLengthValue = findViewById(R.id.tv4videolengthvalue);
        // Video length section. The stored value is shown exactly as loaded, and the picker limits
        // new values to 5 through 59.
        videoLengthValue.setText(videoLength);
        videoLengthDialog = new Dialog(this, R.style.DialogWithTitle);
        videoLengthDialog.setContentView(R.layout.setvideolength);
        layoutParams.copyFrom(videoLengthDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoLengthDialog.getWindow().setAttributes(layoutParams);
        videoLengthDialog.setTitle(R.string.videolength);
        videoLengthValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.show();
            }
        });
        final TextView videoLengthLabel = findViewById(R.id.tv4videolength);
        videoLengthLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.show();
            }
        });
        videoLengthPicker = videoLengthDialog.findViewById(R.id.numberPicker2);
        videoLengthPicker.setMaxValue(59);
        videoLengthPicker.setMinValue(5);
        // videoLength must parse as an integer. With wrapping off, NumberPicker clamps a stored
        // value outside 5 to 59 to the nearer bound.
        videoLengthPicker.setValue(Integer.valueOf(videoLength));
        videoLengthPicker.setWrapSelectorWheel(false);
        Button videoLengthOk = videoLengthDialog.findViewById(R.id.btnSendMode);
        Button videoLengthCancel = videoLengthDialog.findViewById(R.id.btnModeCancel);
        videoLengthOk.setText("OK");
        // Stores the picker value as a decimal string, for example "30", and shows it unchanged.
        videoLengthOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLength = String.valueOf(videoLengthPicker.getValue());
                videoLengthValue.setText(videoLength);
                videoLengthDialog.dismiss();
            }
        });
        videoLengthCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.dismiss();
            }
        });
        /*** DELAY ***/
        delayValue = findViewById(R.id.tv4delayvalue);
        // Delay section. When delay is anything but "off", delayText becomes a zero-padded
        // HH:MM:SS, built by testing the eight combinations of one- and two-digit parts. Example:
        // hour "5", minute "30" and second "7" hit the one-two-one case and give "05:30:07". Parts
        // of any other length leave delayText at "OFF". The visible text stays unpadded, as "5h:
        // 30m:7s".
        if (!delay.equals("off")) {
            if (delayHour.length() == 1 && delayMinute.length() == 1 && delaySecond.length() == 1) {
                delayText = "0" + delayHour + ":0" + delayMinute + ":0" + delaySecond;
            }
            if (delayHour.length() == 1 && delayMinute.length() == 2 && delaySecond.length() == 1) {
                delayText = "0" + delayHour + ":" + delayMinute + ":0" + delaySecond;
            }
            if (delayHour.length() == 1 && delayMinute.length() == 2 && delaySecond.length() == 2) {
                delayText = "0" + delayHour + ":" + delayMinute + ":" + delaySecond;
            }
            if (delayHour.length() == 1 && delayMinute.length() == 1 && delaySecond.length() == 2) {
                delayText = "0" + delayHour + ":0" + delayMinute + ":" + delaySecond;
            }
            if (delayHour.length() == 2 && delayMinute.length() == 1 && delaySecond.length() == 1) {
                delayText = delayHour + ":0" + delayMinute + ":0" + delaySecond;
            }
            if (delayHour.length() == 2 && delayMinute.length() == 2 && delaySecond.length() == 1) {
                delayText = delayHour + ":" + delayMinute + ":0" + delaySecond;
            }
            if (delayHour.length() == 2 && delayMinute.length() == 1 && delaySecond.length() == 2) {
                delayText = delayHour + ":0" + delayMinute + ":" + delaySecond;
            }
            if (delayHour.length() == 2 && delayMinute.length() == 2 && delaySecond.length() == 2) {
                delayText = delayHour + ":" + delayMinute + ":" + delaySecond;
            }
            delayValue.setText(delayHour + "h: " + delayMinute + "m:" + delaySecond + "s");
        } else {
            delayValue.setText(R.string.off);
            delayText = "OFF";
        }
        delayDialog = new Dialog(this, R.style.DialogWithTitle);
        delayDialog.setContentView(R.layout.sif_setdelay);
        layoutParams.copyFrom(delayDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        delayDialog.getWindow().setAttributes(layoutParams);
        delayDialog.setTitle(R.string.delay);

        // Ranges are set before each setValue, so stored values within 0 to 23 and 0 to 59 are
        // taken as is. The stored strings must parse as integers.
        delayHourPicker = delayDialog.findViewById(R.id.numberPicker1);
        delayHourPicker.setMaxValue(23);
        delayHourPicker.setMinValue(0);
        delayHourPicker.setWrapSelectorWheel(false);
        delayHourPicker.setValue(Integer.valueOf(delayHour));
        delayMinutePicker = delayDialog.findViewById(R.id.numberPicker2);
        delayMinutePicker.setMaxValue(59);
        delayMinutePicker.setMinValue(0);
        delayMinutePicker.setWrapSelectorWheel(false);
        delayMinutePicker.setValue(Integer.valueOf(delayMinute));
        delaySecondPicker = delayDialog.findViewById(R.id.numberPicker3);
        delaySecondPicker.setMaxValue(59);
        delaySecondPicker.setMinValue(0);
        delaySecondPicker.setWrapSelectorWheel(false);
        delaySecondPicker.setValue(Integer.valueOf(delaySecond));

        delaySwitch = delayDialog.findViewById(R.id.switch2);
        // Toggling the switch enables or disables all three delay pickers together.
        delaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    delayHourPicker.setEnabled(true);
                    delayMinutePicker.setEnabled(true);
                    delaySecondPicker.setEnabled(true);
                } else {
                    delayHourPicker.setEnabled(false);
                    delayMinutePicker.setEnabled(false);
                    delaySecondPicker.setEnabled(false);
                }
            }
        });
        // Sets the switch from the loaded delay. setChecked runs the listener above only when the
        // checked state actually changes.
        if (delay.equals("on")) {
            delaySwitch.setChecked(true);
            delayHourPicker.setEnabled(true);
            delayMinutePicker.setEnabled(true);
        } else {
            delaySwitch.setChecked(false);
            delayHourPicker.setEnabled(false);
            delayMinutePicker.setEnabled(false);
        }
        // Opening re-syncs the dialog with the committed delay. When off, the switch is cleared
        // and the pickers disabled. Otherwise the switch is set and the pickers reloaded from
        // delayHour, delayMinute and delaySecond, discarding unconfirmed edits.
        delayValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delay.equals("off")) {
                    delaySwitch.setChecked(false);
                    delayHourPicker.setEnabled(false);
                    delayMinutePicker.setEnabled(false);
                    delaySecondPicker.setEnabled(false);
                } else {
                    delaySwitch.setChecked(true);
                    delayHourPicker.setEnabled(true);
                    delayHourPicker.setValue(Integer.valueOf(delayHour));
                    delayMinutePicker.setEnabled(true);
                    delayMinutePicker.setValue(Integer.valueOf(delayMinute));
                    delaySecondPicker.setEnabled(true);
                    delaySecondPicker.setValue(Integer.valueOf(delaySecond));
                }
                delayDialog.show();
            }
        });
        final TextView delayLabel = findViewById(R.id.tv4delay);
        delayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delay.equals("off")) {
                    delaySwitch.setChecked(false);
                    delayHourPicker.setEnabled(false);
                    delayMinutePicker.setEnabled(false);
                    delaySecondPicker.setEnabled(false);
                } else {
                    delaySwitch.setChecked(true);
                    delayHourPicker.setEnabled(true);
                    delayHourPicker.setValue(Integer.valueOf(delayHour));
                    delayMinutePicker.setEnabled(true);
                    delayMinutePicker.setValue(Integer.valueOf(delayMinute));
                    delaySecondPicker.setEnabled(true);
                    delaySecondPicker.setValue(Integer.valueOf(delaySecond));
                }
                delayDialog.show();
            }
        });
        Button delayOk = delayDialog.findViewById(R.id.btnSendMode);
        Button delayCancel = delayDialog.findViewById(R.id.btnModeCancel);
        delayOk.setText("OK");
        // With the switch on, the picker values become the new delay parts, and delayText is
        // rebuilt by the same padding rules. For example, 12, 0 and 45 give "12:00:45" and the
        // visible text "12h: 0m: 45s". With the switch off, delay becomes "off" and delayText
        // "OFF", while the stored parts are kept for the next opening.
        delayOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delaySwitch.isChecked()) {
                    delay = "on";
                    delayHour = String.valueOf(delayHourPicker.getValue());
                    delayMinute = String.valueOf(delayMinutePicker.getValue());
                    delaySecond = String.valueOf(delaySecondPicker.getValue());
                    if (delayHour.length() == 1 && delayMinute.length() == 1 && delaySecond.length() == 1) {
                        delayText = "0" + delayHour + ":0" + delayMinute + ":0" + delaySecond;
                    }
                    if (delayHour.length() == 1 && delayMinute.length() == 2 && delaySecond.length() == 1) {
                        delayText = "0" + delayHour + ":" + delayMinute + ":0" + delaySecond;
                    }
                    if (delayHour.length() == 1 && delayMinute.length() == 2 && delaySecond.length() == 2) {
                        delayText = "0" + delayHour + ":" + delayMinute + ":" + delaySecond;
                    }
                    if (delayHour.length() == 1 && delayMinute.length() == 1 && delaySecond.length() == 2) {
                        delayText = "0" + delayHour + ":0" + delayMinute + ":" + delaySecond;
                    }
                    if (delayHour.length() == 2 && delayMinute.length() == 1 && delaySecond.length() == 1) {
                        delayText = delayHour + ":0" + delayMinute + ":0" + delaySecond;
                    }
                    if (delayHour.length() == 2 && delayMinute.length() == 2 && delaySecond.length() == 1) {
                        delayText = delayHour + ":" + delayMinute + ":0" + delaySecond;
                    }
                    if (delayHour.length() == 2 && delayMinute.length() == 1 && delaySecond.length() == 2) {
                        delayText = delayHour + ":0" + delayMinute + ":" + delaySecond;
                    }
                    if (delayHour.length() == 2 && delayMinute.length() == 2 && delaySecond.length() == 2) {
                        delayText = delayHour + ":" + delayMinute + ":" + delaySecond;
                    }
                    delayValue.setText(delayHour + "h: " + delayMinute + "m: " + delaySecond + "s");
                } else {
                    delay = "off";
                    delayText = "OFF";
                    delayValue.setText(R.string.off);
                }
                delayDialog.dismiss();
            }
        });
        delayCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayDialog.dismiss();
            }
        });

        /*** SD CARD CYCLE ***/
        sdCycleDialog = new Dialog(this, R.style.DialogWithTitle);
        // SD-cycle section. The group's first child means on with code "1", and the second means
        // off with code "0".
        sdCycleDialog.setContentView(R.layout.sif3g_setcycle);
        sdCycleValue = findViewById(R.id.tv4sdcyclevalue);
        final TextView sdCycleLabel = findViewById(R.id.tv4sdcycle);
        final RadioGroup cycleGroup = sdCycleDialog.findViewById(R.id.rgroup_cycle);
        // Pre-checks by setting the radio button itself. A cycle value other than "on" or "off"
        // leaves the group and the code as they were.
        sdCycleLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (cycle) {
                    case "on":
                        RadioButton rb1 = (RadioButton) cycleGroup.getChildAt(0);
                        rb1.setChecked(true);
                        cycleCode = "1";
                        break;
                    case "off":
                        RadioButton rb2 = (RadioButton) cycleGroup.getChildAt(1);
                        rb2.setChecked(true);
                        cycleCode = "0";
                        break;
                }
                sdCycleDialog.show();
            }
        });
        sdCycleValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (cycle) {
                    case "on":
                        RadioButton rb1 = (RadioButton) cycleGroup.getChildAt(0);
                        rb1.setChecked(true);
                        cycleCode = "1";
                        break;
                    case "off":
                        RadioButton rb2 = (RadioButton) cycleGroup.getChildAt(1);
                        rb2.setChecked(true);
                        cycleCode = "0";
                        break;
                }
                sdCycleDialog.show();
            }
        });
        // Only "on" counts as on. Any other value shows off with code "0".
        if (cycle.equals("on")) {
            sdCycleValue.setText(R.string.on);
            cycleCode = "1";
        } else {
            sdCycleValue.setText(R.string.off);
            cycleCode = "0";
        }
        layoutParams.copyFrom(sdCycleDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sdCycleDialog.getWindow().setAttributes(layoutParams);
        sdCycleDialog.setTitle(R.string.sdcycle);

        Button cycleOk = sdCycleDialog.findViewById(R.id.btnSendMode);
        Button cycleCancel = sdCycleDialog.findViewById(R.id.btnModeCancel);
        // This OK button keeps the layout's own text, since setText is never called on it. With no
        // button checked, the committed cycle is kept and only the text is refreshed from it.
        cycleOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRadio = cycleGroup.findViewById(cycleGroup.getCheckedRadioButtonId());
                switch (cycleGroup.indexOfChild(selectedRadio)) {
                    case 0:
                        cycle = "on";
                        cycleCode = "1";
                        break;
                    case 1:
                        cycle = "off";
                        cycleCode = "0";
                        break;
                }
                if (cycle.equals("on")) {
                    sdCycleValue.setText(R.string.on);
                } else {
                    sdCycleValue.setText(R.string.off);
                }
                sdCycleDialog.dismiss();
            }
        });
        cycleCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdCycleDialog.dismiss();
            }
        });

        /*** NIGHT MODE ***/
        nightModeDialog = new Dialog(this, R.style.DialogWithTitle);
        // Night-mode section. The group's children are ordered max-dist, blur, balanced, but the
        // codes are "1" for max-dist, "2" for balanced and "3" for blur. So child index and code
        // do not follow each other.
        nightModeDialog.setContentView(R.layout.sif3g_setnightmode);
        nightModeValue = findViewById(R.id.tv4nightmodevalue);
        layoutParams.copyFrom(nightModeDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        nightModeDialog.getWindow().setAttributes(layoutParams);
        nightModeDialog.setTitle(R.string.nightmode);
        final RadioGroup nightModeGroup = nightModeDialog.findViewById(R.id.rgroup_nightmode);
        // An unrecognized night mode keeps the default code "1" and leaves the value text as laid
        // out.
        switch (nightMode) {
            case "max-dist":
                nightModeValue.setText(R.string.maxdist);
                nightModeCode = "1";
                break;
            case "balanced":
                nightModeValue.setText(R.string.balanced);
                nightModeCode = "2";
                break;
            case "blur":
                nightModeValue.setText(R.string.minblur);
                nightModeCode = "3";
                break;
        }
        // Opening pre-checks the child for the committed mode: balanced is child 2 and blur is
        // child 1, which matches the OK handler below.
        nightModeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (nightMode) {
                    case "max-dist":
                        RadioButton rb1 = (RadioButton) nightModeGroup.getChildAt(0);
                        rb1.setChecked(true);
                        nightModeCode = "1";
                        break;
                    case "balanced":
                        RadioButton rb2 = (RadioButton) nightModeGroup.getChildAt(2);
                        rb2.setChecked(true);
                        nightModeCode = "2";
                        break;
                    case "blur":
                        RadioButton rb3 = (RadioButton) nightModeGroup.getChildAt(1);
                        rb3.setChecked(true);
                        nightModeCode = "3";
                        break;
                }
                nightModeDialog.show();
            }
        });
        final TextView nightModeLabel = findViewById(R.id.tv4nightmode);
        nightModeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (nightMode) {
                    case "max-dist":
                        RadioButton rb1 = (RadioButton) nightModeGroup.getChildAt(0);
                        rb1.setChecked(true);
                        nightModeCode = "1";
                        break;
                    case "balanced":
                        RadioButton rb2 = (RadioButton) nightModeGroup.getChildAt(2);
                        rb2.setChecked(true);
                        nightModeCode = "2";
                        break;
                    case "blur":
                        RadioButton rb3 = (RadioButton) nightModeGroup.getChildAt(1);
                        rb3.setChecked(true);
                        nightModeCode = "3";
                        break;
                }
                nightModeDialog.show();
            }
        });
        Button nightOk = nightModeDialog.findViewById(R.id.btnSendMode);
        Button nightCancel = nightModeDialog.findViewById(R.id.btnModeCancel);
        nightOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: picking the middle button commits "blur" with code "3". Picking the
                // last one commits "balanced" with code "2".
                RadioButton selectedRadio = nightModeGroup.findViewById(nightModeGroup.getCheckedRadioButtonId());
                switch (nightModeGroup.indexOfChild(selectedRadio)) {
                    case 0:
                        nightMode = "max-dist";
                        nightModeCode = "1";
                        nightModeValue.setText(R.string.maxdist);
                        break;
                    case 1:
                        nightMode = "blur";
                        nightModeCode = "3";
                        nightModeValue.setText(R.string.minblur);
                        break;
                    case 2:
                        nightMode = "balanced";
                        nightModeCode = "2";
                        nightModeValue.setText(R.string.balanced);
                        break;
                }
                nightModeDialog.dismiss();
            }
        });
        nightCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nightModeDialog.dismiss();
            }
        });

        /*** TIMELAPSE ***/
        intervalDialog = new Dialog(this, R.style.DialogWithTitle);
        // Time-lapse section. It is built like the delay section, but the pickers get their values
        // only when the dialog opens.
        intervalDialog.setContentView(R.layout.setinterval);
        layoutParams.copyFrom(intervalDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        intervalDialog.getWindow().setAttributes(layoutParams);
        intervalDialog.setTitle(R.string.timelapse);

        lapseSwitch = intervalDialog.findViewById(R.id.switch2);

        lapseHourPicker = intervalDialog.findViewById(R.id.numberPicker1);
        lapseHourPicker.setMaxValue(23);
        lapseHourPicker.setMinValue(0);
        lapseHourPicker.setWrapSelectorWheel(false);

        lapseMinutePicker = intervalDialog.findViewById(R.id.numberPicker2);
        lapseMinutePicker.setMaxValue(59);
        lapseMinutePicker.setMinValue(0);
        lapseMinutePicker.setWrapSelectorWheel(false);

        lapseSecondPicker = intervalDialog.findViewById(R.id.numberPicker3);
        lapseSecondPicker.setMaxValue(59);
        lapseSecondPicker.setMinValue(0);
        lapseSecondPicker.setWrapSelectorWheel(false);

        // Toggling the switch enables or disables all three interval pickers together.
        lapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lapseHourPicker.setEnabled(true);
                    lapseMinutePicker.setEnabled(true);
                    lapseSecondPicker.setEnabled(true);
                } else {
                    lapseHourPicker.setEnabled(false);
                    lapseMinutePicker.setEnabled(false);
                    lapseSecondPicker.setEnabled(false);
                }
            }
        });

        lapseValue = findViewById(R.id.tv4lapsevalue);
        // Any value other than "off" counts as active and gets the same eight-way zero padding as
        // the delay. For example, 0, 5 and 0 give "00:05:00".
        if (lapse.equals("off")) {
            lapseValue.setText(R.string.off);
            lapseText = "OFF";
        } else {
            if (lapseHour.length() == 1 && lapseMinute.length() == 1 && lapseSecond.length() == 1) {
                lapseText = "0" + lapseHour + ":0" + lapseMinute + ":0" + lapseSecond;
            }
            if (lapseHour.length() == 1 && lapseMinute.length() == 1 && lapseSecond.length() == 2) {
                lapseText = "0" + lapseHour + ":0" + lapseMinute + ":" + lapseSecond;
            }
            if (lapseHour.length() == 1 && lapseMinute.length() == 2 && lapseSecond.length() == 1) {
                lapseText = "0" + lapseHour + ":" + lapseMinute + ":0" + lapseSecond;
            }
            if (lapseHour.length() == 1 && lapseMinute.length() == 2 && lapseSecond.length() == 2) {
                lapseText = "0" + lapseHour + ":" + lapseMinute + ":" + lapseSecond;
            }
            if (lapseHour.length() == 2 && lapseMinute.length() == 1 && lapseSecond.length() == 1) {
                lapseText = lapseHour + ":0" + lapseMinute + ":0" + lapseSecond;
            }
            if (lapseHour.length() == 2 && lapseMinute.length() == 1 && lapseSecond.length() == 2) {
                lapseText = lapseHour + ":0" + lapseMinute + ":" + lapseSecond;
            }
            if (lapseHour.length() == 2 && lapseMinute.length() == 2 && lapseSecond.length() == 1) {
                lapseText = lapseHour + ":" + lapseMinute + ":0" + lapseSecond;
            }
            if (lapseHour.length() == 2 && lapseMinute.length() == 2 && lapseSecond.length() == 2) {
                lapseText = lapseHour + ":" + lapseMinute + ":" + lapseSecond;
            }
            lapseValue.setText(lapseHour + "h: " + lapseMinute + "m: " + lapseSecond + "s: ");
        }
        // Opening loads all three pickers from the committed parts even when the interval is off,
        // so turning the switch on shows the last values. lapseHour, lapseMinute and lapseSecond
        // must therefore always parse as integers.
        lapseValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lapse.equals("off")) {
                    lapseSwitch.setChecked(false);
                    lapseHourPicker.setEnabled(false);
                    lapseHourPicker.setValue(Integer.valueOf(lapseHour));
                    lapseMinutePicker.setEnabled(false);
                    lapseMinutePicker.setValue(Integer.valueOf(lapseMinute));
                    lapseSecondPicker.setEnabled(false);
                    lapseSecondPicker.setValue(Integer.valueOf(lapseSecond));
                } else {
                    lapseSwitch.setChecked(true);
                    lapseHourPicker.setEnabled(true);
                    lapseHourPicker.setValue(Integer.valueOf(lapseHour));
                    lapseMinutePicker.setEnabled(true);
                    lapseMinutePicker.setValue(Integer.valueOf(lapseMinute));
                    lapseSecondPicker.setEnabled(true);
                    lapseSecondPicker.setValue(Integer.valueOf(lapseSecond));
                }
                intervalDialog.show();
            }
        });
        final TextView lapseLabel = findViewById(R.id.tv4lapse);
        lapseLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lapse.equals("off")) {
                    lapseSwitch.setChecked(false);
                    lapseHourPicker.setEnabled(false);
                    lapseHourPicker.setValue(Integer.valueOf(lapseHour));
                    lapseMinutePicker.setEnabled(false);
                    lapseMinutePicker.setValue(Integer.valueOf(lapseMinute));
                    lapseSecondPicker.setEnabled(false);
                    lapseSecondPicker.setValue(Integer.valueOf(lapseSecond));
                } else {
                    lapseSwitch.setChecked(true);
                    lapseHourPicker.setEnabled(true);
                    lapseHourPicker.setValue(Integer.valueOf(lapseHour));
                    lapseMinutePicker.setEnabled(true);
                    lapseMinutePicker.setValue(Integer.valueOf(lapseMinute));
                    lapseSecondPicker.setEnabled(true);
                    lapseSecondPicker.setValue(Integer.valueOf(lapseSecond));
                }
                intervalDialog.show();
            }
        });
        Button lapseOk = intervalDialog.findViewById(R.id.btnSendMode);
        Button lapseCancel = intervalDialog.findViewById(R.id.btnModeCancel);
        lapseOk.setText("OK");
        // Same commit rules as the delay. With the switch on, the picker values are stored and
        // lapseText is rebuilt, for example 1, 30 and 0 give "01:30:00". With it off, "off" and
        // "OFF" are stored and the old parts are kept.
        lapseOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lapseSwitch.isChecked()) {
                    lapse = "on";
                    lapseHour = String.valueOf(lapseHourPicker.getValue());
                    lapseMinute = String.valueOf(lapseMinutePicker.getValue());
                    lapseSecond = String.valueOf(lapseSecondPicker.getValue());
                    if (lapseHour.length() == 1 && lapseMinute.length() == 1 && lapseSecond.length() == 1) {
                        lapseText = "0" + lapseHour + ":0" + lapseMinute + ":0" + lapseSecond;
                    }
                    if (lapseHour.length() == 1 && lapseMinute.length() == 1 && lapseSecond.length() == 2) {
                        lapseText = "0" + lapseHour + ":0" + lapseMinute + ":" + lapseSecond;
                    }
                    if (lapseHour.length() == 1 && lapseMinute.length() == 2 && lapseSecond.length() == 1) {
                        lapseText = "0" + lapseHour + ":" + lapseMinute + ":0" + lapseSecond;
                    }
                    if (lapseHour.length() == 1 && lapseMinute.length() == 2 && lapseSecond.length() == 2) {
                        lapseText = "0" + lapseHour + ":" + lapseMinute + ":" + lapseSecond;
                    }
                    if (lapseHour.length() == 2 && lapseMinute.length() == 1 && lapseSecond.length() == 1) {
                        lapseText = lapseHour + ":0" + lapseMinute + ":0" + lapseSecond;
                    }
                    if (lapseHour.length() == 2 && lapseMinute.length() == 1 && lapseSecond.length() == 2) {
                        lapseText = lapseHour + ":0" + lapseMinute + ":" + lapseSecond;
                    }
                    if (lapseHour.length() == 2 && lapseMinute.length() == 2 && lapseSecond.length() == 1) {
                        lapseText = lapseHour + ":" + lapseMinute + ":0" + lapseSecond;
                    }
                    if (lapseHour.length() == 2 && lapseMinute.length() == 2 && lapseSecond.length() == 2) {
                        lapseText = lapseHour + ":" + lapseMinute + ":" + lapseSecond;
                    }
                    lapseValue.setText(lapseHour + "h:" + lapseMinute + "m:" + lapseSecond + "s");
                } else {
                    lapse = "off";
                    lapseText = "OFF";
                    lapseValue.setText(R.string.off);
                }
                intervalDialog.dismiss();
            }
        });
        lapseCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalDialog.dismiss();
            }
        });
        /*** TIMER ON ***/
        timerValue = findViewById(R.id.tv4timervalue);
        // Timer section. When the timer is on, timerText is "HH:MM-HH:MM" built from the on time
        // and the off time, each part padded to two digits. Example: on 7:5 and off 19:30 give
        // "07:05-19:30". Any state other than "on" is rewritten to "off" here.
        if (timer.equals("on")) {
            timerText = (timerOnHour.length() == 1 ? "0" + timerOnHour : timerOnHour) + ":"
                    + (timerOnMinute.length() == 1 ? "0" + timerOnMinute : timerOnMinute) + "-"
                    + (timerOffHour.length() == 1 ? "0" + timerOffHour : timerOffHour) + ":"
                    + (timerOffMinute.length() == 1 ? "0" + timerOffMinute : timerOffMinute);
            timerValue.setText(getString(R.string.on) + ": " + timerOnHour + "h:" + timerOnMinute + "m" + "\n" + getString(R.string.off) + ": " + timerOffHour + "h:" + timerOffMinute + "m");
        } else {
            timer = "off";
            timerText = "OFF";
            timerValue.setText(R.string.off);
        }
        TableRow tableTimer = findViewById(R.id.tb4rowtimer);
        // Unlike most sections, the timer dialog and its pickers are rebuilt on every tap of the
        // row, replacing the fields. Edits left in an earlier cancelled dialog therefore never
        // carry over.
        tableTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog = new Dialog(AdvancedSmsControl.this, R.style.DialogWithTitle);
                timerDialog.setContentView(R.layout.settimer);
                layoutParams.copyFrom(timerDialog.getWindow().getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                timerDialog.getWindow().setAttributes(layoutParams);
                timerDialog.setTitle(R.string.timer);

                timerSwitch = timerDialog.findViewById(R.id.switch2);

                timerOnHourPicker = timerDialog.findViewById(R.id.numberPicker11);
                timerOnHourPicker.setMaxValue(23);
                timerOnHourPicker.setMinValue(0);
                timerOnHourPicker.setWrapSelectorWheel(false);

                timerOnMinutePicker = timerDialog.findViewById(R.id.numberPicker12);
                timerOnMinutePicker.setMaxValue(59);
                timerOnMinutePicker.setMinValue(0);
                timerOnMinutePicker.setWrapSelectorWheel(false);

                timerOffHourPicker = timerDialog.findViewById(R.id.numberPicker13);
                timerOffHourPicker.setMaxValue(23);
                timerOffHourPicker.setMinValue(0);
                timerOffHourPicker.setWrapSelectorWheel(false);

                timerOffMinutePicker = timerDialog.findViewById(R.id.numberPicker14);
                timerOffMinutePicker.setMaxValue(59);
                timerOffMinutePicker.setMinValue(0);
                timerOffMinutePicker.setWrapSelectorWheel(false);

                timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            timerOnHourPicker.setEnabled(true);
                            timerOnMinutePicker.setEnabled(true);
                            timerOffHourPicker.setEnabled(true);
                            timerOffMinutePicker.setEnabled(true);
                        } else {
                            timerOnHourPicker.setEnabled(false);
                            timerOnMinutePicker.setEnabled(false);
                            timerOffHourPicker.setEnabled(false);
                            timerOffMinutePicker.setEnabled(false);
                        }
                    }
                });

                // The pickers are loaded from the stored parts in both branches, so all four timer
                // parts must parse as integers even when the timer is off. When the timer is on,
                // setChecked(true) runs the listener above if the switch was unchecked, which
                // enables the pickers.
                if (timer.equals("on")) {
                    timerSwitch.setChecked(true);
                    timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
                    timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
                    timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
                    timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));
                } else {
                    timerSwitch.setChecked(false);
                    timerOnHourPicker.setEnabled(false);
                    timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
                    timerOnMinutePicker.setEnabled(false);
                    timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
                    timerOffHourPicker.setEnabled(false);
                    timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
                    timerOffMinutePicker.setEnabled(false);
                    timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));
                }
                // The buttons are looked up after show(). The content view already exists from
                // setContentView, so the lookups find them.
                timerDialog.show();
                Button timerOk = timerDialog.findViewById(R.id.btnSendMode);
                Button timerCancel = timerDialog.findViewById(R.id.btnModeCancel);
                timerOk.setText("OK");
                // With the switch on, the four parts are stored unpadded and timerText is built
                // from padded copies. For example, 22, 0, 6 and 30 give "22:00-06:30". With it
                // off, "off" and "OFF" are stored and the parts are kept.
                timerOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (timerSwitch.isChecked()) {
                            timer = "on";
                            timerOnHour = String.valueOf(timerOnHourPicker.getValue());
                            String onHour = timerOnHour.length() == 1 ? "0" + timerOnHour : timerOnHour;
                            timerOnMinute = String.valueOf(timerOnMinutePicker.getValue());
                            String onMinute = timerOnMinute.length() == 1 ? "0" + timerOnMinute : timerOnMinute;
                            timerOffHour = String.valueOf(timerOffHourPicker.getValue());
                            String offHour = timerOffHour.length() == 1 ? "0" + timerOffHour : timerOffHour;
                            timerOffMinute = String.valueOf(timerOffMinutePicker.getValue());
                            String offMinute = timerOffMinute.length() == 1 ? "0" + timerOffMinute : timerOffMinute;

                            timerText = onHour + ":" + onMinute + "-" + offHour + ":" + offMinute;
                            timerValue.setText(getString(R.string.on) + ": " + timerOnHour + "h:" + timerOnMinute + "m" + "\n" + getString(R.string.off) + ": " + timerOffHour + "h:" + timerOffMinute + "m");
                        } else {
                            timer = "off";
                            timerText = "OFF";
                            timerValue.setText(R.string.off);
                        }
                        timerDialog.dismiss();
                    }
                });
                timerCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timerDialog.dismiss();
                    }
                });
            }
        });

        // Second timer. It works like the first, with its own fields, dialog instance and title,
        // and both use the settimer layout and its picker ids.
        timer2Value = findViewById(R.id.tv4timer2value);
        if (timer2.equals("on")) {
            timer2Text = (timer2OnHour.length() == 1 ? "0" + timer2OnHour : timer2OnHour) + ":"
                    + (timer2OnMinute.length() == 1 ? "0" + timer2OnMinute : timer2OnMinute) + "-"
                    + (timer2OffHour.length() == 1 ? "0" + timer2OffHour : timer2OffHour) + ":"
                    + (timer2OffMinute.length() == 1 ? "0" + timer2OffMinute : timer2OffMinute);
            timer2Value.setText(getString(R.string.on) + ": " + timer2OnHour + "h:" + timer2OnMinute + "m" + "\n" + getString(R.string.off) + ": " + timer2OffHour + "h:" + timer2OffMinute + "m");
        } else {
            timer2 = "off";
            timer2Text = "OFF";
            timer2Value.setText(R.string.off);
        }
        TableRow tableTimer2 = findViewById(R.id.tb4rowtimer2);
        // The second timer's dialog is also rebuilt on every tap of its row.
        tableTimer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer2Dialog = new Dialog(AdvancedSmsControl.this, R.style.DialogWithTitle);
                timer2Dialog.setContentView(R.layout.settimer);
                layoutParams.copyFrom(timer2Dialog.getWindow().getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                timer2Dialog.getWindow().setAttributes(layoutParams);
                timer2Dialog.setTitle(R.string.timer2);

                timer2Switch = timer2Dialog.findViewById(R.id.switch2);

                timer2OnHourPicker = timer2Dialog.findViewById(R.id.numberPicker11);
                timer2OnHourPicker.setMaxValue(23);
                timer2OnHourPicker.setMinValue(0);
                timer2OnHourPicker.setWrapSelectorWheel(false);

                timer2OnMinutePicker = timer2Dialog.findViewById(R.id.numberPicker12);
                timer2OnMinutePicker.setMaxValue(59);
                timer2OnMinutePicker.setMinValue(0);
                timer2OnMinutePicker.setWrapSelectorWheel(false);

                timer2OffHourPicker = timer2Dialog.findViewById(R.id.numberPicker13);
                timer2OffHourPicker.setMaxValue(23);
                timer2OffHourPicker.setMinValue(0);
                timer2OffHourPicker.setWrapSelectorWheel(false);

                timer2OffMinutePicker = timer2Dialog.findViewById(R.id.numberPicker14);
                timer2OffMinutePicker.setMaxValue(59);
                timer2OffMinutePicker.setMinValue(0);
                timer2OffMinutePicker.setWrapSelectorWheel(false);

                timer2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            timer2OnHourPicker.setEnabled(true);
                            timer2OnMinutePicker.setEnabled(true);
                            timer2OffHourPicker.setEnabled(true);
                            timer2OffMinutePicker.setEnabled(true);
                        } else {
                            timer2OnHourPicker.setEnabled(false);
                            timer2OnMinutePicker.setEnabled(false);
                            timer2OffHourPicker.setEnabled(false);
                            timer2OffMinutePicker.setEnabled(false);
                        }
                    }
                });

                // As for the first timer, all four timer2 parts must parse as integers whatever
                // the timer2 state is.
                if (timer2.equals("on")) {
                    timer2Switch.setChecked(true);
                    timer2OnHourPicker.setValue(Integer.valueOf(timer2OnHour));
                    timer2OnMinutePicker.setValue(Integer.valueOf(timer2OnMinute));
                    timer2OffHourPicker.setValue(Integer.valueOf(timer2OffHour));
                    timer2OffMinutePicker.setValue(Integer.valueOf(timer2OffMinute));
                } else {
                    timer2Switch.setChecked(false);
                    timer2OnHourPicker.setEnabled(false);
                    timer2OnHourPicker.setValue(Integer.valueOf(timer2OnHour));
                    timer2OnMinutePicker.setEnabled(false);
                    timer2OnMinutePicker.setValue(Integer.valueOf(timer2OnMinute));
                    timer2OffHourPicker.setEnabled(false);
                    timer2OffHourPicker.setValue(Integer.valueOf(timer2OffHour));
                    timer2OffMinutePicker.setEnabled(false);
                    timer2OffMinutePicker.setValue(Integer.valueOf(timer2OffMinute));
                }
                timer2Dialog.show();
                Button timer2Ok = timer2Dialog.findViewById(R.id.btnSendMode);
                Button timer2Cancel = timer2Dialog.findViewById(R.id.btnModeCancel);
                timer2Ok.setText("OK");
                // Example: 6, 15, 8 and 0 on the pickers give timer2Text "06:15-08:00". The
                // visible text shows the on and off times on two lines, unpadded.
                timer2Ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (timer2Switch.isChecked()) {
                            timer2 = "on";
                            timer2OnHour = String.valueOf(timer2OnHourPicker.getValue());
                            String onHour = timer2OnHour.length() == 1 ? "0" + timer2OnHour : timer2OnHour;
                            timer2OnMinute = String.valueOf(timer2OnMinutePicker.getValue());
                            String onMinute = timer2OnMinute.length() == 1 ? "0" + timer2OnMinute : timer2OnMinute;
                            timer2OffHour = String.valueOf(timer2OffHourPicker.getValue());
                            String offHour = timer2OffHour.length() == 1 ? "0" + timer2OffHour : timer2OffHour;
                            timer2OffMinute = String.valueOf(timer2OffMinutePicker.getValue());
                            String offMinute = timer2OffMinute.length() == 1 ? "0" + timer2OffMinute : timer2OffMinute;

                            timer2Text = onHour + ":" + onMinute + "-" + offHour + ":" + offMinute;
                            timer2Value.setText(getString(R.string.on) + ": " + timer2OnHour + "h:" + timer2OnMinute + "m" + "\n" + getString(R.string.off) + ": " + timer2OffHour + "h:" + timer2OffMinute + "m");
                        } else {
                            timer2 = "off";
                            timer2Text = "OFF";
                            timer2Value.setText(R.string.off);
                        }
                        timer2Dialog.dismiss();
                    }
                });
                timer2Cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timer2Dialog.dismiss();
                    }
                });
            }
        });
        /*** CAM SWITCH ***/
        camSwitchDialog = new Dialog(this, R.style.DialogWithTitle);
        // Camera-switch section. It reuses the cycle layout and its group id, but with inverted
        // codes: the first child means on with code "0", and the second means off with code "1".
        camSwitchDialog.setContentView(R.layout.sif3g_setcycle);
        camSwitchValue = findViewById(R.id.tv4camswitchvalue);
        final TextView camSwitchLabel = findViewById(R.id.tv4camswitch);
        final RadioGroup camSwitchGroup = camSwitchDialog.findViewById(R.id.rgroup_cycle);
        // Any camSwitch other than "on" or "off" opens with the first child checked and code "0".
        camSwitchValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (camSwitch) {
                    case "on":
                        RadioButton rb1 = (RadioButton) camSwitchGroup.getChildAt(0);
                        rb1.setChecked(true);
                        camSwitchCode = "0";
                        break;
                    case "off":
                        RadioButton rb2 = (RadioButton) camSwitchGroup.getChildAt(1);
                        rb2.setChecked(true);
                        camSwitchCode = "1";
                        break;
                    default:
                        RadioButton rb3 = (RadioButton) camSwitchGroup.getChildAt(0);
                        rb3.setChecked(true);
                        camSwitchCode = "0";
                        break;
                }
                camSwitchDialog.show();
            }
        });
        camSwitchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (camSwitch) {
                    case "on":
                        RadioButton rb1 = (RadioButton) camSwitchGroup.getChildAt(0);
                        rb1.setChecked(true);
                        camSwitchCode = "0";
                        break;
                    case "off":
                        RadioButton rb2 = (RadioButton) camSwitchGroup.getChildAt(1);
                        rb2.setChecked(true);
                        camSwitchCode = "1";
                        break;
                    default:
                        RadioButton rb3 = (RadioButton) camSwitchGroup.getChildAt(0);
                        rb3.setChecked(true);
                        camSwitchCode = "0";
                        break;
                }
                camSwitchDialog.show();
            }
        });
        // Only "off" maps to code "1"; every other value shows on with code "0". An exception
        // here, such as one from a null camSwitch, is printed and leaves the label as laid out and
        // the code at its default "1".
        try {
            if (camSwitch.equals("off")) {
                camSwitchValue.setText(R.string.off);
                camSwitchCode = "1";
            } else {
                camSwitchValue.setText(R.string.on);
                camSwitchCode = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutParams.copyFrom(camSwitchDialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        camSwitchDialog.getWindow().setAttributes(layoutParams);
        camSwitchDialog.setTitle(R.string.pirswitch2);

        Button camSwitchOk = camSwitchDialog.findViewById(R.id.btnSendMode);
        Button camSwitchCancel = camSwitchDialog.findViewById(R.id.btnModeCancel);
        // Example: the second button commits camSwitch "off" with code "1". With no button
        // checked, the committed value is kept and the text is refreshed from it.
        camSwitchOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRadio = camSwitchGroup.findViewById(camSwitchGroup.getCheckedRadioButtonId());
                switch (camSwitchGroup.indexOfChild(selectedRadio)) {
                    case 0:
                        camSwitch = "on";
                        camSwitchCode = "0";
                        break;
                    case 1:
                        camSwitch = "off";
                        camSwitchCode = "1";
                        break;
                }
                if (camSwitch.equals("on")) {
                    camSwitchValue.setText(R.string.on);
                } else {
                    camSwitchValue.setText(R.string.off);
                }
                camSwitchDialog.dismiss();
            }
        });
        camSwitchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camSwitchDialog.dismiss();
            }
        });

        /*** FLASH POWER ***/
        if (flashPower.equals("full")) {
            ((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.full);
            // Flash-power section. "full" maps to code "0"; any other stored value shows half with
            // code "1".
            flashPowerCode = "0";
        } else {
            ((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.half);
            flashPowerCode = "1";
        }
        TableRow tableFlashPower = findViewById(R.id.tb4rowflashpower);
        // The flash dialog is created fresh on each tap and pre-checked from flashPower. OK
        // matches the checked button by id, so with neither button checked the setting stays as it
        // was.
        tableFlashPower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog flashDialog = new Dialog(AdvancedSmsControl.this, R.style.DialogWithTitle);
                flashDialog.setContentView(R.layout.sif4g_power);
                flashDialog.setTitle(R.string.flashpower);
                if (flashPower.equals("full")) {
                    ((RadioButton) flashDialog.findViewById(R.id.rbfull)).setChecked(true);
                } else {
                    ((RadioButton) flashDialog.findViewById(R.id.rbhalf)).setChecked(true);
                }
                Button flashOk = flashDialog.findViewById(R.id.btnSendMode);
                flashOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioGroup flashRG = flashDialog.findViewById(R.id.rgpower);

                        switch (flashRG.getCheckedRadioButtonId()) {
                            case R.id.rbfull:
                                flashPower = "full";
                                flashPowerCode = "0";
                                ((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.full);
                                break;
                            case R.id.rbhalf:
                                flashPower = "half";
                                flashPowerCode = "1";
                                ((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.half);
                                break;
                        }
                        flashDialog.dismiss();
                    }
                });
                Button flashCancel = flashDialog.findViewById(R.id.btnModeCancel);
                flashCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flashDialog.dismiss();
                    }
                });
                flashDialog.show();
            }
        });

        /*** Кнопка отправки СМС ***/
        TextView send = findViewById(R.id.btnsend);
        // Before asking for confirmation, this shows the progress state: label and progress bar
        // visible, sent, delivered and failed marks hidden. The receiver's broadcasts and the
        // dialog's listeners then start from a known state.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Сброс инфо о статусе отправки СМС
                findViewById(R.id.smsstatus).setVisibility(View.VISIBLE);
                findViewById(R.id.smsstatusPB).setVisibility(View.VISIBLE);
                findViewById(R.id.smsstatusSent).setVisibility(View.INVISIBLE);
                findViewById(R.id.smsstatusDeliv).setVisibility(View.INVISIBLE);
                findViewById(R.id.smsstatusNotSent2).setVisibility(View.INVISIBLE);
                showSendDialog("control");
            }
        });
        // Gives press feedback: a fixed highlight colour while the finger is down, and the
        // background removed on release. Returning false leaves the event to the view's normal
        // handling, so the click listener above still fires.
        send.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        findViewById(R.id.btnsend).setBackgroundColor(0xFFFF8B00);
                        break;
                    case MotionEvent.ACTION_UP:
                        findViewById(R.id.btnsend).setBackgroundResource(0);
                        break;
                }
                return false;
            }
        });
        TextView cancel = findViewById(R.id.btncancel);
        // The cancel text behaves like the system back key and closes the activity.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Same press feedback as the send button; returning false lets the click through.
        cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        findViewById(R.id.btncancel).setBackgroundColor(0xFFFF8B00);
                        break;
                    case MotionEvent.ACTION_UP:
                        findViewById(R.id.btncancel).setBackgroundResource(0);
                        break;
                }
                return false;
            }
        });
    }

    /*** СОХРАНЕНИЕ НАСТРОЕК В БД ***/
    final void saveSettings(String smstype, String bodyContent) {
        // Writes a semicolon-separated settings body back to this phone's row. For smstype
        // "sendsize", only field 0 is stored, with "&" and the current time appended. Otherwise
        // fields 0 to 30 go to fixed columns in order, and mode and camswitch get the same time
        // suffix. smsstatus is reset to "&" plus the time, which updateSmsStatus reads as sent but
        // not yet delivered.
        SQLiteDatabase dbPrivate;
        ContentValues values;
        // Uses a new helper and its own writable handle rather than the shared one, and closes the
        // handle after the update. The local values hides the field of the same name.
        dbPrivate = new MainActivity.DatabaseHelper(this).getWritableDatabase();
        values = new ContentValues();
        // String.split drops trailing empty strings, so every path past "sendsize" needs the body
        // to yield 31 entries with a non-empty last field. Example: a body starting
        // "photo;on;off;24MP;" puts "photo&" plus the time into mode and "on" into sendphoto.
        String[] settings = bodyContent.split(";");
        if (smstype.equals("sendsize")) {
            values.put("sendsize", settings[0] + "&" + String.valueOf(System.currentTimeMillis()));
        } else {
            values.put("mode", settings[0] + "&" + String.valueOf(System.currentTimeMillis()));
            values.put("sendphoto", settings[1]);
            values.put("sendvideo", settings[2]);
            values.put("fotosize", settings[3]);
            values.put("videosize", settings[4]);
            values.put("fotonumber", settings[5]);
            values.put("sendpictures", settings[6]);
            values.put("videolength", settings[7]);
            values.put("delay", settings[8]);
            values.put("delayH", settings[9]);
            values.put("delayMin", settings[10]);
            values.put("delaySec", settings[11]);
            values.put("sense", settings[12]);
            values.put("lapse", settings[13]);
            values.put("lapseHH", settings[14]);
            values.put("lapseMM", settings[15]);
            values.put("lapseSS", settings[16]);
            values.put("timer", settings[17]);
            values.put("timeronHH", settings[18]);
            values.put("timeronMin", settings[19]);
            values.put("timeroffHH", settings[20]);
            values.put("timeroffMin", settings[21]);
            values.put("timer2", settings[22]);
            values.put("timer2onHH", settings[23]);
            values.put("timer2onMin", settings[24]);
            values.put("timer2offHH", settings[25]);
            values.put("timer2offMin", settings[26]);
            values.put("cycle", settings[27]);
            values.put("nightmode", settings[28]);
            values.put("flashpower", settings[29]);
            // camswitch is stored as value&time, which is why onCreate keeps only the part before
            // the first "&".
            values.put("camswitch", settings[30] + "&" + String.valueOf(System.currentTimeMillis()));
            // The empty first part keeps the send time at index 1 after splitting: "&1700" gives
            // ["", "1700"], the layout updateSmsStatus and smsinfo expect.
            values.put("smsstatus", "&" + String.valueOf(System.currentTimeMillis()));
        }
        // Updates only the rows whose pphone equals phone. With no such row, nothing is written
        // and update simply returns 0.
        dbPrivate.update("sifar4g", values, "pphone=?", new String[]{phone});
        values.clear();
        dbPrivate.close();
    }

    /**
     * Only delegates to the default behaviour, so the cancel text and the back key close the
     * activity the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads this phone's settings row, builds the dialogs, then starts listening for SMS
        // status broadcasts. The database handle is closed before setupDialogs, because
        // updateSmsStatus opens and closes its own. If the row is missing, the activity finishes
        // without building any dialog or registering the receiver.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sifar4_gcontrol);
        // Получение интента и имени камеры из него
        Intent titleIntent = getIntent();
        phone = titleIntent.getStringExtra("phone");
        // Drops the phone's first character and prefixes "a", so "+123" gives "a123". Math.min
        // keeps an empty phone from throwing and gives "a". The phone extra must be present, since
        // substring is called on it directly.
        tableName = "a" + phone.substring(Math.min(1, phone.length()));
        cameraName = titleIntent.getStringExtra("tname");
        // Установка заголовка тулбара
        try {

            // getSupportActionBar returns null when the theme has no action bar. The catch prints
            // that failure and leaves the title and subtitle unset.
            getSupportActionBar().setTitle(R.string.advancedcontrol);
            getSupportActionBar().setSubtitle(cameraName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Установка данных из БД
        if (MainActivity.dbHelper == null) {
            // Creates the shared helper if this activity is the first to need it. updateSmsStatus
            // and smsinfo use MainActivity.dbHelper directly and would fail without it.
            MainActivity.dbHelper = new MainActivity.DatabaseHelper(this);
        }
        database = MainActivity.dbHelper.getWritableDatabase();
        values = new ContentValues();
        // Selects every column of the row for this phone; only the first match is read.
        Cursor cursor = database.query("sifar4g", null, "pphone=?", new String[]{phone}, null, null, null);
        if(cursor.moveToFirst()) {
            // mode and camswitch are stored as value&time (see saveSettings), so only the part
            // before the first "&" is kept. For example, "photo&1700" gives "photo".
            mode = cursor.getString(cursor.getColumnIndex("mode")).split("&")[0];
            sendPhoto = cursor.getString(cursor.getColumnIndex("sendphoto"));
            sendVideo = cursor.getString(cursor.getColumnIndex("sendvideo"));
            photoSize = cursor.getString(cursor.getColumnIndex("fotosize"));
            videoSize = cursor.getString(cursor.getColumnIndex("videosize"));
            photoNumber = cursor.getString(cursor.getColumnIndex("fotonumber"));
            sendPictures = cursor.getString(cursor.getColumnIndex("sendpictures"));
            videoLength = cursor.getString(cursor.getColumnIndex("videolength"));
            delay = cursor.getString(cursor.getColumnIndex("delay"));
            delayHour = cursor.getString(cursor.getColumnIndex("delayH"));
            delayMinute = cursor.getString(cursor.getColumnIndex("delayMin"));
            delaySecond = cursor.getString(cursor.getColumnIndex("delaySec"));
            serial = cursor.getString(cursor.getColumnIndex("serial"));
            sense = cursor.getString(cursor.getColumnIndex("sense"));
            lapse = cursor.getString(cursor.getColumnIndex("lapse"));
            lapseHour = cursor.getString(cursor.getColumnIndex("lapseHH"));
            lapseMinute = cursor.getString(cursor.getColumnIndex("lapseMM"));
            lapseSecond = cursor.getString(cursor.getColumnIndex("lapseSS"));
            mmsLimit = cursor.getString(cursor.getColumnIndex("MMSlimit"));
            timer = cursor.getString(cursor.getColumnIndex("timer"));
            timerOnHour = cursor.getString(cursor.getColumnIndex("timeronHH"));
            timerOnMinute = cursor.getString(cursor.getColumnIndex("timeronMin"));
            timerOffHour = cursor.getString(cursor.getColumnIndex("timeroffHH"));
            timerOffMinute = cursor.getString(cursor.getColumnIndex("timeroffMin"));
            timer2 = cursor.getString(cursor.getColumnIndex("timer2"));
            timer2OnHour = cursor.getString(cursor.getColumnIndex("timer2onHH"));
            timer2OnMinute = cursor.getString(cursor.getColumnIndex("timer2onMin"));
            timer2OffHour = cursor.getString(cursor.getColumnIndex("timer2offHH"));
            timer2OffMinute = cursor.getString(cursor.getColumnIndex("timer2offMin"));
            camSwitch = cursor.getString(cursor.getColumnIndex("camswitch")).split("&")[0];
            cycle = cursor.getString(cursor.getColumnIndex("cycle"));
            nightMode = cursor.getString(cursor.getColumnIndex("nightmode"));
            flashPower = cursor.getString(cursor.getColumnIndex("flashpower"));
            cursor.close();
            database.close();

            // Called only in the found-row branch, after every field it reads has been loaded and
            // the cursor and handle have been closed.
            setupDialogs();
            // ОПРЕДЕЛЕНИЕ РЕСИВЕРА СТАТУСА СМС

            smsReceiver = new BroadcastReceiver() {
                // Maps the three local broadcast actions to indicator changes. Sent hides the
                // progress bar and shows the sent mark. Not sent hides the progress bar and shows
                // the failed mark. Delivered swaps the sent mark for the delivered one. Any other
                // action is ignored.
                @Override
                public void onReceive(Context c, Intent in) {
                    switch (in.getAction()) {
                        case "sms_sent":
                            findViewById(R.id.smsstatusPB).setVisibility(View.INVISIBLE);
                            findViewById(R.id.smsstatusSent).setVisibility(View.VISIBLE);
                            break;
                        case "sms_notsent":
                            findViewById(R.id.smsstatusPB).setVisibility(View.INVISIBLE);
                            findViewById(R.id.smsstatusNotSent2).setVisibility(View.VISIBLE);
                            break;
                        case "sms_delivered":
                            findViewById(R.id.smsstatusSent).setVisibility(View.INVISIBLE);
                            findViewById(R.id.smsstatusDeliv).setVisibility(View.VISIBLE);
                            break;
                    }
                }
            };
            // The filter matches exactly the three actions handled above. Registering through
            // LocalBroadcastManager means only broadcasts sent through the same manager inside
            // this app arrive.
            IntentFilter smsIntentFilter = new IntentFilter("sms_sent");
            smsIntentFilter.addAction("sms_notsent");
            smsIntentFilter.addAction("sms_delivered");
            LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, smsIntentFilter);
        }
        else {
            // No row for this phone: release the cursor and the handle, then close the activity.
            cursor.close();
            database.close();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate, so status broadcasts no longer reach this
        // activity's views.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

    /**
     * Click handler that takes its column name from the clicked view's resource entry name, so a
     * view with id smsstatus reads the smsstatus column. It shows a dialog only when the column
     * splits into at least two "&" parts.
     */
    public void smsinfo(View view) {
        String tag = getResources().getResourceEntryName(view.getId());
        // Uses the shared helper's readable handle and closes it before the dialog is built.
        SQLiteDatabase database = MainActivity.dbHelper.getReadableDatabase();
        Cursor cursor = database.query("sifar4g", new String[]{tag},
                "pphone=?", new String[]{phone}, null, null, null);
        // With no row, smsParts keeps the value from the previous read by this method or by
        // updateSmsStatus.
        if (cursor.moveToFirst()) {
            smsParts = cursor.getString(cursor.getColumnIndex(tag)).split("&");
        }
        cursor.close();
        database.close();
        // Example: "&1700" (two parts) shows the send time and "no" for receipt. "&1700&unknown"
        // shows only the send time. "&1700&1800" shows both times.
        if (smsParts.length > 1) {
            String alertMessage;
            if (smsParts.length > 2  && smsParts[2]. equals("unknown")) {
                // The "ru" language gets the fixed pattern "HH:mm:ss   dd-MM-yyyy"; other
                // languages get the locale's default date-time format. Each timestamp is
                // milliseconds since the epoch and must parse as a long.
                alertMessage = getResources().getString(R.string.comsent) + " "
                        + (Locale.getDefault().getLanguage().equals("ru") ? new SimpleDateFormat("HH:mm:ss   dd-MM-yyyy") : DateFormat.getDateTimeInstance())
                        .format(new Date(Long.valueOf(smsParts[1])));
            } else {
                // The second line shows the delivery time when a third part exists; otherwise it
                // shows the "no" string. The same locale rule picks the format for both times.
                alertMessage = getResources().getString(R.string.comsent) + " "
                        + (Locale.getDefault().getLanguage().equals("ru") ? new SimpleDateFormat("HH:mm:ss   dd-MM-yyyy") : DateFormat.getDateTimeInstance())
                        .format(new Date(Long.valueOf(smsParts[1]))) + "\n"
                        + getString(R.string.comrec) + " "
                        + (smsParts.length > 2 ? (Locale.getDefault().getLanguage().equals("ru") ? new SimpleDateFormat("HH:mm:ss   dd-MM-yyyy") : DateFormat.getDateTimeInstance())
                        .format(new Date(Long.valueOf(smsParts[2]))) : getString(R.string.no));
            }

            // The Ok button's handler is empty because AlertDialog closes itself after a button
            // click.
            AlertDialog infoDialog = new AlertDialog.Builder(this,
                        R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(getResources().getString(R.string.comstatus))
                        .setMessage(alertMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
            // The message view exists only after show(), so the text size and line spacing are set
            // afterwards. setLineSpacing adds 10 to each line's spacing and keeps the multiplier
            // at 1.
            TextView tv = infoDialog.findViewById(android.R.id.message);
            tv.setTextSize(16);
            tv.setLineSpacing(10, 1);
        }
    }
}
