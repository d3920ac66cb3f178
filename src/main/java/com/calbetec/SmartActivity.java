/*
 * Runs device smart config for the current Wi-Fi. The start button passes WJDApp.mSSID and the
 * typed password to XlwDevice.SmartConfigStart and opens a full-screen dialog with a progress ring
 * that a background thread fills. A run ends when the ring is full, when the dialog is dismissed,
 * when the screen is destroyed, or when an mOnSmartConfig broadcast arrives; that broadcast also
 * opens MainActivity and finishes this screen. mDialog is the state shared by the UI thread, the
 * progress thread and the receiver: non-null means a run is in progress, and each ending path
 * dismisses the dialog and stops smart config.
 */
package com.calbetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xlwtech.util.XlwDevice;

public class SmartActivity extends Activity {

	private EditText mEditTextPwd;
	private Button mButtonReturn;
	private Button mButtonStart;
	private TextView mTextViewSSID;
	
	/**
	 * Tapping the title bar also closes the screen.
	 */
	private RelativeLayout mRelativeLayoutTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart);
		
		mButtonReturn = findViewById(R.id.smart_add);
		mButtonStart = findViewById(R.id.smart_start);
		mEditTextPwd = findViewById(R.id.smart_pwd);
		mTextViewSSID = findViewById(R.id.smart_ssid);
		mRelativeLayoutTitle = findViewById(R.id.smart_title);
		initListening();
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WJDApp.mOnSmartConfig);
		mIntentFilter.addAction(WJDApp.mOnWifiChange);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mBroadcastReceiver,mIntentFilter,Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mBroadcastReceiver,mIntentFilter);
		
		// Shows the SSID known at creation; mOnWifiChange broadcasts keep the label current
		// afterwards.
		mTextViewSSID.setText(WJDApp.mSSID);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);	
		// An open dialog is closed with the screen, which stops smart config and the progress thread.
		Dialog dialog = mDialog;
		if(dialog != null)
			dialog.dismiss();
	}
	private void initListening(){
		mButtonReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mRelativeLayoutTitle.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mButtonStart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// These two marker values of mSSID mean there is no Wi-Fi connection, so there is
				// no network to configure the device onto.
				if(WJDApp.mSSID.equals("noNet") || WJDApp.mSSID.equals("mobileState")){
					Toast.makeText( SmartActivity.this , "err : please connect wifi" , Toast.LENGTH_LONG).show();
					return;
				}
				XlwDevice.getInstance().SmartConfigStart(WJDApp.mSSID, mEditTextPwd.getText().toString() , 60*1000);
				showProgressDlg(SmartActivity.this);
			}
		});
	}
	/**
	 * Volatile because the progress thread reads it in its loop condition while the UI thread and
	 * the dismiss listener write it.
	 */
	private volatile Dialog mDialog;
	public void showProgressDlg(Context context){
		
		// The display size sets both the ring size and the dialog window size.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		RelativeLayout r = new RelativeLayout(context);
		r.setBackgroundColor(Color.argb(128, 0, 0, 0));
		final CircleProgressBar circleProgressBar = new CircleProgressBar(context);
		
		r.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		circleProgressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		r.addView(circleProgressBar);
		// Radius and stroke come from 60% of the screen width; on a 1080 px wide screen that is
		// 648, so the radius is 216 and the stroke is 108.
		circleProgressBar.setRadiusStroke((int) (dm.widthPixels*0.6)/3, (int) (dm.widthPixels*0.6)/6, "waiting..");
		
		mDialog = new Dialog(context,R.style.dialog);
		// Touches outside are ignored, but the back key still cancels the dialog, and that goes
		// through the dismiss listener below.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(r);
		mDialog.show();

		// The window attributes are changed after show() so the dialog covers the whole display.
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = dm.widthPixels;
		params.height= dm.heightPixels;
		mDialog.getWindow().setAttributes(params);
		// Every dismissal clears mDialog, which ends the progress loop, and stops smart config.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface arg0) {
				mDialog = null;
				XlwDevice.getInstance().SmartConfigStop();
			}
			
		});
		// Advances the progress ring until it is full or the dialog is closed
		new Thread(){
			@Override
			public void  run(){
				// Progress rises by 100 every 100 ms, so a total of 6000 would fill in 60 steps,
				// about six seconds.
				int totalProgress = circleProgressBar.mTotalProgress;
				int currentProgress = 0;
				while(currentProgress < totalProgress && mDialog != null){
					currentProgress += 100;
					circleProgressBar.setProgress(currentProgress);
					try{
						// An interrupted sleep ends the thread without dismissing the dialog.
						Thread.sleep(100);
						}catch(Exception e){
							e.printStackTrace();
							return;
						}
					}
					// A local copy is used because another thread may set mDialog to null between
					// the check and the dismiss.
					Dialog dialog = mDialog;
					if(dialog != null){
						dialog.dismiss();
						mDialog = null;
						XlwDevice.getInstance().SmartConfigStop();
					}
			}
		}.start();
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(WJDApp.mOnSmartConfig)){
				// Closes a running progress dialog before moving on; MainActivity is opened even
				// if no dialog was showing.
				Dialog dialog = mDialog;
				if(dialog != null){
					dialog.dismiss();
					mDialog = null;
					XlwDevice.getInstance().SmartConfigStop();
				}
				startActivity( new Intent(SmartActivity.this,MainActivity.class));
				SmartActivity.this.finish();
			}else if(action.equals(WJDApp.mOnWifiChange)){
				// mSSID is read from WJDApp here, not from the intent.
				mTextViewSSID.setText(WJDApp.mSSID);
			}
		}
	};
}
