/*
 * Drives the main screen, opened by AppStart.launch, against Robot instances on loopback. It
 * covers the name label built from the stored device, the command buttons sending frames that the
 * Robot records in its heard queue, the setting button and back press, and a device found by
 * search being saved. All tests share WJDApp's static device record, so several of them set its
 * mac themselves before waiting on a Robot.
 */
package com.calbetec;

import static com.calbetec.AppStart.await;
import static com.calbetec.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.xlwtech.util.Robot;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String label(Activity main) {
        return ((TextView) main.findViewById(R.id.main_name)).getText().toString();
    }

    @Test
    public void launcherShowsSavedDevice() throws Exception {
        // With nothing saved the label reads WJD-0. After a saved record with mac ACCF23A1B2C3,
        // the expected label is WJD-A1B2C3, the mac's last six characters.
        assertEquals("WJD-0", label(launch()));

        WJDApp app = (WJDApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("WJDApp_key", 0).edit()
                .putString("DeviceData", "{\"mac\":\"ACCF23A1B2C3\",\"ip\":\"127.0.0.1\"}").commit();
        // Runs WJDApp.onCreate again so that the record written after the app started is loaded
        // before the second launch.
        app.onCreate();
        assertEquals("WJD-A1B2C3", label(launch()));
    }

    @Test
    public void commandsReachRobot() throws Exception {
        Activity main = launch();
        WJDApp.mDeviceData.mac = "ACCF23000002";
        try (Robot robot = new Robot("ACCF23000002", "127.0.0.1")) {
            // Waits until the app has heard this Robot and taken its ip, so that the SDK holds an
            // address for this mac when the buttons send.
            await(() -> WJDApp.mDeviceData.ip.equals("127.0.0.1"));
            // With mac "0" the auto button must refuse: the toast shows, and the 300 ms poll
            // proves that no frame reached the Robot.
            WJDApp.mDeviceData.mac = "0";
            main.findViewById(R.id.main_auto).performClick();
            assertEquals("请先配置设备", ShadowToast.getTextOfLatestToast());
            assertNull(robot.heard.poll(300, TimeUnit.MILLISECONDS));

            WJDApp.mDeviceData.mac = "ACCF23000002";
            main.findViewById(R.id.main_auto).performClick();
            // The Robot records each frame as the port it arrived on, 28899 here, followed by the
            // frame's bytes in hex, with the data header already removed.
            assertEquals("28899 aa06f9bb", robot.heard.poll(5, TimeUnit.SECONDS));
            main.findViewById(R.id.main_switch).performClick();
            assertEquals("28899 aaff00bb", robot.heard.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void settingOpensSmartConfigAndBackAsksAgain() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.main_setting).performClick();
        assertEquals(SmartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A single back press must only show the toast and leave the activity running.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void apModeReplyResetsRecord() throws Exception {
        Activity main = launch();
        try (Robot robot = new Robot("ACCF23000006", "192.168.2.3")) {
            await(() -> label(main).equals("WJD-000006"));
        }
        String saved = WJDApp.getAppSharedPreferences("DeviceData");
        assertTrue(saved, saved.contains("\"mac\":\"ACCF23000006\"") && saved.contains("\"ip\":\"192.168.2.3\""));

        // The saved device answering from another ip updates the ip alone, in memory.
        WJDApp.mDeviceData.DeviceName = "kitchen";
        try (Robot robot = new Robot("ACCF23000006", "127.0.0.1")) {
            await(() -> WJDApp.mDeviceData.ip.equals("127.0.0.1"));
        }
        // An unchanged name and unchanged saved JSON show that the second answer neither replaced
        // the record nor rewrote the preferences.
        assertEquals("kitchen", WJDApp.mDeviceData.DeviceName);
        assertEquals(saved, WJDApp.getAppSharedPreferences("DeviceData"));
    }
}
