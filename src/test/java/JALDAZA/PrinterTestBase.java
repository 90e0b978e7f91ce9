package JALDAZA;

import static org.junit.Assert.assertEquals;

import POSAPI.POSNetAPI;
import org.junit.After;
import org.junit.Before;
import support.LoopbackPrinter;

/** JALDAZA_2 on POSNetAPI connected to a loopback printer. */
public abstract class PrinterTestBase {
    protected LoopbackPrinter printer;
    protected POSNetAPI port;
    protected JALDAZA_2 pos;

    /**
     * Each test gets a new printer and port, so bytes left from one test cannot show up in the
     * next.
     */
    @Before
    public void connect() throws Exception {
        printer = new LoopbackPrinter();
        port = new POSNetAPI();
        assertEquals(JALDAZA_2.POS_SUCCESS, port.OpenDevice("127.0.0.1", printer.port()));
        pos = new JALDAZA_2(port);
    }

    @After
    public void disconnect() throws Exception {
        // The port is closed before the printer it is connected to.
        port.CloseDevice();
        printer.close();
    }

    /** The printer received exactly these bytes next. */
    protected void expect(String hex) throws InterruptedException {
        // take counts bytes, which is half the hex length: "1b40" takes 2.
        assertEquals(hex, printer.take(hex.length() / 2));
    }

    /** A call answered with code, then the printer received exactly hex. */
    protected void expect(int code, int result, String hex) throws InterruptedException {
        assertEquals(code, result);
        expect(hex);
    }

    /** The call was refused and nothing reached the printer before the next command. */
    protected void expectParamError(int result) throws InterruptedException {
        assertEquals(JALDAZA_2.ERR_PARAM, result);
        // Any byte the refused call had sent would come before 1b40 and fail the comparison.
        assertEquals(JALDAZA_2.POS_SUCCESS, pos.systemReset());
        expect("1b40");
    }
}
