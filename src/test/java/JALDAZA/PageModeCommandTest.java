/*
 * Checks the bytes JALDAZA_2 sends to set page-mode and standard-mode print areas and starting
 * positions, and to print or clear the page buffer. The 16-bit values here go out low byte first.
 */
package JALDAZA;

import org.junit.Test;

public class PageModeCommandTest extends PrinterTestBase {

    @Test
    public void pageModeSetPrintArea() throws Exception {
        // 10, 20, 300 and 400 become 0a00 1400 2c01 9001. The direction 1 follows in its own 1b54
        // command.
        expect(1000, pos.pageModeSetPrintArea(10, 20, 300, 400, 1), "1b570a0014002c019001" + "1b5401");
        expectParamError(pos.pageModeSetPrintArea(-1, 20, 300, 400, 1));
        expectParamError(pos.pageModeSetPrintArea(10, 20, 300, 400, 4));
    }

    @Test
    public void startingPositions() throws Exception {
        // 262 is 0x0106, so the vertical position goes out as 0601.
        expect(1000, pos.pageModeSetStartingPosition(5, 262), "1b240500" + "1d240601");
        expect(1000, pos.standardModeSetStartingPosition(300), "1b242c01");
        // 65536, one past the two-byte range, is refused.
        expectParamError(pos.standardModeSetStartingPosition(65536));
    }

    @Test
    public void standardModeSetPrintAreaWidth() throws Exception {
        // 500 is 0x01f4, so it is sent as f401 after the left value 8.
        expect(1000, pos.standardModeSetPrintAreaWidth(8, 500), "1d4c0800" + "1d57f401");
        expectParamError(pos.standardModeSetPrintAreaWidth(8, 65536));
    }

    @Test
    public void pageModePrintAndClearBuffer() throws Exception {
        expect(1000, pos.pageModePrint(), "1b0c");
        expect(1000, pos.pageModeClearBuffer(), "18");
    }
}
