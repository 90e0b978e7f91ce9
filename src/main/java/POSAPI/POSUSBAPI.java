/*
 * Gives a point-of-sale layer access to a USB device through Android's USB host API. It finds the
 * device by vendor and product ID, arranges permission, opens a UsbDeviceConnection and moves
 * bytes with bulk transfers on interface 0. The constructor builds a permission intent and
 * registers a receiver. An OpenDevice or USBManagerOpen overload then puts the chosen device in
 * des_dev and opens connection. WriteBuffer and the ReadBuffer overloads run only while both
 * des_dev and connection are set, and CloseDevice closes the connection and unregisters the
 * receivers. Open and close calls return POS_SUCCESS or ERR_PROCESSING, while reads and writes
 * return byte counts, which can be partial or 0.
 */
package POSAPI;

import app.logging.LogChannels;


import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.os.ServiceManager;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class POSUSBAPI extends POSInterfaceAPI {

	private static final String LOG_TAG = "POSUSBAPI1111";

	/**
	 * Status code 1000, returned with ERR_PROCESSING (1001) by the open and close methods;
	 * WriteBuffer and ReadBuffer return byte counts instead.
	 */
	public final static int POS_SUCCESS = (0x3E8);

	public final static int ERR_PROCESSING = (0x3E8 + 1);

	/**
	 * Largest single bulk transfer WriteBuffer issues, 4096 bytes; longer writes are split into
	 * chunks of this size.
	 */
	public static final int WRITEBYTEMAX = 1024 * 4;

	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	public UsbManager mUsbManager;
	private Context mActivity;
	/**
	 * Result of the latest device scan. The permission receiver also overwrites it, so it need not
	 * equal des_dev.
	 */
	UsbDevice device = null;
	private PendingIntent mPermissionIntent;
	/**
	 * Device the connection is opened on and that WriteBuffer and ReadBuffer use; set by the open
	 * methods and cleared when openDevice fails.
	 */
	private UsbDevice des_dev = null;
	private UsbDeviceConnection connection = null;
	/**
	 * True while a permission request is still needed: requestUSBPermission clears it after
	 * requesting, and OpenDevice() sets it again when opening fails.
	 */
	private boolean request_flag = true;
	/**
	 * Permission-action intent built by the constructor and broadcast by the USBManagerOpen
	 * overloads after they refresh its extras.
	 */
	private Intent intent;
	private int requestCode = 0;
	public UsbAccessory mAccessory;
	public ParcelFileDescriptor mFileDescriptor;
	public FileInputStream mInputStream;
	public FileOutputStream mOutputStream;

	/**
	 * Registered for ACTION_USB_PERMISSION by requestUSBPermission and the OpenDevice overloads
	 * that take IDs; its handler ignores every broadcast.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	// 通过USB口连接，获取相关的设备信息
	private int requestUSBPermission(int vId, int vId2) {
		mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();
		if (!deviceIterator.hasNext()) {
			device = null;
			return ERR_PROCESSING;
		}
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			// Because && binds tighter than ||, a device matches on (vendor vId and product 5455)
			// or on vendor vId2 alone. OpenDevice passes 5455 and 1008, so a vendor-1008 device
			// matches with any product ID.
			if (device.getVendorId() == vId && device.getProductId() == 5455 || device.getVendorId() == vId2) {
				break;
			}
			device = null;
		}
		if (device == null) {
			return ERR_PROCESSING;
		}
		// The same device was already chosen and permission was already requested, so no new
		// request is made.
		if (des_dev != null && device != null && des_dev.equals(device) && !request_flag) {
			return POS_SUCCESS;
		}

		// requestCode++ gives each PendingIntent its own request code, so a later call does not
		// reuse an earlier intent.
		mPermissionIntent = PendingIntent.getBroadcast(this.mActivity, requestCode++, new Intent(ACTION_USB_PERMISSION),
				PendingIntent.FLAG_IMMUTABLE);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		mActivity.registerReceiver(mUsbReceiver, filter);

		// edevice is true when a different device was chosen before, which forces a new request
		// even when request_flag is false.
		boolean edevice = des_dev != null && device != null && !des_dev.equals(device);
		if (request_flag && device != null || edevice) {
			if (device != null) {
				des_dev = device;
				if (device.getVendorId() == vId && device.getProductId() == 5455 || device.getVendorId() == vId2) {
					mUsbManager.requestPermission(this.device, mPermissionIntent);
					request_flag = false;
				}
			}
		}

		// Success here means only that a matching device was found; requestPermission does not
		// wait for the user's answer, so OpenDevice's openDevice call decides the outcome.
		return POS_SUCCESS;
	}

	/**
	 * Scans for a device with vendor ID 5455 or 1008 and registers mUsbPermissionReceiver for
	 * permission and device-detached broadcasts. Any exception is only logged, so the object can
	 * come out partly set up.
	 */
	public POSUSBAPI(Context activity) {
		mActivity = activity;
		try {
			mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
			Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();
			// If nothing matches, the loop leaves device set to the last listed device, or null
			// when none are attached, and that value goes into the intent extra.
			while (deviceIterator.hasNext()) {
				device = deviceIterator.next();
				if (device.getVendorId() == 5455 || device.getVendorId() == 1008)
					break;
			}
			mPermissionIntent = PendingIntent.getBroadcast(mActivity, requestCode++,
					new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
			intent = new Intent();
			intent.setAction(ACTION_USB_PERMISSION);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			mActivity.registerReceiver(mUsbPermissionReceiver, filter);
			// The keys "device" and "permission" are the values of UsbManager.EXTRA_DEVICE and
			// EXTRA_PERMISSION_GRANTED, so a broadcast of this intent reads like a
			// granted-permission result.
			intent.putExtra("device", device);
			intent.putExtra("permission", true);
		} catch (Exception e) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
		}
	}

	/**
	 * Returns two lowercase hex digits per byte for the first size bytes; for example, {0x0A,
	 * (byte) 0xFF} with size 2 gives "0aff". A null or empty src gives null, a size of 0 or less
	 * gives an empty string, and size must not exceed src.length.
	 */
	public static String bytesToHexString(byte[] src, int size) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < size; i++) {
			String hex = Integer.toHexString(src[i] & 0xFF);
			if (hex.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hex);
		}
		return stringBuilder.toString();
	}

	/**
	 * Opens the first attached device whose vendor and product IDs are both 5455. It grants this
	 * app's uid access directly through the system USB service rather than by prompting the user;
	 * a failed grant is only logged, and opening is still tried.
	 */
	@Override
	public int USBManagerOpen() {
		mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		// deviceIterator walks the same unchanged map in step with the for-each, so each next()
		// yields the element the loop is already on.
		for (UsbDevice device : deviceList.values()) {
			device = deviceIterator.next();

			if (device.getVendorId() != 5455 || device.getProductId() != 5455)
				continue;

			des_dev = device;

			intent.putExtra("device", device);
			intent.putExtra("permission", true);
			PackageManager pm = mActivity.getPackageManager();

			try {
				ApplicationInfo ai = pm.getApplicationInfo(mActivity.getPackageName(), 0);
				IUsbManager usm = IUsbManager.Stub.asInterface(ServiceManager.getService("usb"));
				usm.grantDevicePermission(device, ai.uid);
			} catch (PackageManager.NameNotFoundException e) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
			} catch (RemoteException e) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
			}

			// Sends the permission intent, carrying the matched device, to ACTION_USB_PERMISSION
			// receivers, including mUsbPermissionReceiver while it is registered.
			mActivity.sendBroadcast(intent);

			// Only the first matching device is tried: both branches return, so a later match is
			// never reached.
			if (des_dev != null) {
				connection = mUsbManager.openDevice(des_dev);
				if (connection != null) {
					return POS_SUCCESS;
				} else {
					des_dev = null;
					return ERR_PROCESSING;
				}
			}
			return ERR_PROCESSING;
		}
		return ERR_PROCESSING;
	}

	/**
	 * Same steps as USBManagerOpen() but matching the given vendor and product IDs; returns
	 * ERR_PROCESSING when none match.
	 */
	@Override
	public int USBManagerOpen(int vId, int pId) {
		mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

		for (UsbDevice device : deviceList.values()) {
			device = deviceIterator.next();

			if (device.getVendorId() != vId || device.getProductId() != pId)
				continue;

			des_dev = device;

			intent.putExtra("device", device);
			intent.putExtra("permission", true);
			PackageManager pm = mActivity.getPackageManager();

			try {
				ApplicationInfo ai = pm.getApplicationInfo(mActivity.getPackageName(), 0);
				IUsbManager usm = IUsbManager.Stub.asInterface(ServiceManager.getService("usb"));
				usm.grantDevicePermission(device, ai.uid);
			} catch (PackageManager.NameNotFoundException e) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
			} catch (RemoteException e) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
			}

			mActivity.sendBroadcast(intent);

			if (des_dev != null) {
				connection = mUsbManager.openDevice(des_dev);
				if (connection != null) {
					return POS_SUCCESS;
				} else {
					des_dev = null;
					return ERR_PROCESSING;
				}
			}
			return ERR_PROCESSING;
		}
		return ERR_PROCESSING;
	}

	/**
	 * Finds the device through requestUSBPermission(5455, 1008) and opens it. After a success
	 * request_flag stays false, so reopening the same device skips the permission request.
	 */
	@Override
	public int OpenDevice() {
		LogChannels.uiChannel.debug(LOG_TAG, "OpenDevice into! ");
		int result = requestUSBPermission(5455, 1008);
		if (result != POS_SUCCESS) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "requestUSBPermission fail!");
			return result;
		}

		try {
			if (des_dev != null && mUsbManager != null) {
				connection = mUsbManager.openDevice(des_dev);
				if (connection != null) {
					LogChannels.uiChannel.debug(LOG_TAG, "successs OpenDevice out! ");
					return POS_SUCCESS;
				} else {
					// Resetting request_flag makes the next call ask for permission again, and
					// clearing des_dev makes reads and writes refuse to run.
					request_flag = true;
					des_dev = null;
					LogChannels.uiChannel.debug(LOG_TAG, "connection == null OpenDevice out! ");
					return ERR_PROCESSING;
				}
			} else {
				request_flag = true;
				LogChannels.uiChannel.debug(LOG_TAG, "OpenDevice out! ");
				return ERR_PROCESSING;
			}
		} catch (Exception e) {
			// Exceptions from opening are logged and the call falls through to ERR_PROCESSING.
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "OpenDevice" + e);
		}
		return ERR_PROCESSING;
	}

	@Override
	public int OpenDevice(int vId) {
		// flag, not device, tells whether a match was found: after a scan with no match, device
		// holds the last listed device, or its earlier value when the list is empty.
		boolean flag = false;

		mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			if (device.getVendorId() == vId) {
				flag = true;
				break;
			}
		}
		if (device == null || !flag) {
			return ERR_PROCESSING;
		}
		mPermissionIntent = PendingIntent.getBroadcast(mActivity, requestCode++, new Intent(ACTION_USB_PERMISSION),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		mActivity.registerReceiver(mUsbReceiver, filter);
		// requestPermission returns without waiting for the user's answer, so openDevice below
		// runs whether or not permission has been granted yet.
		if (flag && device != null) {
			des_dev = device;
			mUsbManager.requestPermission(device, mPermissionIntent);
		}

		if (des_dev != null) {
			connection = mUsbManager.openDevice(des_dev);
			if (connection != null) {

				return POS_SUCCESS;
			} else {
				des_dev = null;
				return ERR_PROCESSING;
			}
		}

		return ERR_PROCESSING;
	}

	/**
	 * Like OpenDevice(int), but the device must match both vendor and product ID, and each exit is
	 * logged.
	 */
	@Override
	public int OpenDevice(int vId, int pId) {
		LogChannels.uiChannel.debug(LOG_TAG, "OpenDevice into! Vid:" + vId + " Pid:" + pId);
		boolean flag = false;

		mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
		Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			if (device.getVendorId() == vId && device.getProductId() == pId) {
				flag = true;
				break;
			}
		}
		if (device == null || !flag) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "OpenDevice out! device:" + device + " flag:" + flag);
			return ERR_PROCESSING;
		}
		mPermissionIntent = PendingIntent.getBroadcast(mActivity, requestCode++, new Intent(ACTION_USB_PERMISSION),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		mActivity.registerReceiver(mUsbReceiver, filter);
		if (flag && device != null) {
			des_dev = device;
			mUsbManager.requestPermission(device, mPermissionIntent);
		}

		if (des_dev != null) {
			connection = mUsbManager.openDevice(des_dev);
			if (connection != null) {
				LogChannels.uiChannel.debug(LOG_TAG, "OpenDevice out!");
				return POS_SUCCESS;
			} else {
				des_dev = null;
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, "connection == null  OpenDevice out!");
				return ERR_PROCESSING;
			}
		}
		LogChannels.uiChannel.errorWithArgs(LOG_TAG, "des_dev == null OpenDevice out!");

		return ERR_PROCESSING;
	}

	// 功能：向设备发送数据
	@Override
	public int WriteBuffer(byte[] pWriteBuf, int OffsetSize, int nBytesToWrite, int TimeOut) {
		UsbEndpoint ep0_out;
		UsbInterface usbIf;
		LogChannels.uiChannel.debug(LOG_TAG, "WriteBuffer into! ");
		LogChannels.deviceChannel.info(LOG_TAG, bytesToHexString(pWriteBuf, pWriteBuf == null ? 0 : pWriteBuf.length));
		// Needs an open device and connection, a non-null buffer, a positive count and a
		// non-negative offset; otherwise nothing is sent and 0 is returned.
		if (des_dev == null || connection == null || pWriteBuf == null || nBytesToWrite <= 0 || OffsetSize < 0) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG,
					"WriteBuffer error 1 nBytesToWrite:" + nBytesToWrite + "OffsetSize:" + OffsetSize);
			return 0;
		}

		try {
			// Interface 0 is claimed with force set, and its endpoint 0 serves as the output
			// endpoint on every write.
			usbIf = des_dev.getInterface(0);
			ep0_out = usbIf.getEndpoint(0);
			connection.claimInterface(usbIf, true);
		} catch (Exception e1) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e1));
			return 0;
		}

		// lStart is a deadline TimeOut ms from now, checked only before each full chunk; TimeOut
		// is also each bulk transfer's own timeout.
		long lStart = System.currentTimeMillis() + TimeOut;
		byte abPart[] = null;
		int iOffset = 0;

		byte[] temdata = new byte[nBytesToWrite];
		Arrays.fill(temdata, (byte) 0);

		// The slice must fit in pWriteBuf; for example, offset 10 with count 20 needs at least 30
		// bytes.
		if (OffsetSize + nBytesToWrite > pWriteBuf.length) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "WriteBuffer error 3 ");
			return 0;
		}
		// Copying the slice to temdata lets every transfer below index from 0.
		System.arraycopy(pWriteBuf, OffsetSize, temdata, 0, nBytesToWrite);

		if (nBytesToWrite > WRITEBYTEMAX) {
			int nCount, nRemain;
			abPart = new byte[WRITEBYTEMAX];
			Arrays.fill(abPart, (byte) 0);

			// Example: 10000 bytes gives nCount 2 and nRemain 1808, sent as transfers of 4096,
			// 4096 and 1808 bytes.
			nCount = nBytesToWrite / WRITEBYTEMAX;
			nRemain = nBytesToWrite % WRITEBYTEMAX;

			for (int i = 0; i < nCount; i++) {
				if (System.currentTimeMillis() > lStart) {
					LogChannels.uiChannel.errorWithArgs(LOG_TAG, "WriteBuffer error 4 ");
					// Returns the bytes sent before the deadline passed; iOffset stays 0, so this
					// equals i * WRITEBYTEMAX.
					return iOffset + (i * WRITEBYTEMAX);
				}

				System.arraycopy(temdata, i * WRITEBYTEMAX + iOffset, abPart, 0, WRITEBYTEMAX);

				// bulkTransfer returns the bytes moved, or a negative value on error. A short or
				// failed chunk ends the write and returns the bytes of the chunks already sent.
				if (connection.bulkTransfer(ep0_out, abPart, WRITEBYTEMAX, TimeOut) != WRITEBYTEMAX) {
					LogChannels.uiChannel.errorWithArgs(LOG_TAG, "WriteBuffer error 5 ");
					return i * WRITEBYTEMAX;
				}
			}

			if (nRemain != 0) {
				// The tail reuses abPart, but only its first nRemain bytes are sent, so leftover
				// bytes from the previous chunk do not go out.
				for (int i = 0; i < nRemain; i++) {
					abPart[i] = temdata[nCount * WRITEBYTEMAX + i];
				}
				if (connection.bulkTransfer(ep0_out, abPart, nRemain, TimeOut) == nRemain) {
					LogChannels.uiChannel.debug(LOG_TAG, "WriteBuffer out!");
					return nBytesToWrite;
				} else {
					LogChannels.uiChannel.errorWithArgs(LOG_TAG, "WriteBuffer error 6 ");
					return nCount * WRITEBYTEMAX;
				}
			} else {
				return nBytesToWrite;
			}
		} else {

			// At 4096 bytes or fewer a single transfer is all-or-nothing: a short transfer returns
			// 0, not the partial count.
			if (connection.bulkTransfer(ep0_out, temdata, nBytesToWrite, TimeOut) == nBytesToWrite) {
				LogChannels.uiChannel.debug(LOG_TAG, "WriteBuffer out!");
				return nBytesToWrite;
			} else {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, "WriteBuffer error 7 ");
				return 0;
			}
		}

	}

	// 功能：从设备读取数据
	@Override
	public int ReadBuffer(byte[] pReadBuf, int OffsetSize, int nBytesToRead, int wMillisecondsTimeOut) {
		// Reads from endpoint 2 of interface 0 into pReadBuf starting at OffsetSize and returns
		// the count read, or 0 when nothing is read or the device is not open.
		UsbEndpoint ep0_in;
		UsbInterface usbIf;
		LogChannels.uiChannel.debug(LOG_TAG, "ReadBuffer into!");
		if (des_dev != null && connection != null) {
			try {
				usbIf = des_dev.getInterface(0);
				ep0_in = usbIf.getEndpoint(2);
				connection.claimInterface(usbIf, true);
			} catch (Exception e1) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e1));
				return 0;
			}
		} else {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "ReadBuffer param error ");
			return 0;
		}

		// inBuff has pReadBuf's length; the copy below stays in bounds only when OffsetSize plus
		// the count read is at most pReadBuf.length.
		byte[] inBuff = new byte[pReadBuf.length];
		int count = 0;
		// Up to three transfers run, each later one only while nothing has been read yet.
		count = connection.bulkTransfer(ep0_in, inBuff, nBytesToRead, wMillisecondsTimeOut);
		if (count <= 0)
			count = connection.bulkTransfer(ep0_in, inBuff, nBytesToRead, wMillisecondsTimeOut);

		if (count <= 0)
			count = connection.bulkTransfer(ep0_in, inBuff, nBytesToRead, wMillisecondsTimeOut);
		// With a count of 0 or less, the logged hex holds no bytes.
		LogChannels.deviceChannel.info(LOG_TAG, "read:" + bytesToHexString(inBuff, count));
		if (count > 0) {
			// Example: OffsetSize 3 and count 5 fill pReadBuf[3..7] from inBuff[0..4].
			for (int i = OffsetSize; i < OffsetSize + count; i++) {
				pReadBuf[i] = inBuff[i - OffsetSize];
			}
		} else {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "ReadBuffer out 0;");
			return 0;
		}

		LogChannels.uiChannel.debug(LOG_TAG, "ReadBuffer out read_size:" + count);
		return count;
	}

	// 从指定端点读取数据
	@Override
	public int ReadBuffer(byte[] pReadBuf, int OffsetSize, int nBytesToRead, int wMillisecondsTimeOut, int portNum) {
		// Same as the ReadBuffer above, except that portNum picks the endpoint index on interface
		// 0 and also sets how many reads are tried.
		UsbEndpoint ep0_in;
		UsbInterface usbIf;
		LogChannels.uiChannel.debug(LOG_TAG, "ReadBuffer into! PortNum: " + portNum);
		if (des_dev != null && (connection != null || portNum <= 0 || portNum >= 3)) {
			try {
				// Any exception from getInterface, getEndpoint or claimInterface, such as one for
				// an index the interface lacks, is logged and yields 0.
				usbIf = des_dev.getInterface(0);
				ep0_in = usbIf.getEndpoint(portNum);
				connection.claimInterface(usbIf, true);
			} catch (Exception e1) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e1));
				return 0;
			}
		} else {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "ReadBuffer param error ");
			return 0;
		}

		byte[] inBuff = new byte[pReadBuf.length];
		int count = 0;
		// Endpoint 1 is read once. Any other endpoint is read a second time when the first
		// transfer read nothing.
		if (portNum == 1) {
			count = connection.bulkTransfer(ep0_in, inBuff, nBytesToRead, wMillisecondsTimeOut);
		} else {
			count = connection.bulkTransfer(ep0_in, inBuff, nBytesToRead, wMillisecondsTimeOut);
			if (count <= 0)
				count = connection.bulkTransfer(ep0_in, inBuff, nBytesToRead, wMillisecondsTimeOut);
		}

		LogChannels.deviceChannel.info(LOG_TAG, "read:" + bytesToHexString(inBuff, count));
		if (count > 0) {
			for (int i = OffsetSize; i < OffsetSize + count; i++) {
				pReadBuf[i] = inBuff[i - OffsetSize];
			}
		} else {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "ReadBuffer out read_size:0");
			return 0;
		}

		LogChannels.uiChannel.debug(LOG_TAG, "ReadBuffer out read_size:" + count);
		return count;

	}

	/**
	 * *********************************** 功能：关闭设备
	 **/
	@Override
	public int CloseDevice() {
		// Leaves des_dev and request_flag as they are, so a later OpenDevice() for the same device
		// reopens it without a new permission request. Until then, reads and writes return 0
		// because connection is null.
		LogChannels.uiChannel.debug(LOG_TAG, "CloseDevice into!");
		// Receivers are unregistered whether or not a connection was open. An
		// IllegalArgumentException for a receiver that is not registered is logged and ignored.
		if (connection != null) {

			connection.close();
			connection = null;
		}
		for (BroadcastReceiver receiver : new BroadcastReceiver[] {mUsbReceiver, mUsbPermissionReceiver}) {
			try {
				mActivity.unregisterReceiver(receiver);
			} catch (IllegalArgumentException exception) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(exception));
			}
		}
		LogChannels.uiChannel.debug(LOG_TAG, "CloseDevice out!");
		return POS_SUCCESS;
	}

	/**
	 * On ACTION_USB_PERMISSION it stores the broadcast's device in the shared device field; the
	 * granted and detached branches take no further action.
	 */
	public final BroadcastReceiver mUsbPermissionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_USB_PERMISSION.equals(action)) {
				// synchronized (this) locks this receiver instance, not the enclosing POSUSBAPI
				// object.
				synchronized (this) {
					device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
						}
					}
				}
			} else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
			}

		}
	};

	/**
	 * Formats each byte as a space followed by two lowercase hex digits, so {0x0A, (byte) 0xFF}
	 * gives " 0a ff" with a leading space. Unlike bytesToHexString, it always covers the whole
	 * array.
	 */
	public String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0XFF));
			hs = hs + " ";
			if (stmp.length() == 1) {
				hs = hs + "0" + stmp;
			} else {
				hs = hs + stmp;
			}
		}

		return hs;
	}
}
