package id;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import model.Location2;

/** Attaches the device's own (first non-loopback IPv4) address to a location, then hands it on. */
public class IpAddressResolver {

    public interface Callback {
        void onResolved(Location2 location);
    }

    public static void attachIpAddress(Context context, Location2 location, Callback callback) {
        location.setIpAddress(localAddress());
        callback.onResolved(location);
    }

    private static String localAddress() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | RuntimeException ignored) {
            // no network interface to read
        }
        return null;
    }
}
