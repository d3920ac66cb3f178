/*
 * Checks that a DeviceData with every field set comes back unchanged through a Parcel round trip
 * and through setData. Each result is compared with the original by its Gson JSON, so a field that
 * either path drops or alters shows as a mismatch.
 */
package com.calbetec;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

    @Test
    public void parcelAndSetDataKeepEveryField() {
        DeviceData data = new DeviceData();
        data.mac = "ACCF23A1B2C3";
        data.ip = "127.0.0.1";
        data.ImgIndex = 3;
        data.DeviceName = "kitchen";
        data.isOpen = true;
        data.isOnline = true;
        data.lock = true;
        data.isNew = true;
        data.ssid = "HomeWiFi";
        data.remotepwd = "123456";
        String all = new Gson().toJson(data);

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first written field, not from
        // the end where writing stopped.
        parcel.setDataPosition(0);
        assertEquals(all, new Gson().toJson(DeviceData.CREATOR.createFromParcel(parcel)));

        DeviceData copy = new DeviceData();
        copy.setData(data);
        assertEquals(all, new Gson().toJson(copy));
    }
}
