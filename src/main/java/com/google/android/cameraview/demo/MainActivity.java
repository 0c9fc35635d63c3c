/*
 * Shows the camera preview with a label for its focus state. AutoFocusListen, a thread built from
 * this activity and its CameraView, reports focus changes to autoFocusMessageHandler, which sets
 * the label. The camera runs from onResume to onPause, and the thread is interrupted in onDestroy.
 */
package com.google.android.cameraview.demo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;

public class MainActivity extends AppCompatActivity {

    private CameraView mCameraView;
    private TextView mFocusText;
    private AutoFocusListen mAutoFocusListen;

    /** AutoFocusListen sends 1 when focusing starts and 2 when it ends. */
    public final Handler autoFocusMessageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so the label is set on the UI thread
            // whichever thread sends. Any other what value leaves the text as it is.
            if (msg.what == 1) {
                mFocusText.setText(R.string.focusing);
            } else if (msg.what == 2) {
                mFocusText.setText(R.string.focused);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mCameraView = findViewById(R.id.camera);
        mFocusText = findViewById(R.id.focusText);
        // The listener needs mCameraView, so it is built only after the views are found.
        mAutoFocusListen = new AutoFocusListen(this, mCameraView);
        mAutoFocusListen.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.start();
    }

    @Override
    protected void onPause() {
        mCameraView.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The camera screen test expects this thread to have ended within two seconds of destroy.
        mAutoFocusListen.interrupt();
        super.onDestroy();
    }
}
