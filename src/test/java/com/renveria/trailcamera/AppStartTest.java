/*
 * Resolves the package's launch intent through the package manager and starts whichever activity
 * it names under Robolectric. It then checks that this is MainActivity, that on an empty database
 * it shows the add-camera dialog with its edit field, and that btn2 is gone on this first step.
 * The printed line reports the start when the test is run by hand.
 */
package com.renveria.trailcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher would: the manifest's launcher intent, under Robolectric. This
 * test is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentShowsMainActivityWithAddDialogOnEmptyDatabase() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renveria.trailcamera");
        assertNotNull(launch);
        // The class is taken from the intent, so the test follows whatever the manifest declares
        // as launcher instead of naming MainActivity up front.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(MainActivity.class, activity.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.edtxt));
        // btn2 goes back from the name step to the number step, so it has no use on this first
        // step.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn2).getVisibility());
        System.out.println("Started " + activity.getClass().getSimpleName()
                + ", showing the add-camera dialog");
    }
}
