/*
 * Shows the control screen for the configured device and turns each button tap into a command
 * frame. Taps call SetCommand, which builds a four-byte frame with CommandData.getCmdData. It
 * sends that frame through XlwDevice to the MAC in WJDApp.mDeviceData, or shows a prompt while
 * that MAC is still "0". Three toggle buttons keep their on/off state only in this activity's
 * fields. The title shows the MAC's last six characters and is refreshed at creation, on a new
 * intent and when a WJDApp.mOnAPMoudle broadcast arrives; the receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.calbetec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xlwtech.util.XlwDevice;

public class MainActivity extends Activity {
    private ImageView mButtonSwitch;
    private ImageView mButtonSet;
    private TextView mTextViewName;

    private ImageView mImageViewAuto;//自动清扫
    private ImageView mImageViewFocus;//重点清扫
    private ImageView mImageViewBorder;//沿边候扫
    private ImageView mImageViewCharging;//返回充电
    private ImageView mImageViewSuction;//开漂吸尘
    private ImageView mImageView24h;//定时工作

    /**
     * Time of the last back press that showed the exit prompt; 0 until then.
     */
    private long mExitTime = 0;

    /**
     * Local toggle states that flip on each tap and are never read back from the device, so they
     * start false on every launch.
     */
    private boolean isOpen = false;
    private boolean isSuction = false;
    private boolean is24H = false;


    /**
     * Refreshes the title from the shared device data whenever the WJDApp.mOnAPMoudle broadcast
     * arrives.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WJDApp.mOnAPMoudle)) {

                // Only the last six MAC characters are shown, so a 12-character MAC such as
                // 001122334455 becomes WJD-334455. A MAC of six or fewer characters, including the
                // default "0", is shown whole.
                if (WJDApp.mDeviceData.mac.length() > 6) {
                    String showtxt = WJDApp.mDeviceData.mac.substring(WJDApp.mDeviceData.mac.length() - 6);
                    mTextViewName.setText("WJD-" + showtxt);
                } else
                    mTextViewName.setText("WJD-" + WJDApp.mDeviceData.mac);

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mButtonSwitch = findViewById(R.id.main_switch);
        mButtonSet = findViewById(R.id.main_setting);
        mTextViewName = findViewById(R.id.main_name);

        mImageViewAuto = findViewById(R.id.main_auto);
        mImageViewFocus = findViewById(R.id.main_focus);
        mImageViewBorder = findViewById(R.id.main_border);
        mImageViewCharging = findViewById(R.id.main_charging);
        mImageViewSuction = findViewById(R.id.main_suction);
        mImageView24h = findViewById(R.id.main_24h);

        initListening();//设置监听事件

        if (WJDApp.mDeviceData.mac.length() > 6) {
            String showtxt = WJDApp.mDeviceData.mac.substring(WJDApp.mDeviceData.mac.length() - 6);
            mTextViewName.setText("WJD-" + showtxt);
        } else
            mTextViewName.setText("WJD-" + WJDApp.mDeviceData.mac);

        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // this activity.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WJDApp.mOnAPMoudle);

        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }


    //发送指令至扫地机
    private void SetCommand(byte ret) {

        // A MAC of "0" is DeviceData's default and means no device has been set up yet; nothing is
        // sent then.
        if (WJDApp.mDeviceData.mac.equals("0")) {
            Toast.makeText(this, "请先配置设备", Toast.LENGTH_SHORT).show();
        } else {
            // The frame is 0xaa, ret, ~ret, 0xbb; for ret 6 this gives aa 06 f9 bb.
            byte[] data = CommandData.getCmdData(ret);
            XlwDevice.getInstance().DoSend(WJDApp.mDeviceData.mac, data, data.length);
        }

    }

    //设置监听事件
    private void initListening() {

        mButtonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The power button alternates between 0xff and 0x00, starting with 0xff. The flag
                // flips after the call whether or not a frame was sent.
                if (isOpen) {
                    SetCommand((byte) 0x00);
                    isOpen = false;
                } else {
                    SetCommand((byte) 0xff);
                    isOpen = true;
                }

            }
        });

        mButtonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SmartActivity.class));
            }
        });

        // The four mode buttons send fixed single commands 6 to 9 and keep no local state.
        mImageViewAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetCommand((byte) 6);
            }
        });

        mImageViewFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetCommand((byte) 7);
            }
        });

        mImageViewBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetCommand((byte) 8);
            }
        });

        mImageViewCharging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetCommand((byte) 9);
            }
        });

        mImageViewSuction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same toggle pattern as power: the first tap sends 0xb, the next 0xa.
                if (isSuction) {
                    SetCommand((byte) 0xa);
                    isSuction = false;
                } else {
                    SetCommand((byte) 0xb);
                    isSuction = true;
                }

            }
        });

        mImageView24h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Here the first tap sends 0xc and the next 0xd.
                if (is24H) {
                    SetCommand((byte) 0xd);
                    is24H = false;
                } else {
                    SetCommand((byte) 0xc);
                    is24H = true;
                }

            }
        });
    }

    //退出事件
    @Override
    public void onBackPressed() {
        // Exits only if a second back press comes within 2000 ms of the prompt; a press at 2500 ms
        // shows the prompt again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            // System.exit ends the whole process after the activity finishes, not just this
            // screen.
            System.exit(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Same title refresh as in onCreate, for when the activity is brought back with a new
        // intent.
        if (WJDApp.mDeviceData.mac.length() > 6) {
            String showtxt = WJDApp.mDeviceData.mac.substring(WJDApp.mDeviceData.mac.length() - 6);
            mTextViewName.setText("WJD-" + showtxt);
        } else
            mTextViewName.setText("WJD-" + WJDApp.mDeviceData.mac);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
}
