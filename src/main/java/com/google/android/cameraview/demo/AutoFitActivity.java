/*
 * Runs a two-step auto-fit flow inside one activity by swapping content views instead of starting
 * new activities. jumpToPosition shows the positioning screen and jumpToTakePicture shows the
 * capture screen, and each swap rebinds the view fields and touch listeners. On creation it sends
 * a JSON "Menu" message with four corner coordinates through Main2Activity's shared mWifiConnect
 * client. Leaving with the back button sends "Adjust" back and opens FuncSelectActivity, while the
 * take button sends a "Pattern" reset message and opens MainActivity. The screen height read in
 * onCreate drives image sizing, and the window is kept full screen and immersive throughout.
 */
package com.google.android.cameraview.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AutoFitActivity extends AppCompatActivity {

    private ImageView positionImg;
    private Button backfunc;
    private Button positiondone;
    private ImageView takeImg;
    private Button backposition;
    private Button takepicture;

    /**
     * Pixel size of the default display, read once in onCreate; the height is the base that
     * imageResize scales images from.
     */
    private int mScreenWidth,mScreenHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();
        // supportRequestWindowFeature must run before any setContentView, so it comes ahead of
        // jumpToPosition, which inflates the first layout.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The metrics are read before jumpToPosition because its imageResize call needs
        // mScreenHeight; read any later, the image would be sized from 0.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;
        //重設為啟動自聚焦為第一層
        jumpToPosition();

        // The corner pairs are given in the order left-top, right-top, left-bottom, right-bottom,
        // with the same values as the factory reset message in jumpToTakePicture.
        Map<String, String> auto = new HashMap<String, String>();
        auto.put("Menu", "on");
        auto.put("LeftTop_x", "0");
        auto.put("LeftTop_y", "0");
        auto.put("RightTop_x", "3839");
        auto.put("RightTop_y", "0");
        auto.put("LeftBottom_x", "0");
        auto.put("LeftBottom_y", "2159");
        auto.put("RightBottom_x", "3839");
        auto.put("RightBottom_y", "2159");
        JSONObject menu = new JSONObject(auto);
        // This is sent on every onCreate, so a recreated activity sends it again.
        Main2Activity.mWifiConnect.wifi_client.Write(menu);
        auto.clear();
    }

    /**
     * Inflates activity_position over whatever layout is showing, so it serves both as the first
     * screen and as the target of the take screen's back button; the old views and their listeners
     * go away with the old layout.
     */
    public void jumpToPosition() {
        setContentView(R.layout.activity_position);
        positionImg = findViewById(R.id.modifyImg);
        // The height is half the screen height and the width keeps a 7:5 ratio, e.g. a 1080 px
        // tall screen gives 540 by 756.
        imageResize(positionImg,mScreenHeight,0.5,7,5);
        backfunc = findViewById(R.id.backBtn);
        // Touch listeners are used instead of click listeners so the button can show a pressed
        // background on ACTION_DOWN; returning true consumes the gesture, which keeps ACTION_UP
        // arriving here.
        backfunc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
                    backfunc.setBackgroundResource(R.drawable.pressed_button_gray);
                    backfunc.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    backfunc.setBackgroundResource(R.drawable.defult_button_gray);
                    backfunc.setTextColor(Color.parseColor("#5B6770"));
                    // On release the look is restored first, then FuncSelectActivity starts
                    // without a transition animation, and only after that is the "Adjust" back
                    // message handed to the client.
                    Intent intent = new Intent(AutoFitActivity.this,FuncSelectActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                    Map<String, String> initial = new HashMap<String, String>();
                    initial.put("Adjust","back");
                    JSONObject full_initial = new JSONObject(initial);
                    Main2Activity.mWifiConnect.wifi_client.Write(full_initial);
                }
                return true;
            }
        });
        positiondone = findViewById(R.id.modifyBtn);
        positiondone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
                    positiondone.setBackgroundResource(R.drawable.pressed_button_blue);
                    positiondone.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    positiondone.setBackgroundResource(R.drawable.defult_button_blue);
                    positiondone.setTextColor(Color.parseColor("#009CDE"));
                    // Swaps to the capture screen in place; no message is sent at this step.
                    jumpToTakePicture();
                }
                return true;
            }
        });
    }

    /**
     * Mirrors jumpToPosition for activity_take: its back button returns to the position screen by
     * re-inflating it, and its take button ends the flow.
     */
    public void jumpToTakePicture(){
        setContentView(R.layout.activity_take);
        takeImg = findViewById(R.id.takeImg);
        // Uses the same size rule as the position image: half the screen height, at 7:5.
        imageResize(takeImg,mScreenHeight,0.5,7,5);
        backposition = findViewById(R.id.backBtn2);
        backposition.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
                    backposition.setBackgroundResource(R.drawable.pressed_button_gray);
                    backposition.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    backposition.setBackgroundResource(R.drawable.defult_button_gray);
                    backposition.setTextColor(Color.parseColor("#5B6770"));
                    jumpToPosition();
                }
                return true;
            }
        });
        takepicture = findViewById(R.id.takeBtn);
        takepicture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
                    takepicture.setBackgroundResource(R.drawable.pressed_button_blue);
                    takepicture.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    takepicture.setBackgroundResource(R.drawable.defult_button_blue);
                    takepicture.setTextColor(Color.parseColor("#009CDE"));

                    //工廠重設
                    Map<String, String> factory_reset = new HashMap<String, String>();
                    // Carries the same corner values as the message from onCreate, but under the
                    // "Pattern" key instead of "Menu".
                    factory_reset.put("Pattern","reset");
                    factory_reset.put("LeftTop_x", "0");
                    factory_reset.put("LeftTop_y", "0");
                    factory_reset.put("RightTop_x", "3839");
                    factory_reset.put("RightTop_y", "0");
                    factory_reset.put("LeftBottom_x", "0");
                    factory_reset.put("LeftBottom_y", "2159");
                    factory_reset.put("RightBottom_x", "3839");
                    factory_reset.put("RightBottom_y", "2159");
                    JSONObject d = new JSONObject(factory_reset);
                    Main2Activity.mWifiConnect.wifi_client.Write(d);
                    factory_reset.clear();

                    // MainActivity starts only after the reset message has been handed to the
                    // client.
                    Intent intent = new Intent(AutoFitActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * The height is mScreenHeight times scale, rounded. The width is that rounded height times
     * x/y, and the double cast keeps x/y from being integer division (7/5 would give 1). Example:
     * 1080, 0.5, 7, 5 gives 540 and 756. It edits the view's existing LayoutParams, so the image
     * must already have them from its layout.
     */
    private void imageResize(ImageView image, int mScreenHeight,double scale,int x,int y){
        int height = (int) Math.round(mScreenHeight * scale);
        int width = (int) Math.round(height * ((double) x/y));
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        image.setLayoutParams(layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume because coming back from another activity or dialog can leave
        // the bars visible.
        hideSystemUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every key returns true, so none reaches the default handling. Back in particular no longer
     * finishes the activity; it asks through exitDialog instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog();
        }
        return true;
    }

    /**
     * The dialog is non-cancelable, so only its two buttons dismiss it. Exit finishes this
     * activity and those below it with the same affinity, interrupts the shared WiFi thread,
     * destroys its socket, and ends the process. Any exception from the shutdown is printed and
     * does not stop System.exit.
     */
    private void exitDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                    .setTitle(R.string.finish_title)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finishAffinity();
                            try {
                                Main2Activity.mWifiConnect.interrupt();
                                Main2Activity.mWifiConnect.wifi_client.Socketdestory();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            System.exit(0);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // This handler is empty: the dialog dismisses itself and nothing else
                        // happens.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .create();
        // The window flags are set before show() so the dialog appears without bringing back the
        // hidden bars.
        hideNavigation(dialog.getWindow());
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags can be reset while another window has focus, so they are reapplied
        // whenever focus returns.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before they hide again. The
        // LAYOUT_ flags lay the content out as if the bars were absent, so it does not jump when
        // they appear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void hideNavigation(Window window) {
        // Not-focusable keeps the dialog from taking focus, which would otherwise clear the hidden
        // system UI; touches on its buttons still reach it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

}
