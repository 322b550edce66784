// Plain stand-in for the Google cast library's CastDevice: the TV, which here is a display of this
// machine. A media route carries it in its extras (see CastDeviceRouteProvider).
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
    private static final String EXTRA_DEVICE = CastDevice.class.getName();

    final String friendlyName;
    final int displayId;

    CastDevice(String friendlyName, int displayId) {
        this.friendlyName = friendlyName;
        this.displayId = displayId;
    }

    /** The device a route's extras carry, or null when they carry none. */
    public static CastDevice getFromBundle(Bundle extras) {
        Bundle device = extras == null ? null : extras.getBundle(EXTRA_DEVICE);
        if (device == null) {
            return null;
        }
        return new CastDevice(device.getString("name"), device.getInt("display"));
    }

    void putInBundle(Bundle extras) {
        Bundle device = new Bundle();
        device.putString("name", friendlyName);
        device.putInt("display", displayId);
        extras.putBundle(EXTRA_DEVICE, device);
    }
}
