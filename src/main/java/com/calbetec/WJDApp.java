/*
 * Keeps app-wide state for one stored device and turns network and device SDK events into
 * broadcasts for the rest of the app. onCreate loads the saved DeviceData JSON from private
 * preferences, installs the XlwDevice listener, starts the SDK search and status check, and
 * watches connectivity changes to keep mSSID and mNetGateway current. Device callbacks update the
 * shared static mDeviceData and persist it with saveDeviceListData. Received bytes are cut into
 * CRLF-terminated lines, parsed into a request id and a payload, and sent out as
 * mOnReceiveDataCome intents. The static helpers work only after onCreate has set gson, mContext
 * and mUserInfo.
 */
package com.calbetec;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.xlwtech.util.XlwDevice;

public class WJDApp extends Application{

	/**
	 * Created in onCreate; saveDeviceListData and the stored-device load both depend on it.
	 */
	public static Gson gson;
	/**
	 * Milliseconds the wait dialog stays up before its timer thread dismisses it.
	 */
	public static final int mWaitTime = 10000 ;
	/**
	 * Intent actions broadcast through mContext; receivers register for these strings to get
	 * device and network events.
	 */
	public static final String mOnWifiChange="WJDApp_mOnWifiChange";
	public static final String mOnSmartConfig="WJDApp_mOnSmartConfig";
	public static final String mOnAPMoudle="WJDApp_mOnAPMoudle";
	public static final String mOnReceivenotify="WJDApp_mOnReceivenotify";
	public static final String mOnReceiveDataCome="WJDApp_mOnReceiveDataCome";
	public static final String monSendErrorMsg="WJDApp_monSendErrorMsg";
	public static final String mOnReceiveTiming="WJDApp_mOnReceiveTiming";
	public static final String mOnDeviceLock="WJDApp_mOnDeviceLock";
	public static final String mOnDeviceFound="WJDApp_mOnDeviceFound";

	/**
	 * The single device record shared by all callbacks; it is never null after onCreate.
	 */
	public static DeviceData mDeviceData;
	private static Context mContext;
	private static SharedPreferences mUserInfo;
	/**
	 * Holds "noNet", "mobileState" or the current Wi-Fi name with its quotes removed.
	 */
	public static String mSSID="noNet";
	private static String mType="wplug";
	/**
	 * Carries a partial line left over between onReceive calls until its CRLF arrives.
	 */
	private static String mDataTemp="";
	/**
	 * Set to the dotted gateway address while Wi-Fi is connected, and reset to this placeholder
	 * otherwise.
	 */
	public static String mNetGateway="-^^";
	private static int mReqID=0;
	/**
	 * Set to false by the found callbacks, and set by onStatusChange from the device's online or
	 * offline status.
	 */
	public static boolean isNet=true;
	

	public void onCreate()
	{
		super.onCreate();
		// 初始化json解析功能
		gson = new Gson();
		// mContext and mUserInfo must be assigned before the preference read below and before
		// getWifiSSID, which both use these static fields.
		mContext = getApplicationContext();
		mUserInfo = getSharedPreferences("WJDApp_key", Context.MODE_PRIVATE);
		String data = getAppSharedPreferences("DeviceData");
		// If nothing usable is stored and parsing yields null, a fresh DeviceData takes its place.
		mDeviceData = gson.fromJson(data, DeviceData.class);
		if (mDeviceData == null)
			mDeviceData = new DeviceData();
		
		initXlwDevice();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		 // Registering here keeps SSID and gateway updated for the whole life of the process.
		 registerReceiver(mNetBroadcast, filter);		
		 mSSID = getWifiSSID();
    };

	public static Context getMyContext() {
		return mContext;
	}
	
	public static void saveDeviceListData()
	{
		// Serialises the whole record, so each save overwrites the previous stored copy.
		String data = gson.toJson(mDeviceData);
		saveAppSharedPreferences("DeviceData", data);
	}
	
	public static String getAppSharedPreferences(String keyword) {
		// A missing key returns an empty string rather than null.
		return mUserInfo.getString(keyword, "");
	}

