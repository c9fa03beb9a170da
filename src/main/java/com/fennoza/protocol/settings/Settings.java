/*
 * Abstract base holding a title, a value, a note and an insertion-ordered entries map; the
 * constructor sets only value.
 */
package com.fennoza.protocol.settings;

import java.util.LinkedHashMap;

public abstract class Settings {

    protected String title = null;
    protected String value = null;
    protected String note = null;
    protected LinkedHashMap entries = new LinkedHashMap();

    public Settings(String value) {
        this.value = value;
    }
}
