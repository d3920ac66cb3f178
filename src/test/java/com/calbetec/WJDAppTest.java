/*
 * Checks how WJDApp reacts to the SDK's status check and to connectivity broadcasts. A Robot
 * answering must set isNet, and closing the Robot must clear it again. Robolectric's shadow
 * connectivity and Wi-Fi managers set each network state, and the app must then set mSSID to the
 * Wi-Fi name, "mobileState" or "noNet" and broadcast mOnWifiChange.
 */
package com.calbetec;

import static com.calbetec.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.xlwtech.util.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WJDAppTest {

    @Test
    public void statusSetsNetOrLanMode() throws Exception {
        WJDApp.isNet = false;
        try (Robot robot = new Robot("ACCF23000007", "127.0.0.1")) {
            // isNet turns true once the status checks see the Robot answering, and false again
            // after close stops its answers.
            await(() -> WJDApp.isNet);
        }
        await(() -> !WJDApp.isNet);
    }

    /**
     * Sets the Wi-Fi and mobile states in the shadow ConnectivityManager, sends the connectivity
     * broadcast, and idles the main looper so that WJDApp's receiver has run before the caller
     * asserts.
     */
    private static void connect(Application app, boolean wifi, Boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // A null mobile is a Wi-Fi-only device, which has no mobile network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null : ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangeSetsSsid() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());

        // Wi-Fi connected gives the Wi-Fi manager's SSID; mobile alone gives "mobileState";
        // neither gives "noNet".
        connect(app, true, false);
        assertEquals("HomeWiFi", WJDApp.mSSID);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> WJDApp.mOnWifiChange.equals(i.getAction())));
        connect(app, false, true);
        assertEquals("mobileState", WJDApp.mSSID);
        connect(app, false, false);
        assertEquals("noNet", WJDApp.mSSID);
        // Wi-Fi with no mobile network at all must still give the SSID, so getNetworkInfo
        // returning null for mobile must not break the Wi-Fi case.
        connect(app, true, null);
        assertEquals("HomeWiFi", WJDApp.mSSID);
    }
}
