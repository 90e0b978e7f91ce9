/*
 * Talks to a networked device over TCP and finds devices on the local network by UDP broadcast.
 * WIFISearchPort calls searchPort twice, once per request string, and merges the replies by MAC
 * address into the caller's array. OpenDevice saves the host and port and opens the socket and its
 * streams. WriteBuffer reconnects to those saved values when getConnectedToPos reports an unusable
 * socket, then sends the data in blocks. ReadBuffer makes one read and then shuts down and closes
 * the socket, so the next WriteBuffer opens a fresh connection.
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


public class POSWIFIAPI extends POSInterfaceAPI {

	private static final String LOG_TAG = "ACME_WIFI_POS_SDK_API";

	/**
	 * OpenDevice and CloseDevice return POS_SUCCESS or ERR_PROCESSING; WriteBuffer and ReadBuffer
	 * return byte counts instead.
	 */
	public static final int POS_SUCCESS = 1000; // 成功//
	public static final int ERR_PROCESSING = 1001;

	public static final int POS_FAIL = 1002; // 失败//
	public static final int WRITETIMEOUT = 10000; // write timeout//
	/**
	 * WriteBuffer sends any request larger than this as blocks of exactly this size plus one
	 * shorter tail.
	 */
	public static final int WRITEBYTEMAX = 4096; // given data once more write
													// max byte//
	public static final int READBYTEMAX = 1024; // read buffer length//

	public Socket mSocket = null;
	public SocketSDK mSocketSDK;
	/**
	 * Applied by OpenDevice as the socket read timeout, so a read in ReadBuffer that waits longer
	 * ends in an exception and a result of 0.
	 */
	public int mTimeOut = 3000;// socket read timeout
	public OutputStream mOutputStream = null;
	public InputStream mInputStream = null;
	boolean ThreadFlg = false;
	
	/**
	 * Kept by OpenDevice, even when its connect fails, so WriteBuffer can reconnect to the same
	 * target.
	 */
	private String dstName;
	private int dstPort;
	private boolean connectedToPos;

	/**
	 * Converts up to nSize bytes, capped at the array length, to uppercase hex for logging; each
	 * byte is masked to its unsigned value, so byte -1 becomes 255 and prints as FF.
	 */
	private static String bytesToHexString(byte b[], int nSize) {
		if (b.length < nSize)
			nSize = b.length;
		StringBuffer stringbuffer = new StringBuffer(nSize);
		for (int i = 0; i < nSize; i++) {
			String s;
			for (s = Integer.toHexString(b[i] & 0xff); s.length() < 2; s = "0"
					+ s)
				stringbuffer.append(0);
			stringbuffer.append(s.toUpperCase());
		}
		return stringbuffer.toString();
	}

	/**
	 * Fills ChildPortInfo from the first search mode, adds devices from the second mode whose MAC
	 * address is new, and returns how many entries hold results, at most nReturn. Example: the
	 * first search finds MACs A and B, the second finds B and C; B is skipped and C lands at index
	 * 2, giving 3 when nReturn is above 3.
	 */
	@Override
	public synchronized int WIFISearchPort(SearchPortInfo[] ChildPortInfo, int nReturn) {
		SearchPortInfo[] extraInfos = null;
		int nPort1;

		int nPort2;

		int loop1 = 0;
		int loop2 = 0;
		LogChannels.uiChannel.debug(LOG_TAG, "NetSearchPort into! ");
		// searchPort calls setters on existing entries, so the scratch array must hold objects
		// before the second search.
		extraInfos = new SearchPortInfo[nReturn];
		 for (int i = 0; i < nReturn; ++i) {
			 extraInfos[i] = new SearchPortInfo();
		}	
		// Both searches run before the count check, so a full first result still waits for the
		// second search's timeout.
		nPort1 = searchPort(ChildPortInfo, nReturn, 1);
		nPort2 = searchPort(extraInfos, nReturn, 2);

		if (nPort1 >= nReturn) {
			nReturn = nPort1;
			LogChannels.uiChannel.debug(LOG_TAG, "NetSearchPort out! prt_num:" + nReturn);
			return nReturn;
		}
		// merge results of the second search, skipping already known MAC addresses
		for (loop2 = 0; loop2 < nPort2; loop2++) {
			boolean flg = false;
			for (loop1 = 0; loop1 < nPort1; loop1++) {
				String macstr = ChildPortInfo[loop1].GetMACAddress();
				// A first-search entry without a MAC is swapped for the scratch entry at the same
				// index.
				if (macstr == null) {
					ChildPortInfo[loop1] = extraInfos[loop1];
				}

				// Reset on each comparison; the inner loop breaks on a match, so flg is true after
				// the loop only when a duplicate was found.
				flg = false;
				if ((macstr != null)
						&& (extraInfos[loop2].GetMACAddress() != null)) {
					flg = macstr.equals(extraInfos[loop2]
							.GetMACAddress());
				}
				if (flg) {
					break;
				}
			}
			if (!flg) {
				// Appends at the first free slot, which is the old count before the increment.
				nPort1++;
				ChildPortInfo[nPort1 - 1] = extraInfos[loop2];

				if (nPort1 >= nReturn) {
					nReturn = nPort1;
					LogChannels.uiChannel.debug(LOG_TAG,"NetSearchPort out! prt_num:" + nReturn);
					return nReturn;
				}
			}
		}
		nReturn = nPort1;
		LogChannels.uiChannel.debug(LOG_TAG, "NetSearchPort out! prt_num:" + nReturn);
		return nReturn;
	}

	// Broadcasts a discovery request and parses the replies until the
	// array is full, a MAC repeats or the receive times out.
	public synchronized int searchPort(SearchPortInfo[] children, int maxCount,
			int searchType) {
		int num = 0;
		DatagramSocket datagramsocket;
		String str;
		try {
			datagramsocket = new DatagramSocket();
		} catch (SocketException e) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG,
					" Search printer failed."
							+ "Failed to create agramSocket,nReturn=0");
			return 0;
		}
		if (searchType == 1) {
			str = "BG";
		} else if (searchType == 2) {
			str = "B[]G";
		} else {
			datagramsocket.close();
			return 0;
		}
		// Discovery requests go to the broadcast address on UDP port 3000; the two request
		// strings select the two search modes.
		byte requestBytes[] = str.getBytes();
		int k = 3000;
		InetAddress inetaddress = null;
		try {
			// If the lookup fails the address stays null and the error is only logged.
			inetaddress = InetAddress.getByName(POSNetAPI.BROADCAST_ADDRESS);
		} catch (UnknownHostException e1) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e1));
		}
		DatagramPacket datagrampacket = new DatagramPacket(requestBytes,
				requestBytes.length, inetaddress, k);
		try {
			datagramsocket.send(datagrampacket);
		} catch (IOException e) {
			LogChannels.uiChannel.errorWithArgs(
					LOG_TAG,
					" Search printer failed."
							+ "Failed to send data over a socket,nReturn=0");
			datagramsocket.close();
			return 0;
		}
		// Replies longer than 1024 bytes are cut to this length by the packet.
		byte responseBytes[] = new byte[1024];
		DatagramPacket datagrampacket1 = new DatagramPacket(responseBytes,
				responseBytes.length);
		try {
			// The 3-second timeout is what ends the receive loop once devices stop answering; the
			// SocketTimeoutException is caught below as an IOException.
			datagramsocket.setSoTimeout(3000);
		} catch (SocketException e2) {
			LogChannels.uiChannel.errorWithArgs(
					LOG_TAG, " Search printer failed."
							+ "Read timed out,nReturn=0");
			datagramsocket.close();
			return 0;
		}
		do {
			try {
				datagramsocket.receive(datagrampacket1);

			} catch (IOException e3) {
				e3.printStackTrace();
				break;
			}
			if (datagrampacket1.getLength() == 0) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG,
						" Not search Printer devices");
				break;
			}
			boolean flag = false;
			// Decoded with the platform's default charset.
			String msg = new String(responseBytes, 0, datagrampacket1.getLength());
			char Chrmsg[] = msg.toCharArray();
			int start = 0;
			if (msg.length() < 1) {
				break;
			}
			
			// The whole reply is stored before its fields are picked out.
			children[num].SetAllinfo(msg);
			start = msg.indexOf("IP:");
			if (start >= 0) {
				for (int ichr = start; ichr < Chrmsg.length; ichr++) {
					if (Chrmsg[ichr] == ';') {
						children[num].SetIPAddress(msg.substring(start + 3, ichr));
						break;					
					}														
				}
			}

			start = msg.indexOf("DEVICENAME:");
			if (start >= 0) {
				for (int ichr = start; ichr < Chrmsg.length; ichr++) {
					if (Chrmsg[ichr] == ';') {
						children[num].SetPrtName(msg.substring(start + 11, ichr));
						break;
					}
				}
			}

			start = msg.indexOf("MAC:");
			if (start >= 0) {
				for (int ichr = start; ichr < Chrmsg.length; ichr++) {
					if (Chrmsg[ichr] == ';') {
						children[num].SetMACAddress(msg.substring(start + 4, ichr));
						break;
					}
				}
			}

			// The count rises before the duplicate check, so an entry with a repeated MAC stays in
			// the array and in the returned count.
			num++;
			// children must hold at least maxCount initialized entries, since each reply writes to
			// children[num].
			if (num >= maxCount) {
				break;
			}

			// Compares only the newest entry with the earlier ones; a device answering twice stops
			// the search.
			for (int loop1 = 0; loop1 < num - 1; loop1++) {
				String knownMac = children[loop1].GetMACAddress();
				if ((knownMac != null) && knownMac.equals(
						children[(num - 1)].GetMACAddress())) {
					flag = true;
					break;
				}
			}

			if (flag) {
				break;
			}
		} while (true);
		datagramsocket.close();
		return num;
	}

	@Override
	public int OpenDevice(String dstName, int dstPort) {

		LogChannels.uiChannel.debug(LOG_TAG, "OpenDevice into! dstName:" + dstName + " dstPort:" + dstPort);
		int setConResult = POS_SUCCESS;
		try {
			// The target is saved before connecting, so a later WriteBuffer retries it even if
			// this attempt fails.
			this.dstName = dstName;
			this.dstPort = dstPort;
			// On failure the fields keep their earlier socket and streams, because the constructor
			// throws before mSocket is assigned.
			mSocket = new Socket(dstName, dstPort);
			mSocket.setSoTimeout(mTimeOut);
			mOutputStream = mSocket.getOutputStream();
			mInputStream = mSocket.getInputStream();
			LogChannels.uiChannel.debug(LOG_TAG, " The printer with ip "
							+ dstName + " was successfully connected");
		} catch (Exception e) {
			LogChannels.uiChannel
					.errorWithArgs(LOG_TAG, " Failed to connect the printer with ip "
							+ dstName + ".Socket failed to create");
			setConResult = ERR_PROCESSING;
		}
		LogChannels.uiChannel.debug(LOG_TAG, "OpenDevice out! ");
		return setConResult;
	}

	@Override
	public int CloseDevice() {
		LogChannels.uiChannel.debug(LOG_TAG, "CloseDevice into! ");

		int result = POS_SUCCESS;
		// Streams are closed before the socket; an IOException from one close skips the later
		// ones. All three are still null when no OpenDevice has connected yet.
		try {
			if (mOutputStream != null) mOutputStream.close();
			if (mInputStream != null) mInputStream.close();
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			result = ERR_PROCESSING;
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, "wifi disconnect Io Error!");
		}
		LogChannels.uiChannel.debug(LOG_TAG, "CloseDevice out! ");
		return result;
	}

	@Override
	public int WriteBuffer(byte buffer[], int offsize, int nBytesToWrite,
			int nTimeout) {

		int ncount = 0;
		
		LogChannels.uiChannel.debug(LOG_TAG, "WriteBuffer into! ");
		// The log covers the whole buffer, not only the range from offsize that is sent.
		if (buffer != null) LogChannels.deviceChannel.info(LOG_TAG, bytesToHexString(buffer, buffer.length));
		// Invalid arguments write nothing and return 0 without touching the connection.
		if ((buffer == null) || (nBytesToWrite <= 0) || (offsize < 0)) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG,
					"WriteBuffer error 1 nBytesToWrite:" + nBytesToWrite + "OffsetSize:" + offsize);
			return ncount;
		}
		
		// A socket closed by ReadBuffer or by the peer is replaced here; a failed reconnect
		// returns 0.
		if (!getConnectedToPos()) {
			CloseDevice();
			int iRet = OpenDevice(dstName, dstPort);
			if (iRet != POS_SUCCESS) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, "getConnectedToPos fail");
				return ncount;
			}
		}
		
		// The deadline is checked only between full blocks, so a request of WRITEBYTEMAX bytes or
		// fewer ignores nTimeout.
		long deadline = System.currentTimeMillis() + nTimeout;
		byte data[] = new byte[nBytesToWrite];
		// Checked before the copy so arraycopy never runs past the end of buffer.
		if ((offsize + nBytesToWrite) > buffer.length) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG,
					"(OffsetSize+nBytesToWrite) > WriteBuffer.length");
			return ncount;
		}
		System.arraycopy(buffer, offsize, data, 0, nBytesToWrite);
		// Example: 10000 bytes gives two 4096-byte blocks and a 1808-byte tail; if the deadline
		// passes after the first block, 4096 is returned.
		if (nBytesToWrite > WRITEBYTEMAX) {
			// send full WRITEBYTEMAX blocks until the deadline, then the remainder
			try {
				byte chunk[] = new byte[WRITEBYTEMAX];
				int bag_count = nBytesToWrite / WRITEBYTEMAX;
				int remain_count = nBytesToWrite - (bag_count * WRITEBYTEMAX);
				int rcount = 0;
				while (rcount < bag_count) {
					if (System.currentTimeMillis() > deadline) {
						ncount = rcount * WRITEBYTEMAX;
						LogChannels.uiChannel.errorWithArgs(LOG_TAG,
								"tick > totulTick");
						return ncount;
					}
					System.arraycopy(data, rcount * WRITEBYTEMAX, chunk, 0,
							WRITEBYTEMAX);
					mOutputStream.write(chunk);
					mOutputStream.flush();
					rcount++;
				}
				// A failed remainder write returns the full blocks already written.
				ncount = bag_count * WRITEBYTEMAX;
				if (remain_count != 0)
				{
					byte tail[] = new byte[remain_count];
					int ibyte = 0;
					for (ibyte = 0; ibyte < remain_count; ibyte++) {
						tail[ibyte] = data[bag_count * WRITEBYTEMAX + ibyte];
					}
					mOutputStream.write(tail);						
					mOutputStream.flush();
				}
				ncount = nBytesToWrite;
			} catch (IOException e1) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e1));
				return ncount;
			}
		} else {
			try {
				mOutputStream.write(data);
				mOutputStream.flush();
			} catch (IOException e) {
				LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
				return ncount;
			}
			ncount = nBytesToWrite;
		}
		
		LogChannels.uiChannel.debug(LOG_TAG, "WriteBuffer out!");
		return ncount;
	}
	
	/**
	 * isConnected stays true after a socket has been closed, so isClosed and the shutdown flags
	 * are checked too; the sockets that ReadBuffer shuts down and closes read as disconnected
	 * here.
	 */
	public boolean getConnectedToPos() {
		if ((mSocket == null) || mSocket.isClosed() || (!mSocket.isConnected())
				|| mSocket.isInputShutdown() || mSocket.isOutputShutdown()) {
			connectedToPos = false;
		} else {
			connectedToPos = true;
		}
		return connectedToPos;
	}
	
	@Override
	public int ReadBuffer(byte buffer[], int offsize, int SizeBufferToRead,
			int nTimeout) {
		LogChannels.uiChannel.debug(LOG_TAG, "ReadBuffer into!");
		// Null until OpenDevice has connected once.
		if (mInputStream == null) {
			return 0;
		}
		int iSize = 0;
		try {
			// A single read call fills at most SizeBufferToRead bytes from offsize on; whatever
			// the device sends after that call returns is not collected here.
			iSize = mInputStream.read(buffer, offsize, SizeBufferToRead);
			
			// Shutdown and close follow every successful read, so each read ends the connection
			// and the next write must reconnect.
			mSocket.shutdownInput();
			mSocket.shutdownOutput();
			mSocket.close();
			LogChannels.deviceChannel.info(LOG_TAG, "read:"+bytesToHexString(buffer, iSize));
		} catch (Exception e) {
			LogChannels.uiChannel.errorWithArgs(LOG_TAG, String.valueOf(e));
			return 0;
		}
		LogChannels.uiChannel.debug(LOG_TAG, "ReadBuffer out !iSize:" + iSize);
		// read returns -1 at end of stream; that and an empty read are both reported as 0.
		if (iSize <= 0) {
			return 0;
		}

		return iSize;
	}
}
