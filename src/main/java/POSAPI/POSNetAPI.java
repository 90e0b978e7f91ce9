/*
 * Drives a networked printer over Wi-Fi: UDP broadcasts to port 3000 find devices and change their
 * network settings, while a TCP connection carries print data and replies. Discovery sends two
 * request forms, parses each "KEY:value;" reply into SearchPortInfo entries, and merges the two
 * result sets by MAC address. OpenDevice has to run first so that the socket, the streams and the
 * host and port fields are set. WriteBuffer reuses that host and port to reconnect whenever
 * getConnectedToPos finds the socket unusable, and ReadBuffer closes the connection after one
 * read, so the next write reopens it.
 */
package POSAPI;

import app.logging.LogChannels;

import android_wifi_api.SearchPortInfo;
import android_wifi_api.SocketSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Holds a single TCP connection in its public socket and stream fields, which OpenDevice,
 * WriteBuffer, ReadBuffer and CloseDevice all read and replace; the UDP discovery and setter
 * methods open and close their own socket on each call and leave that connection alone.
 */
public class POSNetAPI extends POSInterfaceAPI {
    private static final String LOG_TAG = "WIFI_POS_SDK_API";

    /**
     * Status codes 1000 to 1003 returned by the open, close and setter methods; WriteBuffer and
     * ReadBuffer return byte counts instead, with 0 meaning nothing was done.
     */
    public static final int POS_SUCCESS = 0x3E8;
    public static final int ERR_PROCESSING = 0x3E9;
    public static final int POS_FAIL = 0x3EA;
    public static final int PRINTER_FAIL = 0x3EB;

    public static final int WRITETIMEOUT = 10000;
    /**
     * Also the chunk size WriteBuffer uses: any payload longer than this is sent as full chunks of
     * this size plus one shorter tail.
     */
    public static final int WRITEBYTEMAX = 4096;// socket缓冲大小
    public static final int READBYTEMAX = 1024;
    // UDP search and setting packets go here; the system property posapi.broadcast overrides it
    public static final String BROADCAST_ADDRESS = System.getProperty("posapi.broadcast", "255.255.255.255");

    /**
     * Recomputed on every getConnectedToPos call, so it only reflects the socket state at the time
     * of the last check.
     */
    private boolean connectedToPos;
    public Socket mSocket = null;
    public SocketSDK mSocketSDK;
    /**
     * Read timeout in milliseconds that OpenDevice applies to each new socket; it bounds how long
     * ReadBuffer blocks.
     */
    public int mTimeOut = 3000;
    public OutputStream mOutputStream = null;
    public InputStream mInputStream = null;
    boolean ThreadFlg = false;
    /**
     * Remembered by OpenDevice so WriteBuffer can reconnect to the same host and port after the
     * link drops.
     */
    public String dstName;
    public int dstPort;

    public static boolean ipCheck(String ipAddress) {
        if (ipAddress == null || ipAddress.isEmpty()) {
            return false;
        }
        String pattern = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        return ipAddress.matches(pattern);
    }

