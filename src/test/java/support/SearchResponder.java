package support;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The printers' UDP side for tests, on 127.0.0.1:3000: answers the search requests with the
 * replies given for them, or keeps the packets sent to it.
 */
public class SearchResponder implements Closeable {
    private final DatagramSocket socket;
    private final Map<String, List<String>> replies = new HashMap<>();

    /** Keeps the packets sent to it, for receive(). */
    public SearchResponder() throws IOException {
        // The socket is created unbound because SO_REUSEADDR only takes effect when set before
        // bind.
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 3000));
    }

    /** Answers "BG" and "B[]G" with these replies; an empty reply ends a search at once. */
    public SearchResponder(List<String> bgReplies, List<String> bgmReplies) throws IOException {
        this();
        replies.put("BG", bgReplies);
        replies.put("B[]G", bgmReplies);
        // From here on serve() takes every packet, so receive() is only for the no-argument form.
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    public static String reply(String ip, String mac) {
        return "IP:" + ip + ";DEVICENAME:P" + mac + ";MAC:" + mac + ";SUBNETWORK:255.255.255.0;GATEWAY:"
                + ip + ";DNS:8.8.8.8;RAWTIME:500;";
    }

    private void serve() {
        // A request longer than 1024 bytes is cut to 1024 and then matches no key.
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // A request with no replies set, a setting packet for example, gets no answer.
                List<String> answers = replies.getOrDefault(new String(buffer, 0, packet.getLength()), List.of());
                // Each reply is its own datagram, sent in list order back to the sender's address.
                for (String answer : answers) {
                    byte[] data = answer.getBytes();
                    socket.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // Closing the socket makes receive throw, and that ends this thread.
                return;
            }
        }
    }

    /** The next packet sent to port 3000, or null when none comes within a second. */
    public byte[] receive() throws IOException {
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        socket.setSoTimeout(1000);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return Arrays.copyOf(buffer, packet.getLength());
    }

    @Override
    public void close() {
        socket.close();
    }
}
