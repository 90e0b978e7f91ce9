/*
 * Runs every test inherited from TcpTransportTest against a POSWIFIAPI and adds a test of its
 * search, which sends both search requests to a local SearchResponder.
 */
package POSAPI;

import static org.junit.Assert.assertEquals;

import android_wifi_api.SearchPortInfo;
import java.util.List;
import org.junit.Test;
import support.SearchResponder;

public class POSWIFIAPITest extends TcpTransportTest {

    @Override
    protected POSInterfaceAPI newPort() {
        return new POSWIFIAPI();
    }

    @Test
    public void wifiSearchPortMergesBothSearches() throws Exception {
        String a = SearchResponder.reply("127.0.0.2", "AAAAAAAAAAAA");
        String c = SearchResponder.reply("127.0.0.4", "CCCCCCCCCCCC");
        SearchPortInfo[] infos = POSNetAPITest.slots(4);
        // A answers both searches and C only the second; the test expects two entries, A then C,
        // with C's name carrying the P prefix that reply() adds.
        try (SearchResponder responder = new SearchResponder(List.of(a, ""), List.of(a, c, ""))) {
            assertEquals(2, port.WIFISearchPort(infos, 4));
        }
        assertEquals("AAAAAAAAAAAA", infos[0].GetMACAddress());
        assertEquals("127.0.0.4", infos[1].GetIPAddress());
        assertEquals("PCCCCCCCCCCCC", infos[1].GetPrtName());
    }
}
