/*
 * Changes the remote password of the current device. The OK handler checks the three fields, takes
 * a new request ID from WJDApp, sends the change command through XlwDevice and opens a wait
 * dialog. The broadcast receiver takes the reply whose rsp matches that ID, closes the dialog, and
 * then either saves the new password and closes the screen or shows the device's message. The
 * receiver lives from onCreate to onDestroy, and mReqID is -1 while no request is waiting.
 */
package com.calbetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.xlwtech.util.XlwDevice;

public class PasswordActivity extends Activity{

	private Button mButtonReturn;
	
	private Button mButtonOK;
	private Button mButtonCancel;
	
	private EditText mEditTextOld;
	private EditText mEditTextNew;
	private EditText mEditTextConfig;
	
	private Dialog mWaitDlg;
	/**
	 * ID of the change request still waiting for a reply. The receiver compares every reply's rsp
	 * against it, and it goes back to -1 once a matching reply is handled.
	 */
	private int mReqID = -1;
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		mButtonReturn = this.findViewById(R.id.password_set);
		mEditTextOld = this.findViewById(R.id.pwd_old);
		mEditTextNew = this.findViewById(R.id.pwd_new);
		mEditTextConfig = this.findViewById(R.id.pwd_config);
		mButtonOK = this.findViewById(R.id.pwd_ok);
		mButtonCancel = findViewById(R.id.pwd_cancel);
		
		initListening();
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WJDApp.mOnReceiveDataCome);
		mIntentFilter.addAction(WJDApp.mOnDeviceLock);
		mIntentFilter.addAction(WJDApp.monSendErrorMsg);
		// From API 33 a receiver must state whether it is exported; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out of it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mBroadcastReceiver,mIntentFilter,Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mBroadcastReceiver,mIntentFilter);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in onCreate; a receiver still registered after destroy leaks
		// the activity.
		unregisterReceiver(mBroadcastReceiver);	
	}
	private void initListening(){
		mButtonReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mButtonCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		mButtonOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// A mac of "0" marks a device that has not been set up, so there is no target to
				// send to.
				if(WJDApp.mDeviceData.mac.equals("0")){
					Toast.makeText(PasswordActivity.this, "请先配置设备", Toast.LENGTH_SHORT).show();
					return;
				}
				String oldpwd = mEditTextOld.getText().toString();
				String newpwd = mEditTextNew.getText().toString();
				String configpwd = mEditTextConfig.getText().toString();
				
				// All three fields must be filled, and the new password must match its
				// confirmation before anything is sent.
				if(oldpwd.equals("") || newpwd.equals("") || configpwd.equals("")){
					Toast.makeText(PasswordActivity.this, "输入不为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if( !newpwd.equals(configpwd)){
					Toast.makeText(PasswordActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// The ID is stored before sending so a fast reply is already matched against
					// it.
					mReqID = WJDApp.getReqID();
					String cmd = WJDApp.getChangePwdCmd(WJDApp.mDeviceData.mac,mReqID,oldpwd,newpwd);
					mWaitDlg = WJDApp.waitCmdReturnDlg(PasswordActivity.this);
					// The length passed is the byte length of the encoded command, which is larger
					// than the character count when the text has multi-byte characters.
					byte[] data = cmd.getBytes();
					XlwDevice.getInstance().DoSend(WJDApp.mDeviceData.mac, data, data.length);
				}
	
			}
			
		});
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(WJDApp.mOnReceiveDataCome)){
				// A reply without an rsp extra reads as -2, and replies for any other request are
				// dropped here.
				int rsp = intent.getIntExtra("rsp", -2);
				String data = intent.getStringExtra("data");
				if(rsp != mReqID)
					return;
				if(mWaitDlg!= null){
					mWaitDlg.dismiss();
					mWaitDlg = null;
				}
				// The new password is read from the field again at reply time and saved to the
				// device list only on success. For error codes the prefix is removed before
				// display, so "ret=-2,desc=busy" shows as "busy".
				if(data.contains("ret=1")){
					WJDApp.mDeviceData.remotepwd = mEditTextNew.getText().toString(); 
					WJDApp.saveDeviceListData();
					Toast.makeText(PasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					finish();
				}
				else if(data.contains("ret=0"))
					Toast.makeText(PasswordActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				else if(data.contains("ret=-1"))
					Toast.makeText(PasswordActivity.this, data.replace("ret=-1,desc=", ""), Toast.LENGTH_LONG).show();
				else if(data.contains("ret=-2"))
					Toast.makeText(PasswordActivity.this, data.replace("ret=-2,desc=", ""), Toast.LENGTH_LONG).show();
				else if(data.contains("ret=-3"))
					Toast.makeText(PasswordActivity.this, data.replace("ret=-3,desc=", ""), Toast.LENGTH_LONG).show();
				else if(data.contains("ret=-4"))
					Toast.makeText(PasswordActivity.this, data.replace("ret=-4,desc=", ""), Toast.LENGTH_LONG).show();
				// Resetting after any matched reply makes later copies of the same reply fail the
				// rsp check.
				mReqID = -1;
			}else if(action.equals(WJDApp.monSendErrorMsg)){
				String msg = intent.getStringExtra("msg");
				// The error is shown only while a wait dialog is open, so send errors outside a
				// pending change are ignored; a null msg displays as "null".
				if(mWaitDlg != null){
					mWaitDlg.dismiss();
					mWaitDlg = null;
					Toast.makeText(PasswordActivity.this, ""+msg, Toast.LENGTH_LONG).show();
				}
			}
		}	
	};
}
