package system.os;

import android.os.IBinder;

import java.util.Map;

/**
 * Compile-time stub: every method throws at runtime, so real behaviour must come from the platform
 * class loaded in its place.
 */
public final class ServiceHub {

    public static IBinder getService(String name) {
        throw new RuntimeException("Stub!");
    }

    public static void addService(String name, IBinder service) {
        throw new RuntimeException("Stub!");
    }

    public static IBinder checkService(String name) {
        throw new RuntimeException("Stub!");
    }

    public static String[] listServices() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Also throws here; usable only when the platform implementation is present.
     */
    public static void initServiceCache(Map<String, IBinder> cache) {
        throw new RuntimeException("Stub!");
    }
}
