/*
 * Keeps server settings in a lazily built, class-wide Properties map. setSetting stores keys
 * listed in KNOWN_KEYS in that map and passes every other key to Config, while getSetting falls
 * back to Config.getProperty when the map has no entry. Defaults are filled only for keys that are
 * still unset, except encryption_methods, which is written unconditionally. All outside access
 * goes through the two synchronized static methods.
 */
package com.fennoza.protocol.settings;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import com.fennoza.utils.config.Config;

public class ServerConfig extends Config {

    /**
     * Routing table for setSetting: only these keys go into the local map, and any other key is
     * stored through Config.setProperty.
     */
    private static final Set KNOWN_KEYS = new HashSet();
    static {
        KNOWN_KEYS.add("max_latency");
        KNOWN_KEYS.add("retransmission_protocol");
        KNOWN_KEYS.add("request_before_resend");
        KNOWN_KEYS.add("control_port");
        KNOWN_KEYS.add("control_response_timeout");
        KNOWN_KEYS.add("bandwidth_request_delay");
        KNOWN_KEYS.add("report_laggers");
        KNOWN_KEYS.add("packet_buffer_size");
        KNOWN_KEYS.add("max_tcp_data_buffer_size");
        KNOWN_KEYS.add("max_udp_data_buffer_size");
        KNOWN_KEYS.add("udp_port_range");
        KNOWN_KEYS.add("local_address");
        KNOWN_KEYS.add("packet_cache_size");
        KNOWN_KEYS.add("bandwidth_modifier");
        KNOWN_KEYS.add("packet_timeout");
        KNOWN_KEYS.add("log_transactions");
        KNOWN_KEYS.add("transactions_log_dir");
        KNOWN_KEYS.add("password_file");
        KNOWN_KEYS.add("policy_loader");
        KNOWN_KEYS.add("xml_policy_file");
        KNOWN_KEYS.add("authentication_module");
        KNOWN_KEYS.add("basic_ac_db_url");
        KNOWN_KEYS.add("basic_ac_db_driver");
        KNOWN_KEYS.add("basic_ac_db_username");
        KNOWN_KEYS.add("basic_ac_db_password");
        KNOWN_KEYS.add("min_encoder_version");
        KNOWN_KEYS.add("min_manager_version");
        KNOWN_KEYS.add("min_server_version");
        KNOWN_KEYS.add("min_win32_viewer_version");
        KNOWN_KEYS.add("min_ppc_viewer_version");
        KNOWN_KEYS.add("min_java_viewer_version");
        KNOWN_KEYS.add("encryption_methods");
        KNOWN_KEYS.add("secure_control_port");
        KNOWN_KEYS.add("allow_secure_tcp");
        KNOWN_KEYS.add("allow_non_secure_tcp");
        KNOWN_KEYS.add("allow_non_secure_udp");
        KNOWN_KEYS.add("tcp_connect_timeout");
        KNOWN_KEYS.add("local_public_rsa_key");
        KNOWN_KEYS.add("local_private_rsa_key");
        KNOWN_KEYS.add("basic_crypto_id");
        KNOWN_KEYS.add("basic_crypto_key_lookup");
    }

    /**
     * Stays null until the first access. initProperties assigns it before system properties and
     * defaults are loaded, so the nested getSetting and setSetting calls made by those steps see a
     * non-null map and do not start initialization again.
     */
    private static Properties properties = null;

    /**
     * The first call initializes, copies system properties, then applies defaults. In that order,
     * a com.fennoza.* system property beats a built-in default. The nested getSetting/setSetting calls
     * re-enter on the same thread, which the class lock allows.
     */
    public synchronized static String getSetting(String key) {
        if (properties == null) {
            initProperties();
            loadSystemProperties();
            applyDefaults();
        }

        // A known key missing here, and any unknown key, is looked up in Config, which is where
        // setSetting put the unknown keys.
        String ret = properties.getProperty(key);

        return ret != null ?
            ret :
            Config.getProperty(key);
    }

