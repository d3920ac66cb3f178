/*
 * Settings screen with navigation actions only. Two return controls close it, the add button opens
 * SmartActivity on top of it, and three rows each open a URL held in a string resource through an
 * ACTION_VIEW intent. It registers nothing and holds no state beyond its view references.
 */
package com.calbetec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

public class SettingActivity extends Activity{

	private Button mButtonReturn;
	
	private RelativeLayout mRelativeLayoutAbout;
	private RelativeLayout mRelativeLayoutProblems;
	private RelativeLayout mRelativeLayoutReturn;
	private RelativeLayout mRelativeLayoutHelp;
	
	private Button mButtonAdd;
 	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		// The view with id setting_set serves as the return button, alongside the return row.
		mButtonReturn = findViewById(R.id.setting_set);
		mRelativeLayoutAbout = findViewById(R.id.setting_about);
		mRelativeLayoutProblems = findViewById(R.id.setting_problems);
		mRelativeLayoutReturn = findViewById(R.id.setting_relareturn);
		mRelativeLayoutHelp = findViewById(R.id.setting_help);
		mButtonAdd = findViewById(R.id.setting_add);
		initListening();
		
	}
	/**
	 * Nothing is registered in onCreate, so there is nothing to release here.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	private void initListening(){
		mButtonReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mRelativeLayoutReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mButtonAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// SmartActivity is pushed on top, so finishing it comes back to this screen.
				startActivity(new Intent(SettingActivity.this,SmartActivity.class));
			}
			
		});
		mRelativeLayoutAbout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The system picks an app for the parsed URL; if no app can handle ACTION_VIEW for
				// it, startActivity throws ActivityNotFoundException.
				Uri uri = Uri.parse(getResources().getString(R.string.settings_abouturl));   
			 	Intent intent = new Intent(Intent.ACTION_VIEW,uri);           
			 	SettingActivity.this.startActivity(intent);
			}
			
		});
		// Works the same way as the about row, but with the problems URL resource.
		mRelativeLayoutProblems.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getResources().getString(R.string.settings_problemsurl));   
			 	Intent intent = new Intent(Intent.ACTION_VIEW,uri);           
			 	SettingActivity.this.startActivity(intent);
			}
			
		});
		// Works the same way as the about row, but with the help URL resource.
		mRelativeLayoutHelp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getResources().getString(R.string.settings_helpurl));   
			 	Intent intent = new Intent(Intent.ACTION_VIEW,uri);           
			 	SettingActivity.this.startActivity(intent);
			}
			
		});
	}
}
