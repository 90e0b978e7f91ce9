/*
 * Defines a logging contract in which every call takes a channel name. init binds an
 * implementation to a channel first, and the WithArgs variants pass extra values for message
 * formatting.
 */
package app.logging;

public interface AppLogger {

    void init(String channelName);

    void warn(String channelName,String message);

    void warnWithArgs(String channelName,String message,  Object ... args);

    void debug(String channelName,String message);

    void debugWithArgs(String channelName,String message, Object ... args);

    void info(String channelName,String message);

    void infoWithArgs(String channelName,String message, Object ... args);

    void errorWithArgs(String channelName,String message, Object ... args);

    void error(String channelName,String message, Throwable throwable);

}
