/*
 * Checks that JALDAZA_2's LogTrace and setLog control what the app's log channels write to a file.
 * LogTrace takes a Robolectric context, a record flag and a folder. After that, messages sent to
 * the channels tried here show up in LogManager.LOG_FILE_NAME in that folder, or in the context's
 * files folder when the folder is null. setLog then chooses which of JALDAZA_2's own lines are
 * kept. JALDAZA_2 is built with null, so no port is involved.
 */
package JALDAZA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.logging.LogChannels;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogTraceTest {

    @Test
    public void logTraceRecordsEveryChannelInTheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(Files.createTempDirectory("trace").toFile(), "logs");
        JALDAZA_2 pos = new JALDAZA_2(null);

        // With NO_RECODE_LOG, the folder is not even created.
        pos.LogTrace(context, JALDAZA_2.NO_RECODE_LOG, folder.getPath());
        assertFalse(folder.exists());

        pos.LogTrace(context, JALDAZA_2.RECORD_LOG, folder.getPath());
        // Lines from two different channels reach the same file, each written as [tag] message.
        LogChannels.deviceChannel.debug("trace", "debug line");
        LogChannels.peripMdbChannel.warn("trace", "warn line");
        String log = new String(Files.readAllBytes(new File(folder, LogManager.LOG_FILE_NAME).toPath()));
        assertTrue(log, log.contains("[trace] debug line"));
        assertTrue(log, log.contains("[trace] warn line"));

        // A null folder sends the file to the context's files directory.
        pos.LogTrace(context, JALDAZA_2.RECORD_LOG, null);
        LogChannels.uiChannel.info("trace", "files folder");
        File inFiles = new File(context.getFilesDir(), LogManager.LOG_FILE_NAME);
        assertTrue(new String(Files.readAllBytes(inFiles.toPath())).contains("[trace] files folder"));
    }

    @Test
    public void setLogChoosesWhichLinesAreRecorded() throws Exception {
        File folder = Files.createTempDirectory("levels").toFile();
        File file = new File(folder, LogManager.LOG_FILE_NAME);
        JALDAZA_2 pos = new JALDAZA_2(null);
        pos.LogTrace(RuntimeEnvironment.getApplication(), JALDAZA_2.RECORD_LOG, folder.getPath());

        // Setting 1 keeps both the entry line and the error line, 3 keeps only the error line, and
        // 0 keeps neither.
        int[] channels = {1, 3, 0};
        boolean[][] expected = {{true, true}, {false, true}, {false, false}};
        for (int i = 0; i < channels.length; i++) {
            pos.setLog(channels[i]);
            long before = file.length();
            // textPrint with a null buffer logs an error that ends with the length, here i. Only
            // the text written since the file length was taken is checked, so earlier rounds do
            // not count.
            pos.textPrint(null, i);
            String log = new String(Files.readAllBytes(file.toPath())).substring((int) before);
            assertEquals(log, expected[i][0], log.contains("textPrint --into"));
            assertEquals(log, expected[i][1], log.contains("textPrint error 1 BytesOfBuffer:" + i));
        }
    }
}
