package android_wifi_api;

/**
 * Type of the transports' unused mSocketSDK field.
 */
public class SocketSDK {
}
