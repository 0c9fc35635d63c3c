/*
 * Polls cameraView.autoFocusStatus() on its own thread until interrupted and forwards status 1
 * (start) or 2 (finish) to MainActivity's autoFocusMessageHandler as an empty message with that
 * code. Other status values are ignored.
 */
package com.google.android.cameraview.demo;

import com.google.android.cameraview.CameraView;

public class AutoFocusListen extends Thread{

    int autoFocusStart = 1;
    int autoFocusFinish = 2;
    /**
     * Holds the last status sent so a repeated status is not posted again; -1 matches neither, so
     * the first start or finish seen is always sent.
     */
    int autoFocusFlag = -1;

    MainActivity activity ;
    private CameraView cameraView;

    public AutoFocusListen(MainActivity act,CameraView cm) {
                activity = act;
                cameraView = cm;
       }

       @Override
       public void run() {
           while (!isInterrupted()) {
               if(cameraView.autoFocusStatus() == autoFocusStart && cameraView.autoFocusStatus() != autoFocusFlag){
                   activity.autoFocusMessageHandler.sendEmptyMessage(autoFocusStart);
                   autoFocusFlag = autoFocusStart;
               } else if(cameraView.autoFocusStatus() == autoFocusFinish && cameraView.autoFocusStatus() != autoFocusFlag){
                   activity.autoFocusMessageHandler.sendEmptyMessage(autoFocusFinish);
                   autoFocusFlag = autoFocusFinish;
               }
           }

       }
   }
