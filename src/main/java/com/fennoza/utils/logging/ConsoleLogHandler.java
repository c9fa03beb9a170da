/*
 * Builds each line from the record's timestamp, optional level and message, appends any stack
 * trace, and prints the result straight to standard output without going through a formatter.
 */
package com.fennoza.utils.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Handler that writes formatted log records to standard output, optionally
 * including the record's level.
 */
public class ConsoleLogHandler extends StreamHandler {

    private StringBuffer buffer;
    private boolean includeLevel;
    private DateFormat dateFormat;

    public ConsoleLogHandler(boolean includeLevel) {
        setOutputStream(System.out);
        buffer = new StringBuffer();
        this.includeLevel = includeLevel;
        dateFormat = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss.SSS");
    }

    /**
     * Only flushes, so closing the handler never closes the shared standard output stream.
     */
    public void close() {
        flush();
    }

    public synchronized void publish( LogRecord record ){
        // Records with a null message are dropped entirely, including any attached exception.
        if (record.getMessage() != null) {
            buffer.append(dateFormat.format(new Date(record.getMillis())) + " - " + (includeLevel ? record.getLevel().toString() + " - " : "") + record.getMessage() + System.getProperty("line.separator"));
            Throwable throwable = record.getThrown();
            if (throwable != null) {
                StringWriter writer = new StringWriter();
                PrintWriter pw = new PrintWriter(writer);
                throwable.printStackTrace(pw);
                buffer.append(writer);
            }
            System.out.print(buffer.toString());
            // The buffer is cleared after each record so it never carries text into the next one.
            buffer.setLength(0);
            flush();
        }
    }

}
