package POSAPI;

import android_wifi_api.SearchPortInfo;

/**
 * Base of the transports that JALDAZA_2 prints through. Each transport overrides the calls its
 * port offers; the rest answer that they are not on this port.
 */
public abstract class POSInterfaceAPI {

    /**
     * Returned by every optional call that a transport leaves as it is here.
     */
    public static final int ERR_PROCESSING = 1001;

    public int OpenDevice() {
        return ERR_PROCESSING;
    }

    public int OpenDevice(int vId) {
        return ERR_PROCESSING;
    }

    public int OpenDevice(int vId, int pId) {
        return ERR_PROCESSING;
    }

    public int OpenDevice(String dstName, int dstPort) {
        return ERR_PROCESSING;
    }

    public int USBManagerOpen() {
        return ERR_PROCESSING;
    }

    public int USBManagerOpen(int vId, int pId) {
        return ERR_PROCESSING;
    }

    public abstract int WriteBuffer(byte[] buffer, int offset, int nBytesToWrite, int timeout);

    public abstract int ReadBuffer(byte[] buffer, int offset, int nBytesToRead, int timeout);

    /**
     * Ports with one input have no port number to choose, so they read as ReadBuffer does.
     */
    public int ReadBuffer(byte[] buffer, int offset, int nBytesToRead, int timeout, int portNum) {
        // portNum is ignored here; only a subclass that overrides this can use it.
        return ReadBuffer(buffer, offset, nBytesToRead, timeout);
    }

    public abstract int CloseDevice();

    /**
     * By default a search finds nothing instead of failing, so callers see zero printers.
     */
    public int NetSearchPort(SearchPortInfo[] portInfos, int maxCount) {
        return 0;
    }

    public int WIFISearchPort(SearchPortInfo[] portInfos, int maxCount) {
        return 0;
    }

    public int SetIpAddress(String macAddress, String ipAddress) {
        return ERR_PROCESSING;
    }

    public int SetSubMask(String macAddress, String subMask) {
        return ERR_PROCESSING;
    }

    public int SetGateWay(String macAddress, String gateWay) {
        return ERR_PROCESSING;
    }

    public int SetDnsAddress(String macAddress, String dnsAddress) {
        return ERR_PROCESSING;
    }

    public int SetRawTime(String macAddress, int rawTime) {
        return ERR_PROCESSING;
    }
}
