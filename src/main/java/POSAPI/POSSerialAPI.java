package POSAPI;

import app.logging.LogChannels;

import android.os.SystemClock;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;

/**
 * Serial-port implementation of POSInterfaceAPI; every method reports failure through its return
 * value instead of throwing.
 */
public class POSSerialAPI extends POSInterfaceAPI
{
	 private static final String TAG = "POSSerialAPI11111";

	    public static final int POS_SUCCESS 			= 1000;		// successful
	    public static final int ERR_PROCESSING 			= 1001;		// error command is being processed
	    public static final int POS_FAIL     			= 1002;		// fail to operate 
	    public static final int WRITEBYTEMAX     		= 4096;		// Serial port maximum MTU bytes sent every time 
	    public static final int READBYTEMAX     		= 1024;		// The buffer length of receiving data from the serial port every time
	    
	    public SerialPort 		mSerialport;
		volatile boolean ThreadFlg=false;
		// the reader a timed-out ReadBuffer left blocking on the port, for the next call to wait on
		private ReadInput reader;
	    

	    /**
	     * Pairing with POS device
	     *
	     *@param device   Equipment serial device name 
	     *@param baudrate Device baud rate       
	     *     
	     *@return POS_SUCCESS open device success.
	     *        ERR_PROCESSING open device fail.
	     */	
	    public int OpenDevice(File device,int baudrate) 
	    {

			 LogChannels.uiChannel.debug(TAG,"OpenDevice into! device:"+device.getName()+" baudrate:"+baudrate);
		     try
		     {
		    	 // The third argument is passed to SerialPort as flags; 0 opens the port with its
		    	 // default settings.
		    	 mSerialport=new SerialPort(device,baudrate,0);
		     }
		     catch(SecurityException e)
		     {
		    	 LogChannels.uiChannel.errorWithArgs(TAG, String.valueOf(e) );
		    	 return ERR_PROCESSING;
		     }
		     catch (IOException e) 
		     {
		    	 LogChannels.uiChannel.errorWithArgs(TAG, String.valueOf(e) );
		    	 return ERR_PROCESSING;
			}
		     if(mSerialport==null)
		     {
		    	 LogChannels.uiChannel.errorWithArgs(TAG, "mSerialport == null"+"  OpenDevice out!");
		    	 return ERR_PROCESSING;
		     }
			 LogChannels.uiChannel.debug(TAG,"OpenDevice out!");
	    	 return POS_SUCCESS;
	    }
	    

