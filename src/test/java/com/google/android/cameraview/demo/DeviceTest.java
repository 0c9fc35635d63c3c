/*
 * Robolectric tests of the camera screen's focus label and listener thread, the manual screen's
 * layout, and ClientThread's Bluetooth writes. Real background threads do the work, so the helpers
 * poll with short sleeps and idle the main looper to deliver posted messages. Each helper gives up
 * after a bounded number of rounds and returns what it has, and the assert that follows reports
 * any mismatch.
 */
package com.google.android.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The camera screen, the manual screen and the Bluetooth commands. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static String waitForText(TextView view, int id) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(id);
        // Polls up to 100 rounds 20 ms apart, about two seconds. Each round idles the main looper
        // so messages the listener thread posted reach the handler. On timeout it returns the
        // current text anyway.
        for (int i = 0; i < 100 && !expected.contentEquals(view.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    /** Reads what the client wrote, waiting at most five seconds for it. */
    private static String read(InputStream in, int length) throws Exception {
        byte[] bytes = new byte[length];
        int read = 0;
        // 250 rounds of 20 ms give the five seconds. available() is checked first so read never
        // blocks, and fewer than length bytes are returned if no more arrive.
        for (int i = 0; i < 250 && read < length; i++) {
            if (in.available() == 0) {
                Thread.sleep(20);
            } else {
                read += in.read(bytes, read, length - read);
            }
        }
        return new String(bytes, 0, read, "UTF-8");
    }

    @Test
    public void camera_screen_shows_focusing_then_focused() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = controller.get();
        TextView focus = main.findViewById(R.id.focusText);
        assertEquals(main.getString(R.string.focusing), waitForText(focus, R.string.focusing));

        // Reaches the CameraView's private Camera and fires its autofocus callback by hand, so the
        // test decides when focusing ends.
        Camera camera = ReflectionHelpers.getField(main.findViewById(R.id.camera), "mCamera");
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(main.getString(R.string.focused), waitForText(focus, R.string.focused));

        // The focus listener ends with the screen.
        Thread listen = ReflectionHelpers.getField(main, "mAutoFocusListen");
        // The full teardown reaches onDestroy, which interrupts the listener.
        controller.pause().stop().destroy();
        listen.join(2000);
        assertFalse(listen.isAlive());
    }

    @Test
    public void manual_screen_opens_with_its_layout() {
        Activity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        TextView text = (TextView) shadowOf(manual).getContentView();
        assertEquals(manual.getString(R.string.manual_on), text.getText().toString());
    }

    @Test
    public void bluetooth_commands_reach_the_device_socket() throws Exception {
        ClientThread client = new ClientThread(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC"),
                RuntimeEnvironment.getApplication());
        client.start();
        // CheckSocket gives 0 until the client's thread has connected and 1 after. The loop waits
        // up to two seconds for the change.
        for (int i = 0; i < 100 && client.CheckSocket() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, client.CheckSocket());
        client.WriteCommand("focus");
        // Robolectric's Bluetooth socket shadow exposes everything the client writes as this input
        // stream.
        InputStream sent = shadowOf(client.socket).getOutputStreamSink();
        assertEquals("focus", read(sent, 5));

        // A command given while the one before is still being written is sent after it.
        String longCommand = new String(new char[2048]).replace('\0', 'a');
        client.WriteCommand(longCommand);
        // Waits until the first bytes of the long command appear, so "next" is given while that
        // write may still be running. The read then expects 2048 + 4 = 2052 bytes in order.
        for (int i = 0; i < 100 && sent.available() == 0; i++) {
            Thread.sleep(20);
        }
        client.WriteCommand("next");
        assertEquals(longCommand + "next", read(sent, longCommand.length() + 4));

        // When the device goes away the write fails and CheckSocket reports the lost connection.
        sent.close();
        client.WriteCommand("lost");
        // Waits up to two seconds for CheckSocket to drop from 1 to 0 after the failed write.
        for (int i = 0; i < 100 && client.CheckSocket() == 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, client.CheckSocket());
    }
}
