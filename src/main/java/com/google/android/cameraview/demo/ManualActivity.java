/*
 * Shows the activity_manual layout and does nothing else; DeviceTest expects that content view to
 * read manual_on.
 */
package com.google.android.cameraview.demo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ManualActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
    }
}
