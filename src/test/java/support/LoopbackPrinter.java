/*
 * Plays a printer's TCP side for the transport tests. A daemon thread accepts connections one
 * after another, appends every byte read to received under its lock, wakes any waiting take(),
 * then answers status or name queries on the same socket. take() gives the test the received bytes
 * in arrival order as hex.
 */
package support;

import JALDAZA.JALDAZA_2;
import POSAPI.POSUSBAPI;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * A printer's TCP side for tests, on 127.0.0.1: keeps what it receives and answers the status
 * (10 04 n) and name (1D 49 43) queries.
 */
public class LoopbackPrinter implements Closeable {
    public static final byte STATUS = 0x12;
    public static final String NAME = "TestPrinter";

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    public volatile int connections;

    public LoopbackPrinter() throws IOException {
        // Port 0 lets the system pick a free port, which tests read through port().
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            // Connections are served one at a time; an accept or read error drops into the catch,
            // and the loop continues while the server is open.
            try (Socket socket = server.accept()) {
                connections++;
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    synchronized (received) {
                        received.write(chunk, 0, n);
                        received.notifyAll();
                    }
                    String hex = POSUSBAPI.bytesToHexString(chunk, n);
                    // Matching sees only the bytes of one read; the status query is checked first,
                    // so a chunk holding both queries gets only the status byte.
                    if (hex.contains("1004")) {
                        out.write(STATUS);
                    } else if (hex.contains("1d4943")) {
                        out.write(("_" + NAME + "\0").getBytes());
                    }
                }
            } catch (IOException e) {
                // next connection
            }
        }
    }

    /** Waits for n bytes and hands them over as hex, removing them. */
    public String take(int n) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        synchronized (received) {
            // wait(100) rechecks the 5-second deadline every 100 ms and returns early when serve()
            // calls notifyAll.
            while (received.size() < n && System.currentTimeMillis() < deadline) {
                received.wait(100);
            }
            byte[] all = received.toByteArray();
            received.reset();
            // With fewer than n bytes at the deadline, whatever arrived is returned; with 5
            // buffered and n = 3, the first 3 go out as hex and the last 2 stay for the next take.
            int count = Math.min(n, all.length);
            received.write(all, count, all.length - count);
            return JALDAZA_2.bytesToHexString(Arrays.copyOf(all, count));
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
