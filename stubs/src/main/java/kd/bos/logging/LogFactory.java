/*
 * Stand-in for the host platform: loggers, written through java.util.logging (info at FINE).
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each Log wraps the class-named java.util.logging logger, and the formatted info fills each {}
 * placeholder left to right.
 */
public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message) {
                logger.fine(message);
            }

            @Override
            public void info(String format, Object... args) {
                if (logger.isLoggable(Level.FINE)) {
                    String message = format;
                    for (Object arg : args) {
                        message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                    }
                    logger.fine(message);
                }
            }

            @Override
            public void error(String message) {
                logger.severe(message);
            }
        };
    }
}