    /**
     * Each check goes through getSetting, so a value already set from system properties, or found
     * in Config through the fallback, blocks the default. Because this runs after
     * loadSystemProperties, the encryption_methods write at the end replaces any
     * com.fennoza.encryption_methods system property.
     */
    protected static void applyDefaults() {
        if (getSetting("max_latency") == null)
            setSetting("max_latency", "3000");

        if (getSetting("retransmission_protocol") == null)
            setSetting("retransmission_protocol", "EV_REALTIME");

        if (getSetting("request_before_resend") == null)
            setSetting("request_before_resend", "2");

        if (getSetting("control_port") == null)
            setSetting("control_port", "9300");

        if (getSetting("control_response_timeout") == null)
            setSetting("control_response_timeout", "3500");

        if (getSetting("bandwidth_request_delay") == null)
            setSetting("bandwidth_request_delay", "1000");

        if (getSetting("report_laggers") == null)
            setSetting("report_laggers", "false");

        if (getSetting("packet_buffer_size") == null)
            setSetting("packet_buffer_size", "1000");

        if (getSetting("max_tcp_data_buffer_size") == null)
            setSetting("max_tcp_data_buffer_size", "16384");

        if (getSetting("max_udp_data_buffer_size") == null)
            setSetting("max_udp_data_buffer_size", "4096");

        if (getSetting("udp_port_range") == null)
            setSetting("udp_port_range", "2048-2148");

        if (getSetting("local_address") == null)
            setSetting("local_address", "*");

        if (getSetting("packet_cache_size") == null)
            setSetting("packet_cache_size", "600");

        if (getSetting("bandwidth_modifier") == null)
            setSetting("bandwidth_modifier", "85");

        if (getSetting("packet_timeout") == null)
            setSetting("packet_timeout", "30000");

        if (getSetting("log_transactions") == null)
            setSetting("log_transactions", "false");

        if (getSetting("transactions_log_dir") == null)
            setSetting("transactions_log_dir", "transactions/");

        if (getSetting("password_file") == null)
            setSetting("password_file", "passwd");

        if (getSetting("policy_loader") == null)
            setSetting("policy_loader", "NULL");

        if (getSetting("xml_policy_file") == null)
            setSetting("xml_policy_file", "policy.xml");

        if (getSetting("authentication_module") == null)
            setSetting("authentication_module", "NULL");

        if (getSetting("basic_ac_db_url") == null)
            setSetting("basic_ac_db_url", "derby:EVDATA;create=true");

        if (getSetting("basic_ac_db_driver") == null)
            setSetting("basic_ac_db_driver", "org.apache.derby.jdbc.EmbeddedDriver");

        if (getSetting("basic_ac_db_username") == null)
            setSetting("basic_ac_db_username", "ev_authdb");

        if (getSetting("basic_ac_db_password") == null)
            setSetting("basic_ac_db_password", "Nh9Z6ViVuZSrtU7g3n+EtK==");

        if (getSetting("allow_secure_tcp") == null)
            setSetting("allow_secure_tcp", "true");

        if (getSetting("allow_non_secure_tcp") == null)
            setSetting("allow_non_secure_tcp", "true");

        if (getSetting("allow_non_secure_udp") == null)
            setSetting("allow_non_secure_udp", "true");

        if (getSetting("secure_control_port") == null)
            setSetting("secure_control_port", "9301");

        if (getSetting("tcp_connect_timeout") == null)
            setSetting("tcp_connect_timeout", "30000");

        if (getSetting("local_private_rsa_key") == null)
            setSetting("local_private_rsa_key", "");

        if (getSetting("local_public_rsa_key") == null)
            setSetting("local_public_rsa_key", "");

        if (getSetting("basic_crypto_id") == null)
            setSetting("basic_crypto_id", "");

        if (getSetting("basic_crypto_key_lookup") == null)
            setSetting("basic_crypto_key_lookup", "known_servers");

        // this one is always set; you can't override it
        setSetting(
            "encryption_methods",
            "EV_AES_V3_256, " +
            "EV_AES_V3_128, " +
            "EV_AES_V2_256, " +
            "EV_AES_V2_128, " +
            "EV_AES_256, " +
            "EV_AES_128, " +
            "EV_AES_V3_256_NO_AUTH, " +
            "EV_AES_V3_128_NO_AUTH, " +
            "EV_AES_V2_256_NO_AUTH, " +
            "EV_AES_V2_128_NO_AUTH, " +
            "EV_AES_256_NO_AUTH, " +
            "EV_AES_128_NO_AUTH"
            );

        // Runs after the local defaults and the fixed encryption list have been stored.
        Config.setDefaults();
    }

    public synchronized static void setSetting(String key, String value) {
        if (properties == null) {
            initProperties();
            loadSystemProperties();
            applyDefaults();
        }

        // Membership is exact and case-sensitive, so "Control_Port" is handed to Config rather
        // than stored here.
        if (KNOWN_KEYS.contains(key))
            properties.setProperty(key, value);
        else
            Config.setProperty(key, value);
    }

    /**
     * Guarded so that a second call keeps the existing map and its values.
     */
    protected static void initProperties() {
        if (properties == null) {
            properties = new Properties();
            Config.ensureProperties();
        }
    }

    // copies "com.fennoza.*" system properties, keyed by their last name part
    private static void loadSystemProperties() {
        // The loaded flag makes the copy run only once. It is set even after an exception, so a
        // failure partway through keeps the properties copied so far and is not retried.
        if (!loaded) {
            try {
                // Keys are cast to String; a non-String key throws ClassCastException, which the
                // catch below reports.
                Enumeration e = System.getProperties().keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    if (key.startsWith("com.fennoza.")) {
                        // The dot is escaped because split takes a regular expression, and a bare
                        // "." would match every character.
                        String[] parts = key.split("\\.");
                        // Only the last dot-separated part is kept, so "com.fennoza.a.control_port"
                        // and "com.fennoza.control_port" both set control_port. When both exist, the
                        // one enumerated later wins.
                        String sub = parts[parts.length - 1];
                        // The short key is routed like any other setSetting call, so only keys in
                        // KNOWN_KEYS land in the local map.
                        setSetting(sub, System.getProperty(key));
                    }
                }
            } catch (Exception e) {
                System.err.println("Got exception trying to load system properties: " + e.getMessage());
            }

            loaded = true;
        }
    }
}
