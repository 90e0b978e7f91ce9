/*
 * Checks the commands JALDAZA_2 sends for text: raw printing, font and style selection,
 * magnification, alignment, character sets, spacing, rotation and color. It also checks the string
 * encoding used for barcode data.
 */
package JALDAZA;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextCommandTest extends PrinterTestBase {

    @Test
    public void textPrintSendsTheBytes() throws Exception {
        expect(1000, pos.textPrint("Hi\n".getBytes(), 3), "48690a");
        // A null buffer is refused with ERR_PARAM.
        assertEquals(JALDAZA_2.ERR_PARAM, pos.textPrint(null, 1));
    }

    @Test
    public void textSelectFontSetsEveryStyleBit() throws Exception {
        int all = JALDAZA_2.FontStyleBold | JALDAZA_2.FontStyleUnderlineOneDotThick | JALDAZA_2.FontStyleUpsideDown
                | JALDAZA_2.FontStyleReverse | JALDAZA_2.FontStyleSmooth;
        // Each font selection sends five style commands after the font command, always in the same
        // order, with 01 for a set bit and 00 for a clear one. Here all five are 01.
        expect(1000, pos.textSelectFont(JALDAZA_2.FontTypeStandardASCII, all), "1b4d00" + "1d4201" + "1d6201" + "1b4501" + "1b7b01" + "1b2d01");
        // The Chinese font uses 1c26 in place of a 1b4d command and 1c2d for its underline, where
        // two-dot thickness gives 02.
        expect(1000, pos.textSelectFont(JALDAZA_2.FontTypeChinese, JALDAZA_2.FontStyleUnderlineTwoDotThick), "1c26" + "1d4200" + "1d6200" + "1b4500" + "1b7b00" + "1c2d02");
        // The user-defined font is selected with 1b2501. FontStyleSmooth alone turns on only 1d62.
        expect(1000, pos.textSelectFont(JALDAZA_2.FontTypeUserDefined, JALDAZA_2.FontStyleSmooth), "1b2501" + "1d4200" + "1d6201" + "1b4500" + "1b7b00" + "1b2d00");
        expect(1000, pos.textSelectFont(JALDAZA_2.FontTypeCompressedASCII, JALDAZA_2.FontStyleNormal), "1b4d01" + "1d4200" + "1d6200" + "1b4500" + "1b7b00" + "1b2d00");
        // 4 as the font is refused.
        expectParamError(pos.textSelectFont(4, JALDAZA_2.FontStyleBold));
    }

    @Test
    public void textSelectFontMagnifyTimes() throws Exception {
        // Both values share one byte, the first in the high four bits and the second in the low
        // four: 2 and 3 give 23.
        expect(1000, pos.textSelectFontMagnifyTimes(2, 3), "1d2123");
        expectParamError(pos.textSelectFontMagnifyTimes(8, 0));
    }

    @Test
    public void textStandardModeAlignment() throws Exception {
        expect(1000, pos.textStandardModeAlignment(JALDAZA_2.TextAlignmentCenter), "1b6101");
        expectParamError(pos.textStandardModeAlignment(3));
    }

    @Test
    public void textSelectCharSetAndCodePage() throws Exception {
        // The UK set is 03 in 1b52, but code page 2 goes out as 0c, not as the number passed.
        expect(1000, pos.textSelectCharSetAndCodePage(JALDAZA_2.CharacterSetUK, 2), "1b5203" + "1b740c");
        expectParamError(pos.textSelectCharSetAndCodePage(14, 0));
        // the code page is checked after the character set went out
        assertEquals(JALDAZA_2.ERR_PARAM, pos.textSelectCharSetAndCodePage(0, 4));
        // The character set 0 was already sent when the code page 4 was refused. expectParamError
        // would therefore find 1b5200 instead of 1b40, so the bytes are checked directly.
        expect("1b5200");
    }

    @Test
    public void textSetLineHeightAndCharacterSpace() throws Exception {
        expect(1000, pos.textSetLineHeight(48), "1b3330");
        // 1 and 2 go out together in 1c53, and 3 goes out separately in 1b20.
        expect(1000, pos.textSetCharacterSpace(1, 2, 3), "1c530102" + "1b2003");
        // 256 as the second value is refused.
        expectParamError(pos.textSetCharacterSpace(0, 256, 0));
    }

    @Test
    public void textStandardModeRotateAndUpsideDown() throws Exception {
        // RotatePrintL90 is sent as 03, and 4 is refused.
        expect(1000, pos.textStandardModeRotate(JALDAZA_2.RotatePrintL90), "1b5603");
        expect(1000, pos.textStandardModeUpsideDown(1), "1b7b01");
        expectParamError(pos.textStandardModeRotate(4));
    }

    @Test
    public void textColorPrint() throws Exception {
        expect(1000, pos.textSetColorPrint(1), "1b7201");
        expect(1000, pos.textEnterOrQuitColorPrint(1), "1d284e02003032");
        // 2 is refused for entering or quitting color print.
        expectParamError(pos.textEnterOrQuitColorPrint(2));
    }

    @Test
    public void setCodingFormatChangesTheBarcodeEncoding() throws Exception {
        // "é" under the default encoding becomes a8a6, and after setCodingFormat("UTF-8") it
        // becomes c3a9. Both are two bytes, matching the length 2 passed.
        pos.barcodePrintMaxicode("\u00e9", 2);
        expect("1d6b4d0200" + "a8a6");
        pos.setCodingFormat("UTF-8");
        pos.barcodePrintMaxicode("\u00e9", 2);
        expect("1d6b4d0200" + "c3a9");
    }
}
