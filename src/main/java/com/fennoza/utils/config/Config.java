package com.fennoza.utils.config;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * The config utility gives global access to system configurable constants. Values are read
 * from "com.fennoza." system properties, and known keys that are not set get default values.
 */
public class Config {

    /**
     * setProperty rejects any name missing from this set, so a new configuration key must be added
     * here before it can be read from system properties or given a default.
     */
    private static final Set knownKeys = new HashSet();
    private static Properties properties;
    protected static boolean loaded = false;

    static {
        knownKeys.add("console_logging_enabled");
        knownKeys.add("file_logging_enabled");
        knownKeys.add("log_file_prefix");
        knownKeys.add("logging_level");
        knownKeys.add("debug_classes");
        knownKeys.add("accesslog_loggers");
        knownKeys.add("product_name");
        knownKeys.add("product_version");
        knownKeys.add("model");
        knownKeys.add("build");
    }

    /**
     * Only the last dot segment is kept, so "com.fennoza.x.logging_level" is stored as
     * "logging_level". A last segment that is not a known key throws, which ends the scan; keys
     * stored before it stay set.
     */
    private static void loadSystemProperties() {
        if (!loaded) {
            try {
                Enumeration e = System.getProperties().keys();
                String key;
                while (e.hasMoreElements()) {
                    key = (String)e.nextElement();
                    if (key.startsWith("com.fennoza.")) {
                        String[] keys = key.split("\\.");
                        setProperty(keys[keys.length-1], System.getProperty(key));
                    }
                }
            }
            catch (Exception ex) {
                System.err.println("Got exception trying to load system properties: " + ex.getMessage());
            }
            // Set even after an exception, so system properties are scanned at most once.
            loaded = true;
        }
    }

    /**
     * Get the specified property from the configuration.
     */
    public static synchronized String getProperty(String name) {
        // The order matters. The properties object must exist before loading, because loading
        // calls setProperty, which would otherwise start this same setup again. System properties
        // go in before defaults, so the defaults only fill keys still unset.
        if (properties == null) {
            ensureProperties();
            loadSystemProperties();
            setDefaults();
        }
        return properties.getProperty(name);
    }    

    public static synchronized void setProperty(String name, String value) {
        if (properties == null) {
            ensureProperties();
            loadSystemProperties();
            setDefaults();
        }
        if (!knownKeys.contains(name)) {
            throw new RuntimeException("Property doesn't exist: " + name);
        }
        properties.setProperty(name, value);
    }

    protected static void ensureProperties() {
        if (properties == null) {
            properties = new Properties();
        }
    }

    /**
     * Fills only keys that are still null. "log_file_prefix" gets no default, so it stays null
     * unless a system property sets it.
     */
    protected static void setDefaults() {
        if (getProperty("console_logging_enabled") == null) { setProperty("console_logging_enabled", "true"); }
        if (getProperty("file_logging_enabled") == null) { setProperty("file_logging_enabled", "true"); }
        if (getProperty("logging_level") == null) { setProperty("logging_level", "INFO"); }
        if (getProperty("debug_classes") == null) { setProperty("debug_classes", ""); }
        if (getProperty("accesslog_loggers") == null) { setProperty("accesslog_loggers", "console"); }
        if (getProperty("product_name") == null) { setProperty("product_name", "UNKNOWN"); }
        if (getProperty("product_version") == null) { setProperty("product_version", "UNKNOWN"); }
        if (getProperty("model") == null) { setProperty("model", "UNKNOWN"); }
        if (getProperty("build") == null) { setProperty("build", "UNKNOWN"); }
    }

}
