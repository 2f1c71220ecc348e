/*
 * Finds the device's IPv4 address by walking Java's network interfaces.
 */
package com.misarel.gsp.android.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /** The device's IPv4 address on a non-loopback interface, or null when it has none. */
    public static String getIpAddress(Context context) {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, so with several
            // interfaces the result follows that order, not which network is active.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces is logged and ends in null, as when no address is
            // found.
            HeLog.e(TAG, "Unable to read network interfaces", e);
        }
        return null;
    }
}
