/*
 * Builds one ready-to-use logger per program channel as static constants, each made through
 * createChannel when the class is first loaded, so callers share these instances instead of
 * constructing loggers.
 */
package app.logging;

//Holds all log channels used in program
public class LogChannels {
    public static final AppLogger uiChannel = createChannel("ui_log");
    public static final AppLogger deviceChannel = createChannel("device_log");
    public static final AppLogger peripReaderChannel = createChannel("peripDeviceReader");
    public static final AppLogger peripPosChannel= createChannel("peripDevicePos");
    public static final AppLogger peripLedChannel = createChannel("peripDeviceLed");
    public static final AppLogger peripScannerChannel = createChannel("peripDeviceScanner");
    public static final AppLogger peripMdbChannel = createChannel("peripDeviceMDB");

    /**
     * Returns an Slf4jLogger that init has already run on with the given name, so its backing
     * logger is set before any caller uses it.
     */
    public static AppLogger createChannel(String channelName) {
        Slf4jLogger channel = new Slf4jLogger();
        channel.init(channelName);
        return channel;
    }
}