	// 保存部分初始化信息
	public static void saveAppSharedPreferences(String keyword, String data) {
		// commit writes synchronously, so the caller blocks until the preference file is written.
		mUserInfo.edit().putString(keyword, data).commit();
	}

	
	/**
	 * Request ids cycle through 1 to 200: after 200 the increment gives 201, which resets to 1.
	 */
	public static int getReqID()
	{
		mReqID++;
		if(mReqID>200)
			mReqID=1;
		return mReqID;
	}
	 /**
	  * For reqid 7, mac "AB", oldpwd "1" and newpwd "2" this returns
	  * "wifi_req:7:act=plugpass,oid=AB,opass=1,newpass=2," with a trailing comma.
	  */
	 public static String getChangePwdCmd(String mac, int reqid,String oldpwd,String newpwd)
	    {
	    	String queryCmd = "wifi_req:%d:" + 
						   				"act=plugpass," +
						   				"oid=%s," +
						   				"opass=%s," +
						   				"newpass=%s," ; 
									   
		return String.format(queryCmd, 				
				 				reqid, 
				 				mac,
				 				oldpwd,		
				 				newpwd
				 				);
	    }
	 /**
	  * Besides returning the SSID, it refreshes mNetGateway from DHCP as a side effect when Wi-Fi
	  * is connected, and returns "noNet" otherwise.
	  */
	 private static String getWifiSSID() {
			String ssid = "noNet";
			Context context = getMyContext();
			ConnectivityManager CM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wifi的连接状态
			NetworkInfo mWifi = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				// 获取当前wifi名称
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiinfo = wifi.getConnectionInfo();
				ssid = wifiinfo.getSSID().replace("\"", "");
				DhcpInfo dhcpInfo = wifi.getDhcpInfo();
				mNetGateway = Formatter.formatIpAddress(dhcpInfo.gateway);
				Log.e("mNetGateway", mNetGateway);
			}
			return ssid;
		}
	 
	 /**
	  * Branch order matters. Wi-Fi down with mobile up gives "mobileState". Both down gives
	  * "noNet". Wi-Fi up re-reads the SSID and broadcasts mOnWifiChange. When no mobile network
	  * exists and Wi-Fi is down, neither field changes.
	  */
	 private BroadcastReceiver mNetBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				// A Wi-Fi-only device has no mobile network, and its state stays null.
				NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();

				if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
						&& NetworkInfo.State.CONNECTED == mobileState) {
					mSSID = "mobileState";
					mNetGateway="-^^";
				} else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState
						&& NetworkInfo.State.CONNECTED != mobileState) {
					mSSID = "noNet";
					mNetGateway="-^^";
				} else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
					mSSID = getWifiSSID();
					Intent i = new Intent(mOnWifiChange);
					mContext.sendBroadcast(i);
				}
			}
		};
		
		 /**
		  * Installs the SDK callbacks before starting the SDK's device search and its status check
		  * with a 3000 interval, so no early event is lost.
		  */
		 private void initXlwDevice()
	 		    {
	 		        // xlw sdk 设置监听器
	 		        XlwDevice.getInstance().SetXlwDeviceListener(new XlwDevice.XlwDeviceListener(){
	 		            // A device found by smart config either refreshes the stored record when
	 		            // its MAC matches, or replaces it with default values. Either way the
	 		            // record is saved and mOnSmartConfig is broadcast.
	 		            @Override
	 		            public boolean onSmartFound(String mac, String ip, String version, String capability) 
	 		            {
	 		                SetPrompt(String.format("onSmartFound(count=(%d): mac=%s, ip=%s, ver=%s, cap=%s",
	 		                        6, mac, ip, version, capability));
	 		                isNet = false;
	 		                if(mDeviceData .mac.equals(mac)){
	 		                	mDeviceData.ip=ip;
	 		                	mDeviceData.ssid=mSSID;
	 		                	saveDeviceListData();
	 		                	Intent i = new Intent(mOnSmartConfig);
	 				            mContext.sendBroadcast(i);
	 				        }else{
	 				        	  mDeviceData.mac=mac;	
	 	 		                  mDeviceData.ip=ip;
	 	 		                  mDeviceData.ssid=mSSID;
	 		                	  mDeviceData.ImgIndex = 0;
	 		                	  mDeviceData.DeviceName = "test";
	 		                	  mDeviceData.isOnline = false;
	 		                	  mDeviceData.isOpen = false;
	 		                	  mDeviceData.isNew=false;
	 		              		  mDeviceData.remotepwd="888888";
	 								saveDeviceListData();	
	 								Log.e("ssid",mDeviceData.ssid);
	 								Intent i = new Intent(mOnSmartConfig);
	 					            mContext.sendBroadcast(i);
	 				        }
	 		                return true;
	 		            }

	 		            @Override
	 		            public boolean onSearchFound(String mac, String ip, String version, String capability, String ext) 
	 		            {
	 		                boolean bFind = false;
	 		                SetPrompt(String.format("onSearchFound(), mac=%s, ip=%s, version=%s, capability=%s",
	 		                        mac, ip, version, capability));
	 		                isNet = false;
	 		                if(ip.equals("192.168.2.3")){
	 		                	mDeviceData.mac=mac;	
	 		                  mDeviceData.ip=ip;
	 		                  mDeviceData.ssid=getWifiSSID();
	 		                  mDeviceData.ImgIndex = 0;
	 		                  mDeviceData.DeviceName = "test";
	 		                  mDeviceData.isOnline = false;
	 		                  mDeviceData.isOpen = false;
	 		                  mDeviceData.isNew=false;
	 		                  mDeviceData.remotepwd="888888";
	                    	Intent i = new Intent(mOnAPMoudle);
	 			            mContext.sendBroadcast(i);
	 			            saveDeviceListData();
	 			            isNet = false;
	 			            bFind=true;
	 		                } else {
	 		                	if(mDeviceData.mac.equals(mac)){
		 		                mDeviceData.ip=ip;
		 		                 bFind=true;
		 		                }  
	 		                }
	 		                return bFind;
	 		              }

	 		            @Override
	 		            public void onStatusChange(
	 		                    String macString,
	 		                    int status)   // 10 for device online, 11 for device offline
	 		            {
	 		                SetPrompt(String.format("onDeviceChange(): mac=%s, status=%d",
	 		                        macString, status));
	 		                if (status == 10){//device online
	 		                	isNet = true;
	 		                }else if (status == 11){ //device offline
	 		                	isNet = false;
	 		                }
	 		            }

	 		            @Override
	 		            public void onReceive(String mac, byte[] data, int len) 
	 		            {
	 		                // merge string bytes
	 		                String rsp = new String(data, 0, len);
	 		                // Decodes with the platform default charset and joins the new bytes to
	 		                // the leftover fragment. For leftover "abcd" and new data "e\r\nfg",
	 		                // line "abcde" is dispatched and "fg" is kept.
	 		                Log.e("rsp",rsp);
	 		                rsp = mDataTemp + rsp;
	 		                // recognize separate
	 		                int pos = rsp.indexOf("\r\n");
	 		                // Each complete line goes to doOnReceive in arrival order, and the
	 		                // text after the CRLF is scanned again.
	 		                while (pos != -1){
	 		                    // split string
	 		                    String datarsp = rsp.substring(0, pos);
	 		                    doOnReceive(datarsp,mac);
	 		                    String temprsp = rsp.substring(pos + 2);
	 		                    Log.e("temprsp",temprsp+":"+(pos + 2));
	 		                    rsp = temprsp;
	 		                    pos = rsp.indexOf("\r\n");

	 		                }
	 		                // Whatever follows the last CRLF waits here for the next packet; with
	 		                // no CRLF at all the whole buffer is kept.
	 		                mDataTemp = rsp;
	 		                Log.e("mDataTemp",mDataTemp);
	 		            }

	 		            @Override
	 		            public void onSendError(String mac, int sn, int err) 
	 		            {
	 		                SetPrompt(String.format("onReceive(): mac=%s, sn=%d,err=%d", mac, sn,err));
	 		                // Each known SDK error code maps to a readable message; any other code
	 		                // gets the fallback text.
	 		                if(err == -1){
	 		                	SetErrorBroadcast(mac, sn, "send busy");
	 		                	}
	 		                else if(err == -10){
	 		                	SetErrorBroadcast(mac, sn, "send time out");
	 		                	}
	 		                else if(err == -2){
	 		                	SetErrorBroadcast(mac, sn, "device mac invalid");
	 		                	}
	 		                else if(err == -11){
	 		                	SetErrorBroadcast(mac, sn, "device offline");
	 		                	}
	 		                else if(err == -3){
	 		                	SetErrorBroadcast(mac, sn, "device not in local network");
	 		                	}
	 		                else{
	 		                	SetErrorBroadcast(mac, sn,"ankownd");
	 		                	}
	 		            }
	 		        });
	 		        
	 		        // xlw sdk 启动设备搜索线程
	 		        XlwDevice.getInstance().DeviceSearch();
	 		        
	 		        // xlw sdk 启动在线检测线程
	 		        XlwDevice.getInstance().SetStatusCheck(3000);
	 		    }
	 		    
	 		    private void SetPrompt(String str){
	 		    	Log.e("SetPrompt",str);
	 		    }
	 		    
	 		   /**
	 		    * Receivers read the extras "mac", "sn" and "msg" from the mOnSendErrorMsg intent.
	 		    */
	 		   private void SetErrorBroadcast(String mac, int sn,String msg){			
					Intent i = new Intent(monSendErrorMsg);
					i.putExtra("mac",mac);
					i.putExtra("sn",sn);
					i.putExtra("msg",msg);
		            mContext.sendBroadcast(i);						
		        }

		    private void doOnReceive(String rsp,String mac){
		    	Log.e("doOnReceive",rsp);
	 			SetPrompt(String.format("onReceive(): mac=%s, rsp=%s", mac, rsp));	 			
	 			// Only a line that has "notify:" and "otype=wplug" but no "wifi_rsp:" is skipped;
	 			// every other line is parsed.
	 			if(rsp.indexOf("wifi_rsp:")!=-1||
	 					rsp.indexOf("notify:")==-1 || rsp.indexOf("otype="+mType)==-1)
	 			{					
	 				// The split point is the last "::", or the ":" after the id field if there is no
	 				// "::". For "wifi_rsp:12:ok" that gives rsp 12 and data "ok".
	 				int pos = rsp.lastIndexOf("::");	 				
	 				// Example with "::": for "wifi_rsp:5::a:b" the split falls at the first of the
	 				// two colons, so the id is 5 and data is ":a:b".
	 				if(pos == -1){
	 					pos = rsp.indexOf(":", rsp.indexOf(":") + 1);	
	 				}
	 				 	// A line with fewer than two colons and no "::" produces no broadcast.
	 				 	if(pos != -1)
	 				{
	 					String rspstring = rsp.substring(0, pos);								
	 					int endpos =rspstring.lastIndexOf(":");									
	 					// Any colons in the ID field are removed before it is parsed; a line whose
	 					// field is not a number is dropped.
	 					int irsp;
	 					try {
	 						irsp = Integer.valueOf(rspstring.substring(endpos+1,pos).replace(":", ""));
	 					} catch (NumberFormatException e) {
	 						return;
	 					}
						// The payload is everything after the split colon, with the id sent as an
						// int extra "rsp".
						String rspdata = rsp.substring(pos + 1);					
						 
						Intent i = new Intent(mOnReceiveDataCome);
						i.putExtra("mac",mac);
						i.putExtra("rsp",irsp);
						i.putExtra("data",rspdata);
			            mContext.sendBroadcast(i);
	 				}
	 				
	 			}
	 			
			}
		    
		    public static Dialog waitCmdReturnDlg(Context context) {
				// 显示窗口
				RelativeLayout r = new RelativeLayout(context);
				// Builds the dialog content in code: a full-size spinner using the app's progress
				// drawable, with a centred white text view over it.
				r.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

				ProgressBar progressBar = new ProgressBar(context);
				progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.drawable_progress));
				TextView textView = new TextView(context);
				textView.setTextColor(Color.WHITE);
				textView.setTextScaleX(20.f);
				RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				l.addRule(RelativeLayout.CENTER_IN_PARENT);
				textView.setLayoutParams(l);
				r.addView(progressBar);
				r.addView(textView);

				Dialog waitDialog = new Dialog(context, R.style.dialog);
				// Touches outside do not close the dialog, so it stays until dismissed in code or
				// by its timer.
				waitDialog.setCanceledOnTouchOutside(false);
				waitDialog.setContentView(r);

				WindowManager.LayoutParams p = waitDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
				// The window parameters are set to 240 by 240 before the dialog is shown.
				p.height = 240;
				p.width = 240;
				waitDialog.show();
				// 设置dialog取消的监听
				waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				   // 创建新线程10秒后kill掉窗口
		        new Thread(){

		            // The timer thread dismisses the dialog after mWaitTime only if it is still
		            // showing, so an earlier dismissal is left alone.
		            public void run() {
		            try {
		                Thread.sleep(mWaitTime);
		                if(waitDialog.isShowing()){
		                waitDialog.dismiss();// 取消对话框
		                }
		                } catch (InterruptedException e) {
		                e.printStackTrace();
		                }
		            }
		        }.start();

				return waitDialog;
			}
	   
}
