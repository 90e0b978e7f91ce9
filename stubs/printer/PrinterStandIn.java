/*
 * Stand-in for a network receipt printer (a device, not rebuilt): a plain program that lets the
 * transports run here. TCP on 127.0.0.1 (port 9100 unless given) prints each chunk it receives as
 * hex, appends the raw bytes to a file when one is given, and answers the status (10 04 n) and
 * name (1D 49 43) queries. UDP on 127.0.0.1:3000 answers the two search requests and applies the
 * setting packets addressed to its MAC.
 *
 * Usage: PrinterStandIn [tcpPort [outputFile]]
 */
package printer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class PrinterStandIn {
    static final byte STATUS = 0x12;
    static final String NAME = "StandIn";
    static final byte[] MAC = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55};

    private static String ip = "127.0.0.1";
    private static String subMask = "255.255.255.0";
    private static String gateWay = "127.0.0.1";
    private static String dns = "127.0.0.1";
    private static int rawTimeMs = 500;

    public static void main(String[] args) throws IOException {
        int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        String outputFile = args.length > 1 ? args[1] : null;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(loopback, 3000));
        Thread search = new Thread(() -> serveUdp(udp));
        search.setDaemon(true);
        search.start();
        try (ServerSocket server = new ServerSocket(tcpPort, 5, loopback)) {
            System.out.println("printer stand-in on 127.0.0.1:" + tcpPort + " (tcp) and 127.0.0.1:3000 (udp)");
            while (true) {
                try (Socket socket = server.accept()) {
                    serveTcp(socket, outputFile);
                } catch (IOException e) {
                    System.out.println("connection ended: " + e);
                }
            }
        }
    }

    private static void serveTcp(Socket socket, String outputFile) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            byte[] data = Arrays.copyOf(chunk, n);
            String text = hex(data);
            System.out.println("received " + n + " bytes: " + text);
            if (outputFile != null) {
                try (FileOutputStream file = new FileOutputStream(outputFile, true)) {
                    file.write(data);
                }
            }
            if (text.contains("1004")) {
                out.write(STATUS);
            } else if (text.contains("1d4943")) {
                out.write(("_" + NAME + "\0").getBytes());
            }
        }
    }

    private static void serveUdp(DatagramSocket udp) {
        byte[] buffer = new byte[1024];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                byte[] data = Arrays.copyOf(buffer, packet.getLength());
                String request = new String(data, "ISO-8859-1");
                if (request.equals("BG") || request.equals("B[]G")) {
                    byte[] reply = ("IP:" + ip + ";DEVICENAME:" + NAME + ";MAC:" + hex(MAC).toUpperCase()
                            + ";SUBNETWORK:" + subMask + ";GATEWAY:" + gateWay + ";DNS:" + dns
                            + ";RAWTIME:" + rawTimeMs + ";").getBytes();
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    System.out.println("answered search " + request);
                } else {
                    applySetting(data);
                }
            } catch (IOException e) {
                System.out.println("udp: " + e);
            }
        }
    }

    // "B[" + MAC + "]YJKE02" + letter + value + "D" 00, or + 'a' + low + high + 00 00
    private static void applySetting(byte[] data) {
        if (data.length < 18 || !new String(data, 0, 2).equals("B[")
                || !Arrays.equals(Arrays.copyOfRange(data, 2, 8), MAC)
                || !new String(data, 8, 7).equals("]YJKE02")) {
            System.out.println("ignored udp packet: " + hex(data));
            return;
        }
        char letter = (char) data[15];
        String value = new String(data, 16, data.length - 18);
        switch (letter) {
            case 'I': ip = value; break;
            case 'S': subMask = value; break;
            case 'W': gateWay = value; break;
            case 'N': dns = value; break;
            case 'a': rawTimeMs = ((data[16] & 0xFF) | (data[17] & 0xFF) << 8) * 50; break;
            default:
                System.out.println("unknown setting " + letter);
                return;
        }
        System.out.println("setting " + letter + " applied");
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
