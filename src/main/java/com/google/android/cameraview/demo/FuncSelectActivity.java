/*
 * Shows the function-select screen. It sizes three images from the screen height and sets the auto
 * section's end margin from the screen width. The auto button opens AutoFitActivity. The manual
 * button first hands a JSON "Adjust" on message to Main2Activity's shared mWifiConnect client,
 * then opens ManualActivity. The back key opens an exit dialog, and the same immersive full-screen
 * handling as AutoFitActivity is reapplied on resume and on regained focus.
 */
package com.google.android.cameraview.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FuncSelectActivity extends AppCompatActivity {

    private LinearLayout autoLayout;
    private ImageView autoImg;
    private ImageView manualImg;
    private ImageView recImg;
    private Button auto;
    private Button manual;
    private int[] resultInt = {0,0,3839,0,3839,2159,0,2159};

    /**
     * Pixel size of the default display: the width sets the auto section's margin and the height
     * sizes every image.
     */
    private int mScreenWidth,mScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();
        // Has to come before setContentView, which follows right after it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_func);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;
        // One eighth of the screen width, e.g. 240 px on a 1920 px wide screen, used as the end
        // margin of the auto section.
        int margin = (int) Math.round(mScreenWidth * 0.125);
        autoLayout = findViewById(R.id.autoLayout);
        // The cast needs autoLayout's parent to supply margin-capable layout params; the changed
        // params are written back so the margin takes effect.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)autoLayout.getLayoutParams();
        layoutParams.setMarginEnd(margin);
        autoLayout.setLayoutParams(layoutParams);
        autoImg = findViewById(R.id.autoImg);
        // Square images at 55% of the screen height, e.g. 594 by 594 on a 1080 px tall screen;
        // recImg below uses 5%, giving 54 by 54.
        imageResize(autoImg,mScreenHeight,0.55,1,1);
        manualImg = findViewById(R.id.manualImg);
        imageResize(manualImg,mScreenHeight,0.55,1,1);
        recImg = findViewById(R.id.recomImg);
        imageResize(recImg,mScreenHeight,0.05,1,1);
        auto = findViewById(R.id.autoBtn);
        // Follows the same press scheme as AutoFitActivity: ACTION_DOWN shows the pressed style,
        // ACTION_UP restores it and acts, and returning true keeps the whole gesture with this
        // listener.
        auto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
                    auto.setBackgroundResource(R.drawable.pressed_button_blue);
                    auto.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    auto.setBackgroundResource(R.drawable.defult_button_blue);
                    auto.setTextColor(Color.parseColor("#009CDE"));
                    // The auto path sends nothing here; AutoFitActivity sends its own "Menu"
                    // message when it is created.
                    Intent intent = new Intent(FuncSelectActivity.this,AutoFitActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
                return true;
            }
        });
        manual = findViewById(R.id.manualBtn);
        manual.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
                    manual.setBackgroundResource(R.drawable.pressed_button_blue);
                    manual.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if(motionEvent.getAction()== MotionEvent.ACTION_UP){
                    manual.setBackgroundResource(R.drawable.defult_button_blue);
                    manual.setTextColor(Color.parseColor("#009CDE"));
                    //送開啟手動
                    Map<String, String> d = new HashMap<String, String>();
                    // The message is handed to the client before ManualActivity starts.
                    // AutoFitActivity's back button sends the same key with the value back.
                    d.put("Adjust","on");
                    JSONObject manual_on = new JSONObject(d);
                    Main2Activity.mWifiConnect.wifi_client.Write(manual_on);

                    Intent intent = new Intent(FuncSelectActivity.this,ManualActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
                return true;
            }
        });
    }
    /**
     * Uses the same rule as AutoFitActivity: height = round(screen height × scale), width =
     * round(height × x/y), with a double division. With x and y both 1, every image here comes out
     * square.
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
        // Reapplied on every resume, since returning from AutoFitActivity or ManualActivity can
        // leave the bars showing.
        hideSystemUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys are consumed by returning true, so back opens the exit dialog instead of
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog();
        }
        return true;
    }

    /**
     * Only its buttons dismiss it. Exit finishes the affinity's activities, interrupts the WiFi
     * thread, destroys its socket, prints any failure and then ends the process regardless.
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
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        // The dialog window gets the flags before show() so it opens without restoring the system
        // bars.
        hideNavigation(dialog.getWindow());
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus to a dialog or another window can reset the flags, so they are applied
        // again when focus returns.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // Sticky immersive mode hides both bars and lets a swipe show them only briefly; the
        // layout flags keep content sized as if the bars were absent.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private void hideNavigation(Window window) {
        // A not-focusable dialog does not take focus away, so the hidden system UI stays hidden;
        // its buttons still get touches.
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
