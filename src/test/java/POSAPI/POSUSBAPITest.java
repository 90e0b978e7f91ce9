package POSAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import JALDAZA.JALDAZA_2;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterUsbConnection.class)
public class POSUSBAPITest {
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private Application context;
    private ShadowUsbManager usb;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        usb = shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE));
        PrinterUsbConnection.reset();
    }

    /** A printer with one interface: endpoint 0 out, endpoints 1 and 2 in. */
    private UsbDevice attach(int vendorId, int productId) {
        UsbInterface printer = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printer.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, 2, 512, 0), new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x82, 2, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
        configuration.setInterfaces(new Parcelable[] {printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/00" + (vendorId % 10), vendorId, productId, 0, 0, 0,
                "maker", "printer", "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        usb.addOrUpdateUsbDevice(device, false);
        return device;
    }

    private POSUSBAPI opened() {
        attach(1008, 1);
        POSUSBAPI api = new POSUSBAPI(context);
        assertEquals(1000, api.OpenDevice());
        return api;
    }

    @Test
    public void constructorFindsThePrinterAndRegistersItsReceiver() {
        attach(1, 1);
        UsbDevice printer = attach(5455, 7);
        POSUSBAPI api = new POSUSBAPI(context);
        assertEquals(printer, api.device);
        assertTrue(shadowOf(context).hasReceiverForIntent(new Intent(ACTION_USB_PERMISSION)));
        assertTrue(shadowOf(context).hasReceiverForIntent(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)));
    }

    @Test
    public void openDeviceTakesVendor5455With5455OrAnyOf1008() {
        POSUSBAPI api = new POSUSBAPI(context);
        assertEquals(1001, api.OpenDevice());
        attach(5455, 1);
        assertEquals(1001, api.OpenDevice());
        attach(5455, 5455);
        assertEquals(1000, api.OpenDevice());
    }

    @Test
    public void openDeviceByVendorAndProduct() {
        POSUSBAPI api = new POSUSBAPI(context);
        attach(1234, 99);
        assertEquals(1000, api.OpenDevice(1234));
        assertEquals(1000, api.OpenDevice(1234, 99));
        assertEquals(1001, api.OpenDevice(4321));
        assertEquals(1001, api.OpenDevice(1234, 98));
    }

    @Test
    public void openDeviceFailsWhenTheDeviceIsGone() {
        UsbDevice printer = attach(1008, 1);
        POSUSBAPI api = new POSUSBAPI(context);
        usb.removeUsbDevice(printer);
        assertEquals(1001, api.OpenDevice());
        assertEquals(0, api.WriteBuffer(new byte[] {0x0a}, 0, 1, 1000));
        api.CloseDevice();
        assertFalse(shadowOf(context).hasReceiverForIntent(new Intent(ACTION_USB_PERMISSION)));
    }

    @Test
    public void usbManagerOpenGrantsBroadcastsAndOpens() throws Exception {
        UsbDevice printer = attach(5455, 5455);
        POSUSBAPI api = new POSUSBAPI(context);
        assertEquals(1000, api.USBManagerOpen());
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        Intent permission = sent.get(sent.size() - 1);
        assertEquals(ACTION_USB_PERMISSION, permission.getAction());
        assertEquals(printer, permission.getParcelableExtra(UsbManager.EXTRA_DEVICE));
        assertTrue(permission.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        assertEquals(1, api.WriteBuffer(new byte[] {0x0a}, 0, 1, 1000));

        attach(1234, 99);
        assertEquals(1000, api.USBManagerOpen(1234, 99));
        assertEquals(1001, api.USBManagerOpen(1234, 98));
    }

    @Test
    public void writeBufferSendsOneTransferOrChunks() {
        POSUSBAPI api = opened();
        assertEquals(3, api.WriteBuffer("xabc".getBytes(), 1, 3, 1000));
        byte[] large = TcpTransportTest.largeData();
        assertEquals(10000, api.WriteBuffer(large, 0, large.length, 10000));
        assertEquals(List.of(3, 4096, 4096, 1808), PrinterUsbConnection.transfers);
        byte[] all = PrinterUsbConnection.written.toByteArray();
        assertEquals("abc", new String(all, 0, 3));
        assertArrayEquals(large, java.util.Arrays.copyOfRange(all, 3, all.length));
    }

    @Test
    public void readBufferTriesAgainOnlyUntilAnAnswerComes() {
        POSUSBAPI api = opened();
        byte[] buffer = new byte[4];
        PrinterUsbConnection.answer(0x82, new byte[0], new byte[] {3, 4});
        assertEquals(2, api.ReadBuffer(buffer, 1, 2, 1000));
        assertArrayEquals(new byte[] {0, 3, 4, 0}, buffer);

        PrinterUsbConnection.answer(0x81, new byte[] {5});
        assertEquals(1, api.ReadBuffer(buffer, 0, 1, 1000, 1));
        assertEquals(5, buffer[0]);
        PrinterUsbConnection.answer(0x82, new byte[] {8});
        assertEquals(1, api.ReadBuffer(buffer, 0, 1, 1000, 2));
        assertEquals(8, buffer[0]);
        assertEquals(0, api.ReadBuffer(buffer, 0, 1, 1000));
    }

    @Test
    public void closeDeviceEndsWritesAndReads() {
        POSUSBAPI api = opened();
        assertEquals(1000, api.CloseDevice());
        assertEquals(0, api.WriteBuffer(new byte[] {0x0a}, 0, 1, 1000));
        assertEquals(0, api.ReadBuffer(new byte[1], 0, 1, 1000));
    }

    @Test
    public void jaldazaPrintsAndQueriesOverUsb() {
        JALDAZA_2 pos = new JALDAZA_2(opened());
        assertEquals(1000, pos.textPrint("Hi".getBytes(), 2));
        byte[] status = new byte[1];
        PrinterUsbConnection.answer(0x82, new byte[] {0x12});
        assertEquals(1000, pos.systemQueryStatus(status, 0, 1));
        assertEquals(0x12, status[0]);
        assertEquals("Hi" + "\u0010\u0004\u0001", new String(PrinterUsbConnection.written.toByteArray()));
        assertNull(pos.getPrinterName(JALDAZA_2.FIRSTPORT));
    }
}
