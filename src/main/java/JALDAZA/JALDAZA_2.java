package JALDAZA;

import POSAPI.POSInterfaceAPI;

import app.logging.LogChannels;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class JALDAZA_2 {

    //Debug
    private static final String LOG_TAG = "JALDAZA11111";

    /**
     * Debug Trace Grade
     */
    //Trace Debug level
    public static  boolean isTrace = false;
    // Debug level
    public static boolean isDebug = false;
    // Error Debug level
    public static boolean isError = false;
    //Record Log
    public static final int RECORD_LOG = 1;
    // No Record Log
    public static final int NO_RECODE_LOG = 0;
    //ESC/POS Command
    public POSCommand pos_command;
    //Error Code
    private int error_code = 0;
    //Code
    private String nCode = "GB18030";
    //Threading lock
    private Lock m_Lock = new ReentrantLock();

    //Print Mode to standard
    public static final int PRINT_MODE_STANDARD = 0;
    //Print mode to page
    public static final int PRINT_MODE_PAGE = 1;

    //Paper Type to Full continuous paper
    public static final int PaperTypeCoutinuous = 0;
    //Paper Type to Marked paper
    public static final int PaperTypeMarked = 1;
    //Paper Type to Marked white paper
    public static final int PaperTypeWhiteMarked = 2;

    //Full cutter cut directly
    public static final int CutFullImmdediately = 0;
    //Partially cutter cut directly
    public static final int CutPartImmdediately = 1;
    //Partially cutter cut after feed
    public static final int CutPartAfterFeed = 66;

    //Character Set USA
    public static final int CharacterSetUSA = 0;
    //Character Set France
    public static final int CharacterSetFrance = 1;
    //Character Set Germany
    public static final int CharacterSetGermany = 2;
    //Character Set UK
    public static final int CharacterSetUK = 3;
    //Character Set Denmark_I
    public static final int CharacterSetDenmark_I = 4;
    //Character Set Sweden
    public static final int CharacterSetSweden = 5;
    //Character Set Italy
    public static final int CharacterSetItaly = 6;
    //Character Set Spain_I
    public static final int CharacterSetSpain_I = 7;
    //Character Set Japan
    public static final int CharacterSetJapan = 8;
    //Character Set Norway
    public static final int CharacterSetNorway = 9;
    //Character Set Denmark_II
    public static final int CharacterSetDenmark_II = 10;
    //Character Set Spain_II
    public static final int CharacterSetSpain_II = 11;
    //Character Set Latin_America
    public static final int CharacterSetLatin_America = 12;
    //Character Set Korea
    public static final int CharacterSetKorea = 13;

    //Text Alignment Left
    public static final int TextAlignmentLeft = 0;
    //Text Alignment Center
    public static final int TextAlignmentCenter = 1;
    //Text Alignment Right
    public static final int TextAlignmentRight = 2;

    //Rotate Print Normal
    public static final int RotatePrintNormal = 0;
    //Rotate Print R90
    public static final int RotatePrintR90 = 1;
    //Rotate Print 180
    public static final int RotatePrint180 = 2;
    //Rotate Print L90
    public static final int RotatePrintL90 = 3;

    //Font Type StandardASCII
    public static final int FontTypeStandardASCII = 0;
    //Font Type CompressedASCII
    public static final int FontTypeCompressedASCII = 1;
    //Font Type User Defined
    public static final int FontTypeUserDefined = 2;
    //Font Type Chinese
    public static final int FontTypeChinese = 3;

    //Font Style Normal
    public static final int FontStyleNormal = 0;
    //Font Style Bold
    public static final int FontStyleBold = 8;
    //Font Style UpsideDown
    public static final int FontStyleUpsideDown = 512;
    //Font Style UnderlineOneDotThick
    public static final int FontStyleUnderlineOneDotThick = 128;
    //Font Style UnderlineTwoDotThick
    public static final int FontStyleUnderlineTwoDotThick = 256;
    //Font Style Reverse
    public static final int FontStyleReverse = 1024;
    //Font Style Smooth
    public static final int FontStyleSmooth = 2048;

    //Barcode UPC_A
    public static final int BarcodeUPC_A = 0x41;
    //Barcode UPC_E
    public static final int BarcodeUPC_E = 0x42;
    //Barcode System JAN13 or EAN13
    public static final int BarcodeJAN13orEAN13 = 0x43;
    //Barcode System JAN8 or EAN8
    public static final int BarcodeJAN8orEAN8 = 0x44;
    //Barcode System CODE39
    public static final int BarcodeCODE39 = 0x45;
    //Barcode System ITF
    public static final int BarcodeITF = 0x46;
    //Barcode System CODABAR
    public static final int BarcodeCODABAR = 0x47;
    //Barcode System CODE93
    public static final int BarcodeCODE93 = 0x48;
    //Barcode System CODE128
    public static final int BarcodeCODE128 = 0x49;

    //Indicate success return
    public static final int POS_SUCCESS = 1000;
    //Indicate processing error return
    public static final int ERR_PROCESSING = 1001;
    //Indicate parameter error return
    public static final int ERR_PARAM = 1002;
    //Connect First port
    public static final int FIRSTPORT = 1;
    //Connect Second port
    public static final int SECONDPORT = 2;
    //Transfer write timeout
    public static final int WRITETIMEOUT = 90000;

    // Constructer
    public JALDAZA_2(POSInterfaceAPI _out) {
        //Initialize the pos printer directive
        pos_command = new POSCommand(_out);
    }

    /**
     * Output debugging information to the log file
     *
     * @param info
     */
    public static void logDebug(String info) {
        if (isDebug) LogChannels.uiChannel.debug(LOG_TAG, info);
    }

    public static void logError(String info) {
        if (isError) LogChannels.uiChannel.errorWithArgs(LOG_TAG, info);
    }

    /**
     * Convert byte[] to hex string
     *
     * @param bytes
     * @return
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        // Returns null, not "", for null or empty input.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single hex digits with a zero, e.g. 0x0A becomes "0a", so each byte is always
            // two lowercase characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * @param logChannel 1: trace, debug and error enabled; 2: debug and error enabled; 3: error only; other: all disabled
     */
    public void setLog(int logChannel) {
        // These flags are static, so the level chosen here applies to every JALDAZA_2 instance.
        if (logChannel == 1) {
            isTrace = true;
            isDebug = true;
            isError = true;
        } else if (logChannel == 2) {
            isTrace = false;
            isDebug = true;
            isError = true;
        } else if (logChannel == 3) {
            isTrace = false;
            isDebug = false;
            isError = true;
        } else {
            isTrace = false;
            isDebug = false;
            isError = false;
        }
    }

    /**
     * system reset
     *
     * @return irterator value: ERR_PARAM:The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemReset() {

        logDebug("systemReset --enter");

        // This lock is not released if _systemReset throws, and neither is the lock in any other
        // method here.
        m_Lock.lock();

        error_code = pos_command._systemReset();

        m_Lock.unlock();

        logDebug("systemReset --out,error_code=" + error_code);
        return error_code;
    }


    /**
     * Selects the printing mode
     *
     * @param Mode:Printing mode
     *                     PRINT_MODE_STANDARD = 0  Standard mode
     *                     PRINT_MODE_PAGE = 1	Page mode
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemSelectPrintMode(int Mode) {

        logDebug("systemSelectPrintMode --enter,parameter:" + Mode);

        int nRet = pos_command._systemSelectPrintMode(Mode);

        logDebug("systemSelectPrintMode --out,error_code=" + nRet);
        return nRet;
    }

    /**
     * Select Paper type
     *
     * @param nPaperType:paper type
     *                    PaperTypeCoutinuous  0: Full continuous paper
     *                    PaperTypeMarked      1：Marked paper
     *                    PaperTypeWhiteMarked 2: Marked white paper
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemSelectPaperType(int nPaperType) {

        logDebug("systemSelectPaperType --enter,parameter:" + nPaperType);

        error_code = pos_command._systemSelectPaperType(nPaperType);

        logDebug("systemSelectPaperType --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Set Horizontal and vertical motion unit
     *
     * @param x：Horizontal orientation，range of value: 0-255
     *              Marked paper unit: the value range between 0 and 4,
     *              Marked white paper unit:the value range between 0 and n,(one turn of the stepping motor corresponds to n unit)
     * @param y：Vertical orientation ，range of value: 0-255
     *              Marked paper unit: the value range between 0 and 4,
     *              Marker white paper unit: the value range between 0 and n,(one turn of the stepping motor corresponds to n unit)
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemSetMotionUnit(int x, int y) {

        logDebug("systemSetMotionUni --enter,parameter:" + x + "--" + y);

        error_code = pos_command._systemSetMotionUnit(x, y);

        logDebug("systemSetMotionUni --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Query Printer Status
     *
     * @param pszBuffer
     * @param nOffset
     * @param nByteToRead
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemQueryStatus(byte[] pszBuffer, int nOffset, int nByteToRead) {

        // pszBuffer must not be null; it is dereferenced here before it is handed on.
        logDebug("systemQueryStatus --enter,parameter:" + pszBuffer.length + " " + nByteToRead);

        error_code = pos_command._systemQueryStatus(pszBuffer, nOffset, nByteToRead);

        logDebug("systemQueryStatus --out,error_code=" + error_code);
        return error_code;
    }


    //Get the printer name for the given port type
    public String getPrinterName(int Port_type) {

        logDebug("getPrinterName --enter Port_type:" + Port_type);

        String PrinterName = pos_command._getPrinterName(Port_type);

        logDebug("getPrinterName --out PrinterName:" + PrinterName);
        return PrinterName;
    }

    /**
     * Start printing and feed paper
     *
     * @param nLineCount：Count of printing and feeding paper
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemFeedLine(int nLineCount) {

        logDebug("systemFeedLine --enter,parameter:" + nLineCount);

        // Accepts 1..255. Each line is a separate feed command, and only the result of the last
        // one is returned.
        if (nLineCount > 0 && nLineCount <= 255) {

            // Holding the lock keeps all the feed commands together when several threads share
            // this object.
            m_Lock.lock();

            for (int i = 0; i < nLineCount; i++)
                error_code = pos_command._systemFeedLine();

            m_Lock.unlock();

            logDebug("systemFeedLine --out,error_code=" + error_code);
            return error_code;
        }

        return ERR_PARAM;

    }

    /**
     * Cutter cut paper
     *
     * @param nMode：mode
     *                      On standard mode：
     * 			   0 - cut paper after the printing buffer printed, the paper being cut completely
     * 	                   1 - cut paper after the printing buffer printed, the paper being cut partially
     *                      On page mode：
     *                   CutFullImmdediately：Full cut
     *                   CutPartImmdediately: Partial cut directly
     *                   CutPartAfterFeed: Partial cut  after feed
     * @param nDistance: feed distance (range of value:0-2)
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */

    public int systemCutPaper(int nMode, int nDistance) {

        logDebug("systemCutPaper --enter,parameter:" + nMode + "--" + nDistance);

        error_code = pos_command._systemCutPaper(nMode, nDistance);

        logDebug("systemCutPaper --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Download a file to the printer
     *
     * @param FileName: name of the file to download
     * @param TimeOut: timeout of the transfer
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemDownloadFile(String FileName, int TimeOut) {

        logDebug("systemDownloadFile --enter FileName:" + FileName + " TimeOut:" + TimeOut);

        error_code = pos_command._systemDownloadFile(FileName, TimeOut);

        logDebug("systemDownloadFile --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Thermal counter transformation
     *
     * @param Pin : Output connector。
     *                    1: Connector 2
     *                    0: Connector 5
     * @param t1 : Total time of opening thermal counter after receiving the command
     *                    range of value in unit of 2ms:0-150
     * @param t2 : Total time close thermal counter
     *                    range of value in unit of 2ms:0-150
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int cashdrawerOpen(int Pin, int t1, int t2) {

        logDebug("cashdrawerOpen --enter,parameter:" + Pin + "--" + t1 + "--" + t2);

        error_code = pos_command._cashdrawerOpen(Pin, t1, t2);

        logDebug("cashdrawerOpen --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Select Character Set to code page
     *
     * @param nCharacterSet：
     *                      CharacterSetUSA = 0
     *                      CharacterSetFrance = 1
     *                      CharacterSetGermany = 2
     *                      CharacterSetUK = 3
     *                      CharacterSetDenmark_I = 4
     *                      CharacterSetSweden = 5
     *                      CharacterSetItaly = 6
     *                      CharacterSetSpain_I = 7
     *                      CharacterSetJapan = 8
     *                      CharacterSetNorway = 9
     *                      CharacterSetDenmark_II = 10
     *                      CharacterSetSpain_II = 11
     *                      CharacterSetLatin_America = 12
     *                      CharacterSetKorea = 13
     * @param nCodePage Page Code WPC1252 0
     *                      CP866:     1
     *                      CP852:     2
     *                      CP858:     3
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     *
     */
    public int textSelectCharSetAndCodePage(int nCharacterSet, int nCodePage) {

        logDebug("textSelectCharSetAndCodePage --enter,parameter:" + nCharacterSet + "--" + nCodePage);

        m_Lock.lock();

        // The code page is not changed if selecting the character set fails.
        if ((error_code = pos_command._textSelectCharSet(nCharacterSet)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        error_code = pos_command._textSelectCodePage(nCodePage);

        m_Lock.unlock();

        logDebug("textSelectCharSetAndCodePage --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Set line density
     *
     * @param nHeight：Set Alignment
     *                         0:3.75mm(48dpi) 161
     *                         1: 4.23mm(42.5dpi) 180
     *                         2: 3.0mm(60dpi) 127
     *                         3: 6.35mm(32dpi) 254
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textSetLineHeight(int nHeight) {

        logDebug("textSetLineHeight --enter,parameter:" + nHeight);

        error_code = pos_command._textSetLineHeight(nHeight);

        logDebug("textSetLineHeight --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Set the square distance
     *
     * @param leftSpace：Left-side square spacing (range of value:0-255)
     * @param rightSpace：Right-side square spacing(range of value:0-255)
     * @param nInterval：Chinese character spacing(range of value:0-255)
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textSetCharacterSpace(int leftSpace, int rightSpace, int nInterval) {

        logDebug("textSetCharacterSpace --enter,parameter:" + leftSpace + "--" + rightSpace + "--" + nInterval);

        error_code = pos_command._textSetCharacterSpace(leftSpace, rightSpace, nInterval);

        logDebug("textSetCharacterSpace --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Set Alignment for standard mode
     *
     * @param nAlignment：Set Alignment
     *                            TextAlignmentLeft 0
     *                            TextAlignmentCenter 1
     *                            TextAlignmentRight 2
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textStandardModeAlignment(int nAlignment) {

        logDebug("textStandardModeAlignment --enter,parameter:" + nAlignment);

        error_code = pos_command._textStandardModeAlignment(nAlignment);

        logDebug("textStandardModeAlignment --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Switch color printing and execute
     *
     * @param nColor：Printing color
     *                          0：Black
     *                          1：Red
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textSetColorPrint(int nColor) {
        logDebug("textSetPrintColor --enter,parameter:" + nColor);

        error_code = pos_command._textSetColorPrint(nColor);

        logDebug("textSetPrintColor --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Print text
     *
     * @param pszBuffer：storage buffer
     * @param nBytesOfBuffer：Count of bytes
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textPrint(byte[] pszBuffer, int nBytesOfBuffer) {

        // bytesToHexString returns null for null or empty input, so the log shows "null" before
        // the null check below rejects the call.
        logDebug("textPrint --into,error_code=" + bytesToHexString(pszBuffer));

        if (pszBuffer == null || nBytesOfBuffer < 0) {
            logError("textPrint error 1 BytesOfBuffer:" + nBytesOfBuffer);
            return ERR_PARAM;
        }

        // Writes the raw bytes directly with no encoding. It only succeeds when all nBytesOfBuffer
        // bytes are written within WRITETIMEOUT.
        if (pos_command.WriteBuffer(pszBuffer, 0, nBytesOfBuffer, WRITETIMEOUT) == nBytesOfBuffer)
            error_code = POS_SUCCESS;
        else {
            logError("textPrint error 2 error_code:" + error_code);
            error_code = ERR_PROCESSING;
        }

        logDebug("textPrint --out,error_code=" + error_code);
        return error_code;
    }


    /**
     * Select Font Magnify Times
     *
     * @param widthsize：Width Magnify times
     *                           0 <= x <= 7
     * @param heightsize：Height Magnify times
     *                            0 <=y <= 7
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed
     * ERR_PORTNOTOPEN:Port hasn't been opened
     */

    public int textSelectFontMagnifyTimes(int widthsize, int heightsize) {

        logDebug("textSelectFontMagnifyTimes --enter,parameter:" + widthsize + "--" + heightsize);

        error_code = pos_command._textSelectFontMagnifyTimes(widthsize, heightsize);

        logDebug("textSelectFontMagnifyTimes --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Set rotate printing in standard mode
     *
     * @param nRotate：rotate printing
     * normal：normal printing
     * rotate90：rotate 90 degrees clockwisely
     * rotate 180
     *                        rotate270：rotate 270 degrees clockwisely
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textStandardModeRotate(int nRotate) {

        logDebug("textStandardModeRotate --enter,parameter:" + nRotate);

        error_code = pos_command._textStandardModeRotate(nRotate);

        logDebug("textStandardModeRotate --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Set upside-down printing in standard mode
     *
     * @param nEnable：upside-down printing
     *                            CANCEL = 0
     *                            SET = 1
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textStandardModeUpsideDown(int nEnable) {

        logDebug("textStandardModeUpsideDown --enter,parameter:" + nEnable);

        error_code = pos_command._textStandardModeUpsideDown(nEnable);

        logDebug("textStandardModeUpsideDown --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Select Font
     *
     * @param fontType font type
     *                         FontTypeStandardASCII =    0
     *                         FontTypeCompressedASCII =  1
     *                         FontTypeUserDefined =      2
     *                         FontTypeChinese =          3
     * @param fontStyle Font Style
     *                          FontStyleNormal	                        0
     *                          FontStyleBold                           8
     *                          FontStyleUpsideDown                     512
     *                          FontStyleUnderlineOneDotThick        	128
     *                          FontStyleUnderlineTwoDotThick        	256
     *                          FontStyleReverse                        1024
     *                          FontStyleSmooth                         2048
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textSelectFont(int fontType, int fontStyle) {

        byte nInvert = 0, nSmooth = 0, nBold = 0, nDoublePrint = 0;
        // Splits fontStyle into its high and low byte. For example FontStyleReverse 1024 gives
        // hi 4, lo 0, so hi bit2 is set; Bold 8 gives hi 0, lo 8.
        byte nHiByte = (byte) (fontStyle / 256);
        byte nLoByte = (byte) (fontStyle % 256);

        logDebug("textSelectFont --enter,parameter:" + fontType + "--" + fontStyle);

        m_Lock.lock();

        // The font type is set first because the underline step at the end also passes fontType.
        // Each later step runs only if the previous one returned POS_SUCCESS.
        if ((error_code = pos_command._textSelectFontType(fontType)) != POS_SUCCESS) {
            logDebug("textSelectFont --out, 1 error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        //Reverse:bit2
        nInvert = (byte) ((nHiByte >> 2) & 1);
        if ((error_code = pos_command._textStyleReverse(nInvert)) != POS_SUCCESS) {
            logDebug("textSelectFont --out,2 error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        //Smooth:bit3
        nSmooth = (byte) ((nHiByte >> 3) & 1);
        if ((error_code = pos_command._textStyleSmooth(nSmooth)) != POS_SUCCESS) {
            logDebug("textSelectFont --out,3 error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        //Bold bit3
        nBold = (byte) ((nLoByte >> 3) & 1);
        if ((error_code = pos_command._textStyleBold(nBold)) != POS_SUCCESS) {
            logDebug("textSelectFont --out,4 error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        //180 rotate printing:bit1
        nDoublePrint = (byte) ((nHiByte >> 1) & 1);
        if ((error_code = pos_command._textStandardModeUpsideDown(nDoublePrint)) != POS_SUCCESS) {
            logDebug("textSelectFont --out,5 error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        //Underline
        if ((nLoByte & 0x80) == 0x80)
            error_code = pos_command._textStyleUnderline(1, fontType);
        else if ((nHiByte & 1) == 1)
            error_code = pos_command._textStyleUnderline(2, fontType);
        else
            error_code = pos_command._textStyleUnderline(0, fontType);

        m_Lock.unlock();

        logDebug("textSelectFont --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Switch leave color printing mode
     *
     * @param color
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textEnterOrQuitColorPrint(int color) {

        logDebug("textEnterOrQuitColorPrint --enter,parameter:" + color);

        error_code = pos_command._textEnterOrQuitColorPrint(color);

        logDebug("textEnterOrQuitColorPrint --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * @param index 1 :use User- defined Character set ;0:Do not use User- defined Character set,only use user define
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     * Use transformed characters
     */
    public int textUserDefinedCharacterEnable(int index) {

        logDebug("textUserDefinedCharacterEnable --enter,parameter:" + index);

        error_code = pos_command._textUserDefinedCharacterEnable(index);

        logDebug("textUserDefinedCharacterEnable --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * User defined Character
     *
     * @param nAreaCodeScope Area code range in the range of 32@PT@126
     * @param nWidth
     * @param nHeight:Only nAreaCodeScope (width * height) Bitmap picture
     * @param m_icount
     * @param m_image
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textUserDefinedCharacterDefine(int nAreaCodeScope, int nWidth, int nHeight, int m_icount, Bitmap[] m_image) {

        logDebug("textUserDefinedCharacterDefine --enter,parameter:" + nAreaCodeScope + "--" + nWidth + "--" + nHeight + "--" + m_icount);

        error_code = pos_command._textUserDefinedCharacterDefine(nAreaCodeScope, nWidth, nHeight, m_icount, m_image);

        logDebug("textUserDefinedCharacterDefine --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Cancel user-defined character
     *
     * @param nAreaCodeScope :Area code range in the range of 32@PT@126
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int textUserDefinedCharacterCancel(int nAreaCodeScope) {

        logDebug("textUserDefinedCharacterCancel --enter,parameter:" + nAreaCodeScope);

        error_code = pos_command._textUserDefinedCharacterCancel(nAreaCodeScope);

        logDebug("textUserDefinedCharacterCancel --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Print Bitmap image，call this function after finish transferring Bitmap image
     *
     * @param mbitmap Bitmap image
     * @param i_xpos  x coordinate of the opening position
     * @param i_ypos  y coordinate of the opening position
     * @param bufferWidth
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int imageStandardModePrint(Bitmap mbitmap, int i_xpos, int i_ypos, int bufferWidth) {

        Bitmap m_image = null;

        logDebug("imagePrint --enter,parameter:" + i_xpos + "--" + i_ypos + "--" + bufferWidth);

        // 0 is allowed and is passed to _imageInitWithUIImage unchanged. Any other width must be
        // in 64..65535.
        if ((bufferWidth < 64 && bufferWidth != 0) || bufferWidth > 65535) {
            logError("imagePrint --error,parameter:" + i_xpos + "--" + i_ypos + "--" + bufferWidth);
            return ERR_PARAM;
        }

        m_Lock.lock();

        m_image = pos_command._imageInitWithUIImage(mbitmap, bufferWidth);

        if (m_image == null) {
            m_Lock.unlock();
            logError("m_image == null");
            return ERR_PROCESSING;
        }

        error_code = pos_command._imageDownLoadAndPrint(m_image, i_xpos, i_ypos);

        // The converted image is recycled once it has been sent. The caller's mbitmap is left
        // untouched.
        m_image.recycle();

        m_Lock.unlock();

        logDebug("imagePrint --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * @param index
     * @param mbitmap
     * @param bufferWidth
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     * Download Bitmap image
     */
    public int imageDownloadToPrinterRAM(int index, Bitmap mbitmap, int bufferWidth) {

        Bitmap m_image;

        logDebug("imageDownloadToPrinterRAM --enter,parameter:" + index + "--" + bufferWidth);

        m_Lock.lock();

        m_image = pos_command._imageInitWithUIImage(mbitmap, bufferWidth);

        if (m_image == null) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }

        error_code = pos_command._imageDownloadToPrinterRAM(m_image, index);

        m_image.recycle();

        m_Lock.unlock();

        logDebug("imageDownloadToPrinterRAM --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Print the Bitmap image stored in printer RAM
     *
     * @param index index of the stored Bitmap
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int imageRAMPrint(int index, int mode) {

        logDebug("imageRAMPrint --enter,parameter:" + index + "--" + mode);

        error_code = pos_command._imageRAMPrint(index, mode);

        logDebug("imageRAMPrint --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Download Bitmap image to FLASH
     *
     * @param m_icount The count of Bitmap
     * @param m_image  Bitmap packet
     * @param nWidth   the width of Bitmap
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int imageDownloadToPrinterFlash(int m_icount, final Bitmap[] m_image, int nWidth) {

        int k;
        // Every source image is converted before anything is sent. If one conversion fails,
        // nothing is downloaded and the images converted so far are not recycled here.
        Bitmap[] mbitmap = new Bitmap[m_icount];

        logDebug("imageDownloadToPrinterFlash --enter,parameter:" + m_icount + "--" + nWidth);

        m_Lock.lock();

        for (k = 0; k < m_icount; k++) {

            mbitmap[k] = pos_command._imageInitWithUIImage(m_image[k], nWidth);
            if (mbitmap[k] == null) {
                m_Lock.unlock();
                return ERR_PROCESSING;
            }
        }

        error_code = pos_command._imageDownloadToPrinterFlash(m_icount, mbitmap);

        for (k = 0; k < m_icount; k++) {
            mbitmap[k].recycle();
        }

        m_Lock.unlock();

        logDebug("imageDownloadToPrinterFlash --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * print Bitmap image that has been stored in FLASH
     *
     * @param index The index of the Bitmap
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int imageFlashPrint(int index, int mode) {

        logDebug("imageFlashPrint --enter,parameter:" + index + "--" + mode);

        error_code = pos_command._imageFlashPrint(index, mode);

        logDebug("imageFlashPrint --out,error_code=" + error_code);
        return error_code;
    }


    /**
     * change picture path to Bitmap
     *
     * @param imgPath  path of the picture
     * @param nWidth
     * @param nHeight
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public Bitmap imageCreateRasterBitmap(String imgPath, int nWidth, int nHeight) {

        Bitmap bitmap = null;

        logDebug("createRasterBitmap --enter,parameter:" + imgPath + "--" + nWidth + "--" + nHeight);

        bitmap = pos_command._createRasterBitmap(imgPath, nWidth, nHeight);

        // error_code is not updated by this method, so the log shows the result of an earlier
        // call.
        logDebug("createRasterBitmap --out,error_code=" + error_code);
        return bitmap;
    }

    /**
     * Compressed grating image printing
     *
     * @param mbitmap
     * @param nWidth
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int imageCompressedRasterPrint(Bitmap mbitmap, int nWidth) {

        Bitmap m_image;

        logDebug("imageCompressedRasterPrint --enter,parameter:" + nWidth);

        // Raster, compressed and gray printing share a width limit of 0 or 64..2040.
        if ((nWidth < 64 && nWidth != 0) || nWidth > 2040) {
            logError("imagePrint --error,parameter:" + nWidth + "--" + nWidth);
            return ERR_PARAM;
        }

        m_Lock.lock();

        m_image = pos_command._imageInitWithUIImage(mbitmap, nWidth);

        if (m_image == null) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }

        error_code = pos_command._imageCompressedRasterPrint(m_image);

        m_image.recycle();

        m_Lock.unlock();

        logDebug("imageStandardModeRasterPrint --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Grating image printing in standard mode
     *
     * @param mbitmap
     * @param nWidth
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int imageStandardModeRasterPrint(Bitmap mbitmap, int nWidth, int nMode) {

        Bitmap m_image;

        logDebug("imageStandardModeRasterPrint --enter,parameter:" + nWidth);

        if ((nWidth < 64 && nWidth != 0) || nWidth > 2040) {
            logError("imagePrint --error,parameter:" + nWidth + "--" + nWidth);
            return ERR_PARAM;
        }

        m_Lock.lock();

        m_image = pos_command._imageInitWithUIImage(mbitmap, nWidth);

        if (m_image == null) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }

        error_code = pos_command._imageStandardModeRasterPrint(m_image, nMode);

        m_image.recycle();

        m_Lock.unlock();

        logDebug("imageStandardModeRasterPrint --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Grey image printing
     *
     * @param mbitmap :source file
     * @param nWidth
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int imageStandardModeGrayPrint(Bitmap mbitmap, int nWidth) {

        Bitmap m_image;

        logDebug("imageStandardModeGrayPrint --enter,parameter:" + nWidth);

        if ((nWidth < 64 && nWidth != 0) || nWidth > 2040) {
            logError("imageStandardModeGrayPrint --enter,parameter:" + nWidth);
            return ERR_PARAM;
        }

        m_Lock.lock();

        m_image = pos_command._imageInitWithUIImage(mbitmap, nWidth);

        if (m_image == null) {
            m_Lock.unlock();
            logError("imageStandardModeGrayPrint m_image == null");
            return ERR_PROCESSING;
        }

        error_code = pos_command._imageStandardModeGrayPrint(m_image);

        m_image.recycle();

        m_Lock.unlock();

        // The exit message is logged at error level even when the call succeeds.
        logError("imageStandardModeGrayPrint --out,error_code=" + error_code);
        return error_code;
    }


    /**
     * Prints a 1D barcode: it checks the ranges, packs CODE128 digits, sets width, height and HRI
     * font and position, sends the type and length header, then the data.
     */
    public int barcodePrint1Dimension(String pszBuffer, int nBytesOfBuffer, int nType, int nWidthX, int nHeight, int nHriFontType, int nHriFontPosition) {

        String m_pszBuffer = pszBuffer;

        logDebug("_barcodePrint1Dimension---parameter error, nType:" + nType + " nWidthX:" + nWidthX + " nHeight:" + nHeight
                + " nHriFontType:" + nHriFontType + " nBytesOfBuffer:" + nBytesOfBuffer + "pszBuffer:" + pszBuffer);

        // The length rules that follow are checked per type.
        if (nType < BarcodeUPC_A || nType > BarcodeCODE128 ||
                nWidthX < 2 || nWidthX > 6 ||
                nHeight < 1 || nHeight > 255 ||
                nHriFontType < 0 || nHriFontType > 1 ||
                nHriFontPosition < 0 || nHriFontPosition > 3 ||
                nBytesOfBuffer < 1) {
            logError("_barcodePrint1Dimension---parameter error, nType:" + nType + " nWidthX:" + nWidthX + " nHeight:" + nHeight
                    + " nHriFontType:" + nHriFontType + " nBytesOfBuffer:" + nBytesOfBuffer);
            return ERR_PARAM;
        }

        // UPCA
        if (nType == BarcodeUPC_A) {
            if (nBytesOfBuffer < 11 || nBytesOfBuffer > 12) {
                return ERR_PARAM;
            }
        }

        // UPCE
        if (nType == BarcodeUPC_E) {
            if (nBytesOfBuffer < 11 || nBytesOfBuffer > 12) {
                return ERR_PARAM;
            }
        }

        // JAN13,EAN13
        if (nType == BarcodeJAN13orEAN13) {
            if (nBytesOfBuffer < 12 || nBytesOfBuffer > 13) {
                return ERR_PARAM;
            }
        }

        // JAN8,EAN8
        if (nType == BarcodeJAN8orEAN8) {
            if (nBytesOfBuffer < 7 || nBytesOfBuffer > 8) {
                return ERR_PARAM;
            }
        }

        // CODE39
        if (nType == BarcodeCODE39) {
            if (nBytesOfBuffer < 1 || nBytesOfBuffer > 255) {
                return ERR_PARAM;
            }
        }

        // ITF
        if (nType == BarcodeITF) {
            // ITF needs an even number of characters.
            if ((nBytesOfBuffer < 1 || nBytesOfBuffer > 255) || nBytesOfBuffer % 2 != 0) {
                return ERR_PARAM;
            }
        }

        // CODABAR
        if (nType == BarcodeCODABAR) {
            if (nBytesOfBuffer < 1 || nBytesOfBuffer > 255) {
                return ERR_PARAM;
            }
        }

        // CODE93
        if (nType == BarcodeCODE93) {
            if (nBytesOfBuffer < 1 || nBytesOfBuffer > 255) {
                return ERR_PARAM;
            }
        }

        // CODE128
        if (nType == BarcodeCODE128) {
            if (nBytesOfBuffer < 2 || nBytesOfBuffer > 255) {
                return ERR_PARAM;
            }
        }

        // Only CODE128 data goes through "{C" digit packing. The packed length then replaces the
        // length the caller passed in.
        int[] Real_length = new int[1];
        if (nType == BarcodeCODE128) {
            byte[] code128Char = getCode128Char(pszBuffer, Real_length);
            byte[] ByteBuffer = new byte[Real_length[0]];
            System.arraycopy(code128Char, 0, ByteBuffer, 0, Real_length[0]);

            // The packed bytes go back into a String with the platform charset and are encoded
            // again with nCode below. Packed values 0..99 stay single bytes only if both charsets
            // keep those bytes unchanged.
            if (code128Char != null)
                m_pszBuffer = new String(ByteBuffer);

            nBytesOfBuffer = Real_length[0];
        }

        byte[] buf;

        try {
            buf = m_pszBuffer.getBytes(nCode);
        } catch (UnsupportedEncodingException e1) {
            // This returns success without printing anything when nCode is an unsupported charset.
            return POS_SUCCESS;
        }

        // The caller's length must not be longer than the encoded data. Bytes past nBytesOfBuffer
        // are never sent.
        if (buf.length < nBytesOfBuffer) {
            return ERR_PARAM;
        }

        int nRet;

        // The settings, the barcode header and the data are written while holding the lock. This
        // stops another thread's commands from landing between the header and the data bytes.
        m_Lock.lock();

        if ((nRet = pos_command._barcodeSetModuleWidth(nWidthX)) != POS_SUCCESS) {
            m_Lock.unlock();
            return nRet;
        }

        //Setting barcode height
        if ((nRet = pos_command._barcodeSelectBarcodeHeight(nHeight)) != POS_SUCCESS) {
            m_Lock.unlock();
            return nRet;
        }

        //Selecting barcode string font
        if ((nRet = pos_command._barcodeSelectHriFontType(nHriFontType)) != POS_SUCCESS) {
            m_Lock.unlock();
            return nRet;
        }

        //Select barcode string position
        if ((nRet = pos_command._barcodeSetHriFontPosition(nHriFontPosition)) != POS_SUCCESS) {
            m_Lock.unlock();
            return nRet;
        }

        //Print 1 Dimension barcode
        if ((nRet = pos_command._barcodePrint1Dimension(nType, nBytesOfBuffer)) != POS_SUCCESS) {
            m_Lock.unlock();
            return nRet;
        }

        // Success means every announced byte was written. A short write gives ERR_PROCESSING, not
        // a partial count.
        if (pos_command.WriteBuffer(buf, 0, nBytesOfBuffer, WRITETIMEOUT) == nBytesOfBuffer)
            error_code = POS_SUCCESS;
        else
            error_code = ERR_PROCESSING;

        m_Lock.unlock();

        logDebug("_barcodePrint1Dimension---out,error_code =" + error_code);
        return error_code;
    }

    /**
     * Set non-English language type
     *
     * @param nCode coding name; "UTF-8" or "utf-8" switches to UTF-8
     */
    public void setCodingFormat(String nCode) {

        // Only "UTF-8" and "utf-8" change the encoding. Any other name keeps the current one
        // (GB18030 at start). The name must not be null.
        if (nCode.equals("UTF-8") || nCode.equals("utf-8")) //UTF-8
            this.nCode = "utf-8";

    }

    /**
     * Print QR barcode
     *
     * @param pszInfo:         Printing information
     * @param nOrgx:           x-axis
     * @param BasicElementWidth leftMargin+nOrgx  <=384    (1=<BasicElementWidth <=10)
     * @param SymbolType:      Mode ( 1<= n <=2)
     * @param iLanguageMode:   0 : GBK is optional;  1 : GBK or UTF-8 are optional,default is GBK
     * @param nBytesOfBuffer:  Information length
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int barcodePrintQR(String pszInfo, int nBytesOfBuffer, int nOrgx, int BasicElementWidth,
                              int SymbolType, int iLanguageMode) {
        logDebug("barcodePrintQR---enter,parameter:pszInfo:" + pszInfo + ";nOrgx:" + nOrgx + ";BasicElementWidth:" + BasicElementWidth + ";SymbolType:"
                + SymbolType + ";iLanguageMode:" + iLanguageMode + ";pszBuffer:" + pszInfo + ";nBytesOfBuffer:" + nBytesOfBuffer);

        // 9999 is the only upper bound checked for nOrgx. The 384 limit in the doc comment is not
        // checked here.
        if (nOrgx < 0 || nOrgx > 9999)
            return ERR_PARAM;

        if (BasicElementWidth < 1 || BasicElementWidth > 10) {
            logError("barcodePrintQR---parameter error,BasicElementWidth =" + BasicElementWidth);
            return ERR_PARAM;
        }

        if (SymbolType < 1 || SymbolType > 2) {
            logError("barcodePrintQR---parameter error,iSymbolType = " + SymbolType);
            return ERR_PARAM;
        }

        if (iLanguageMode < 0 || iLanguageMode > 1) {
            logError("barcodePrintQR---parameter error,iLanguageMode =" + iLanguageMode);
            return ERR_PARAM;
        }

        // pszInfo must not be null; a null value throws here instead of returning ERR_PARAM.
        if (nBytesOfBuffer < 1 || pszInfo.length() < 1) {
            logError("barcodePrintQR---parameter error,pszInfo = " + pszInfo);
            return ERR_PARAM;
        }

        byte[] buf;

        try {
            buf = pszInfo.getBytes(nCode);
            if (buf.length < nBytesOfBuffer) {
                return ERR_PARAM;
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return ERR_PARAM;
        }

        m_Lock.lock();

        // Select print area anchor point,print in standard mode
        if (pos_command._standardModeSetHorStartingPosition(0, nOrgx) != POS_SUCCESS) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }

        //sets QR Code model
        if ((error_code = pos_command._barcodePrintQR(BasicElementWidth, SymbolType, iLanguageMode)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }
        //print 2 dimension barcode
        if ((error_code = pos_command._barcodePrint2Dimension(0x4C, nBytesOfBuffer)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        // error_code briefly holds the count of bytes written and is turned into a status code
        // below.
        error_code = pos_command.WriteBuffer(buf, 0, nBytesOfBuffer, WRITETIMEOUT);

        // terminate the data with a zero byte
        // The terminating zero is sent whatever the data write returned. Its own result is not
        // checked.
        pos_command.WriteBuffer(new byte[1], 0, 1, WRITETIMEOUT);

        if (error_code != nBytesOfBuffer)
            error_code = ERR_PROCESSING;
        else
            error_code = POS_SUCCESS;

        m_Lock.unlock();

        logDebug("barcodePrintQR---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Print PDF417 barcode
     *
     * @param pszBuffer:        Printing information
     * @param nBytesOfBuffer:   Information length
     * @param AppearanceToHeight:Horizontal:the number of vertical elements corresponding to barcode
     *                                Vertical Barcode:the number of horizontal elements corresponding to barcode
     * @param AppearanceToWidth: Horizontal:the number of horizontal elements corresponding to barcode
     *                                Vertical Barcode: the number of vertical elements corresponding to barcode
     * @param RowsNumber:       Line count value of the printing barcode
     *                                from 3 rows to 90 rows
     *                                any other value will automatically adjust by the data amount
     * @param ColumnsNumber:    Columns count value of the printing barcode
     *                                from 1 column to 30 columns(include 1 and 30 column)
     *                                the rest of the value will automatically adjust by the data amount
     * @param Xsize:            Single module column width defaulted to 2
     *                                Horizontal printing: Single module horizontal width
     *                                Vertical printing: Single module Vertical width
     * @param LineHeight:       Single module row height
     *                                Horizontal printing: Single module Vertical height
     *                                Vertical printing: Single module horizontal height
     * @param nCorrectGrade:    Security level,(0=<n<=8)
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int barcodePrintPDF417(String pszBuffer, int nBytesOfBuffer, int AppearanceToHeight, int AppearanceToWidth, int RowsNumber,
                                  int ColumnsNumber, int Xsize, int LineHeight, int nCorrectGrade) {

        logDebug("barcodePrintPDF417---enter,parameter:pszBuffer:" + pszBuffer + ";DataLength:" + nBytesOfBuffer + ";AppearanceToHeight:"
                + AppearanceToHeight + ";AppearanceToWidth:" + AppearanceToWidth + ";RowsNumber:" + RowsNumber + ";ColumnsNumber:" + ColumnsNumber
                + ";Xsize:" + Xsize + ";LineHeight:" + LineHeight + ";nCorrectGrade:" + nCorrectGrade);

        if (nBytesOfBuffer < 1 || pszBuffer.length() < 1) {
            logError("barcodePrintPDF417 error DataLength:" + nBytesOfBuffer);
            return ERR_PARAM;
        }

        int buf_len = 0;
        byte[] buf;

        try {
            buf = pszBuffer.getBytes(nCode);
            if (buf.length < nBytesOfBuffer) {
                // buf_len is always 0 in this message, so the log does not show the real buffer
                // size.
                logError("_systemReset buf_size < DataLength" + buf_len + " " + nBytesOfBuffer);
                return ERR_PARAM;
            }
        } catch (UnsupportedEncodingException e1) {
            return ERR_PARAM;
        }

        m_Lock.lock();

        //Selects the error correction level
        if (pos_command._barcodePrintPDF417CorrectionGrade(nCorrectGrade) != POS_SUCCESS) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }

        //Selects PDF417 barcode model
        if ((error_code = pos_command._barcodePrintPDF417(AppearanceToHeight, AppearanceToWidth, RowsNumber, ColumnsNumber, Xsize, LineHeight)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        //Print 2 Dimension barcode
        if ((error_code = pos_command._barcodePrint2Dimension(0x4B, nBytesOfBuffer)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        if ((error_code = pos_command.WriteBuffer(buf, 0, nBytesOfBuffer, WRITETIMEOUT)) != nBytesOfBuffer) {
            logError("barcodePrintPDF417 error 1" + error_code);
            error_code = ERR_PROCESSING;
        } else
            error_code = POS_SUCCESS;

        m_Lock.unlock();

        logDebug("barcodePrintPDF417---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Print Maxicode barcode
     *
     * @param pszBuffer:         Printing information
     * @param nBytesOfBuffer:    Information length
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int barcodePrintMaxicode(String pszBuffer, int nBytesOfBuffer) {

        logDebug("barcodePrintMaxicode---enter,parameter:pszBuffer:" + pszBuffer + ";DataLength:" + nBytesOfBuffer);

        byte[] buf = null;

        try {
            buf = pszBuffer.getBytes(nCode);
            if (buf.length < nBytesOfBuffer) {
                return ERR_PARAM;
            }
        } catch (UnsupportedEncodingException e1) {
            // If the encoding is unsupported, buf stays null and the write below fails with a
            // NullPointerException.
            e1.printStackTrace();
        }

        m_Lock.lock();

        //Print 2 Dimension barcode
        if ((error_code = pos_command._barcodePrint2Dimension(0x4D, nBytesOfBuffer)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        if (pos_command.WriteBuffer(buf, 0, nBytesOfBuffer, WRITETIMEOUT) != nBytesOfBuffer)
            error_code = ERR_PROCESSING;
        else
            error_code = POS_SUCCESS;

        m_Lock.unlock();

        logDebug("barcodePrintMaxicode---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Print GS1DataBar barcode

     * @param pszBuffer:         Printing information(include AI)
     * @param nBytesOfBuffer:    Information length
     * @param BarcodeType:       Barcode type
     * @param BasicElementWidth:
     *                               Non  Synthetical Barcode: module width of the barcode
     *                               Synthetical Barcode:      width of the barcode corresponding to 2D barcode part
     * @param BarcodeHeight:     Barcode height(0=<BarcodeHeight<=1489)
     * @param BasicElementHeight:
     *                               Non Synthetical Barcode: Module width of the barcode
     *                                Synthetical Barcode:    height of the barcode corresponding to 2D barcode part
     * @param SeparatorHeight:   Separating column height n∈(1 1000) mm
     * @param SegmentHeight:     Segmented column height        n∈(3 8)
     * @param HRI:               Barcode number,(0 No 1Have)
     * @param AI:                Data Type:1 AIM APPLICATION IDENTIFIERS 0:Not AIM
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int barcodePrintGS1DataBar(String pszBuffer, int nBytesOfBuffer, int BarcodeType, int BasicElementWidth,
                                      int BarcodeHeight, int BasicElementHeight, int SeparatorHeight, int SegmentHeight, int HRI, int AI) {

        logDebug("barcodePrintGS1DataBar---enter,parameter:pszBuffer:" + pszBuffer + ";DataLength:" + nBytesOfBuffer + ";BarcodeType:" + BarcodeType
                + ";BasicElementWidth:" + BasicElementWidth + ";BarcodeHeight:" + BarcodeHeight + ";BasicElementHeight:" + BasicElementHeight
                + ";SeparatorHeight:" + SeparatorHeight + ";SegmentHeight:" + SegmentHeight + ";HRI:" + HRI + ";AI:" + AI);

        byte[] buf = null;

        try {
            buf = pszBuffer.getBytes(nCode);
            if (buf.length < nBytesOfBuffer) {
                return ERR_PARAM;
            }
        } catch (UnsupportedEncodingException e1) {
            return ERR_PARAM;
        }

        m_Lock.lock();

        //sets GS1DataBar barcode
        if ((error_code = pos_command._barcodePrintGS1DataBar1Dimension(BarcodeType, BasicElementWidth, BarcodeHeight, BasicElementHeight,
                SeparatorHeight, SegmentHeight, HRI, AI)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        //Print 2 Dimension barcode
        if ((error_code = pos_command._barcodePrint2Dimension(0x4E, nBytesOfBuffer)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        if (pos_command.WriteBuffer(buf, 0, nBytesOfBuffer, WRITETIMEOUT) != nBytesOfBuffer)
            error_code = ERR_PROCESSING;
        else
            error_code = POS_SUCCESS;

        m_Lock.unlock();

        logDebug("barcodePrintGS1DataBar---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Set custom physical print area
     *
     * @param nLeftIndent:      Left indent leftMargin+nOrgx  <=384
     * @param nPrintingAreawidt:Print area width leftMargin  +nOrgx +nPrintingAreawidth<=384
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int standardModeSetPrintAreaWidth(int nLeftIndent, int nPrintingAreawidt) {

        logDebug("standardModeSetPrintAreaWidth---enter,parameter:" + nLeftIndent + "--" + nPrintingAreawidt);

        // Each value is limited to 0..65535. The combined 384-dot limit in the doc comment is not
        // checked.
        if ((nLeftIndent < 0 || nLeftIndent > 65535) || (nPrintingAreawidt < 0 || nPrintingAreawidt > 65535))
            return ERR_PARAM;

        m_Lock.lock();

        //Set leftMargin
        if ((error_code = pos_command._standardModeSeLeftMargin(nLeftIndent)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        //set print area width
        error_code = pos_command._standardModeSetPrintAreaWidth(nPrintingAreawidt);

        m_Lock.unlock();

        logDebug("standardModeSetPrintAreaWidth---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Set print area in page mode
     *
     * @param nHorStartingPosition:Horizontal starting position  leftMargin + nHorStartingPosition      <=384
     * @param nVerStartingPosition:Vertical starting position  currentLine + nVerStartingPosition
     * @param nWidth:Width of print area     leftMargin + nHorStartingPosition + nWidth         <=384
     * @param nHeight:Height of print area   currentLine + nVerStartingPosition + Height
     * @param nDirection:Printing Direction 0:left to right first; 1;down pagination first
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int pageModeSetPrintArea(int nHorStartingPosition, int nVerStartingPosition, int nWidth, int nHeight, int nDirection) {

        logDebug("pageModeSetPrintArea---enter,parameter:" + nHorStartingPosition + "--" + nVerStartingPosition + "--"
                + nWidth + "--" + nHeight + "--" + nDirection);

        // Direction accepts 0..3 even though the doc comment lists only 0 and 1.
        if ((nHorStartingPosition < 0 || nHorStartingPosition > 65535) ||
                (nVerStartingPosition < 0 || nVerStartingPosition > 65535) ||
                (nWidth < 0 || nWidth > 65535) ||
                (nHeight < 0 || nHeight > 65535) ||
                (nDirection < 0 || nDirection > 3)) {

            logError("pageModeSetPrintArea-error,parameter:" + nHorStartingPosition + "--" + nVerStartingPosition + "--"
                    + nWidth + "--" + nHeight + "--" + nDirection);

            return ERR_PARAM;
        }

        m_Lock.lock();

        //set page mode print area
        if ((error_code = pos_command._pageModeSetPrintArea(nHorStartingPosition, nVerStartingPosition, nWidth, nHeight)) != POS_SUCCESS) {
            m_Lock.unlock();
            logError("pageModeSetPrintArea---out,error_code = " + error_code);
            return error_code;
        }

        // The direction is set only after the print area was accepted.
        error_code = pos_command._pageModeSetPrintDirection(nDirection);

        m_Lock.unlock();

        logDebug("pageModeSetPrintArea---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Set horizontal position of line start in standard mode
     *
     * @param leftMargin:Horizontal start point.0:leftMargin=0
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int standardModeSetStartingPosition(int leftMargin) {

        logDebug("standardModeSetStartingPosition---enter,parameter:" + leftMargin);

        error_code = pos_command._standardModeSetHorStartingPosition(0, leftMargin);

        logDebug("standardModeSetStartingPosition---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Set Horizontal and vertical start point in page mode
     *
     * @param x:Horizontal left margin :Horizontal start point,from left to right
     * @param y:Vertical top margin :Vertical start point,from top to bottom
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int pageModeSetStartingPosition(int x, int y) {

        logDebug("pageModeSetStartingPosition---enter,parameter:" + x + "--" + y);

        m_Lock.lock();

        //right
        if ((error_code = pos_command._standardModeSetHorStartingPosition(0, x)) != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }

        //up to down
        error_code = pos_command._pageModeSetVerStartingPosition(0, y);

        m_Lock.unlock();

        logDebug("pageModeSetStartingPosition---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Print in page mode
     *
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int pageModePrint() {

        logDebug("pageModePrint---enter");

        error_code = pos_command._pageModePrint();

        logDebug("pageModePrint---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Clear bufferin page mode
     *
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int pageModeClearBuffer() {

        // Unlike the other wrappers, this one writes no log entry.
        error_code = pos_command._pageModeClearBuffer();

        return error_code;
    }

    /**
     * Rewrites "{C" runs for CODE128: each pair of ASCII digits after "{C" becomes one byte
     * holding its value, e.g. "{C1234" gives '{','C',12,34. Returns the working buffer and puts
     * the used length in nBytesOfBuffer[0]; only that many leading bytes are meaningful.
     */
    public byte[] getCode128Char(String str, int[] nBytesOfBuffer) {

        int i;
        // Sized to the input character count plus 3. Packing two digits into one byte shrinks the
        // data, but an odd trailing digit adds "{B" plus the digit, so "{C1" gives 5 bytes.
        byte[] ByteBuffer = new byte[str.length() + 3]; //must large enough

        byte[] Nums = new byte[1];

        int Offset = 0;
        // Each pass handles the first "{C" left in str, then str is replaced by the text after
        // that digit run, so the loop works through the markers from left to right.
        while (str.indexOf("{C") >= 0) {
            // copy the text before "{C"
            int nPos = str.indexOf("{C");
            if (nPos > 0) {
                System.arraycopy(str.getBytes(), 0, ByteBuffer, Offset, nPos);
                Offset += nPos;
            }

            // count the digits following "{C"
            byte[] num = new byte[str.length() - nPos - 2];
            System.arraycopy(str.getBytes(), nPos + 2, num, 0, str.length() - nPos - 2);

            // Stops at the first byte outside '0'..'9' (48..57). i ends up as the length of the
            // digit run.
            for (i = 0; i < str.length() - nPos - 2; i++) {
                char digit = new String(num).charAt(i);
                if (digit < 48 || digit > 57)
                    break;
            }

            // A "{C" with no digits after it ends the loop. The marker and the text after it are
            // then handled by the code below the loop.
            if (i == 0)
                break;

            byte[] buf = new byte[i];
            System.arraycopy(num, 0, buf, 0, i);

            String result;
            byte[] pair = new byte[2];
            byte v1, v2;
            int j;

            System.arraycopy("{C".getBytes(), 0, ByteBuffer, Offset, 2);
            Offset += 2;

            // pack each pair of digits into one byte
            for (j = 0; j < i - 1; j += 2) {
                System.arraycopy(buf, j, pair, 0, 2);
                result = new String(pair);
                // Two digits such as "07" parse to 7, so every packed byte is in the range 0..99.
                ByteBuffer[Offset++] = (byte) Integer.valueOf(result).intValue();
            }

            Nums[0] = 0;

            // With an odd digit count, e.g. 5 digits, j stops at 4 and the leftover fifth digit is
            // saved in Nums.
            if (i % 2 != 0)
                System.arraycopy(buf, j, Nums, 0, 1);

            // The digit run reaches the end of the string, so the result is complete.
            if ((nPos + i + 2) == str.length()) {
                if (Offset == 0 && str.indexOf("{C") >= 0)
                    Offset += 2;

                // an odd trailing digit is sent in code set B
                if (i % 2 != 0) {
                    // The leftover digit is written as "{B" plus the digit. That is 3 bytes,
                    // because Nums holds exactly one ASCII digit.
                    System.arraycopy(("{B" + new String(Nums)).getBytes(), 0, ByteBuffer, Offset, 3);
                    Offset += 3;
                }

                nBytesOfBuffer[0] = Offset;
                return ByteBuffer;
            }

            // Both buffers get one spare byte so the leftover digit can be moved in front of the
            // remaining text without losing its last byte. With no leftover digit the spare byte
            // is left out of str.
            byte[] TmpBuffer = new byte[str.length() - (nPos + i + 2) + 1];
            byte[] LastBuffer = new byte[str.length() - (nPos + i + 2) + 1];

            System.arraycopy(str.getBytes(), nPos + i + 2, TmpBuffer, 0, str.length() - (nPos + i + 2));

            // The leftover digit is carried into the next pass. If the rest already starts with a
            // code set marker such as "{B", the digit goes right after that marker; otherwise it
            // goes at the very start of the rest.
            if (i % 2 != 0) {
                System.arraycopy(Nums, 0, LastBuffer, 0, 1);

                if (TmpBuffer[0] == '{' && (TmpBuffer[1] == 'A' ||
                        TmpBuffer[1] == 'B' || TmpBuffer[1] == 'C' ||
                        TmpBuffer[1] == 'a' || TmpBuffer[1] == 'b' ||
                        TmpBuffer[1] == 'c')) {
                    System.arraycopy(TmpBuffer, 2, LastBuffer, 1, TmpBuffer.length - 2 - 1);
                    System.arraycopy(LastBuffer, 0, TmpBuffer, 2, LastBuffer.length - 2);
                } else {
                    System.arraycopy(TmpBuffer, 0, LastBuffer, 1, TmpBuffer.length - 1);
                    System.arraycopy(LastBuffer, 0, TmpBuffer, 0, LastBuffer.length - 1);
                }
            }

            str = new String(TmpBuffer, 0, TmpBuffer.length - 1 + i % 2);
        }

        // No "{C" left, so the remaining text is copied through unchanged.
        if (str.indexOf("{C") < 0) {
            System.arraycopy(str.getBytes(), 0, ByteBuffer, Offset, str.length());
            Offset += str.length();
        } else {
            // The loop ended at a "{C" with no digits. The text before it was copied in the loop;
            // the marker and the text after it are copied through unchanged.
            int nPos = str.indexOf("{C");
            System.arraycopy(str.getBytes(), nPos, ByteBuffer, Offset, str.length() - nPos);
            Offset += str.length() - nPos;
        }

        nBytesOfBuffer[0] = Offset;

        return ByteBuffer;
    }

    /**
     * Reset the connection
     *
     * @param reset_address
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemResetDevice(String reset_address) {

        error_code = pos_command._systemResetDevice(reset_address);

        return error_code;
    }

    /**
     * Self-printing
     *
     * @return errcode :The parameter is not validated POS_SUCCESS:Success ERR_PROCESSING:Processing failed ERR_PORTNOTOPEN:Port hasn't been opened
     */
    public int systemPrintSelftest() {

        error_code = pos_command._systemPrintSelfTest();

        return error_code;
    }

    public int recordCommunicationData(Context mcontext, int isRecord, String Path) {

        // Does nothing and always returns POS_SUCCESS.
        return POS_SUCCESS;
    }

    /**
     * Starts LogManager only when isRecord is 1. Every call returns POS_SUCCESS.
     */
    public int LogTrace(Context mcontext, int isRecord, String Path) {

        if (isRecord == 1) {
            LogManager.init(mcontext, Path);
        }
        return POS_SUCCESS;
    }
}
