package com.google.android.cameraview.demo;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as its host: points WifiConnect at this machine, starts
 * Main2Activity, waits for WifiConnect's dialog and prints its message. README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static AlertDialog start() throws InterruptedException {
        WifiConnect.SERVERIP = "127.0.0.1";
        Robolectric.buildActivity(Main2Activity.class).setup();
        return shownDialog();
    }

    /** Waits for the dialog that WifiConnect shows. */
    static AlertDialog shownDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                break;
            }
            Thread.sleep(50);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void start_the_app() throws InterruptedException {
        TextView message = start().findViewById(android.R.id.message);
        System.out.println(message.getText());
    }
}
