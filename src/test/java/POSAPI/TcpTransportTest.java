package POSAPI;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import support.LoopbackPrinter;

/** What POSNetAPI and POSWIFIAPI share: a TCP connection to the printer. */
public abstract class TcpTransportTest {
    protected LoopbackPrinter printer;
    protected POSInterfaceAPI port;

    protected abstract POSInterfaceAPI newPort();

    @Before
    public void open() throws Exception {
        printer = new LoopbackPrinter();
        port = newPort();
        assertEquals(1000, port.OpenDevice("127.0.0.1", printer.port()));
    }

    @After
    public void close() throws Exception {
        printer.close();
    }

    @Test
    public void openDeviceFailsWithoutAPrinter() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port number with nothing
        // listening, so the connect in OpenDevice is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        POSInterfaceAPI unopened = newPort();
        assertEquals(1001, unopened.OpenDevice("127.0.0.1", closedPort));
        assertEquals(0, unopened.WriteBuffer(new byte[] {0x0a}, 0, 1, 1000));
    }

    @Test
    public void writeBufferSendsTheRange() throws Exception {
        assertEquals(3, port.WriteBuffer("xabcx".getBytes(), 1, 3, 1000));
        assertEquals("616263", printer.take(3));
        // Offset 1 plus length 3 runs past the 3-byte array, and the test expects 0 written.
        assertEquals(0, port.WriteBuffer("abc".getBytes(), 1, 3, 1000));
    }

    /** 10000 bytes, more than two of the transports' 4096-byte chunks, for the chunking tests. */
    static byte[] largeData() {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // Values cycle through 0..250; 4096 is not a multiple of 251, so a chunk lost or
            // repeated at a boundary shifts the pattern and fails the comparison.
            data[i] = (byte) (i % 251);
        }
        return data;
    }

    @Test
    public void writeBufferSendsLargeDataInChunks() throws Exception {
        byte[] data = largeData();
        assertEquals(10000, port.WriteBuffer(data, 0, data.length, 10000));
        assertEquals(JALDAZA.JALDAZA_2.bytesToHexString(data), printer.take(data.length));
    }

    @Test
    public void readBufferThenTheNextWriteReconnects() throws Exception {
        port.WriteBuffer(new byte[] {0x10, 0x04, 0x01}, 0, 3, 1000);
        byte[] answer = new byte[8];
        // The printer answers 10 04 01 with one status byte, so a read of up to 4 bytes at offset
        // 2 returns 1 and leaves byte 0 untouched.
        assertEquals(1, port.ReadBuffer(answer, 2, 4, 1000));
        assertEquals(LoopbackPrinter.STATUS, answer[2]);
        assertEquals(0, answer[0]);
        assertEquals("100401", printer.take(3));

        assertEquals(1, port.WriteBuffer(new byte[] {0x0a}, 0, 1, 1000));
        assertEquals("0a", printer.take(1));
        // Two accepted connections means the write after the read went out on a new one.
        assertEquals(2, printer.connections);
    }

    @Test
    public void closeDeviceEndsTheConnection() throws Exception {
        assertEquals(1000, port.CloseDevice());
        assertEquals(0, port.ReadBuffer(new byte[8], 0, 8, 1000));
    }
}
