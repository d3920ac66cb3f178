/*
 * Runs SmartActivity's smart config. The SSID label follows WJDApp.mSSID and refreshes on the
 * mOnWifiChange broadcast. Start shows a dialog holding the progress ring, and the Robot's smart
 * answer then closes the dialog, saves the device, starts MainActivity and finishes the activity.
 * Without Wi-Fi, start only shows a toast.
 */
package com.calbetec;

import static com.calbetec.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xlwtech.util.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmartActivityTest {

    @Test
    public void smartConfigFindsRobot() throws Exception {
        WJDApp.mSSID = "HomeWiFi";
        SmartActivity smart = Robolectric.buildActivity(SmartActivity.class).setup().get();
        TextView ssid = smart.findViewById(R.id.smart_ssid);
        assertEquals("HomeWiFi", ssid.getText().toString());
        WJDApp.mSSID = "Office";
        // The label must change once the broadcast is handled; await keeps running the main looper
        // until it does.
        smart.sendBroadcast(new Intent(WJDApp.mOnWifiChange));
        await(() -> ssid.getText().toString().equals("Office"));

        ((EditText) smart.findViewById(R.id.smart_pwd)).setText("secret");
        smart.findViewById(R.id.smart_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The ring is reached by layout position: the first child of the first child of the
        // dialog's content view.
        CircleProgressBar ring = (CircleProgressBar) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The Robot starts only after smart config has begun. The SDK repeats the smart request
        // every 500 ms, so a later request reaches the Robot, and its answer ends the wait.
        try (Robot robot = new Robot("ACCF23000005", "127.0.0.1")) {
            await(smart::isFinishing);
        }
        // Progress above zero shows that the progress updates ran before the answer arrived.
        assertTrue(ring.mProgress > 0);
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(smart).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ACCF23000005", WJDApp.mDeviceData.mac);
        assertTrue(WJDApp.getAppSharedPreferences("DeviceData").contains("\"mac\":\"ACCF23000005\""));
    }

    @Test
    public void noWifiNoSmartConfig() {
        // "noNet" is the mSSID value for no connection, as WJDAppTest shows. Start must therefore
        // refuse with a toast and open no dialog.
        WJDApp.mSSID = "noNet";
        SmartActivity smart = Robolectric.buildActivity(SmartActivity.class).setup().get();
        smart.findViewById(R.id.smart_start).performClick();
        assertEquals("err : please connect wifi", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
