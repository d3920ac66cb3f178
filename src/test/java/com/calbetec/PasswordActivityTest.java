/*
 * Drives PasswordActivity's change form against a Robot that starts with remote password "888888"
 * and answers a change with ret=1 only when the old password matches. The cases are a mismatch
 * caught before sending, a refused change, and an accepted change that is stored and closes the
 * activity. It also covers a send error from the SDK, and replies split over two reads or mixed
 * with a line for another request. change builds a fresh activity each time, fills the three
 * fields and presses OK.
 */
package com.calbetec;

import static com.calbetec.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.xlwtech.util.Robot;
import com.xlwtech.util.XlwDevice;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    private static PasswordActivity change(String old, String pwd, String again) {
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.pwd_old)).setText(old);
        ((EditText) activity.findViewById(R.id.pwd_new)).setText(pwd);
        ((EditText) activity.findViewById(R.id.pwd_config)).setText(again);
        activity.findViewById(R.id.pwd_ok).performClick();
        return activity;
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void robotChangesPassword() throws Exception {
        WJDApp.mDeviceData.mac = "ACCF23000008";
        try (Robot robot = new Robot("ACCF23000008", "127.0.0.1")) {
            await(() -> WJDApp.mDeviceData.ip.equals("127.0.0.1"));
            change("888888", "123456", "654321");
            assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
            // A mismatched confirmation must stop before anything is sent, so nothing arrives
            // within 300 ms.
            assertNull(robot.heard.poll(300, TimeUnit.MILLISECONDS));

            // The Robot's password is 888888, so old password 000000 gets ret=0. The wait dialog
            // shows while the reply is pending, and then the failure toast appears.
            change("000000", "123456", "123456");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            awaitToast("修改失败");
            // The correct old password gets ret=1, after which the Robot keeps the new password. A
            // success must also finish the activity.
            PasswordActivity activity = change("888888", "密码123", "密码123");
            awaitToast("修改成功");
            assertTrue(activity.isFinishing());
        }
        // After success, the app holds the new password in memory and in the saved DeviceData
        // JSON.
        assertEquals("密码123", WJDApp.mDeviceData.remotepwd);
        assertTrue(WJDApp.getAppSharedPreferences("DeviceData").contains("\"remotepwd\":\"密码123\""));
    }

    @Test
    public void sendErrorAndJoinedReplies() throws Exception {
        // No device answers for this mac: the SDK reports -3, which closes the wait dialog.
        WJDApp.mDeviceData.mac = "ACCF23FFFFFF";
        // Computes the id that the next change is expected to carry, from WJDApp.getReqID() mapped
        // into 1..200; the hand-written replies below are built on it.
        int id = WJDApp.getReqID() % 200 + 1;
        change("888888", "123456", "123456");
        awaitToast("device not in local network");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Reads by reflection the listener that the app registered with the SDK, so replies can be
        // fed to it directly without a device.
        Field field = XlwDevice.class.getDeclaredField("m_listener");
        field.setAccessible(true);
        XlwDevice.XlwDeviceListener sdk = (XlwDevice.XlwDeviceListener) field.get(XlwDevice.getInstance());
        // A line without a numeric id is dropped; a colon in the data stays in the data.
        byte[] other = ("notify:otype=lamp:on\r\nwifi_rsp:" + (id + 1) + ":ret=0\r\n").getBytes();
        // The reply for id + 1 belongs to another request, so it must not produce this test's
        // toast.
        sdk.onReceive("ACCF23FFFFFF", other, other.length);
        // The reply to this request arrives in two reads, split inside "desc". The app has to join
        // them up to the \r\n, and the text after desc=, colon included, becomes the toast.
        byte[] head = ("wifi_rsp:" + id + ":ret=-2,de").getBytes();
        byte[] tail = "sc=busy: retry\r\n".getBytes();
        sdk.onReceive("ACCF23FFFFFF", head, head.length);
        sdk.onReceive("ACCF23FFFFFF", tail, tail.length);
        awaitToast("busy: retry");
    }
}
