package com.google.android.cameraview.demo;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Main2Activity extends AppCompatActivity {

    public static WifiConnect mWifiConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // WifiConnect shows its own dialogs and opens FuncSelectActivity once the projector answers.
        mWifiConnect = new WifiConnect(this);
        mWifiConnect.setIP(phoneAddress());
        mWifiConnect.start();
    }

    /** The phone's own Wi-Fi address in the form InetAddress.toString() gives, "/a.b.c.d". */
    private String phoneAddress() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // WifiInfo gives the address as an int, lowest byte first.
        int ip = wifi.getConnectionInfo().getIpAddress();
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(bytes).toString();
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
