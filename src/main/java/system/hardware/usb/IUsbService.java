package system.hardware.usb;

import android.app.PendingIntent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

/**
 * Binder-facing USB service contract; permission and default calls are keyed by package name.
 */
public interface IUsbService extends IInterface {

    public UsbAccessory getAccessory();

    public void setOptions(Bundle bundle);

    public ParcelFileDescriptor openAccessory(UsbAccessory usbAccessory);

    public ParcelFileDescriptor openFile(String s);

    public boolean hasPermission(UsbDevice usbDevice);

    public boolean hasPermission(UsbAccessory usbAccessory);

    public void requestPermission(UsbDevice usbDevice, String packageName);

    public void requestPermission(UsbAccessory usbAccessory, String s);

    /**
     * The PendingIntent overload lets the caller receive the permission result asynchronously.
     */
    public void requestPermission(UsbDevice usbDevice, String packageName, PendingIntent pendingIntent);

    public void requestPermission(UsbAccessory usbAccessory, String packageName, PendingIntent pendingIntent);

    /**
     * The int identifies the grantee; its meaning is set by the implementing service.
     */
    public void grantPermission(UsbDevice usbDevice, int i);

    public void grantPermission(UsbAccessory usbAccessory, int i);

    public boolean isPackageAllowed(String packageName);

    public void clearDefaults(String packageName);

    public void setEnabled(String packageName, boolean flag);

    public void removeDefault(String packageName);
}
