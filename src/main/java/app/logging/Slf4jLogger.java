/*
 * Adapts AppLogger calls to an SLF4J logger. init looks up the backing logger by name, and each
 * log call prefixes the message with the bracketed channel name before passing it to the matching
 * SLF4J level. The name given to init selects the SLF4J logger, while the channelName passed on
 * each call only shapes the text prefix. init must run before any log call.
 */
package app.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Slf4jLogger implements AppLogger{
    /**
     * Stays null until init runs, so any log call made before that throws NullPointerException.
     */
    private Logger logger;

    @Override
    public void init(String channelName) {
        logger = LoggerFactory.getLogger(channelName);
    }

    @Override
    public void warn(String channelName, String message) {
        // For example, channel ui_log and message started give the text [ui_log] started.
        String fullMessage = "[" + channelName + "]" + " " + message;
        logger.warn(fullMessage);
    }

    @Override
    public void warnWithArgs(String channelName, String message, Object... args) {
        String fullMessage = "[" + channelName + "]" + " " + message;
        // SLF4J fills each {} placeholder in the prefixed message with the next value from args.
        logger.warn(fullMessage, args);
    }

    @Override
    public void debug(String channelName, String message) {
        String fullMessage = "[" + channelName + "]" + " " +  message;
        logger.debug(fullMessage);
    }

    @Override
    public void debugWithArgs(String channelName, String message, Object... args) {
        String fullMessage = "[" + channelName + "]" + " " + message;
        logger.debug(fullMessage, args);
    }

    @Override
    public void info(String channelName, String message) {
        String fullMessage = "[" + channelName + "]" + " " + message;
        logger.info(fullMessage);
    }

    @Override
    public void infoWithArgs(String channelName, String message, Object... args) {
        String fullMessage = "[" + channelName + "]" + " " + message;
        logger.info(fullMessage, args);
    }

    @Override
    public void errorWithArgs(String channelName, String message, Object... args) {
        String fullMessage = "[" + channelName + "]" + " " + message;
        logger.error(fullMessage, args);
    }

    @Override
    public void error(String channelName, String message, Throwable throwable) {
        String fullMessage = "[" + channelName + "]" + " " + message;
        // This overload hands the throwable to SLF4J, which records its stack trace along with the
        // message.
        logger.error(fullMessage, throwable);
    }
}
