/*
 * Searches the network for up to eight printers, lists what it finds and stops when there are
 * none. Otherwise it opens the first printer on the given TCP port, prints a centred bold title, a
 * text line, a CODE128 barcode and a QR code, then feeds and cuts. It then reads one status byte
 * and the printer name before closing. Most result codes are printed, but none of them stops the
 * run.
 */
package example;

import JALDAZA.JALDAZA_2;
import POSAPI.POSNetAPI;
import android_wifi_api.SearchPortInfo;

/**
 * Finds a network printer, prints a short receipt on it and reads its status and name.
 * Usage: ReceiptExample [tcpPort]
 */
public class ReceiptExample {

    public static void main(String[] args) {
        // 9100 is the default port; a non-numeric argument throws NumberFormatException before any
        // search starts.
        int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        POSNetAPI port = new POSNetAPI();
        SearchPortInfo[] printers = new SearchPortInfo[8];
        // Every slot gets an object before the search, and results are read back from printers[0]
        // to printers[found - 1].
        for (int i = 0; i < printers.length; i++) {
            printers[i] = new SearchPortInfo();
        }
        int found = port.NetSearchPort(printers, printers.length);
        System.out.println("NetSearchPort found " + found + " printer(s)");
        for (int i = 0; i < found; i++) {
            System.out.println("  " + printers[i].GetPrtName() + " IP " + printers[i].GetIPAddress()
                    + " MAC " + printers[i].GetMACAddress());
        }
        if (found == 0) {
            return;
        }

        System.out.println("OpenDevice: " + port.OpenDevice(printers[0].GetIPAddress(), tcpPort));
        JALDAZA_2 pos = new JALDAZA_2(port);
        System.out.println("systemReset: " + pos.systemReset());
        System.out.println("textStandardModeAlignment: " + pos.textStandardModeAlignment(JALDAZA_2.TextAlignmentCenter));
        System.out.println("textSelectFont: " + pos.textSelectFont(JALDAZA_2.FontTypeStandardASCII, JALDAZA_2.FontStyleBold));
        byte[] title = "RECEIPT\n".getBytes();
        System.out.println("textPrint: " + pos.textPrint(title, title.length));
        pos.textSelectFont(JALDAZA_2.FontTypeStandardASCII, JALDAZA_2.FontStyleNormal);
        pos.textStandardModeAlignment(JALDAZA_2.TextAlignmentLeft);
        byte[] line = "1 x Coffee          2.50\n".getBytes();
        System.out.println("textPrint: " + pos.textPrint(line, line.length));
        System.out.println("barcodePrint1Dimension: " + pos.barcodePrint1Dimension("{C123456", 8,
                JALDAZA_2.BarcodeCODE128, 2, 60, 0, 2));
        String qr = "RECEIPT-0001";
        System.out.println("barcodePrintQR: " + pos.barcodePrintQR(qr, qr.length(), 0, 4, 2, 0));
        System.out.println("systemFeedLine: " + pos.systemFeedLine(3));
        System.out.println("systemCutPaper: " + pos.systemCutPaper(JALDAZA_2.CutPartAfterFeed, 0));

        byte[] status = new byte[1];
        // %02x prints the byte as two unsigned hex digits, so a status of -1 shows as ff.
        System.out.println("systemQueryStatus: " + pos.systemQueryStatus(status, 0, 1)
                + " status byte " + String.format("%02x", status[0]));
        System.out.println("getPrinterName: " + pos.getPrinterName(JALDAZA_2.FIRSTPORT));
        System.out.println("CloseDevice: " + port.CloseDevice());
    }
}
