/*
 * Searches the local network by UDP broadcast for a device whose reply carries the expected
 * company field, then hands that device's IP and port to a NetClientThread. run() repeats the
 * search through sendBroadCast(), which records the outcome in the static mFlag (0 searching, 1
 * found, 2 failed) and fills the wifi_ fields through searchString(). Once there is a result,
 * run() makes this thread a Looper thread so it can show a success or failure dialog. setIP() must
 * be called before start(), because the receive path compares each sender against mIPstr.
 */
package com.google.android.cameraview.demo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class WifiConnect extends Thread
{
    /**
     * Limited broadcast address: the probe goes to SERVERPORT here, while replies are read on the
     * local port SERVERPORT1.
     */
    public static String SERVERIP = "255.255.255.255";
    public static final int SERVERPORT = 1812;
    public static final int SERVERPORT1 = 9999;

    public static String mMsg;
    /**
     * Static, so every instance shares one search state.
     */
    private static int mFlag; 
    private String mIPstr;
    /**
     * Becomes 1 once the client thread starts, so a later success does not start a second client.
     */
    private int mStatus = 0;
    public NetClientThread wifi_client;

    public String wifi_confirm_company;
    public String wifi_ip;
    public String wifi_port;
    
    public static String LOG_TAG = "Test-connect";
    
    private Context context;
    private DatagramSocket socket;
    
    public WifiConnect(Context ctx){	
	context = ctx;
    } 
    
    public void setIP(String IPstr)
    {
	mIPstr = IPstr;
    }
    
    public int readFlag()
    {
	return mFlag;
    }

    /**
     * Fields are taken only when the split gives exactly six parts, so "a,b,c,d,e,f" sets company
     * b, IP d and port f; any other count keeps the earlier values.
     */
    public void searchString(String readingaddress) {
	    
    	// Six comma-separated fields: company at 1, IP at 3, port at 5
    	
    	String[] result = readingaddress.split(",");
    	
    	try{
		    if(result.length == 6) {
		    	wifi_confirm_company = result[1];
			wifi_ip = result[3];
			wifi_port = result[5];
		    } 
    	}catch(Exception e){
    		e.printStackTrace();
		}
    }
    
    public void Socketdestory(){
	try{
	    // Closes the socket opened by the latest sendBroadCast; a receive blocked on it then fails
	    // with an exception.
	    socket.close();
	    
	}catch(Exception e)
	{
	    e.printStackTrace();
	}
    }
    
    private int vTimecounter=0;
    public void sendBroadCast(){
	    
		     
	DatagramPacket mDp;
	byte[] mReceiveArray;
	
	InetAddress mInetAddress = null;
	try {
	    // The socket is created unbound so that SO_REUSEADDR can be set before bind, where it
	    // takes effect.
	    socket = new DatagramSocket(null);
	    socket.setReuseAddress(true);
	    socket.bind(new InetSocketAddress(SERVERPORT1));
	    // receive() then throws after 300 ms without a reply, and the receive catch treats that as
	    // one missed round.
	    socket.setSoTimeout(300); 
	    System.out.println(SERVERPORT1);
	} catch (SocketException e1) {
	    e1.printStackTrace();
	}
	
	try {
	    mInetAddress = InetAddress.getByName(SERVERIP);
	    System.out.println(SERVERIP);
	} catch (UnknownHostException e1) {
	    e1.printStackTrace();
	}
	
	byte[] buffer = "[Coretronic,AutoFourCorner]".getBytes();
	DatagramPacket dp = new DatagramPacket(buffer,buffer.length,mInetAddress,SERVERPORT);
	while(mFlag != 1)
	{			
		try {
		    // Broadcast to server
		    socket.send(dp); 
		    vTimecounter++;
		    
		    // The counter rises once per send, so the fifth send ends the search as failed before
		    // its reply is awaited: at most four 300 ms waits, about 1.2 s.
		    if(vTimecounter == 5){
			mFlag = 2;
			System.out.println("wifi connect "+"timeout" + mFlag);
			socket.close();
		          break;
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		    mFlag = 2;
		    System.out.println("wifi connect " + mFlag + "no wifi" );
		    socket.close();
		    break;
		}	
		
		// Receiving packet of server implementation
		mReceiveArray = new byte[255];
		mDp = new DatagramPacket(mReceiveArray, mReceiveArray.length);
		try {
		    System.out.println("test receive");
		    socket.receive(mDp);
		    System.out.println("test receive done");
		      
		   // Packets from mIPstr are skipped; the right side is InetAddress.toString(), of the
		   // form "hostname/address", so mIPstr has to be in that form to match.
		   if(!mIPstr.equals(mDp.getAddress().toString())) // avoid to pc ip
		   {  
		      mMsg = new String(mDp.getData(), 0, mDp.getLength());
		      searchString(mMsg);
		      Log.d(LOG_TAG, "Please "+" : " + mMsg);
		      // Success is set only when the second field equals the expected company string,
		      // which ends the while loop.
		      if(wifi_confirm_company != null)
		      {
				if(wifi_confirm_company.equals("Coretronic-pj")){
					mFlag = 1;
					System.out.println("wifi connect " + mFlag);
					Log.d(LOG_TAG, "FLAG ON");
				}
		      }
		   }
		    
		} catch (IOException e) {
		    e.printStackTrace();
		    
		    //wait to transverse
		    if(vTimecounter == 5){
			mFlag = 2;
			System.out.println("wifi connect " + mFlag);
			socket.close();
		          break;
		    }
		}
		
		try
		{
		    Thread.sleep(1,0);
		} 
		catch (InterruptedException ex) 
		{
		    ex.printStackTrace();
		}
	}
    }
    
    public void run()
    {
		while(true){
		    
		    // Both are reset on each pass so every search starts from zero sends.
		    mFlag = 0;
		    vTimecounter = 0;
		    System.out.println("wifi connect run main thread");
		    sendBroadCast();
			if(mFlag == 1)
			{
				if(mStatus < 1)
				{
					wifi_client = new NetClientThread(context);	
					// set ip
					wifi_client.SetIP(wifi_ip);
					// set port
					wifi_client.SetPort(wifi_port);
					wifi_client.start();
					
					mStatus = 1;
				}
			    // prepare() gives this worker thread a message queue so the dialog can be built
			    // and shown here, and loop() then blocks this thread for as long as the looper
			    // runs.
			    Looper.prepare();
			    AlertDialog Ad = new AlertDialog.Builder(context)
		              .setCancelable(false)
		              .setMessage(R.string.wifi_connect_success)
		              .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
		              {  public void onClick(DialogInterface dialog,int which)
		              {
		            	  // OK opens FuncSelectActivity without a transition animation.
		            	  Intent intent = new Intent(context,FuncSelectActivity.class); 
		            	  intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            	  context.startActivity(intent);
		              }})
		              .create();
			    hideNavigation(Ad.getWindow());
			    Ad.show();
			    System.out.println("wifi connect " + mFlag);
			    Looper.loop();
			}else if(mFlag == 2)
			{
			    Looper.prepare();
			    AlertDialog Ad = new AlertDialog.Builder(context)
			    .setTitle(R.string.wifi_fail_title)
			    .setMessage(R.string.wifi_fail)
			    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
			    {  public void onClick(DialogInterface dialog,int which)
			    {
			          // A looper cannot loop again once it quits, so the search starts over on a new thread.
			          dialog.dismiss();
			          Looper.myLooper().quit();
			          new Thread(WifiConnect.this).start();
			    }})
			    .create();
			    hideNavigation(Ad.getWindow());
			    Ad.show();
			    System.out.println("wifi connect " + mFlag);
			    // Clears any pending interrupt flag on this thread before it blocks in loop().
			    Thread.interrupted();
				Looper.loop();
				// After the failure dialog quits the looper, this thread ends, and the retry runs
				// on the new thread that the button started.
				return;
			}
		try
		{
		    Thread.sleep(1,0);
		} 
		catch (InterruptedException ex) 
		{
		    ex.printStackTrace();
		}
	}
    }
    private void hideNavigation(Window window) {
		// The dialog window is made non-focusable, and the system UI flags hide the status and
		// navigation bars in sticky immersive mode.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
