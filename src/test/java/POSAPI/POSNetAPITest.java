/*
 * Runs the transport tests of TcpTransportTest against POSNetAPI, then checks its network-only
 * features. These are address validation, hex parsing, searching for printers answered by
 * SearchResponder, and sending setting packets to a printer chosen by MAC address.
 * SearchResponder.reply builds one printer's answer from an IP and a MAC. The search tests hand
 * SearchResponder lists of such answers and inspect what ends up in the SearchPortInfo slots.
 */
package POSAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android_wifi_api.SearchPortInfo;
import java.io.ByteArrayOutputStream;
import java.util.List;
import org.junit.Test;
import support.SearchResponder;

public class POSNetAPITest extends TcpTransportTest {
    /**
     * Three different printers, each given by an IP and a twelve-character MAC.
     */
    private static final String A = SearchResponder.reply("127.0.0.2", "AAAAAAAAAAAA");
    private static final String B = SearchResponder.reply("127.0.0.3", "BBBBBBBBBBBB");
    private static final String C = SearchResponder.reply("127.0.0.4", "CCCCCCCCCCCC");

    @Override
    protected POSInterfaceAPI newPort() {
        // The inherited transport tests use the port returned here.
        return new POSNetAPI();
    }

    /**
     * Returns n empty SearchPortInfo objects for a search to fill.
     */
    static SearchPortInfo[] slots(int n) {
        SearchPortInfo[] infos = new SearchPortInfo[n];
        for (int i = 0; i < n; i++) {
            infos[i] = new SearchPortInfo();
        }
        return infos;
    }

    @Test
    public void ipCheckAndHexStringToBytes() {
        assertTrue(POSNetAPI.ipCheck("192.168.1.20"));
        assertTrue(POSNetAPI.ipCheck("10.0.0.0"));
        // A first part of 0, a part above 255, only three parts, and null are all rejected.
        assertFalse(POSNetAPI.ipCheck("0.1.2.3"));
        assertFalse(POSNetAPI.ipCheck("256.1.1.1"));
        assertFalse(POSNetAPI.ipCheck("1.2.3"));
        assertFalse(POSNetAPI.ipCheck(null));
        assertArrayEquals(new byte[] {0x0a, 0x1b, (byte) 0xff}, POSNetAPI.hexStringToBytes("0a1Bff"));
        // A trailing odd digit is dropped, and an empty string yields null, not an empty array.
        assertArrayEquals(new byte[] {0x0a}, POSNetAPI.hexStringToBytes("0a1"));
        assertNull(POSNetAPI.hexStringToBytes(""));
    }

    @Test
    public void netSearchPortMergesBothSearches() throws Exception {
        SearchPortInfo[] infos = slots(8);
        try (SearchResponder responder = new SearchResponder(List.of(A, B, ""), List.of(B, C, ""))) {
            // B answers both searches but is counted once, so A, B and C fill slots 0 to 2 in the
            // order first seen.
            assertEquals(3, port.NetSearchPort(infos, 8));
        }
        assertEquals("AAAAAAAAAAAA", infos[0].GetMACAddress());
        assertEquals("BBBBBBBBBBBB", infos[1].GetMACAddress());
        assertEquals("CCCCCCCCCCCC", infos[2].GetMACAddress());
        // The other fields of C come from its reply, and GetAllinfo returns the whole reply text.
        SearchPortInfo c = infos[2];
        assertEquals("127.0.0.4", c.GetIPAddress());
        assertEquals("PCCCCCCCCCCCC", c.GetPrtName());
        assertEquals("255.255.255.0", c.GetSUBNETWORKAddress());
        assertEquals("127.0.0.4", c.GetGATEWAYAddress());
        assertEquals("8.8.8.8", c.GetDNSAddress());
        assertEquals("10", c.GetRAWTime());
        assertEquals(C, c.GetAllinfo());
    }

    @Test
    public void netSearchPortKeepsTheFirstSearchWhenItIsFull() throws Exception {
        SearchPortInfo[] infos = slots(2);
        try (SearchResponder responder = new SearchResponder(List.of(A, B), List.of(C, ""))) {
            // The first search fills both slots, so C from the second search is not added.
            assertEquals(2, port.NetSearchPort(infos, 2));
        }
        assertEquals("BBBBBBBBBBBB", infos[1].GetMACAddress());
    }

    @Test
    public void searchPortEndsAtARepeatedPrinter() throws Exception {
        SearchPortInfo[] infos = slots(8);
        try (SearchResponder responder = new SearchResponder(List.of(A, B, A, C), List.of())) {
            // the repeat is counted and ends the search before C
            assertEquals(3, ((POSNetAPI) port).searchPort(infos, 8, 1));
            assertEquals(0, ((POSNetAPI) port).searchPort(infos, 8, 3));
        }
        // The repeated A was written to slot 2 before the search stopped.
        assertEquals("AAAAAAAAAAAA", infos[2].GetMACAddress());
    }

    /**
     * Builds the expected packet: "B[", the six MAC bytes, "]YJKE02", a setting letter and its
     * value, then "D" and a zero byte.
     */
    private static byte[] packet(String letter, String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("B[".getBytes());
        out.writeBytes(new byte[] {0x00, 0x11, 0x22, 0x33, 0x44, 0x55});
        out.writeBytes(("]YJKE02" + letter + value + "D\0").getBytes());
        return out.toByteArray();
    }

    @Test
    public void settingPacketsCarryTheMacAndValue() throws Exception {
        POSNetAPI net = (POSNetAPI) port;
        try (SearchResponder printers = new SearchResponder()) {
            // The MAC is accepted with colons, with spaces or with no separators.
            assertEquals(1000, net.SetIpAddress("00:11:22:33:44:55", "192.168.1.20"));
            assertArrayEquals(packet("I", "192.168.1.20"), printers.receive());
            assertEquals(1000, net.SetSubMask("00 11 22 33 44 55", "255.255.0.0"));
            assertArrayEquals(packet("S", "255.255.0.0"), printers.receive());
            assertEquals(1000, net.SetGateWay("001122334455", "192.168.1.1"));
            assertArrayEquals(packet("W", "192.168.1.1"), printers.receive());
            assertEquals(1000, net.SetDnsAddress("001122334455", "8.8.4.4"));
            assertArrayEquals(packet("N", "8.8.4.4"), printers.receive());
            // For the raw time the value is binary. The packet holds the first 16 bytes up to and
            // including "a", then 300 low byte first as 44 and 1, then two zero bytes.
            assertEquals(1000, net.SetRawTime("001122334455", 300));
            byte[] raw = packet("a", "");
            byte[] expected = new byte[20];
            System.arraycopy(raw, 0, expected, 0, 16);
            expected[16] = 44;
            expected[17] = 1;
            assertArrayEquals(expected, printers.receive());
        }
    }

    @Test
    public void settingsRefuseAnInvalidIpOrMac() throws Exception {
        POSNetAPI net = (POSNetAPI) port;
        try (SearchResponder printers = new SearchResponder()) {
            // Each call fails with 1002, either on its address (300 in a part, only three parts)
            // or on a MAC of the wrong length. The receive that follows finds nothing sent.
            assertEquals(1002, net.SetIpAddress("001122334455", "300.1.1.1"));
            assertEquals(1002, net.SetSubMask("0011223344", "255.255.0.0"));
            assertEquals(1002, net.SetGateWay("001122334455", "1.2.3"));
            assertEquals(1002, net.SetDnsAddress("00112233445566", "8.8.8.8"));
            assertEquals(1002, net.SetRawTime("0011", 300));
            assertNull(printers.receive());
        }
    }
}
