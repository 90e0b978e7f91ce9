/*
 * Turns each printer operation into ESC/POS bytes and writes them through the one POSInterfaceAPI
 * transport given to the constructor. Most public methods first range-check their arguments and
 * return ERR_PARAM, with nothing written, when one is out of range. Otherwise they build the
 * bytes, either as an int list cast to bytes or in a ByteArrayOutputStream, and hand them to
 * sendCommand, which reports POS_SUCCESS or ERR_PROCESSING. Images are reduced to dots by
 * rasterData or columnData through isBlack. Multi-byte numbers go out low byte first. Only the
 * status and name queries read anything back from the port.
 */
package JALDAZA;

import POSAPI.POSInterfaceAPI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * ESC/POS command layer under JALDAZA_2: each method checks its parameters, builds the command
 * bytes and writes them through the transport in one WriteBuffer call.
 */
public class POSCommand {

    //Query read timeout
    private static final int READTIMEOUT = 3000;
    //Printer name buffer length
    private static final int NAMEBUFFERMAX = 128;

    /**
     * Every write and read goes through this transport; only the constructor sets it, and all
     * methods share it.
     */
    private final POSInterfaceAPI pos_port;

    public POSCommand(POSInterfaceAPI _port) {
        pos_port = _port;
    }

    /**
     * Passes the caller's bytes straight to the transport and returns its result unchanged,
     * without the length check and status mapping that sendCommand adds.
     */
    public int WriteBuffer(byte[] pszBuffer, int nOffset, int nBytesToWrite, int nTimeout) {
        return pos_port.WriteBuffer(pszBuffer, nOffset, nBytesToWrite, nTimeout);
    }

    /**
     * Inclusive at both ends: inRange(255, 0, 255) is true and inRange(256, 0, 255) is false.
     */
    private static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    // Writes the whole command at once: POS_SUCCESS only when every byte went out
    private int sendCommand(byte[] cmd, int nTimeout) {
        if (pos_port.WriteBuffer(cmd, 0, cmd.length, nTimeout) == cmd.length)
            return JALDAZA_2.POS_SUCCESS;
        // The logged hex dump is the full command, including any image or file bytes it carries.
        JALDAZA_2.logError("sendCommand error, command:" + JALDAZA_2.bytesToHexString(cmd));
        return JALDAZA_2.ERR_PROCESSING;
    }

    /**
     * The cast keeps only each int's low 8 bits, so callers pass values already checked to 0..255.
     * Callers split a 16-bit value themselves into value & 0xFF and value >> 8, so 300 becomes
     * 0x2C, 0x01.
     */
    private int sendCommand(int... values) {
        byte[] cmd = new byte[values.length];
        for (int i = 0; i < values.length; i++)
            cmd[i] = (byte) values[i];
        return sendCommand(cmd, JALDAZA_2.WRITETIMEOUT);
    }

    private int sendCommand(ByteArrayOutputStream cmd) {
        return sendCommand(cmd.toByteArray(), JALDAZA_2.WRITETIMEOUT);
    }

    /**
     * Appends a 16-bit value low byte first, so 300 gives 0x2C then 0x01. Bits above 16 are
     * dropped, so callers keep the value within 0..65535.
     */
    private static void putShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /* ---------------- system and paper ---------------- */

    public int _systemReset() {
        return sendCommand(0x1B, 0x40);
    }

    /**
     * Any value other than the two JALDAZA_2 mode constants is rejected with no write.
     */
    public int _systemSelectPrintMode(int nMode) {
        if (nMode == JALDAZA_2.PRINT_MODE_STANDARD)
            return sendCommand(0x1B, 0x53);
        if (nMode == JALDAZA_2.PRINT_MODE_PAGE)
            return sendCommand(0x1B, 0x4C);
        return JALDAZA_2.ERR_PARAM;
    }

