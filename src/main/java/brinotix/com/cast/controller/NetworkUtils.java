/*
 * Works out the local IPv4 network so discovery can broadcast on it. findIpv4Info scans the
 * network interfaces for the first non-loopback IPv4 address and builds a netmask from the
 * interface's prefix length. getNetworkAddress masks that address and returns the first three
 * octets, and getBroadcastAddress appends .255. Older platforms read the address and mask from
 * Wi-Fi DHCP info instead.
 */
package brinotix.com.cast.controller;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public final class NetworkUtils {
    public static IpInfo findIpv4Info() {
        try {
            List<NetworkInterface> ifaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface iface : ifaces) {
                List<InetAddress> iaddresses = Collections.list(iface.getInetAddresses());

                for (InetAddress iaddress : iaddresses) {
                    if (!iaddress.isLoopbackAddress()) {
                        // Takes the smallest prefix among all of the interface's addresses, IPv6
                        // ones included, so the widest network wins; for example, /24 and /64 give
                        // 24.
                        int minimumPrefix = Integer.MAX_VALUE;

                        for (InterfaceAddress ifaceAddress : iface.getInterfaceAddresses()) {
                            if (ifaceAddress.getNetworkPrefixLength() < minimumPrefix) {
                                minimumPrefix = ifaceAddress.getNetworkPrefixLength();
                            }
                        }

                        byte[] raw = iaddress.getAddress();
                        int address = raw[0] << 24 & 0xFF000000 | raw[1] << 16 & 0x00FF0000 | raw[2] << 8 & 0x0000FF00 | raw[3] & 0x000000FF;
                        if (iaddress instanceof Inet4Address) {
                            IpInfo info = new IpInfo();
                            info.address = address;
                            info.setPrefixLength(minimumPrefix);
                            return info;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        // Any exception falls through to here, giving an IpInfo with address and netmask 0, which
        // getNetworkAddress turns into "0.0.0".
        return new IpInfo();
    }

    public static String getNetworkAddress(Context context) {
        // DhcpInfo stores the first octet in the lowest byte, so this branch reads the octets from
        // the low end. The other branch reads them from the high end of the big-endian value built
        // by findIpv4Info.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int netmask = dhcpInfo.netmask;
            int address = dhcpInfo.ipAddress;
            int network = address & netmask;
            int p1 = network & 255;
            int p2 = network >> 8 & 255;
            int p3 = network >> 16 & 255;
            return p1 + "." + p2 + "." + p3;
        } else {
            IpInfo info = findIpv4Info();
            int address = info.address & info.netmask;
            int p1 = address >> 24 & 255;
            int p2 = address >> 16 & 255;
            int p3 = address >> 8 & 255;
            return p1 + "." + p2 + "." + p3;
        }
    }

    /**
     * The system property "brinotix.cast.broadcast_address" replaces the network's broadcast
     * address (for example 127.0.0.1 to stay on this machine).
     */
    public static String getBroadcastAddress(Context context) {
        return System.getProperty("brinotix.cast.broadcast_address", getNetworkAddress(context) + ".255");
    }

    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // An IP of 0 means no address has been assigned yet. The non-short-circuit & evaluates
        // both sides.
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED & wifiInfo.getIpAddress() != 0;
    }

    /**
     * Holder for an address and a netmask, both as big-endian ints; a fresh instance holds 0 for
     * both.
     */
    private static class IpInfo {
        int address;
        int netmask;

        IpInfo() {
        }

        // Builds the netmask from a CIDR prefix length.
        void setPrefixLength(int prefixLength) {
            this.netmask = 0;

            // Sets one bit per prefix position, starting from the top: a prefix of 24 sets bits 31
            // down to 8, giving 0xFFFFFF00.
            for(int cidrPrefix = 0; cidrPrefix < prefixLength; ++cidrPrefix) {
                this.netmask |= 1 << 31 - cidrPrefix;
            }

            Log.e("netmask", prefixLength + "");
            Log.e("netmask", this.netmask + "");
        }
    }
}