    /**
     * Converts each pair of hex digits into one byte after uppercasing, so "0a1B" gives {0x0A,
     * 0x1B}; an odd trailing digit is ignored because the length is halved with integer division.
     * Null or empty input returns null, so callers must expect that as well as a short array.
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes;
        if ((hexString != null) && (!hexString.equals(""))) {
            String upper = hexString.toUpperCase();
            int length = upper.length() / 2;
            char[] chars = upper.toCharArray();
            bytes = new byte[length];
            for (int j = 0; j < length; j++) {
                int k = j * 2;
                // Shift binds tighter than & and |, so this is (0xFF & (high << 4)) | low; for
                // "A5", 10 << 4 = 160, then 160 | 5 = 165, which the cast stores as 0xA5.
                bytes[j] = (byte) (0xFF & charToByte(chars[k]) << 4 | charToByte(chars[(k + 1)]));
            }
            return bytes;
        }
        return null;
    }

    private static int charToByte(char c) {
        // Position of the character among the sixteen uppercase hex digits, which equals its
        // numeric value; any other character yields -1.
        return "0123456789ABCDEF".indexOf(c);
    }

    @Override
    public synchronized int NetSearchPort(SearchPortInfo[] portInfos, int maxCount) {
        LogChannels.uiChannel.debug(LOG_TAG, "NetSearchPort into! ");
        int found = 0;
        // Fresh objects are needed because searchPort calls setters on each slot instead of
        // creating entries.
        SearchPortInfo[] extraInfos = new SearchPortInfo[maxCount];
        for (int j = 0; j < maxCount; ++j) {
            extraInfos[j] = new SearchPortInfo();
        }
        int firstCount = searchPort(portInfos, maxCount, 1);
        int secondCount = 0;
        found = firstCount;
        // The second pass always runs, even when the first already filled maxCount slots; it just
        // costs another receive wait.
        secondCount = searchPort(extraInfos, maxCount, 2);

        if (firstCount >= maxCount) {
            LogChannels.uiChannel.debug(LOG_TAG, "NetSearchPort out! prt_num:" + found);
            return found;
        }
        //合并两次的搜索结果
        boolean flag = false;

        // For each second-pass device, scan the merged list for the same MAC; flag stays true
        // after the inner break and is reset before the next device so one match cannot hide later
        // ones.
        for (int m = 0; m < secondCount; ++m) {
            for (int n = 0; n < found; ++n) {
                flag = portInfos[n].GetMACAddress().equals(extraInfos[m].GetMACAddress());
                if (!flag) {
                    continue;
                }
                break;
            }

            if (flag) {
                flag = false;
                continue;
            }
            // The scratch entry object itself is placed in the result, overwriting the caller's
            // preallocated slot at this index.
            portInfos[found] = extraInfos[m];
            ++found;
            if (found >= maxCount) {
                LogChannels.uiChannel.debug(LOG_TAG, "NetSearchPort out! prt_num:" + found);
                return found;
            }
        }
        LogChannels.uiChannel.debug(LOG_TAG, "NetSearchPort out! prt_num:" + found);
        return found;
    }

    /**
     * Broadcasts one request and collects replies into portInfos until the 3-second receive
     * timeout, an empty reply, maxCount entries, or a reply whose MAC repeats an earlier one.
     * Returns the number of slots filled, or 0 when the socket cannot be created or the send
     * fails. searchType 1 sends "BG" and 2 sends "B[]G"; any other value returns 0 at once.
     */
    public synchronized int searchPort(SearchPortInfo[] portInfos, int maxCount, int searchType) {
        boolean duplicateFound = false;
        int count = 0;
        DatagramSocket socket = null;

        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, " Search printer failed.Failed to create agramSocket,nReturn=0");
            return 0;
        }

        String request = null;
        if (searchType == 1) {
            request = "BG";
        } else if (searchType == 2) {
            request = "B[]G";
        } else {
            socket.close();
            return 0;
        }

        byte[] requestBytes = request.getBytes();
        int port = 3000;
        InetAddress broadcastAddress = null;
        try {
            broadcastAddress = InetAddress.getByName(BROADCAST_ADDRESS);
        } catch (UnknownHostException e) {
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
        }
        DatagramPacket requestPacket = new DatagramPacket(requestBytes, requestBytes.length, broadcastAddress, port);

        try {
            socket.send(requestPacket);
        } catch (IOException e) {
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, " Search printer failed.Failed to send data over a socket,nReturn=0");
            socket.close();
            return 0;
        }

        byte[] responseBytes = new byte[1024];
        DatagramPacket responsePacket = new DatagramPacket(responseBytes, 1024);

        try {
            // Without this timeout receive would block forever once devices stop answering; the
            // IOException thrown on timeout is the normal way the loop below ends.
            socket.setSoTimeout(3000);
        } catch (SocketException e) {
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, " Search printer failed.Read timed out,nReturn=0");
            socket.close();
            return 0;
        }
        do {
            try {
                socket.receive(responsePacket);

            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            if (responsePacket.getLength() == 0) {
                break;
            }
            // Only the bytes received for this packet are decoded; the backing buffer is reused on
            // every pass, so older bytes past getLength are ignored.
            String response = new String(responseBytes, 0, responsePacket.getLength());
            String s = response;
            char[] chars = response.toCharArray();

            if (s.length() < 1) {
                LogChannels.uiChannel.errorWithArgs(LOG_TAG, " Not search Printer devices");
                break;
            }
            // The whole reply is stored first, then each known key is parsed out of it.
            portInfos[count].SetAllinfo(s);
            int start = s.indexOf("IP:");
            for (int pos = start; start >= 0 && pos < chars.length; ++pos) {
                if (chars[pos] == ';') {
                    portInfos[count].SetIPAddress(s.substring(start + 3, pos));
                    break;
                }
            }

            start = s.indexOf("DEVICENAME:");
            for (int pos = start; start >= 0 && pos < chars.length; ++pos) {
                if (chars[pos] == ';') {
                    portInfos[count].SetPrtName(s.substring(start + 11, pos));
                    break;
                }
            }

            start = s.indexOf("MAC:");
            for (int pos = start; start >= 0 && pos < chars.length; ++pos) {
                if (chars[pos] == ';') {
                    portInfos[count].SetMACAddress(s.substring(start + 4, pos));
                    break;
                }
            }

            start = s.indexOf("SUBNETWORK:");
            for (int pos = start; start >= 0 && pos < chars.length; ++pos) {
                if (chars[pos] == ';') {
                    portInfos[count].SetSUBNETWORKAddress(s.substring(start + 11, pos));
                    break;
                }
            }

            start = s.indexOf("GATEWAY:");
            for (int pos = start; start >= 0 && pos < chars.length; ++pos) {
                if (chars[pos] == ';') {
                    portInfos[count].SetGATEWAYAddress(s.substring(start + 8, pos));
                    break;
                }
            }

            // DNS and RAWTIME are optional in replies, so they are looked up only when the key
            // text occurs anywhere in the reply.
            if (s.contains("DNS")) {
                start = s.indexOf("DNS:");
                for (int pos = start; start >= 0 && pos < chars.length; ++pos) {
                    if (chars[pos] == ';') {
                        portInfos[count].SetDNSAddress(s.substring(start + 4, pos));
                        break;
                    }
                }
            }

            if (s.contains("RAWTIME")) {
                start = s.indexOf("RAWTIME:");
                for (int pos = start; start >= 0 && pos < chars.length; ++pos) {
                    if (chars[pos] == ';') {
                        try {
                            // The reported value is divided by 50 before storing, so
                            // "RAWTIME:500;" is stored as "10"; a value that is not an integer is
                            // logged and the field left unset.
                            int rawTime = Integer.parseInt(s.substring(start + 8, pos).trim()) / 50;
                            portInfos[count].SetRAWTime(String.valueOf(rawTime));
                        } catch (NumberFormatException e) {
                            LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
                        }
                        break;
                    }
                }

            }
            // The entry is counted before the duplicate check, so a reply that ends the loop as a
            // repeat is still part of the returned count.
            ++count;
            if (count >= maxCount) {
                break;
            }
            // stop once the latest reply repeats an already known device
            for (int index = 0; index < count - 1; ++index) {
                // Compares the newest entry's MAC against every earlier one; a match ends the
                // do-while, since devices answering again means the round of replies has come back
                // around.
                duplicateFound = portInfos[index].GetMACAddress().equals(portInfos[(count - 1)].GetMACAddress());
                if (duplicateFound) {
                    break;
                }
            }

        } while (!duplicateFound);

        socket.close();
        return count;
    }

    @Override
    public int OpenDevice(String dstName, int dstPort) {
        int i = POS_SUCCESS;
        LogChannels.uiChannel.debug(LOG_TAG, "OpenDevice into! dstName:" + dstName + " dstPort:" + dstPort);
        try {
            this.dstName = dstName;
            this.dstPort = dstPort;
            mSocket = new Socket(dstName, dstPort);
            // Without a read timeout, ReadBuffer could block indefinitely when the printer sends
            // nothing.
            mSocket.setSoTimeout(mTimeOut);
            mOutputStream = mSocket.getOutputStream();
            mInputStream = mSocket.getInputStream();
            LogChannels.uiChannel.debug(LOG_TAG, " The printer with ip " + dstName + " was successfully connected");
        } catch (Exception e) {
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, " Failed to connect the printer with ip " + dstName + ".Socket failed to create");
            i = ERR_PROCESSING;
        }

        LogChannels.uiChannel.debug(LOG_TAG, "OpenDevice out! ");
        return i;
    }

    @Override
    public int CloseDevice() {
        LogChannels.uiChannel.debug(LOG_TAG, "CloseDevice into! ");
        int i = POS_SUCCESS;
        try {
            //关闭信息
            // All three are still null when no OpenDevice has connected yet.
            if (mOutputStream != null) mOutputStream.close();
            if (mInputStream != null) mInputStream.close();
            if (mSocket != null) mSocket.close();
        } catch (IOException e) {
            i = ERR_PROCESSING;
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, "wifi disconnect Io Error!");
        }

        LogChannels.uiChannel.debug(LOG_TAG, "CloseDevice out! ");
        return i;
    }

    public boolean getConnectedToPos() {
        // True only when a socket exists, is connected, is not closed, and neither direction has
        // been shut down; ReadBuffer shuts both directions, so after any read this returns false.
        if ((this.mSocket == null) || (this.mSocket.isClosed()) || (!this.mSocket.isConnected()) ||
                (this.mSocket.isInputShutdown()) || (this.mSocket.isOutputShutdown())) {
            this.connectedToPos = false;
        } else {
            this.connectedToPos = true;
        }

        return this.connectedToPos;
    }

    @Override
    public int WriteBuffer(byte[] buffer, int offsetSize, int bytesToWrite, int timeout) {
        LogChannels.uiChannel.debug(LOG_TAG, "WriteBuffer into! ");
        if (buffer != null) {
            LogChannels.deviceChannel.info(LOG_TAG, POSUSBAPI.bytesToHexString(buffer, buffer.length));
        }
        int i = 0;
        if ((buffer == null) || (bytesToWrite <= 0) || (offsetSize < 0)) {
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, "WriteBuffer error 1 nBytesToWrite:" + bytesToWrite + "OffsetSize:" + offsetSize);
            return 0;
        }

        if (!getConnectedToPos()) {
            CloseDevice();
            if (OpenDevice(this.dstName, this.dstPort) != POS_SUCCESS) {
                LogChannels.uiChannel.errorWithArgs(LOG_TAG, "getConnectedToPos fail");
                return 0;
            }
        }
        // The timeout is a wall-clock budget for the whole write, checked only before each full
        // chunk, so a single blocking write can still run past it.
        long deadline = System.currentTimeMillis() + timeout;
        byte[] data = new byte[bytesToWrite];
        // The range is checked after any reconnect, so a bad range can still cause a reconnect
        // before returning 0.
        if (offsetSize + bytesToWrite > buffer.length) {
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, "(OffsetSize+nBytesToWrite) > WriteBuffer.length");
            return 0;
        }

        System.arraycopy(buffer, offsetSize, data, 0, bytesToWrite);

        // Example: 10000 bytes gives two full chunks of 4096 (8192 bytes) and a tail of 1808. If
        // the deadline passes before the second chunk, 4096 is returned so the caller knows how
        // much went out.
        if (bytesToWrite > WRITEBYTEMAX) {
            byte[] chunk = new byte[WRITEBYTEMAX];
            int fullChunks = bytesToWrite / WRITEBYTEMAX;
            int remainder = bytesToWrite % WRITEBYTEMAX;
            int chunkIndex = 0;
            while (chunkIndex < fullChunks) {
                if (System.currentTimeMillis() > deadline) {
                    LogChannels.uiChannel.errorWithArgs(LOG_TAG, "tick > totulTick");
                    return chunkIndex * WRITEBYTEMAX;
                }

                try {
                    //读取数据的地址
                    int chunkOffset = chunkIndex * WRITEBYTEMAX;
                    // The same chunk array is refilled on each pass; write sends all of it, so
                    // every full chunk is exactly WRITEBYTEMAX bytes.
                    System.arraycopy(data, chunkOffset, chunk, 0, WRITEBYTEMAX);

                    // 写入数据
                    this.mOutputStream.write(chunk);
                    this.mOutputStream.flush();
                } catch (IOException e) {
                    LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
                    // A failed full-chunk write reports 0 even if earlier chunks were already
                    // sent.
                    return 0;
                }

                ++chunkIndex;
            }
            if (remainder != 0) {
                byte[] tail = new byte[remainder];
                for (int n = 0; n < remainder; ++n) {
                    // After the loop chunkIndex equals fullChunks, so the tail starts right after
                    // the last full chunk.
                    int tailOffset = chunkIndex * WRITEBYTEMAX;

                    tail[n] = data[(tailOffset + n)];
                }

                try {
                    this.mOutputStream.write(tail);
                    this.mOutputStream.flush();
                } catch (IOException e) {
                    LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
                    // the full chunks were already sent
                    return chunkIndex * WRITEBYTEMAX;
                }
            }

            i = bytesToWrite;
        } else {
            try {
                this.mOutputStream.write(data);
                this.mOutputStream.flush();
            } catch (IOException e) {
                LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
                return 0;
            }
            i = bytesToWrite;
        }

        LogChannels.uiChannel.debug(LOG_TAG, "WriteBuffer out!");
        return i;
    }

    @Override
    public int ReadBuffer(byte[] buffer, int offset, int length, int timeout) {
        LogChannels.uiChannel.debug(LOG_TAG, "ReadBuffer into!");
        int i = 0;
        if (this.mInputStream == null) {
            return 0;
        }

        try {
            // A single read may return fewer bytes than the printer sent; nothing loops to collect
            // the rest.
            i = this.mInputStream.read(buffer, offset, length);
            mSocket.shutdownInput();
            mSocket.shutdownOutput();
            this.mSocket.close();
            LogChannels.deviceChannel.info(LOG_TAG, "read:" + POSUSBAPI.bytesToHexString(buffer, i));
        } catch (Exception e) {
            LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
            return 0;
        }

        LogChannels.uiChannel.debug(LOG_TAG, "ReadBuffer out !iSize:" + i);
        if (i > 0) {
            return i;
        }

        return 0;
    }

    @Override
    public int SetIpAddress(String macAddress, String ipAddress) {
        byte[] macBytes = hexStringToBytes(macAddress.replaceAll(" ", "").replace(":", ""));
        int i = POS_FAIL;
        if ((!ipCheck(ipAddress)) || (macBytes.length != 6)) {
            return i;
        }

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {

            e.printStackTrace();
            i = ERR_PROCESSING;
            return i;
        }

        // Two-byte suffix appended after the address text; the second byte is zero.
        byte[] terminator = new byte[2];
        terminator[0] = 68;
        terminator[1] = 0;
        String suffix = new String(terminator);
        byte[] packetData = ("B[******" + "]YJKE02I" + ipAddress + suffix).getBytes();
        // The six '*' placeholders at offsets 2 to 7 are overwritten with the raw MAC bytes, so
        // the text before them must stay exactly two bytes long.
        System.arraycopy(macBytes, 0, packetData, 2, 6);

        int port = 3000;
        InetAddress broadcastAddress = null;
        try {
            broadcastAddress = InetAddress.getByName(BROADCAST_ADDRESS);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }

        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, broadcastAddress, port);
        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }
        socket.close();

        i = POS_SUCCESS;
        return i;
    }

    @Override
    public int SetSubMask(String macAddress, String subMask) {
        byte[] macBytes = hexStringToBytes(macAddress.replaceAll(" ", ""));
        int i = POS_FAIL;
        if ((!ipCheck(subMask)) || (macBytes.length != 6)) {
            return i;
        }

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            i = ERR_PROCESSING;
            return i;
        }

        byte[] terminator = new byte[2];
        terminator[0] = 68;
        terminator[1] = 0;
        String suffix = new String(terminator);
        byte[] packetData = ("B[******" + "]YJKE02S" + subMask + suffix).getBytes();
        System.arraycopy(macBytes, 0, packetData, 2, 6);

        int port = 3000;
        InetAddress broadcastAddress = null;
        try {
            broadcastAddress = InetAddress.getByName(BROADCAST_ADDRESS);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }

        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, broadcastAddress, port);
        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }
        socket.close();

        i = POS_SUCCESS;
        return i;
    }

    @Override
    public int SetGateWay(String macAddress, String gateWay) {
        byte[] macBytes = hexStringToBytes(macAddress.replaceAll(" ", ""));
        int i = POS_FAIL;
        if ((!ipCheck(gateWay)) || (macBytes.length != 6)) {
            return i;
        }

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            i = ERR_PROCESSING;
            return i;
        }

        byte[] terminator = new byte[2];
        terminator[0] = 68;
        terminator[1] = 0;
        String suffix = new String(terminator);
        byte[] packetData = ("B[******" + "]YJKE02W" + gateWay + suffix).getBytes();
        System.arraycopy(macBytes, 0, packetData, 2, 6);

        int port = 3000;
        InetAddress broadcastAddress = null;
        try {
            broadcastAddress = InetAddress.getByName(BROADCAST_ADDRESS);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }

        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, broadcastAddress, port);

        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }
        socket.close();

        i = POS_SUCCESS;
        return i;
    }

    @Override
    public int SetDnsAddress(String macAddress, String dnsAddress) {
        byte[] macBytes = hexStringToBytes(macAddress.replaceAll(" ", ""));
        int i = POS_FAIL;
        if ((!ipCheck(dnsAddress)) || (macBytes.length != 6)) {
            return i;
        }

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            i = ERR_PROCESSING;
            return i;
        }

        byte[] terminator = new byte[2];
        terminator[0] = 68;
        terminator[1] = 0;
        String suffix = new String(terminator);
        byte[] packetData = ("B[******" + "]YJKE02N" + dnsAddress + suffix).getBytes();
        System.arraycopy(macBytes, 0, packetData, 2, 6);

        int port = 3000;
        InetAddress broadcastAddress = null;
        try {
            broadcastAddress = InetAddress.getByName(BROADCAST_ADDRESS);
        } catch (UnknownHostException e) {
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }

        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, broadcastAddress, port);
        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }
        socket.close();

        i = POS_SUCCESS;
        return i;
    }

    @Override
    public int SetRawTime(String macAddress, int rawTime) {


        byte[] packetData = new byte[20];
        byte[] macBytes = hexStringToBytes(macAddress.replaceAll(" ", ""));
        int i = POS_FAIL;
        if ((macBytes.length != 6)) {
            return i;
        }

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            i = ERR_PROCESSING;

            return i;
        }

        byte[] header = "B[******]YJKE02a".getBytes();
        System.arraycopy(macBytes, 0, header, 2, 6);

        System.arraycopy(header, 0, packetData, 0, 16);

        // raw time as two bytes, low byte first
        byte[] rawTimeBytes = new byte[2];
        // Example: 300 gives high 1 and low 44, sent as bytes 44 then 1.
        int high = rawTime / 256;
        int low = rawTime % 256;
        rawTimeBytes[0] = (byte) low;
        rawTimeBytes[1] = (byte) high;

        System.arraycopy(rawTimeBytes, 0, packetData, 16, 2);

        int port = 3000;
        InetAddress broadcastAddress = null;
        try {
            broadcastAddress = InetAddress.getByName(BROADCAST_ADDRESS);
        } catch (UnknownHostException e) {
            socket.close();
            i = ERR_PROCESSING;

            return i;
        }

        // The whole 20-byte array is sent, including the two zero bytes that follow the raw time.
        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, broadcastAddress, port);

        try {
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
            socket.close();
            i = ERR_PROCESSING;
            return i;
        }
        socket.close();

        i = POS_SUCCESS;

        return i;
    }
}
