/*
 * Checks how JALDAZA_2 turns Android bitmaps into printer image commands, under Robolectric's
 * native graphics mode so that Bitmap pixels are really stored. The fixed 16 x 2 pattern is the
 * input for most tests, and its packed forms RASTER (rows, eight dots a byte) and COLUMNS (one
 * byte per dot column) appear in the expected bytes. Other tests cover scaling, dithering of gray,
 * storing images in printer RAM and flash, decoding an image file into a bitmap, and defining
 * characters from bitmaps.
 */
package JALDAZA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCommandTest extends PrinterTestBase {
    // 16 x 2 dots: row 0 black at 0 and 9; row 1 red (dark) at 1, faint black at 2, black at 15
    private static final String RASTER = "80404001";
    // the same dots column by column, top dot in the top bit
    private static final String COLUMNS = "80400000000000000080000000000040";

    /**
     * Builds the pattern that RASTER and COLUMNS encode. The half-transparent black at (2, 1) has
     * no bit in either, so it is printed as white.
     */
    private static Bitmap pattern() {
        Bitmap bmp = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(9, 0, Color.BLACK);
        bmp.setPixel(1, 1, Color.RED);
        bmp.setPixel(2, 1, Color.argb(100, 0, 0, 0));
        bmp.setPixel(15, 1, Color.BLACK);
        return bmp;
    }

    /**
     * Returns a bitmap of one solid color, for cases where every dot should be set or every dot
     * clear.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    @Test
    public void imageStandardModePrintPlacesTheRaster() throws Exception {
        Bitmap bmp = pattern();
        // 10 and 20 go out low byte first as 0a00 and 1400. Then 02000200 gives 2 bytes (16 dots)
        // per row and 2 rows before the RASTER data.
        expect(1000, pos.imageStandardModePrint(bmp, 10, 20, 0), "1b240a00" + "1d241400" + "1d763000" + "02000200" + RASTER);
        // The caller's bitmap is left usable after printing.
        assertFalse(bmp.isRecycled());
        // 63 in the last argument is refused.
        expectParamError(pos.imageStandardModePrint(bmp, 10, 20, 63));
    }

    @Test
    public void imageStandardModeRasterPrintScalesToTheWidth() throws Exception {
        // Width 0 keeps the 16 x 2 size, and the mode 1 shows up as the last byte of 1d763001.
        expect(1000, pos.imageStandardModeRasterPrint(pattern(), 0, 1), "1d763001" + "02000200" + RASTER);
        // 16 x 4 black scaled to 64 dots wide keeps the ratio: 8 bytes by 16 rows
        expect(1000, pos.imageStandardModeRasterPrint(filled(16, 4, Color.BLACK), 64, 0),
                "1d763000" + "08001000" + "ff".repeat(8 * 16));
        // A width of 2041 and a mode of 4 are both refused.
        expectParamError(pos.imageStandardModeRasterPrint(pattern(), 2041, 0));
        expectParamError(pos.imageStandardModeRasterPrint(pattern(), 0, 4));
        // A null bitmap does not give ERR_PARAM here but ERR_PROCESSING.
        assertEquals(JALDAZA_2.ERR_PROCESSING, pos.imageStandardModeRasterPrint(null, 0, 0));
    }

    @Test
    public void imageCompressedRasterPrintPacksTheRows() throws Exception {
        // The size header is the same as for the plain raster. It is followed by 0600, the count
        // of the six packed bytes that come after it.
        expect(1000, pos.imageCompressedRasterPrint(pattern(), 0), "1d763100" + "02000200" + "0600" + "0080ff400001");
    }

    /**
     * One row of 8 dots fits one byte, and aa sets dots 0, 2, 4 and 6, so the first dot goes
     * black.
     */
    @Test
    public void imageStandardModeGrayPrintDiffusesTheError() throws Exception {
        // a flat gray just under the threshold alternates black and white
        expect(1000, pos.imageStandardModeGrayPrint(filled(8, 1, Color.rgb(127, 127, 127)), 0), "1d763000" + "01000100" + "aa");
    }

    @Test
    public void imageDownloadToPrinterRAMThenPrint() throws Exception {
        // 1d2a0201 gives the size in groups of 8 dots: 16 wide gives 2, and 2 high rounds up to 1.
        // COLUMNS follows.
        expect(1000, pos.imageDownloadToPrinterRAM(1, pattern(), 0), "1d2a0201" + COLUMNS);
        // The image number 1 is not sent; only the mode 3 follows 1d2f.
        expect(1000, pos.imageRAMPrint(1, 3), "1d2f03");
        // Number 2 is refused both for printing and for downloading.
        expectParamError(pos.imageRAMPrint(2, 0));
        expectParamError(pos.imageDownloadToPrinterRAM(2, pattern(), 0));
    }

    @Test
    public void imageDownloadToPrinterFlashThenPrint() throws Exception {
        // The count 2 comes first. Each image then follows as width and height in groups of 8
        // dots, two bytes each and low byte first, and then its column bytes. That gives 02000100
        // for the 16 x 2 pattern, and 01000100 followed by eight ff for the 8 x 8 black square.
        expect(1000, pos.imageDownloadToPrinterFlash(2, new Bitmap[] {pattern(), filled(8, 8, Color.BLACK)}, 0),
                "1c7102" + "02000100" + COLUMNS + "01000100" + "ffffffffffffffff");
        // Image 2 with mode 1 gives 1c700201, while number 0 is refused.
        expect(1000, pos.imageFlashPrint(2, 1), "1c700201");
        expectParamError(pos.imageFlashPrint(0, 0));
    }

    @Test
    public void imageCreateRasterBitmapDecodesTheFile() throws Exception {
        File file = File.createTempFile("image", ".png");
        // A new TYPE_INT_RGB image starts all black, so only the corner pixel set to white
        // differs.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        image.setRGB(39, 19, 0xFFFFFF);
        ImageIO.write(image, "png", file);
        // Sizes 0 and 0 keep the file's 40 x 20, while 64 and 16 give exactly that size.
        Bitmap bmp = pos.imageCreateRasterBitmap(file.getPath(), 0, 0);
        assertEquals(40, bmp.getWidth());
        assertEquals(20, bmp.getHeight());
        assertEquals(Color.BLACK, bmp.getPixel(0, 0));
        assertEquals(Color.WHITE, bmp.getPixel(39, 19));
        bmp = pos.imageCreateRasterBitmap(file.getPath(), 64, 16);
        assertEquals(64, bmp.getWidth());
        assertEquals(16, bmp.getHeight());
        // Overwriting the file with text makes decoding fail, and the call then returns null.
        Files.write(file.toPath(), "not an image".getBytes());
        assertNull(pos.imageCreateRasterBitmap(file.getPath(), 0, 0));
        file.delete();
    }

    @Test
    public void userDefinedCharacters() throws Exception {
        Bitmap marked = filled(12, 24, Color.WHITE);
        marked.setPixel(0, 0, Color.BLACK);
        marked.setPixel(11, 23, Color.BLACK);
        // Each character is 12 columns of 3 bytes. The top-left dot sets the high bit of the first
        // byte, and the bottom-right dot sets the low bit of the last byte.
        String first = "800000" + "000000".repeat(10) + "000001";
        String second = "ff".repeat(36);
        // After 1b26, 03 gives the 24-dot height in bytes. 41 and 42 are the first code 65 and the
        // last code 66, and each character is prefixed by its width 0c.
        expect(1000, pos.textUserDefinedCharacterDefine(65, 12, 24, 2, new Bitmap[] {marked, filled(12, 24, Color.BLACK)}),
                "1b26034142" + "0c" + first + "0c" + second);
        expect(1000, pos.textUserDefinedCharacterEnable(1), "1b2501");
        expect(1000, pos.textUserDefinedCharacterCancel(65), "1b3f41");
        // 31 as a code to cancel is refused, and so is 126 as the first of two codes.
        expectParamError(pos.textUserDefinedCharacterCancel(31));
        expectParamError(pos.textUserDefinedCharacterDefine(126, 12, 24, 2, new Bitmap[] {marked, marked}));
    }
}
