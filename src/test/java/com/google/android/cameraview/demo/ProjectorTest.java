/*
 * End-to-end tests of the Wi-Fi path. Each test starts the Projector program from stubs as a
 * separate JVM on loopback and lets StartApp launch Main2Activity, whose WifiConnect searches for
 * it. The tests then check the dialogs, the activities started and the JSON commands the Projector
 * prints. A reader thread feeds every printed line into printed, and printed() takes them in
 * order, so each command or status line must be consumed in the order it came. tearDown undoes the
 * shared state a test leaves behind: the showing dialog, the process, and the static
 * Main2Activity.mWifiConnect with its client.
 */
package com.google.android.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's real connection to the projector stand-in from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ProjectorTest {

    /**
     * The Projector's process, or null when a test never started one.
     */
    private Process projector;
    /**
     * Every line the Projector prints, with its error output merged in, in the order printed.
     */
    private final BlockingQueue<String> printed = new LinkedBlockingQueue<String>();

    @After
    public void tearDown() throws InterruptedException {
        // A dialog that WifiConnect still shows is dismissed on its thread, so that no window stays
        // there when Robolectric resets the display for the next test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            for (int i = 0; i < 100 && dialog.isShowing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        if (projector != null) {
            // destroy only signals the process. waitFor makes sure it has exited, freeing UDP port
            // 1812 before the next test binds it again.
            projector.destroy();
            projector.waitFor();
        }
        // mWifiConnect is static and outlives the activity, and it stays null until some test
        // builds Main2Activity.
        if (Main2Activity.mWifiConnect == null) {
            return;
        }
        // Closes WifiConnect's sockets and then those of its TCP client, so no thread from this
        // test keeps talking to the next test's Projector.
        Main2Activity.mWifiConnect.Socketdestory();
        if (Main2Activity.mWifiConnect.wifi_client != null) {
            Main2Activity.mWifiConnect.wifi_client.Socketdestory();
        }
    }

    /** Starts the stand-in as a user would, on this machine, and reads what it prints. */
    private void startProjector(String... args) throws Exception {
        // Runs this JVM's own java binary on the compiled classes in target/classes; any args are
        // the Projector's address and company.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "projector.Projector"));
        command.addAll(Arrays.asList(args));
        // Merging the error stream puts the Projector's stack traces into the lines read below.
        projector = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(projector.getInputStream()));
        // The reader has its own thread, so the test waits on printed with a timeout instead of
        // blocking on readLine.
        new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    printed.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // The Projector prints this notice only after both its sockets are bound, so from here on
        // the app's search can find it.
        assertTrue(printed().startsWith("listening"));
    }

    private String printed() throws InterruptedException {
        // Waits up to ten seconds for the next line, so a line that never comes fails the assert
        // instead of hanging the test.
        String line = printed.poll(10, TimeUnit.SECONDS);
        assertNotNull("the projector printed nothing more", line);
        return line;
    }

    private JSONObject command() throws Exception {
        // The Projector prints each JSON object it receives on one line, so the line parses back
        // into the command the app sent.
        return new JSONObject(printed());
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Intent nextStarted() throws InterruptedException {
        // Checks up to 100 times, 50 ms apart, about five seconds, for a started activity. Returns
        // null if none starts.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void touch(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Sends a down and then an up event at the view's origin. Idling the main looper
        // afterwards runs the work the touch posted before the test checks.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on WifiConnect's dialog and waits for the next one. */
    private static AlertDialog pressOk(AlertDialog dialog) throws InterruptedException {
        // On WifiConnect's dialogs, OK is the negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits up to two seconds for this dialog to close, so shownDialog cannot return it while
        // it is still showing.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(20);
        }
        AlertDialog next = StartApp.shownDialog();
        assertNotSame(dialog, next);
        return next;
    }

    /** Connects to the stand-in and presses OK on the connected dialog. */
    private Intent connect() throws Exception {
        startProjector();
        AlertDialog dialog = StartApp.start();
        // Both the success dialog and the Projector's connected line are required. The Projector
        // prints that line once it accepts the app's TCP socket.
        assertEquals(string(R.string.wifi_connect_success), text(dialog, android.R.id.message));
        assertEquals("connected", printed());
        // OK on the success dialog opens the next screen. Its intent is returned so tests can
        // build FuncSelectActivity from it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return nextStarted();
    }

    /**
     * Both the Menu and reset commands carry these eight corner values as strings, spanning 0,0 to
     * 3839,2159.
     */
    private static void assertCorners(JSONObject command) throws Exception {
        assertEquals("0", command.getString("LeftTop_x"));
        assertEquals("0", command.getString("LeftTop_y"));
        assertEquals("3839", command.getString("RightTop_x"));
        assertEquals("0", command.getString("RightTop_y"));
        assertEquals("0", command.getString("LeftBottom_x"));
        assertEquals("2159", command.getString("LeftBottom_y"));
        assertEquals("3839", command.getString("RightBottom_x"));
        assertEquals("2159", command.getString("RightBottom_y"));
    }

    @Test
    public void finds_the_projector_and_ok_opens_the_function_screen() throws Exception {
        Intent intent = connect();
        assertEquals(FuncSelectActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void without_an_answer_shows_the_failure_dialog_whose_ok_searches_again() throws Exception {
        // No Projector is running, so the discovery packet goes unanswered and WifiConnect shows
        // its failure dialog.
        AlertDialog dialog = StartApp.start();
        assertEquals(string(R.string.wifi_fail_title), text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals(string(R.string.wifi_fail), text(dialog, android.R.id.message));

        // OK searches again: with still no answer it fails again, then finds the projector that answers.
        dialog = pressOk(dialog);
        assertEquals(string(R.string.wifi_fail), text(dialog, android.R.id.message));
        // The Projector starts between the two presses, so the second search is the first to get
        // an answer.
        startProjector();
        assertEquals(string(R.string.wifi_connect_success), text(pressOk(dialog), android.R.id.message));
        assertEquals("connected", printed());
    }

    @Test
    public void a_reply_that_names_another_company_or_other_fields_is_ignored() throws Exception {
        // The Projector answers but names Other-pj instead of the name it derives from the
        // request. The app must then fail as if no one had answered, and no TCP client may be
        // made.
        startProjector("127.0.0.1", "Other-pj");
        assertEquals(string(R.string.wifi_fail), text(StartApp.start(), android.R.id.message));
        assertNull(Main2Activity.mWifiConnect.wifi_client);

        WifiConnect wifi = new WifiConnect(RuntimeEnvironment.getApplication());
        // The same reply, passed straight to searchString, must leave wifi_confirm_company null.
        wifi.searchString("Projector,Other-pj,IP,127.0.0.1,Port");
        assertNull(wifi.wifi_confirm_company);
    }

    @Test
    public void auto_opens_auto_fit_and_manual_sends_adjust_on() throws Exception {
        // The function screen is built from the intent that connect() returned, just as OK had
        // started it.
        Activity func = Robolectric.buildActivity(FuncSelectActivity.class, connect()).setup().get();
        touch(func, R.id.autoBtn);
        assertEquals(AutoFitActivity.class.getName(), nextStarted().getComponent().getClassName());

        touch(func, R.id.manualBtn);
        // Manual must both send Adjust on, read back from the Projector's output, and open
        // ManualActivity.
        assertEquals("on", command().getString("Adjust"));
        assertEquals(ManualActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void auto_fit_sends_its_corners_in_two_steps() throws Exception {
        connect();
        Activity auto = Robolectric.buildActivity(AutoFitActivity.class).setup().get();
        // AutoFitActivity sends Menu on with the corners as soon as it is set up, before any
        // touch.
        JSONObject menu = command();
        assertEquals("on", menu.getString("Menu"));
        assertCorners(menu);

        touch(auto, R.id.backBtn);
        assertEquals(FuncSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("back", command().getString("Adjust"));

        // Modify and then the second back button lead back to the screen that has modifyBtn, which
        // the test finds again. Modify and then take send Pattern reset with the corners and open
        // the camera screen.
        touch(auto, R.id.modifyBtn);
        touch(auto, R.id.backBtn2);
        assertNotNull(auto.findViewById(R.id.modifyBtn));
        touch(auto, R.id.modifyBtn);
        touch(auto, R.id.takeBtn);
        JSONObject reset = command();
        assertEquals("reset", reset.getString("Pattern"));
        assertCorners(reset);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void exit_asks_first_then_closes_the_connection_and_ends_with_status_0() throws Exception {
        Activity func = Robolectric.buildActivity(FuncSelectActivity.class, connect()).setup().get();
        // Back on the function screen opens an exit dialog that cannot be cancelled, and its
        // negative button keeps the activity open.
        func.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(func.isFinishing());

        Activity auto = Robolectric.buildActivity(AutoFitActivity.class).setup().get();
        auto.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final List<Integer> exits = new ArrayList<Integer>();
        // The security manager records the exit status and turns System.exit into a
        // SecurityException, so the test JVM survives and can check the status was 0.
        // checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            // The manager is removed in finally, so exits anywhere after this test behave normally
            // again.
            System.setSecurityManager(null);
        }
        assertEquals(Arrays.asList(0), exits);
        assertTrue(auto.isFinishing());
        // One command line comes before the closed connection, and its content is not checked.
        command();
        assertEquals("connection closed", printed());
    }
}
