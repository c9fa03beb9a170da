/*
 * Writes each accepted record, with any stack trace, to a per-logger file whose path is the
 * configured log_file_prefix plus a dot and the logger name. Both file_logging_enabled and
 * log_file_prefix are read from Config on every record, so changes apply from the next record on.
 * Nothing stays open between records, which is why close and flush do nothing. When the prefix is
 * missing or the file cannot be written, the handler removes itself from the system logger
 * returned by Loggers.getLogger() and logs a warning there.
 */
package com.fennoza.utils.logging;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import com.fennoza.utils.config.Config;

/**
 * Handler that appends formatted log records to a file named after the configured
 * log file prefix and the logger name, optionally including the record's level.
 */
public class LogFileHandler extends Handler {

    private DateFormat dateFormat;
    private StringBuffer buffer;
    private String loggerName;
    private boolean includeLevel;

    private FileOutputStream stream;

    public LogFileHandler(String name, boolean includeLevel) {
        // The name becomes the file suffix, so it is required.
        if (name == null) { throw new NullPointerException("A logger name must be specified"); }
        loggerName = name;
        buffer = new StringBuffer();
        dateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss (Z)");
        this.includeLevel = includeLevel;
    }

    public void close() {}
    public void flush() {}

    public synchronized void publish(LogRecord record) {
        // Any value other than true, in any letter case, or a missing value skips the record.
        String logFileEnabled = Config.getProperty("file_logging_enabled");
        if (logFileEnabled != null && logFileEnabled.equalsIgnoreCase("true")) {
            try {
                buffer.append(dateFormat.format(new Date(record.getMillis())) + " - " + (includeLevel ? record.getLevel().toString() + " - " : "") + record.getMessage() + System.getProperty("line.separator"));
                Throwable throwable = record.getThrown();
                if (throwable != null) {
                    StringWriter writer = new StringWriter();
                    PrintWriter pw = new PrintWriter(writer);
                    throwable.printStackTrace(pw);
                    buffer.append(writer);
                }
                String logFilePrefix = Config.getProperty("log_file_prefix");
                if (logFilePrefix != null) {
                    // A forward slash is looked for first and a backslash only when none is found;
                    // with prefix logs/server the directory logs is created and records go to
                    // logs/server.system. Without any separator the whole prefix is used as the
                    // directory.
                    int index = logFilePrefix.lastIndexOf('/');
                    if (index == -1) {
                        index = logFilePrefix.lastIndexOf('\\');
                    }
                    File dir = new File(index == -1 ? logFilePrefix : logFilePrefix.substring(0, index));
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The file is opened in append mode for every record and closed again afterwards.
                    stream = new FileOutputStream(logFilePrefix + "." + loggerName, true);
                    // PrintStream reports write failures through its error flag rather than
                    // throwing, so the IOException branch is reached by opening, flushing or
                    // closing the file.
                    PrintStream out = new PrintStream(new DataOutputStream(stream));
                    out.print(buffer.toString());
                    stream.flush();
                    buffer.setLength(0);
                    stream.close();
                }
                else {
                    Loggers.getLogger().removeHandler(this);
                    Loggers.getLogger().log(Level.WARNING, "Logfile prefix not set in the configuration, disabling file logging.");
                }
            }
            catch (FileNotFoundException ex) {
                Loggers.getLogger().removeHandler(this);
                Loggers.getLogger().log(Level.WARNING, "File not found exception thrown in FileHandler: " + ex.getMessage());
            }
            catch (IOException ex) {
                Loggers.getLogger().removeHandler(this);
                Loggers.getLogger().log(Level.WARNING, "IO exception thrown in FileHandler: " + ex.getMessage());
            }
        }
    }

}
