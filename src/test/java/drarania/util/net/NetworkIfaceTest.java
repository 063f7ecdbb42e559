/*
 * Checks NetworkIface against the machine running the test. The default-route interface must exist
 * and be up, null must count as down, and the default gateway must lie inside the subnet of one of
 * that interface's IPv4 addresses.
 */
package drarania.util.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class NetworkIfaceTest {

    @Test
    void theDefaultRouteOfThisMachineGivesAnUpInterfaceAndAGatewayOnItsSubnet() throws Exception {
        NetworkIface net = new NetworkIface();
        String iface = net.getDefaultNetworkIface();
        assertNotNull(iface, "no default route in /proc/net/route");
        assertTrue(net.getIfaceState(iface));
        assertFalse(net.getIfaceState(null));

        // The gateway's four bytes are read as one big-endian int, so it can be masked like the
        // interface addresses.
        int gw = ByteBuffer.wrap(((InetAddress) net.getDefaultGW()).getAddress()).getInt();
        boolean onLink = false;
        for (InterfaceAddress a : NetworkInterface.getByName(iface).getInterfaceAddresses()) {
            if (a.getAddress() instanceof Inet4Address) {
                // A prefix of 24 gives -1 << 8, that is 0xFFFFFF00. Prefix 0 is special-cased
                // because Java takes shift counts modulo 32, so -1 << 32 would give an all-ones
                // mask instead of 0.
                int mask = a.getNetworkPrefixLength() == 0 ? 0 : -1 << (32 - a.getNetworkPrefixLength());
                onLink |= (ByteBuffer.wrap(a.getAddress().getAddress()).getInt() & mask) == (gw & mask);
            }
        }
        assertTrue(onLink, "gateway " + net.getDefaultGW() + " is not on " + iface);
    }
}
