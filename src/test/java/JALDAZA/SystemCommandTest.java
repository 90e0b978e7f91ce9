/*
 * Checks JALDAZA_2's system calls against the loopback printer from PrinterTestBase. The calls
 * cover reset, mode and paper selection, feeding, cutting, the cash drawer, self-test, file
 * download, reconnecting, status queries and reading the printer name. Answers read back are
 * compared with LoopbackPrinter's STATUS and NAME. The last test closes both ends first to show
 * what the calls return once the transport is gone.
 */
package JALDAZA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import support.LoopbackPrinter;

public class SystemCommandTest extends PrinterTestBase {

    @Test
    public void systemResetAndPrintMode() throws Exception {
        expect(1000, pos.systemReset(), "1b40");
        // PRINT_MODE_PAGE and PRINT_MODE_STANDARD become 1b4c and 1b53, while 2 is refused.
        expect(1000, pos.systemSelectPrintMode(JALDAZA_2.PRINT_MODE_PAGE), "1b4c");
        expect(1000, pos.systemSelectPrintMode(JALDAZA_2.PRINT_MODE_STANDARD), "1b53");
        expectParamError(pos.systemSelectPrintMode(2));
    }

    @Test
    public void systemPaperTypeAndMotionUnit() throws Exception {
        expect(1000, pos.systemSelectPaperType(JALDAZA_2.PaperTypeWhiteMarked), "1b633002");
        // 180 and 90 are each sent as one byte, b4 and 5a. 256 in the first place is refused.
        expect(1000, pos.systemSetMotionUnit(180, 90), "1d50b45a");
        expectParamError(pos.systemSelectPaperType(3));
        expectParamError(pos.systemSetMotionUnit(256, 0));
    }

    @Test
    public void systemFeedLineFeedsEachLine() throws Exception {
        // Each line is one 0a, so 3 lines give three bytes, and 0 lines is refused.
        expect(1000, pos.systemFeedLine(3), "0a0a0a");
        expectParamError(pos.systemFeedLine(0));
    }

    @Test
    public void systemCutPaper() throws Exception {
        expect(1000, pos.systemCutPaper(JALDAZA_2.CutFullImmdediately, 0), "1d5600");
        expect(1000, pos.systemCutPaper(JALDAZA_2.CutPartImmdediately, 0), "1d5601");
        // Only the feed-then-cut variant carries a second byte, here 2. An amount of 3 is refused.
        expect(1000, pos.systemCutPaper(JALDAZA_2.CutPartAfterFeed, 2), "1d564202");
        expectParamError(pos.systemCutPaper(2, 0));
        expectParamError(pos.systemCutPaper(JALDAZA_2.CutPartAfterFeed, 3));
    }

    @Test
    public void cashdrawerOpenAndSelftest() throws Exception {
        // 1, 50 and 100 go out unchanged as 01 32 64, while 2 as the first argument is refused.
        expect(1000, pos.cashdrawerOpen(1, 50, 100), "1b70013264");
        expect(1000, pos.systemPrintSelftest(), "1d284102000002");
        expectParamError(pos.cashdrawerOpen(2, 50, 100));
    }

    @Test
    public void systemDownloadFileSendsTheFile() throws Exception {
        File file = File.createTempFile("download", ".bin");
        Files.write(file.toPath(), new byte[] {0x1b, 0x40, 0x41});
        // The file's bytes are passed on unchanged. Once the file is deleted, the same call is
        // refused.
        expect(1000, pos.systemDownloadFile(file.getPath(), 1000), "1b4041");
        file.delete();
        expectParamError(pos.systemDownloadFile(file.getPath(), 1000));
    }

    @Test
    public void systemResetDeviceReconnects() throws Exception {
        // The address carries the port after a colon, and the feed that follows uses the new
        // connection. A host without a port is refused.
        assertEquals(1000, pos.systemResetDevice("127.0.0.1:" + printer.port()));
        expect(1000, pos.systemFeedLine(1), "0a");
        expectParamError(pos.systemResetDevice("127.0.0.1"));
    }

    @Test
    public void systemQueryStatusReadsTheAnswer() throws Exception {
        byte[] status = new byte[4];
        // The query sends 100401 and stores the one answer byte at index 2, leaving index 0
        // untouched.
        expect(1000, pos.systemQueryStatus(status, 2, 1), "100401");
        assertEquals(LoopbackPrinter.STATUS, status[2]);
        assertEquals(0, status[0]);
        // Index 4 is past the end of the 4-byte array and is refused.
        expectParamError(pos.systemQueryStatus(status, 4, 1));
    }

    @Test
    public void getPrinterNameReadsTheName() throws Exception {
        assertEquals(LoopbackPrinter.NAME, pos.getPrinterName(JALDAZA_2.FIRSTPORT));
        // The name is returned, and 1d4943 is what the printer received for it.
        expect("1d4943");
    }

    @Test
    public void failingTransportGivesProcessingError() throws Exception {
        // With both ends closed, the sending and reading calls return ERR_PROCESSING and the name
        // query returns null.
        printer.close();
        port.CloseDevice();
        assertEquals(JALDAZA_2.ERR_PROCESSING, pos.systemReset());
        assertEquals(JALDAZA_2.ERR_PROCESSING, pos.textPrint(new byte[] {0x41}, 1));
        assertEquals(JALDAZA_2.ERR_PROCESSING, pos.systemQueryStatus(new byte[1], 0, 1));
        assertNull(pos.getPrinterName(JALDAZA_2.FIRSTPORT));
    }
}
