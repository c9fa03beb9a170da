/*
 * Lazily builds four java.util.logging loggers (system, access, error and debug), each cut off
 * from parent handlers and fed by this package's console and file handlers. Only getLogger is
 * public; it triggers setup on first use and hands out the system logger, which the file handler
 * also uses to report its own failures. Config supplies which access handlers to attach, the regex
 * for debug classes and the system logger's level.
 */
package com.fennoza.utils.logging;

import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import com.fennoza.utils.config.Config;

public class Loggers {

    /**
     * Created eagerly; the loggers themselves are only built by the first getLogger call.
     */
    private static Loggers instance = new Loggers();

    private Logger systemLogger;
    private StreamHandler systemConsoleHandler;
    private LogFileHandler systemFileHandler;

    private Logger accessLogger;
    private StreamHandler accessConsoleHandler;
    private LogFileHandler accessFileHandler;

    private Logger errorLogger;
    private StreamHandler errorConsoleHandler;
    private LogFileHandler errorFileHandler;

    private Logger debugLogger;
    private StreamHandler debugConsoleHandler;
    private Filter debugFilter;

    private boolean initialized = false;
    private Level level;

    private Loggers() {}

    public static Logger getLogger() {
        ensureInitialized();
        // If setup failed before the system logger was assigned, an anonymous logger is returned
        // instead; initialized stays false after a failure, so each call tries setup again.
        return instance.systemLogger == null ? Logger.getAnonymousLogger() : instance.systemLogger;
    }

    private void initLoggers() {
        try {
            // Detaching existing handlers first keeps a repeated setup from stacking duplicates,
            // since Logger.getLogger returns the same instance for a given name.
            removeHandlers(systemLogger);
            removeHandlers(accessLogger);
            removeHandlers(errorLogger);
            removeHandlers(debugLogger);

            systemLogger = Logger.getLogger("EVServerSystemLogger");
            systemLogger.setUseParentHandlers(false);
            systemLogger.addHandler(systemConsoleHandler = new ConsoleLogHandler(true));
            systemLogger.addHandler(systemFileHandler = new LogFileHandler("system", true));

            accessLogger = Logger.getLogger("EVServerAccessLogger");
            accessLogger.setUseParentHandlers(false);
            accessLogger.setLevel(Level.FINEST);
            String accessLoggers = Config.getProperty("accesslog_loggers");
            if (accessLoggers != null) {
                // Entries are trimmed and matched ignoring case, each handler type is added at
                // most once and unknown entries are ignored; the value console, file attaches
                // both.
                String[] loggerNames = accessLoggers.split(",");
                String entry;
                int consoleHandler=0, fileHandler=0;
                for (int i=0; i<loggerNames.length; i++) {
                    entry = loggerNames[i].trim();
                    if (consoleHandler == 0 && entry.equalsIgnoreCase("console")) {
                        accessLogger.addHandler(accessConsoleHandler = new ConsoleLogHandler(false));
                        accessConsoleHandler.setLevel(Level.FINEST);
                        consoleHandler = 1;
                    }
                    else if (fileHandler == 0 && entry.equalsIgnoreCase("file")) {
                        accessLogger.addHandler(accessFileHandler = new LogFileHandler("access", false));
                        accessFileHandler.setLevel(Level.FINEST);
                        fileHandler = 1;
                    }
                }
            }

            errorLogger = Logger.getLogger("EVServerErrorLogger");
            errorLogger.setUseParentHandlers(false);
            errorLogger.addHandler(errorConsoleHandler = new ConsoleLogHandler(false));
            errorLogger.addHandler(errorFileHandler = new LogFileHandler("error", false));
            errorLogger.setLevel(Level.FINEST);
            errorConsoleHandler.setLevel(Level.FINEST);
            errorFileHandler.setLevel(Level.FINEST);

            debugLogger = Logger.getLogger("EVDebugLogger");
            debugLogger.setUseParentHandlers(false);
            debugLogger.setLevel(Level.FINEST);
            debugFilter = new ClassNameFilter(Config.getProperty("debug_classes"));
            debugLogger.addHandler(debugConsoleHandler = new ConsoleLogHandler(false));
            // The filter sits on the logger itself, so a debug record reaches the console only
            // when its source class name fully matches debug_classes.
            debugLogger.setFilter(debugFilter);
            debugConsoleHandler.setLevel(Level.FINEST);

            applyLogLevel();

            initialized = true;
        }
        catch (Exception ex) {
            System.err.println("Got an exception creating loggers, defaulting to anonymous logger: " + ex.getMessage());
        }
    }

    private static void ensureInitialized() {
        if (!instance.initialized) {
            instance.initLoggers();
        }
    }

    private static void removeHandlers(Logger logger) {
        if (logger == null) {
            return;
        }
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
            // File handlers are closed while others are only flushed, which leaves standard output
            // open for the console handlers.
            if (handler instanceof LogFileHandler) {
                handler.close();
            }
            else {
                handler.flush();
            }
        }
    }

    private void applyLogLevel() {
        String logLevel;
        // Setting the DisableLogging system property to any value turns the system logger off.
        if (System.getProperty("com.fennoza.utils.DisableLogging") == null) {
            logLevel = Config.getProperty("logging_level").toUpperCase();
        }
        else {
            logLevel = "OFF";
        }
        try {
            // Level.parse accepts a level name or an integer value; anything else falls back to
            // INFO. Only the system logger and its handlers follow this level, while the other
            // loggers stay at FINEST.
            level = Level.parse(logLevel);
        }
        catch (IllegalArgumentException ex) {
            System.err.println("Failed to parse logging level, defaulting to INFO: " + logLevel);
            level = Level.INFO;
        }
        systemLogger.setLevel(level);
        systemConsoleHandler.setLevel(level);
        systemFileHandler.setLevel(level);
    }

}
