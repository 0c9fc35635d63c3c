package com.google.android.cameraview.demo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class ClientThread extends Thread {

    private static final String TAG = "BLUETOOTH CLIENT SEND";
    /**
     * A flag indicate the thread statues.
     */
    private  volatile Boolean mFlag = false;
    private String mMsg;

    public BluetoothDevice device;
    public Context context;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public BluetoothSocket socket = null;

    public ClientThread(BluetoothDevice device, Context context)
    {
        this.device = device;
        this.context = context;
    }

    /**
     * A function for write the message from user input
     * @param msg   message that you want to send to bluetooth server
     */
    public void WriteCommand(String msg){
        // mMsg is set before the volatile flag, so the loop never sees the flag without the
        // message. A second call before the loop sends replaces the first message, so only the
        // latest is written.
        mMsg = msg;
        setFlag(true);
    }

    /**
     * Set the thread flag.
     */
    private void setFlag(Boolean flag)
    {
        mFlag = flag;
    }

    /**
     * To check whether the socket is built up
     */
    public int CheckSocket(){
        // socket is assigned before connect(), so 1 does not mean the link is up; it is reset to null
        // once the connection fails or a write to it fails.
        if(socket == null)
            return 0;
        else
            return 1;
    }

    @Override
    public void run() {
        OutputStream os;
        try {

            // The remote device must advertise this service UUID for the connection to succeed.
            socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            // Discovery is cancelled before connect() because an ongoing scan slows the
            // connection. connect() blocks until it succeeds or throws, and a throw lands in
            // finally, which closes the socket and clears it.
            bluetoothAdapter.cancelDiscovery();
            socket.connect();

            /**
             * A successful connection between the phone and the host,
             * and then use the socket to manage the connection.
             */
            if (socket!=null){
                System.out.println("Bluetooth client");

                /** Initial the output stream */
                os = socket.getOutputStream();
                while (true) {
                    /**
                     * Check if the user input any command that want to send to server
                     * push the return output stream with command to outputbuffer
                     */
                    try {
                        if (mFlag)
                        {
                            // Cleared before the write, so a message given during the write is sent after it.
                            mFlag = false;
                            System.out.println("Bluetooth client send socket");
                            // getBytes() uses the platform default charset.
                            os.write(mMsg.getBytes());
                        }
                        sleep(1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            /**
             * close the socket
             */
            if(socket!=null)
            {
                try {
                    socket.close();
                    System.out.println("Bluetooth client close");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                socket = null;
            }
        }
    }
}
