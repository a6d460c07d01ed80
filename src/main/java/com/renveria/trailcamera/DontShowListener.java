/*
 * Copies the warning dialog's checkbox state into the smsdontshowagain preference, which
 * sendPhotoRequest reads to skip the dialog on later requests; unticking sets it back to false,
 * and apply saves it in the background.
 */
package com.renveria.trailcamera;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

final class DontShowListener implements CompoundButton.OnCheckedChangeListener {
    final CameraAdapter adapter;
    DontShowListener(CameraAdapter adapter) {
        this.adapter = adapter;
    }
    @Override public final void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked) {

        if(_isChecked) {
            PreferenceManager.getDefaultSharedPreferences(adapter.context).edit().putBoolean("smsdontshowagain", true).apply();
        }else{
            PreferenceManager.getDefaultSharedPreferences(adapter.context).edit().putBoolean("smsdontshowagain", false).apply();
        }
    }
}
