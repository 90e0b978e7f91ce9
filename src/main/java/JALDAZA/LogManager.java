package JALDAZA;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Records the log: every channel reaches java.util.logging through the slf4j-jdk14 binding, and
 * from init on each record, at every level, is also written to a file in the given folder.
 */
public class LogManager {

    public static final String LOG_FILE_NAME = "jaldaza_log.txt";

    private static FileHandler fileHandler;

    /**
     * @param path folder of the log file; the context's files folder when null or empty
     */
    public static synchronized void init(Context mcontext, String path) {
        File folder = (path == null || path.isEmpty()) ? mcontext.getFilesDir() : new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            JALDAZA_2.logError("LogManager can not create " + folder);
            return;
        }
        Logger root = Logger.getLogger("");
        try {
            FileHandler handler = new FileHandler(new File(folder, LOG_FILE_NAME).getPath(), true);
            handler.setFormatter(new SimpleFormatter());
            handler.setLevel(Level.ALL);
            // The new handler is opened before the old one is removed, so a failed open leaves the
            // previous file still logging, and a second init swaps files instead of adding another
            // handler.
            if (fileHandler != null) {
                root.removeHandler(fileHandler);
                fileHandler.close();
            }
            fileHandler = handler;
            root.addHandler(handler);
            // The root logger defaults to INFO, so without this the file would get no records
            // below INFO.
            root.setLevel(Level.ALL);
        } catch (IOException e) {
            JALDAZA_2.logError("LogManager can not open the log file: " + e);
        }
    }
}
