/*
 * Shows an explanation dialog chosen by the "permission" string extra. Accepting requests the
 * matching runtime permission from the system, or for "dualsim" opens the system settings screen.
 * A missing extra finishes the activity at once. Cancel, dismissal and both buttons in every case
 * finish it, and the activity defines no permission-result callback of its own. A value outside
 * the six handled strings builds a dialog but never shows it, and leaves the activity open.
 */
package com.renveria.trailcamera;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionDialog extends AppCompatActivity {
    int requestCode = 0;

    /**
     * The annotation only clears the API-level check on requestPermissions; nothing in the method
     * tests the running version.
     */
    @TargetApi(23)
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permission = getIntent().getStringExtra("permission");

        // A missing extra means nothing to explain, so the activity closes without showing any UI.
        if (permission == null) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);
            builder.setTitle(R.string.warningtitle);
            // Cancel and dismiss listeners both finish, and dismissal also follows each button
            // press, so every way out of the dialog closes the activity.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            if (permission.equals("sms")) {
                builder.setMessage(getString(R.string.smspermissiontext));
                builder.setPositiveButton(getString(R.string.grantpermission),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                // Same request code as MainActivity's own SEND_SMS request; the
                                // activity finishes straight after asking rather than waiting for
                                // the answer.
                                requestPermissions(new String[]{android.Manifest.permission.SEND_SMS}, 789);
                                finish();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                finish();
                            }
                        });

                builder.create().show();
            } else if (permission.equals("readsms")) {
                builder.setMessage(getString(R.string.readsmspermissiontext));
                builder.setPositiveButton(getString(R.string.grantpermission),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                // "readsms" and "mms" share request code 666, so anything reading
                                // the result by code alone cannot tell the two prompts apart.
                                requestPermissions(new String[]{android.Manifest.permission.READ_SMS}, 666);
                                finish();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                finish();
                            }
                        });
                builder.create().show();
            } else if (permission.equals("mms")) {
                builder.setMessage(getString(R.string.receivemmspermission));
                builder.setPositiveButton(getString(R.string.grantpermission),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                // Both permissions go in one request, so the system may show one
                                // prompt per permission.
                                requestPermissions(new String[]{android.Manifest.permission.RECEIVE_MMS,
                                        android.Manifest.permission.READ_SMS}, 666);
                                finish();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                finish();
                            }
                        });
                builder.create().show();
            } else if (permission.equals("file")) {
                builder.setMessage(getString(R.string.filepermissiontext));
                builder.setPositiveButton(getString(R.string.grantpermission),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                // Storage write access uses its own request code, 987.
                                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 987);
                                finish();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                finish();
                            }
                        });
                builder.create().show();
            } else if (permission.equals("phonestate")) {
                builder.setMessage(getString(R.string.phonestatepermission));
                builder.setPositiveButton(getString(R.string.grantpermission),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                // Phone state access uses request code 99.
                                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 99);
                                finish();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                finish();
                            }
                        });
                builder.create().show();
            } else if (permission.equals("dualsim")) {
                // Resource ids are passed directly here instead of through getString; the builder
                // resolves them the same way.
                builder.setMessage(R.string.choosesim);
                builder.setPositiveButton(R.string.choose,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                // Opens the top-level system settings screen.
                                // FLAG_ACTIVITY_NEW_TASK starts it in its own task, so it stays up
                                // after this activity finishes.
                                Intent i = new Intent("android.settings.SETTINGS");
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, final int whichButton) {
                                finish();
                            }
                        });
                builder.create().show();
            }
        }
    }
}