    public int _systemSelectPaperType(int nPaperType) {
        if (!inRange(nPaperType, 0, 2))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x63, 0x30, nPaperType);
    }

    public int _systemSetMotionUnit(int x, int y) {
        if (!inRange(x, 0, 255) || !inRange(y, 0, 255))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x50, x, y);
    }

    public int _systemFeedLine() {
        return sendCommand(0x0A);
    }

    /**
     * nDistance is range-checked in every mode but is sent only with CutPartAfterFeed. The two
     * immediate modes send nMode itself as the last byte.
     */
    public int _systemCutPaper(int nMode, int nDistance) {
        if (!inRange(nDistance, 0, 2))
            return JALDAZA_2.ERR_PARAM;
        if (nMode == JALDAZA_2.CutFullImmdediately || nMode == JALDAZA_2.CutPartImmdediately)
            return sendCommand(0x1D, 0x56, nMode);
        if (nMode == JALDAZA_2.CutPartAfterFeed)
            return sendCommand(0x1D, 0x56, 0x42, nDistance);
        return JALDAZA_2.ERR_PARAM;
    }

    /**
     * nPin, t1 and t2 each go out as one byte, and t1 and t2 are limited to 150 rather than the
     * 255 a byte allows.
     */
    public int _cashdrawerOpen(int nPin, int t1, int t2) {
        if (!inRange(nPin, 0, 1) || !inRange(t1, 0, 150) || !inRange(t2, 0, 150))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x70, nPin, t1, t2);
    }

    public int _systemPrintSelfTest() {
        return sendCommand(0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02);
    }

    /**
     * Reads the whole file into memory and sends it in one write with the caller's timeout. A
     * missing or unreadable file, a null or malformed name (which throws a RuntimeException) and
     * an empty file all give ERR_PARAM before anything is written.
     */
    public int _systemDownloadFile(String FileName, int TimeOut) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(FileName).toPath());
        } catch (IOException | RuntimeException e) {
            JALDAZA_2.logError("_systemDownloadFile error:" + e);
            return JALDAZA_2.ERR_PARAM;
        }
        if (data.length == 0)
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(data, TimeOut);
    }

    // reset_address is "host:port": the connection is closed and opened again to it
    public int _systemResetDevice(String reset_address) {
        // lastIndexOf splits at the final colon, so "printer:9100" gives host "printer" and port
        // 9100. nPos <= 0 rejects a null address, an address with no colon and an empty host.
        int nPos = reset_address == null ? -1 : reset_address.lastIndexOf(':');
        if (nPos <= 0)
            return JALDAZA_2.ERR_PARAM;
        int nPort;
        try {
            // An empty or non-numeric port text throws NumberFormatException and returns ERR_PARAM
            // before the connection is touched.
            nPort = Integer.parseInt(reset_address.substring(nPos + 1));
        } catch (NumberFormatException e) {
            return JALDAZA_2.ERR_PARAM;
        }
        // CloseDevice's result is ignored; the method returns whatever OpenDevice returns for the
        // new host and port.
        pos_port.CloseDevice();
        return pos_port.OpenDevice(reset_address.substring(0, nPos), nPort);
    }

    public int _systemQueryStatus(byte[] pszBuffer, int nOffset, int nByteToRead) {
        // The requested slice must fit inside pszBuffer, so nOffset 0 with nByteToRead 1 needs a
        // buffer of at least one byte.
        if (nOffset < 0 || nByteToRead < 1 || nOffset + nByteToRead > pszBuffer.length)
            return JALDAZA_2.ERR_PARAM;
        int nRet = sendCommand(0x10, 0x04, 0x01);
        if (nRet != JALDAZA_2.POS_SUCCESS)
            return nRet;
        // Any positive count is taken as success, even when fewer than nByteToRead bytes were
        // read.
        if (pos_port.ReadBuffer(pszBuffer, nOffset, nByteToRead, READTIMEOUT) > 0)
            return JALDAZA_2.POS_SUCCESS;
        JALDAZA_2.logError("_systemQueryStatus no answer");
        return JALDAZA_2.ERR_PROCESSING;
    }

    // The printer answers "_" + name + 00
    public String _getPrinterName(int Port_type) {
        // Returns null both when the query can't be written and when nothing is read back, so
        // callers can't tell the two cases apart.
        if (sendCommand(0x1D, 0x49, 0x43) != JALDAZA_2.POS_SUCCESS)
            return null;
        byte[] buffer = new byte[NAMEBUFFERMAX];
        // Port_type goes to the five-argument ReadBuffer. A transport that does not override it
        // ignores the number and reads as the four-argument form does.
        int nRead = pos_port.ReadBuffer(buffer, 0, buffer.length, READTIMEOUT, Port_type);
        if (nRead <= 0)
            return null;
        // A leading '_' is skipped, and the name ends at the first zero byte or at nRead. A reply
        // of "_ABC" plus 00 with nRead 5 gives nStart 1, nEnd 4 and "ABC". A reply without the
        // underscore is taken from byte 0. The bytes are decoded with the platform default
        // charset.
        int nStart = buffer[0] == '_' ? 1 : 0;
        int nEnd = nStart;
        while (nEnd < nRead && buffer[nEnd] != 0)
            nEnd++;
        return new String(buffer, nStart, nEnd - nStart);
    }

    /* ---------------- text ---------------- */

    public int _textSelectCharSet(int nCharacterSet) {
        if (!inRange(nCharacterSet, 0, 13))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x52, nCharacterSet);
    }

    public int _textSelectCodePage(int nCodePage) {
        if (!inRange(nCodePage, 0, 3))
            return JALDAZA_2.ERR_PARAM;
        // The code page goes out offset by 10, so 0..3 become 10..13.
        return sendCommand(0x1B, 0x74, 10 + nCodePage);
    }

    public int _textSetLineHeight(int nHeight) {
        if (!inRange(nHeight, 0, 255))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x33, nHeight);
    }

    public int _textSetCharacterSpace(int leftSpace, int rightSpace, int nInterval) {
        if (!inRange(leftSpace, 0, 255) || !inRange(rightSpace, 0, 255) || !inRange(nInterval, 0, 255))
            return JALDAZA_2.ERR_PARAM;
        // Two commands go in one write: left and right spacing first, then nInterval behind its
        // own prefix.
        return sendCommand(0x1C, 0x53, leftSpace, rightSpace, 0x1B, 0x20, nInterval);
    }

    public int _textStandardModeAlignment(int nAlignment) {
        if (!inRange(nAlignment, 0, 2))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x61, nAlignment);
    }

    public int _textSetColorPrint(int nColor) {
        if (!inRange(nColor, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x72, nColor);
    }

    public int _textSelectFontMagnifyTimes(int widthsize, int heightsize) {
        if (!inRange(widthsize, 0, 7) || !inRange(heightsize, 0, 7))
            return JALDAZA_2.ERR_PARAM;
        // Width goes in the high nibble and height in the low one, so widthsize 2 with heightsize
        // 1 gives 0x21.
        return sendCommand(0x1D, 0x21, (widthsize << 4) | heightsize);
    }

    public int _textStandardModeRotate(int nRotate) {
        if (!inRange(nRotate, 0, 3))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x56, nRotate);
    }

    public int _textStandardModeUpsideDown(int nEnable) {
        if (!inRange(nEnable, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x7B, nEnable);
    }

    /**
     * Each of the four JALDAZA_2 font constants maps to its own two- or three-byte sequence; any
     * other value writes nothing.
     */
    public int _textSelectFontType(int fontType) {
        switch (fontType) {
            case JALDAZA_2.FontTypeStandardASCII:
                return sendCommand(0x1B, 0x4D, 0x00);
            case JALDAZA_2.FontTypeCompressedASCII:
                return sendCommand(0x1B, 0x4D, 0x01);
            case JALDAZA_2.FontTypeUserDefined:
                return sendCommand(0x1B, 0x25, 0x01);
            case JALDAZA_2.FontTypeChinese:
                return sendCommand(0x1C, 0x26);
            default:
                return JALDAZA_2.ERR_PARAM;
        }
    }

    public int _textStyleReverse(int nEnable) {
        if (!inRange(nEnable, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x42, nEnable);
    }

    public int _textStyleSmooth(int nEnable) {
        if (!inRange(nEnable, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x62, nEnable);
    }

    public int _textStyleBold(int nEnable) {
        if (!inRange(nEnable, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x45, nEnable);
    }

    // nThickness 0: off, 1: one dot, 2: two dots; the Chinese font has its own command
    public int _textStyleUnderline(int nThickness, int fontType) {
        if (!inRange(nThickness, 0, 2))
            return JALDAZA_2.ERR_PARAM;
        if (fontType == JALDAZA_2.FontTypeChinese)
            return sendCommand(0x1C, 0x2D, nThickness);
        return sendCommand(0x1B, 0x2D, nThickness);
    }

    public int _textEnterOrQuitColorPrint(int color) {
        if (!inRange(color, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        // color 0 ends the command with 0x31 and color 1 with 0x32.
        return sendCommand(0x1D, 0x28, 0x4E, 0x02, 0x00, 0x30, 0x31 + color);
    }

    public int _textUserDefinedCharacterEnable(int index) {
        if (!inRange(index, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x25, index);
    }

    public int _textUserDefinedCharacterCancel(int nAreaCodeScope) {
        if (!inRange(nAreaCodeScope, 32, 126))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x3F, nAreaCodeScope);
    }

    // Each image is scaled to nWidth x nHeight and sent as nWidth columns of y bytes
    public int _textUserDefinedCharacterDefine(int nAreaCodeScope, int nWidth, int nHeight, int m_icount, Bitmap[] m_image) {
        // nLast is the last code defined: starting at 65 with 3 images covers 65..67, and the
        // whole range must stay within 32..126.
        int nLast = nAreaCodeScope + m_icount - 1;
        if (!inRange(nAreaCodeScope, 32, 126) || m_icount < 1 || nLast > 126 || !inRange(nWidth, 1, 255)
                || !inRange(nHeight, 1, 255) || m_image == null || m_image.length < m_icount)
            return JALDAZA_2.ERR_PARAM;
        // Dots per column are rounded up to whole bytes. nHeight 24 gives y 3, and nHeight 20 also
        // gives 3, with the last 4 bits of each column left 0.
        int y = (nHeight + 7) / 8;
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.write(0x1B);
        cmd.write(0x26);
        cmd.write(y);
        cmd.write(nAreaCodeScope);
        cmd.write(nLast);
        // A null image partway through returns ERR_PARAM before sendCommand runs, so no part of
        // the command reaches the printer.
        for (int k = 0; k < m_icount; k++) {
            if (m_image[k] == null)
                return JALDAZA_2.ERR_PARAM;
            // createScaledBitmap can return the caller's own bitmap when the size already matches.
            // The scaled bitmap is recycled only when it is a new object, so the caller's image
            // stays usable.
            Bitmap scaled = Bitmap.createScaledBitmap(m_image[k], nWidth, nHeight, true);
            cmd.write(nWidth);
            cmd.write(columnData(scaled, nWidth, y), 0, nWidth * y);
            if (scaled != m_image[k])
                scaled.recycle();
        }
        return sendCommand(cmd);
    }

    /* ---------------- images ---------------- */

    // A dot is printed when the pixel is opaque enough and dark
    private static boolean isBlack(int pixel) {
        // Opaque pure red has luminance 76 and prints, while an opaque gray of 128 does not. Any
        // pixel with alpha under 128 never prints, whatever its colour.
        return Color.alpha(pixel) >= 128 && luminance(pixel) < 128;
    }

    private static int luminance(int pixel) {
        // A weighted sum of the channels in thousandths, giving 0..255: white gives 255, black 0,
        // and pure red (299 * 255) / 1000 = 76.
        return (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
    }

    // Rows of (width + 7) / 8 bytes, the leftmost dot in the top bit
    private static byte[] rasterData(Bitmap bmp) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        // Each row is padded to whole bytes. Width 10 gives rowBytes 2, and pixel i 9 of row j
        // sets bit 0x80 >> 1 = 0x40 in byte j * 2 + 1; pad bits stay 0.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        for (int j = 0; j < height; j++)
            for (int i = 0; i < width; i++)
                if (isBlack(bmp.getPixel(i, j)))
                    data[j * rowBytes + i / 8] |= (byte) (0x80 >> (i % 8));
        return data;
    }

    // nColumns columns of nBytes bytes each, top to bottom, the top dot in the top bit
    private static byte[] columnData(Bitmap bmp, int nColumns, int nBytes) {
        int width = bmp.getWidth(), height = bmp.getHeight();
        byte[] data = new byte[nColumns * nBytes];
        // Columns and rows beyond the bitmap are left 0, so the result always has nColumns *
        // nBytes bytes, even when the bitmap is smaller than the requested area.
        for (int i = 0; i < nColumns && i < width; i++)
            for (int j = 0; j < nBytes * 8 && j < height; j++)
                if (isBlack(bmp.getPixel(i, j)))
                    data[i * nBytes + j / 8] |= (byte) (0x80 >> (j % 8));
        return data;
    }

    /**
     * The header is the command bytes and mode m, then the width in bytes and the height in dots,
     * each as two bytes low first. The raster rows from rasterData or the dither follow.
     */
    private static void writeRaster(ByteArrayOutputStream cmd, int m, int width, int height, byte[] data) {
        cmd.write(0x1D);
        cmd.write(0x76);
        cmd.write(0x30);
        cmd.write(m);
        putShort(cmd, (width + 7) / 8);
        putShort(cmd, height);
        cmd.write(data, 0, data.length);
    }

    // Returns a new bitmap scaled to nWidth (0 keeps the width) with the same aspect ratio
    public Bitmap _imageInitWithUIImage(Bitmap mbitmap, int nWidth) {
        if (mbitmap == null)
            return null;
        // nWidth 0 keeps the source width. The height follows the aspect ratio, rounded down and
        // never below 1, so 400 x 300 scaled to width 200 gives 200 x 150.
        int width = nWidth == 0 ? mbitmap.getWidth() : nWidth;
        int height = Math.max(1, mbitmap.getHeight() * width / mbitmap.getWidth());
        Bitmap m_image = Bitmap.createScaledBitmap(mbitmap, width, height, true);
        // With no scaling needed, createScaledBitmap may return the same object, so it is copied
        // and the caller always gets a separate bitmap.
        if (m_image == mbitmap)
            m_image = mbitmap.copy(Bitmap.Config.ARGB_8888, false);
        return m_image;
    }

    public Bitmap _createRasterBitmap(String imgPath, int nWidth, int nHeight) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap == null) {
            JALDAZA_2.logError("_createRasterBitmap can not decode " + imgPath);
            return null;
        }
        // Scales only when both sizes are positive, and then to exactly nWidth x nHeight without
        // keeping the aspect ratio. Otherwise the decoded size is kept.
        if (nWidth > 0 && nHeight > 0)
            return Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
        return bitmap;
    }

    public int _imageStandardModeRasterPrint(Bitmap mbitmap, int nMode) {
        if (!inRange(nMode, 0, 3))
            return JALDAZA_2.ERR_PARAM;
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        writeRaster(cmd, nMode, mbitmap.getWidth(), mbitmap.getHeight(), rasterData(mbitmap));
        return sendCommand(cmd);
    }

    public int _imageDownLoadAndPrint(Bitmap mbitmap, int i_xpos, int i_ypos) {
        if (!inRange(i_xpos, 0, 65535) || !inRange(i_ypos, 0, 65535))
            return JALDAZA_2.ERR_PARAM;
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        // The two positions use the absolute-mode prefixes of _standardModeSetHorStartingPosition
        // and _pageModeSetVerStartingPosition, each with a two-byte value, and precede a mode-0
        // raster of the bitmap, all in one write.
        cmd.write(0x1B);
        cmd.write(0x24);
        putShort(cmd, i_xpos);
        cmd.write(0x1D);
        cmd.write(0x24);
        putShort(cmd, i_ypos);
        writeRaster(cmd, 0, mbitmap.getWidth(), mbitmap.getHeight(), rasterData(mbitmap));
        return sendCommand(cmd);
    }

    // Floyd-Steinberg error diffusion of the gray levels to black and white dots
    public int _imageStandardModeGrayPrint(Bitmap mbitmap) {
        int width = mbitmap.getWidth(), height = mbitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        // Pixels with alpha under 128 start as white 255, so on their own they never print.
        int[][] gray = new int[height][width];
        for (int j = 0; j < height; j++)
            for (int i = 0; i < width; i++) {
                int pixel = mbitmap.getPixel(i, j);
                gray[j][i] = Color.alpha(pixel) >= 128 ? luminance(pixel) : 255;
            }
        byte[] data = new byte[rowBytes * height];
        for (int j = 0; j < height; j++)
            for (int i = 0; i < width; i++) {
                int oldValue = gray[j][i];
                // Each pixel turns black below 128, and its rounding error spreads forward: 7/16
                // to the right, 3/16 down-left, 5/16 down and 1/16 down-right. Gray 100 gives
                // error 100 and adds 43, 18, 31 and 6. Gray 200 gives error -55 and adds -24, -10,
                // -17 and -3, because integer division truncates toward zero.
                int newValue = oldValue < 128 ? 0 : 255;
                int error = oldValue - newValue;
                if (newValue == 0)
                    data[j * rowBytes + i / 8] |= (byte) (0x80 >> (i % 8));
                // The bounds checks drop any error that would fall outside the image rather than
                // wrapping it to the next row.
                if (i + 1 < width)
                    gray[j][i + 1] += error * 7 / 16;
                if (j + 1 < height) {
                    if (i > 0)
                        gray[j + 1][i - 1] += error * 3 / 16;
                    gray[j + 1][i] += error * 5 / 16;
                    if (i + 1 < width)
                        gray[j + 1][i + 1] += error / 16;
                }
            }
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        writeRaster(cmd, 0, width, height, data);
        return sendCommand(cmd);
    }

    // PackBits: a run of 2..128 equal bytes is 1-n then the byte, else n-1 then n literal bytes
    static byte[] packBits(byte[] data) {
        // For 05 05 05 07 08, the run of three gives FE 05 (1 - 3 = -2 written as its low byte),
        // then the two unequal bytes give 01 07 08.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            int run = 1;
            while (i + run < data.length && run < 128 && data[i + run] == data[i])
                run++;
            if (run > 1) {
                // write(int) keeps the low 8 bits, so a run of 128 is written as 0x81.
                out.write(1 - run);
                out.write(data[i]);
                i += run;
                continue;
            }
            int start = i;
            // A literal stretch stops before a byte that equals the one after it, leaving that
            // pair to start a run. It holds at most 128 bytes, with a count byte of 127.
            while (i < data.length && i - start < 128 && (i + 1 >= data.length || data[i + 1] != data[i]))
                i++;
            out.write(i - start - 1);
            out.write(data, start, i - start);
        }
        return out.toByteArray();
    }

    /**
     * The raster is PackBits-compressed and sent after 0x31 and a zero byte, followed by the width
     * in bytes, the height in dots and the compressed length, each as two bytes low first.
     */
    public int _imageCompressedRasterPrint(Bitmap mbitmap) {
        byte[] packed = packBits(rasterData(mbitmap));
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.write(0x1D);
        cmd.write(0x76);
        cmd.write(0x31);
        cmd.write(0x00);
        putShort(cmd, (mbitmap.getWidth() + 7) / 8);
        putShort(cmd, mbitmap.getHeight());
        putShort(cmd, packed.length);
        cmd.write(packed, 0, packed.length);
        return sendCommand(cmd);
    }

    // The printer keeps one image in RAM, so index is 1
    public int _imageDownloadToPrinterRAM(Bitmap mbitmap, int index) {
        // Width and height are both rounded up to bytes, and each must fit in one byte. A 100 x 50
        // bitmap gives x 13 and y 7, sent as 104 columns of 7 bytes, 728 bytes of dots.
        int x = (mbitmap.getWidth() + 7) / 8, y = (mbitmap.getHeight() + 7) / 8;
        if (index != 1 || x > 255 || y > 255)
            return JALDAZA_2.ERR_PARAM;
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.write(0x1D);
        cmd.write(0x2A);
        cmd.write(x);
        cmd.write(y);
        cmd.write(columnData(mbitmap, x * 8, y), 0, x * 8 * y);
        return sendCommand(cmd);
    }

    /**
     * mode 0..3 goes out as the only argument byte; index is checked but not sent.
     */
    public int _imageRAMPrint(int index, int mode) {
        if (index != 1 || !inRange(mode, 0, 3))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x2F, mode);
    }

    /**
     * All m_icount images go in one write: the count byte, then for each image its width and
     * height in bytes as two-byte values and its column data. The layout matches the RAM download
     * except for the 16-bit sizes.
     */
    public int _imageDownloadToPrinterFlash(int m_icount, Bitmap[] m_image) {
        if (!inRange(m_icount, 1, 255) || m_image == null || m_image.length < m_icount)
            return JALDAZA_2.ERR_PARAM;
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.write(0x1C);
        cmd.write(0x71);
        cmd.write(m_icount);
        for (int k = 0; k < m_icount; k++) {
            int x = (m_image[k].getWidth() + 7) / 8, y = (m_image[k].getHeight() + 7) / 8;
            putShort(cmd, x);
            putShort(cmd, y);
            cmd.write(columnData(m_image[k], x * 8, y), 0, x * 8 * y);
        }
        return sendCommand(cmd);
    }

    public int _imageFlashPrint(int index, int mode) {
        if (!inRange(index, 1, 255) || !inRange(mode, 0, 3))
            return JALDAZA_2.ERR_PARAM;
        // index and mode each go out as one byte after the two-byte prefix.
        return sendCommand(0x1C, 0x70, index, mode);
    }

    /* ---------------- barcodes ---------------- */

    public int _barcodeSetModuleWidth(int nWidthX) {
        if (!inRange(nWidthX, 2, 6))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x77, nWidthX);
    }

    public int _barcodeSelectBarcodeHeight(int nHeight) {
        if (!inRange(nHeight, 1, 255))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x68, nHeight);
    }

    public int _barcodeSelectHriFontType(int nHriFontType) {
        if (!inRange(nHriFontType, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x66, nHriFontType);
    }

    public int _barcodeSetHriFontPosition(int nHriFontPosition) {
        if (!inRange(nHriFontPosition, 0, 3))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x48, nHriFontPosition);
    }

    /**
     * Sends only the type and length header; the barcode bytes themselves are not part of this
     * write. nType must lie between BarcodeUPC_A and BarcodeCODE128, inclusive.
     */
    public int _barcodePrint1Dimension(int nType, int nBytesOfBuffer) {
        if (!inRange(nType, JALDAZA_2.BarcodeUPC_A, JALDAZA_2.BarcodeCODE128) || !inRange(nBytesOfBuffer, 1, 255))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x6B, nType, nBytesOfBuffer);
    }

    // nType 0x4B PDF417, 0x4C QR, 0x4D MaxiCode, 0x4E GS1 DataBar
    public int _barcodePrint2Dimension(int nType, int nBytesOfBuffer) {
        if (!inRange(nType, 0x4B, 0x4E) || !inRange(nBytesOfBuffer, 1, 65535))
            return JALDAZA_2.ERR_PARAM;
        // The length goes out low byte first, so 300 becomes 0x2C, 0x01.
        return sendCommand(0x1D, 0x6B, nType, nBytesOfBuffer & 0xFF, nBytesOfBuffer >> 8);
    }

    public int _barcodePrintQR(int BasicElementWidth, int SymbolType, int iLanguageMode) {
        if (!inRange(BasicElementWidth, 1, 10) || !inRange(SymbolType, 1, 2) || !inRange(iLanguageMode, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        // Three settings go in one write, in this order: BasicElementWidth, SymbolType sent as
        // 0x30 + SymbolType (so 1 and 2 give 0x31 and 0x32), then iLanguageMode.
        return sendCommand(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, BasicElementWidth,
                0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x30 + SymbolType, 0x00,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x4C, iLanguageMode);
    }

    public int _barcodePrintPDF417CorrectionGrade(int nCorrectGrade) {
        if (!inRange(nCorrectGrade, 0, 8))
            return JALDAZA_2.ERR_PARAM;
        // nCorrectGrade 0..8 goes out as 0x30..0x38.
        return sendCommand(0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, 0x30, 0x30 + nCorrectGrade);
    }

    // Rows outside 3..90 and columns outside 1..30 are sent as 0, chosen by the printer
    public int _barcodePrintPDF417(int AppearanceToHeight, int AppearanceToWidth, int RowsNumber, int ColumnsNumber,
                                   int Xsize, int LineHeight) {
        if (!inRange(AppearanceToHeight, 0, 255) || !inRange(AppearanceToWidth, 0, 255)
                || !inRange(Xsize, 0, 255) || !inRange(LineHeight, 0, 255))
            return JALDAZA_2.ERR_PARAM;
        int nRows = inRange(RowsNumber, 3, 90) ? RowsNumber : 0;
        int nColumns = inRange(ColumnsNumber, 1, 30) ? ColumnsNumber : 0;
        return sendCommand(0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x46, AppearanceToHeight, AppearanceToWidth,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42, nRows,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, nColumns,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43, Xsize,
                0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44, LineHeight);
    }

    public int _barcodePrintGS1DataBar1Dimension(int BarcodeType, int BasicElementWidth, int BarcodeHeight,
                                                 int BasicElementHeight, int SeparatorHeight, int SegmentHeight,
                                                 int HRI, int AI) {
        if (!inRange(BarcodeType, 0, 255) || !inRange(BasicElementWidth, 0, 255) || !inRange(BarcodeHeight, 0, 1489)
                || !inRange(BasicElementHeight, 0, 255) || !inRange(SeparatorHeight, 1, 1000)
                || !inRange(SegmentHeight, 3, 8) || !inRange(HRI, 0, 1) || !inRange(AI, 0, 1))
            return JALDAZA_2.ERR_PARAM;
        // BarcodeHeight and SeparatorHeight take two bytes each, low first, so 1489 goes out as
        // 0xD1, 0x05. The other six values take one byte each.
        return sendCommand(0x1D, 0x28, 0x6B, 0x0C, 0x00, 0x33, 0x43, BarcodeType, BasicElementWidth,
                BarcodeHeight & 0xFF, BarcodeHeight >> 8, BasicElementHeight,
                SeparatorHeight & 0xFF, SeparatorHeight >> 8, SegmentHeight, HRI, AI);
    }

    /* ---------------- position and page mode ---------------- */

    // nMode 0: absolute, 1: relative
    public int _standardModeSetHorStartingPosition(int nMode, int nPosition) {
        if (!inRange(nMode, 0, 1) || !inRange(nPosition, 0, 65535))
            return JALDAZA_2.ERR_PARAM;
        // nMode picks between two command bytes, and the position follows as two bytes low first.
        return sendCommand(0x1B, nMode == 0 ? 0x24 : 0x5C, nPosition & 0xFF, nPosition >> 8);
    }

    public int _pageModeSetVerStartingPosition(int nMode, int nPosition) {
        if (!inRange(nMode, 0, 1) || !inRange(nPosition, 0, 65535))
            return JALDAZA_2.ERR_PARAM;
        // Same layout as the horizontal setter, with a different prefix byte.
        return sendCommand(0x1D, nMode == 0 ? 0x24 : 0x5C, nPosition & 0xFF, nPosition >> 8);
    }

    public int _standardModeSeLeftMargin(int nLeftMargin) {
        if (!inRange(nLeftMargin, 0, 65535))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x4C, nLeftMargin & 0xFF, nLeftMargin >> 8);
    }

    public int _standardModeSetPrintAreaWidth(int nWidth) {
        if (!inRange(nWidth, 0, 65535))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1D, 0x57, nWidth & 0xFF, nWidth >> 8);
    }

    public int _pageModeSetPrintArea(int x, int y, int nWidth, int nHeight) {
        if (!inRange(x, 0, 65535) || !inRange(y, 0, 65535) || !inRange(nWidth, 0, 65535) || !inRange(nHeight, 0, 65535))
            return JALDAZA_2.ERR_PARAM;
        // Four 16-bit values, each low byte first, in the order x, y, width, height.
        return sendCommand(0x1B, 0x57, x & 0xFF, x >> 8, y & 0xFF, y >> 8,
                nWidth & 0xFF, nWidth >> 8, nHeight & 0xFF, nHeight >> 8);
    }

    public int _pageModeSetPrintDirection(int nDirection) {
        if (!inRange(nDirection, 0, 3))
            return JALDAZA_2.ERR_PARAM;
        return sendCommand(0x1B, 0x54, nDirection);
    }

    public int _pageModePrint() {
        return sendCommand(0x1B, 0x0C);
    }

    public int _pageModeClearBuffer() {
        return sendCommand(0x18);
    }
}
