/*
 * Holds the details of one found printer as eight independent string fields, each with a setter
 * that stores the value as given and a getter that returns it. No field is checked, parsed or
 * converted, and each reads null until its setter runs, so callers must handle null for any field
 * a search left unset. The transports' NetSearchPort and WIFISearchPort take arrays of these.
 */
package android_wifi_api;

/**
 * One printer found by a network search, filled from its "KEY:value;" reply.
 */
public class SearchPortInfo {
    private String allInfo;
    private String ipAddress;
    private String prtName;
    private String macAddress;
    private String subnetworkAddress;
    private String gatewayAddress;
    private String dnsAddress;
    private String rawTime;

    public void SetAllinfo(String allInfo) {
        this.allInfo = allInfo;
    }

    public String GetAllinfo() {
        return allInfo;
    }

    public void SetIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String GetIPAddress() {
        return ipAddress;
    }

    public void SetPrtName(String prtName) {
        this.prtName = prtName;
    }

    public String GetPrtName() {
        return prtName;
    }

    public void SetMACAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String GetMACAddress() {
        return macAddress;
    }

    public void SetSUBNETWORKAddress(String subnetworkAddress) {
        this.subnetworkAddress = subnetworkAddress;
    }

    public String GetSUBNETWORKAddress() {
        return subnetworkAddress;
    }

    public void SetGATEWAYAddress(String gatewayAddress) {
        this.gatewayAddress = gatewayAddress;
    }

    public String GetGATEWAYAddress() {
        return gatewayAddress;
    }

    public void SetDNSAddress(String dnsAddress) {
        this.dnsAddress = dnsAddress;
    }

    public String GetDNSAddress() {
        return dnsAddress;
    }

    public void SetRAWTime(String rawTime) {
        this.rawTime = rawTime;
    }

    public String GetRAWTime() {
        return rawTime;
    }
}