	    /**
	     * Send data to the POS device
	     * 
	     * @param buffer  Data cache > offset + Nbytes To Write
	     * @param offset  The offset position of the data written in the cache 
	     * @param nBytesToWrite The amount of data to be sent to the device != 0
	     * @param timeout milliseconds before timeout > 0
	     * 
	     * @return The amount of data sent to the device, 0 on error
	     */
	    public int WriteBuffer(byte[] buffer,int offset,int nBytesToWrite,int timeout)
	    {
			 LogChannels.uiChannel.debug(TAG,"WriteBuffer into! ");
			 int size_writen=0;
	    	 if(buffer == null 
	    			 || nBytesToWrite <= 0
	    			 || offset < 0
	    			 || mSerialport == null)
	    	 {
	    		 LogChannels.uiChannel.errorWithArgs(TAG,"WriteBuffer error 1 "+ "nBytesToWrite:" + nBytesToWrite + "OffsetSize:" + offset );
	    		 return 0;
	    	 }
	    	 size_writen=0;
	    	 // The deadline is only checked between 4096-byte chunks, so a single write may run
	    	 // past it.
	    	 long dateOut=System.currentTimeMillis()+timeout;
	    	 byte[] dataBuffer	=new byte[nBytesToWrite];
	    	 
	    	 // Checked after offset is known to be non-negative, so offset plus the count must fit
	    	 // in the caller's array.
	    	 if((offset+nBytesToWrite) > buffer.length)
	    	 {
	    		 LogChannels.uiChannel.errorWithArgs(TAG,"WriteBuffer error 3 ");
	    		 return 0;
	    	 }
	    	 System.arraycopy(buffer, offset, dataBuffer, 0, nBytesToWrite);
	    	 
	    	 // Larger sends are split into WRITEBYTEMAX pieces. For example, 10000 bytes give
	    	 // countnum 2 full chunks and countnenum 1808 remaining bytes.
	    	 if(nBytesToWrite>WRITEBYTEMAX)
	    	 {
	    		 byte[] writebuffer	=new byte[WRITEBYTEMAX];
	    		 int countnum = nBytesToWrite / WRITEBYTEMAX;
	    		 int countnenum = nBytesToWrite % WRITEBYTEMAX; 
	    		 for (int i = 0; i < countnum; i++) 
	    		 {
	    			 // On timeout, the return value counts only the full chunks already written,
	    			 // e.g. 8192 after two chunks.
	    			 if(System.currentTimeMillis() > dateOut)
	    			 {
	    				 LogChannels.uiChannel.errorWithArgs(TAG,"WriteBuffer error 4 ");
	    				 return i*WRITEBYTEMAX;
	    			 }
		    		 System.arraycopy(dataBuffer, i*WRITEBYTEMAX, writebuffer, 0, WRITEBYTEMAX);
	    			 try 
	    			 {
	    				 mSerialport.getOutputStream().write(writebuffer);
					} 
	    			 catch (IOException e) 
	    			 {
						 LogChannels.uiChannel.errorWithArgs(TAG, String.valueOf(e) );
						 return i*WRITEBYTEMAX;
					}
				}
		    	 // The remainder is written only when the length is not an exact multiple of
		    	 // WRITEBYTEMAX.
		    	 if(countnenum!=0)
		    	{
		    		byte[] writebuffer_end	=new byte[countnenum];
		 
		    		for (int i = 0; i < countnenum; i++) 
		 			{
		 		    	writebuffer_end[i]= dataBuffer[countnum*WRITEBYTEMAX+i];
		 			}
		    		try 
	    			{
	    				mSerialport.getOutputStream().write(writebuffer_end);
					} 
	    			catch (IOException e) 
	    			{
						LogChannels.uiChannel.errorWithArgs(TAG, String.valueOf(e) );
						// A failure on the remainder returns the bytes of the full chunks already
						// sent.
						return countnum*WRITEBYTEMAX;
					}
				}
		 		size_writen=nBytesToWrite;
	    	 }
	    	 else
	    	 {
	    		 try 
    			 {
	    			 mSerialport.getOutputStream().write(dataBuffer);
				} 
	    		catch (IOException e) 
	    		{
					 LogChannels.uiChannel.errorWithArgs(TAG, String.valueOf(e) );
					 return size_writen;
				}	
	    		 size_writen=nBytesToWrite;
	    	 }
	    	 return size_writen;
	    }

