package com.google.android.cameraview.demo;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * The TCP client to the projector. Write is called on the UI thread and only queues the command;
 * this thread connects and sends each command as its JSON text, in the order given, including
 * those written before the connection is up.
 */
public class NetClientThread extends Thread {

    private final LinkedBlockingQueue<JSONObject> mCommands = new LinkedBlockingQueue<JSONObject>();
    private String mIP;
    private int mPort;
    private volatile Socket mSocket;

    public NetClientThread(Context context) {
    }

    public void SetIP(String ip) {
        mIP = ip;
    }

    public void SetPort(String port) {
        mPort = Integer.parseInt(port.trim());
    }

    public void Write(JSONObject command) {
        mCommands.add(command);
    }

    /** Closes the socket and ends the thread. */
    public void Socketdestory() {
        interrupt();
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try (Socket socket = new Socket(mIP, mPort)) {
            mSocket = socket;
            OutputStream os = socket.getOutputStream();
            while (!isInterrupted()) {
                os.write(mCommands.take().toString().getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
