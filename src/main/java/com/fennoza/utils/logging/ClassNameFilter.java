/*
 * Passes a log record only when its source class name fully matches the regular expression; a null
 * pattern rejects every record.
 */
package com.fennoza.utils.logging;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class ClassNameFilter implements Filter {

    private String pattern;

    public ClassNameFilter(String pattern) {
        this.pattern = pattern;
    }

    public boolean isLoggable(LogRecord record) {
        return pattern != null && record.getSourceClassName().matches(pattern);
    }

}