	    /**
	     * From POS Equipment to receive data
	     * @param buffer  Receive data cache, must hold offset + the amount of data received
	     * @param offset  offset of the data in the receive cache
	     * @param nReadSize Expected receiving data, must be at least 1
	     * @param timeout milliseconds before timeout 
	     *     
	     * @return The amount of data received,If the number is not 0, the buffer has data.
	     *         If it is 0, there is no data in the buffer.
	     */
	    public int ReadBuffer(byte[] buffer,int offset,int nReadSize,int timeout) 
	    {
			 LogChannels.uiChannel.debug(TAG,"ReadBuffer into!");
			 int recive_length = 1000;
			 ReadInput thread1= reader != null ? reader : new ReadInput();
	    	 if(mSerialport == null 
	    			|| buffer == null
	    			|| offset < 0
	    			|| offset > buffer.length
	    			|| nReadSize < 1)
	    	 {
	    		 LogChannels.uiChannel.errorWithArgs(TAG,"ReadBuffer param error ");
	    		 return 0;
	    	 }

	    	 byte[] receivebuffer = new byte[POSSerialAPI.READBYTEMAX];
	    	 // ThreadFlg is set by a ReadInput while it sits in its blocking read, so a new reader
	    	 // is started only when none is active; a reader left by a timed-out call is waited on
	    	 // again instead.
	    	 if(!ThreadFlg)
	    	 {
					if(thread1!=reader)
						thread1.start();
					// Progress is polled every 500 ms, so the effective wait rounds up to the next
					// half second; a timeout of 0 still waits one sleep.
					long dateOut=System.currentTimeMillis()+timeout;
					while(true)
					{
						if(thread1.isread())
						{
							break;
						}
						SystemClock.sleep(500);
						if(dateOut<System.currentTimeMillis())
						{
							break;
						}					
					}
					
					// After a timeout, the started thread keeps blocking on the port and is kept in
					// reader, so the next call returns the bytes it reads.
					if(thread1.isread())
					{
						reader=null;
						recive_length=thread1.getlen();
						receivebuffer = thread1.gettemp();
					}
					else
					{
						reader=thread1;
						ThreadFlg=false;
						return 0;
					}
	    	 }
	    	 
	    	 // The received length must fit both the 1024-byte scratch buffer and the space left
	    	 // after offset; otherwise nothing is copied and 0 is returned.
	    	 if(recive_length > receivebuffer.length
	    			 || recive_length > buffer.length - offset)
	    	 {
	    		 LogChannels.uiChannel.errorWithArgs(TAG,"ReadBuffer out "+"read_size:"+recive_length+" exceeds buffer");
	    		 return 0;
	    	 }
	    	 // A length of 0 here comes from a reader that hit an IOException, since len keeps its
	    	 // default value.
	    	 if(recive_length > 0)
	    	 {
	    			for (int i = offset; i < (offset+recive_length); i++) 
			    	{
			    		buffer[i]= receivebuffer[i-offset];
					}
	    			LogChannels.deviceChannel.info(TAG,"read:"+POSUSBAPI.bytesToHexString(receivebuffer, recive_length));
	    			LogChannels.uiChannel.debug(TAG,"ReadBuffer out "+"read_size:"+recive_length);
			    	return recive_length;
	    	 }
	    	 else
	    	 {
	    		 LogChannels.uiChannel.errorWithArgs(TAG,"ReadBuffer out "+"read_size:0");
	    		 return 0;
	    	 }
	    }
	    
	    // Performs one blocking read from the serial port so the caller can poll with a timeout
	    public class ReadInput extends Thread
	    {
	    	/**
	    	 * Each read takes at most READBYTEMAX bytes, whatever nReadSize the caller asked for.
	    	 */
	    	private byte[] temp = new byte[POSSerialAPI.READBYTEMAX];
	    	private volatile boolean isread=false;
	    	private int len;

	    	public void run()
			{
	    		super.run();
	    		// The flag is set on the reader thread itself, so it may still be false for a
	    		// short time after start() returns.
	    		ThreadFlg=true;
				try
				{
					len = 	mSerialport.getInputStream().read(temp);
				}
				catch (IOException e)
				{
					isread=false;
					e.printStackTrace();
				}
				// The flag becomes true even after an IOException, so the caller stops waiting and
				// sees len as 0.
				isread=true;
				ThreadFlg=false;
			}
	    	
	    	public boolean isread() 
	    	{
				return isread;
			}
	    	
	    	public int getlen() 
	    	{
				return len;
			}
	    	
	    	public byte[] gettemp() 
	    	{
				return temp;
			}
	    	
	    }
	    

	    /**
	     * Disconnect POS equipment
	     * 
	     * @return POS_SUCCESS always
	     */
	    public int CloseDevice()
	    {
			 LogChannels.uiChannel.debug(TAG,"CloseDevice into!");
		     // Setting the field to null afterwards makes later reads and writes fail their null
		     // check and return 0.
		     if(mSerialport != null)
		     {
		            mSerialport.close();
		            mSerialport = null;
		            reader = null;
		     }
			 LogChannels.uiChannel.debug(TAG,"CloseDevice out!");
	        return POS_SUCCESS;
	    }
	    
	   
}
