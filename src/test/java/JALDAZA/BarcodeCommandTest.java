/*
 * Checks the bytes that JALDAZA_2's barcode calls send to a loopback printer, and the codes those
 * calls return. Each test calls a method through the pos connection from PrinterTestBase. It then
 * compares the printer's next bytes, in hex, with a string built from the call's arguments. A
 * refused call is followed by a reset whose 1b40 must arrive next, which shows that the refused
 * call sent nothing.
 */
package JALDAZA;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BarcodeCommandTest extends PrinterTestBase {

    @Test
    public void barcodePrint1DimensionForEachType() throws Exception {
        // Each row holds a barcode type as two hex digits and data of a length that type accepts.
        // Parsing base 16 turns "41" into 65, and the same two digits reappear as the byte after
        // 1d6b.
        String[][] cases = {
                {"41", "01234567890"}, {"42", "01234567890"}, {"43", "012345678901"}, {"44", "0123456"},
                {"45", "ABC-1"}, {"46", "1234"}, {"47", "A123B"}, {"48", "ABC"}, {"49", "{BAB"}};
        for (String[] c : cases) {
            int type = Integer.parseInt(c[0], 16);
            int len = c[1].length();
            // The four settings go out in this order: width 3 as 1d7703, height 80 as 1d6850 (80
            // is 0x50), 1 as 1d6601 and 2 as 1d4802. Then comes the length as one byte, e.g. 0b
            // for the eleven digits of the first row.
            expect(1000, pos.barcodePrint1Dimension(c[1], len, type, 3, 80, 1, 2),
                    "1d7703" + "1d6850" + "1d6601" + "1d4802" + "1d6b" + c[0] + String.format("%02x", len)
                            + JALDAZA_2.bytesToHexString(c[1].getBytes()));
        }
    }

    @Test
    public void code128PacksDigitPairsAfterC() throws Exception {
        // "{C12345": 12 and 34 packed, the odd 5 sent in code set B; then text before "{C", an odd
        // run at the end, an even run before more text, and "{C" before no digits
        String[][] cases = {{"{C12345", "07" + "7b430c22" + "7b4235"}, {"A{C1234", "05" + "41" + "7b430c22"},
                {"{C123", "06" + "7b430c" + "7b4233"}, {"{C1234AB", "06" + "7b430c22" + "4142"},
                {"AB{CXY", "06" + "41427b435859"}};
        for (String[] c : cases) {
            // The length byte counts the bytes after packing, not the input characters. For
            // "{C123" the six input characters become 7b430c plus 7b4233, also six bytes, while
            // "{C12345" keeps its count of 7.
            expect(1000, pos.barcodePrint1Dimension(c[0], c[0].length(), JALDAZA_2.BarcodeCODE128, 2, 50, 0, 0),
                    "1d7702" + "1d6832" + "1d6600" + "1d4800" + "1d6b49" + c[1]);
        }
    }

    @Test
    public void barcodePrint1DimensionChecksLengthAndRanges() throws Exception {
        // Each refused call differs from an accepted one in a single place: ten digits for UPC_A,
        // three digits for ITF, width 7, or a length 4 that does not match "ABC".
        expectParamError(pos.barcodePrint1Dimension("0123456789", 10, JALDAZA_2.BarcodeUPC_A, 3, 80, 0, 0));
        expectParamError(pos.barcodePrint1Dimension("123", 3, JALDAZA_2.BarcodeITF, 3, 80, 0, 0));
        expectParamError(pos.barcodePrint1Dimension("ABC", 3, JALDAZA_2.BarcodeCODE39, 7, 80, 0, 0));
        expectParamError(pos.barcodePrint1Dimension("ABC", 4, JALDAZA_2.BarcodeCODE39, 3, 80, 0, 0));
    }

    @Test
    public void barcodePrintQR() throws Exception {
        // The position 10 goes out first as 1b240a00, low byte first. The data length 3 is sent as
        // 0300, and the data is followed by one 00 byte.
        expect(1000, pos.barcodePrintQR("abc", 3, 10, 4, 2, 0),
                "1b240a00" + "1d286b0300314304" + "1d286b040031413200" + "1d286b0300314c00"
                        + "1d6b4c0300" + "616263" + "00");
        // 11 in the fourth argument is refused, and so is a length 4 for the three-byte "abc".
        expectParamError(pos.barcodePrintQR("abc", 3, 10, 11, 2, 0));
        expectParamError(pos.barcodePrintQR("abc", 4, 10, 4, 2, 0));
    }

    @Test
    public void barcodePrintPDF417() throws Exception {
        // The settings 2 and 3 travel together as 0203. 5, 2 and 3 each fill their own 1d286b
        // command, and the data length appears as 0300 before "abc".
        expect(1000, pos.barcodePrintPDF417("abc", 3, 2, 3, 100, 5, 2, 3, 4),
                "1d286b040030453034" + "1d286b040030460203" + "1d286b0300304200" + "1d286b0300304105"
                        + "1d286b0300304302" + "1d286b0300304403" + "1d6b4b0300" + "616263");
        // With 10 and 9 in place of 100 and 4, the call answers ERR_PROCESSING. The reset after it
        // must be the next thing the printer sees.
        assertEquals(JALDAZA_2.ERR_PROCESSING, pos.barcodePrintPDF417("abc", 3, 2, 3, 10, 5, 2, 3, 9));
        expect(1000, pos.systemReset(), "1b40");
    }

    @Test
    public void barcodePrintMaxicode() throws Exception {
        expect(1000, pos.barcodePrintMaxicode("abc", 3), "1d6b4d0300" + "616263");
        expectParamError(pos.barcodePrintMaxicode("abc", 4));
    }

    @Test
    public void barcodePrintGS1DataBar() throws Exception {
        String data = "0112345678901231";
        // 300 is sent low byte first as 2c01 and 10 as 0a00. The data length 16 becomes 1000 after
        // 1d6b4e.
        expect(1000, pos.barcodePrintGS1DataBar(data, 16, 1, 2, 300, 3, 10, 4, 1, 1),
                "1d286b0c003343" + "0102" + "2c01" + "03" + "0a00" + "04" + "01" + "01" + "1d6b4e1000"
                        + JALDAZA_2.bytesToHexString(data.getBytes()));
        // 1490 in place of 300 is refused.
        expectParamError(pos.barcodePrintGS1DataBar(data, 16, 1, 2, 1490, 3, 10, 4, 1, 1));
    }
}
