package model;

import android.content.Context;
import android.location.Location;

/** A device location as the SDK sends it: the platform location plus the device's IP address. */
public class Location2 extends Location {
    private String ipAddress;

    public Location2(Context context, Location location) {
        super(location);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
