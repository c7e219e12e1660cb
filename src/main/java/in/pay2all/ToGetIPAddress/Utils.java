package in.pay2all.ToGetIPAddress;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network address, sent with payments as client_id.
 */
public class Utils {
    /**
     * Returns the first non-loopback address of any interface, IPv4 when useIPv4 is true and IPv6
     * when it is false, or "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        String host = address.getHostAddress();
                        boolean isIPv4 = host.indexOf(':') < 0;
                        if (useIPv4 == isIPv4) {
                            // IPv6 addresses drop their zone suffix, e.g. "fe80::1%wlan0"
                            int zone = host.indexOf('%');
                            return zone < 0 ? host : host.substring(0, zone);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
