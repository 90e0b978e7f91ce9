package POSAPI;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * The printer at the other end of a UsbDeviceConnection: bulk transfers to an OUT endpoint are
 * kept, and each transfer from an IN endpoint takes the next answer queued for it (-1 when none).
 * Robolectric's own shadow pipes every transfer outwards, reads included.
 */
@Implements(UsbDeviceConnection.class)
public class PrinterUsbConnection extends ShadowUsbDeviceConnection {
    /**
     * The state is static, so tests reach it without the shadow instance; setUp clears it through
     * reset().
     */
    static final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * There is one length per OUT transfer, so a test can see how a write was chunked.
     */
    static final List<Integer> transfers = new ArrayList<>();
    static final Map<Integer, ArrayDeque<byte[]>> answers = new HashMap<>();

    static void reset() {
        written.reset();
        transfers.clear();
        answers.clear();
    }

    /** Queues answers for the IN endpoint with this address. */
    static void answer(int address, byte[]... data) {
        answers.computeIfAbsent(address, a -> new ArrayDeque<>()).addAll(List.of(data));
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        // Claiming always succeeds, so opening goes on to the transfers.
        return true;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            written.write(buffer, 0, length);
            transfers.add(length);
            return length;
        }
        // An endpoint with no queue, or an emptied one, reads as -1, which bulkTransfer returns on
        // failure.
        byte[] data = answers.getOrDefault(endpoint.getAddress(), new ArrayDeque<>()).poll();
        if (data == null) {
            return -1;
        }
        // The answer is copied whole and length is ignored, so an answer longer than the buffer
        // throws.
        System.arraycopy(data, 0, buffer, 0, data.length);
        // An empty answer gives 0, which ReadBuffer takes as no answer yet and tries again.
        return data.length;
    }
}
