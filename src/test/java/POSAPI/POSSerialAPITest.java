/*
 * Checks POSSerialAPI against a pseudo-terminal pair made by socat. The API opens one end, and the
 * test reads and writes the other end as if it were the printer. Before each test, socat is
 * started, the test waits for both links and opens the device at 9600; afterwards everything is
 * closed. received collects what the printer side got, and writes to toPrinterSide act as the
 * printer's answers. The last test runs JALDAZA_2 over the same serial port.
 */
package POSAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import JALDAZA.JALDAZA_2;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** POSSerialAPI on one end of a pseudo-terminal pair that socat joins; the test holds the other. */
@RunWith(RobolectricTestRunner.class)
public class POSSerialAPITest {
    private Process socat;
    private File device;
    private FileInputStream fromPrinterSide;
    private FileOutputStream toPrinterSide;
    private POSSerialAPI serial;

    @Before
    public void setUp() throws Exception {
        File folder = Files.createTempDirectory("serial").toFile();
        device = new File(folder, "ttyPOS");
        File other = new File(folder, "ttyPrinter");
        // raw and echo=0 make both ends pass bytes unchanged and without echo, so what the API
        // writes is exactly what the test reads.
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + other)
                .redirectErrorStream(true).start();
        // Waits up to 100 times 50 ms, five seconds in all, for socat to create both links before
        // they are opened.
        for (int i = 0; i < 100 && !(device.exists() && other.exists()); i++) {
            Thread.sleep(50);
        }
        fromPrinterSide = new FileInputStream(other);
        toPrinterSide = new FileOutputStream(other);
        serial = new POSSerialAPI();
        assertEquals(1000, serial.OpenDevice(device, 9600));
    }

    @After
    public void tearDown() throws Exception {
        serial.CloseDevice();
        fromPrinterSide.close();
        toPrinterSide.close();
        socat.destroy();
    }

    /** What the printer side received: n bytes, or fewer after five seconds. */
    private byte[] received(int n) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + 5000;
        byte[] chunk = new byte[4096];
        while (out.size() < n && System.currentTimeMillis() < deadline) {
            if (fromPrinterSide.available() > 0) {
                // Reads no more than is still missing, so bytes beyond n stay for a later call.
                out.write(chunk, 0, fromPrinterSide.read(chunk, 0, Math.min(chunk.length, n - out.size())));
            } else {
                Thread.sleep(10);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void openDeviceFailsOnAMissingDevice() {
        // A device path that does not exist gives 1001.
        assertEquals(1001, new POSSerialAPI().OpenDevice(new File(device.getParent(), "missing"), 9600));
    }

    @Test
    public void writeBufferReachesTheOtherEnd() throws Exception {
        // Offset 1 and count 3 skip the leading x, and the return value is the number of bytes
        // written.
        assertEquals(3, serial.WriteBuffer("xabc".getBytes(), 1, 3, 1000));
        assertArrayEquals("abc".getBytes(), received(3));
    }

    @Test
    public void writeBufferSendsLargeDataInChunks() throws Exception {
        byte[] data = TcpTransportTest.largeData();
        // The write runs on another thread so that received can drain the pseudo-terminal while
        // the write is still going.
        CompletableFuture<Integer> written = CompletableFuture.supplyAsync(() -> serial.WriteBuffer(data, 0, data.length, 10000));
        assertArrayEquals(data, received(data.length));
        assertEquals(10000, (int) written.get());
    }

    @Test
    public void readBufferTakesWhatTheOtherEndSent() throws Exception {
        toPrinterSide.write("xyz".getBytes());
        byte[] buffer = new byte[5];
        // Offset 1 and count 3 fill buffer[1] to buffer[3] and leave both ends of the array at
        // zero.
        assertEquals(3, serial.ReadBuffer(buffer, 1, 3, 2000));
        assertArrayEquals(new byte[] {0, 'x', 'y', 'z', 0}, buffer);
    }

    @Test
    public void readBufferAnswersZeroAfterTheTimeoutAndLaterWhatArrived() throws Exception {
        byte[] buffer = new byte[4];
        // Nothing has arrived, so after 500 ms the read returns 0. The bytes written afterwards
        // are taken by the next call, which returns 2 though 4 were asked for.
        assertEquals(0, serial.ReadBuffer(buffer, 0, 4, 500));
        toPrinterSide.write("ab".getBytes());
        assertEquals(2, serial.ReadBuffer(buffer, 0, 4, 2000));
        assertArrayEquals(new byte[] {'a', 'b', 0, 0}, buffer);
    }

    @Test
    public void closeDeviceEndsReadsAndWrites() {
        assertEquals(1000, serial.CloseDevice());
        // After CloseDevice, both a write and a read return 0.
        assertEquals(0, serial.WriteBuffer(new byte[] {0x0a}, 0, 1, 1000));
        assertEquals(0, serial.ReadBuffer(new byte[4], 0, 4, 500));
    }

    @Test
    public void jaldazaPrintsAndQueriesOverSerial() throws Exception {
        JALDAZA_2 pos = new JALDAZA_2(serial);
        assertEquals(1000, pos.textPrint("Hi".getBytes(), 2));
        assertArrayEquals("Hi".getBytes(), received(2));
        // The status byte is written before the query, so the answer is already waiting when
        // systemQueryStatus reads.
        toPrinterSide.write(0x12);
        byte[] status = new byte[1];
        assertEquals(1000, pos.systemQueryStatus(status, 0, 1));
        assertEquals(0x12, status[0]);
        // The query bytes 10 04 01 are checked on the printer side after the call has already
        // returned with the answer.
        assertArrayEquals(new byte[] {0x10, 0x04, 0x01}, received(3));
    }
}
