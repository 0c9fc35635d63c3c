/*
 * Stand-in for the camera library's CameraView, which no registry here serves: a plain FrameLayout
 * over android.hardware.Camera with the members this app calls. autoFocusStatus() is this app's own:
 * 0 before any focusing, 1 while the camera focuses, 2 once it has focused.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {

    private Camera mCamera;
    private volatile int mAutoFocusStatus;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the camera, starts the preview and asks for autofocus. */
    public void start() {
        mCamera = Camera.open();
        mCamera.startPreview();
        mAutoFocusStatus = 1;
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                mAutoFocusStatus = 2;
            }
        });
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public int autoFocusStatus() {
        return mAutoFocusStatus;
    }
}
