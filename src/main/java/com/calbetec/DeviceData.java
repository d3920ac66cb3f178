/*
 * Holds one device's address, name, state flags and settings, copies them between instances and
 * passes them through an Android Parcel.
 */
package com.calbetec;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceData implements Parcelable {
    /**
     * The "0" default is what MainActivity treats as no device configured, so a fresh instance
     * blocks sending there.
     */
    public String mac = "0";
    public String ip = "0";
    public int ImgIndex = 0;
    public String DeviceName = "test";
    public boolean isOpen = false;
    public boolean isOnline = false;
    public boolean lock = false;
    public boolean isNew = false;
    public String ssid = "";
    public String remotepwd = "888888";

    /**
     * Copies every field from ma into this instance one by one; ma must not be null, and the
     * string fields end up sharing the same String objects.
     */
    public void setData(DeviceData ma) {
        mac = ma.mac;
        ip = ma.ip;
        ImgIndex = ma.ImgIndex;
        DeviceName = ma.DeviceName;
        isOpen = ma.isOpen;
        isOnline = ma.isOnline;
        lock = ma.lock;
        isNew = ma.isNew;
        ssid = ma.ssid;
        remotepwd = ma.remotepwd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mac);
        dest.writeString(ip);
        dest.writeInt(ImgIndex);
        dest.writeString(DeviceName);
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByte((byte) (lock ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(ssid);
        dest.writeString(remotepwd);
    }

    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        // Reads the ten fields in writeToParcel's order and turns any nonzero byte back into true.
        public DeviceData createFromParcel(Parcel source) {
            DeviceData data = new DeviceData();
            data.mac = source.readString();
            data.ip = source.readString();
            data.ImgIndex = source.readInt();
            data.DeviceName = source.readString();
            data.isOpen = (source.readByte() != 0);
            data.isOnline = (source.readByte() != 0);
            data.lock = (source.readByte() != 0);
            data.isNew = (source.readByte() != 0);
            data.ssid = source.readString();
            data.remotepwd = source.readString();
            return data;
        }

        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };
}
