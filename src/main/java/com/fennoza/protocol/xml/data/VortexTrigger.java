/*
 * Describes a sensor trigger as a display label, a type and a value to match, with a built-in
 * default list and a lookup that maps incoming alarm or socket values to a trigger. The default
 * types are "alarm", "battery" or empty, and toString returns the label so instances can be shown
 * directly in lists.
 */
package com.fennoza.protocol.xml.data;

/**
 * Data object for a vortex sensor trigger.
 */
public class VortexTrigger {
    String label;
    String type;
    String value;

    /**
     * Constructor.
     * 
     * @param label
     * @param type
     * @param value
     */
    public VortexTrigger(final String label, final String type, final String value) {
        this.label = label;
        this.type = type;
        this.value = value;
    }

    /**
     * Searches in two passes, so an alarm match wins over a battery match even when the battery
     * entry comes first; returns null when neither matches. Each entry needs a non-null type and
     * value. Example with the defaults: findTrigger(defaults, "vortex_scout_tamper", "1") returns
     * Tamper, not Battery.
     */
    public static VortexTrigger findTrigger(final VortexTrigger[] triggers, final String alarmVal, final String socketVal) {
        for (int i = 0; i < triggers.length; ++i) {
            final VortexTrigger trigger = triggers[i];
            if (trigger.getType().equals("alarm") && trigger.getValue().equals(alarmVal)) {
                return trigger;
            }
        }
        for (int i = 0; i < triggers.length; ++i) {
            final VortexTrigger trigger = triggers[i];
            if (trigger.getType().equals("battery") && trigger.getValue().equals(socketVal)) {
                return trigger;
            }
        }

        return null;
    }

    public static VortexTrigger[] defaultTriggers() {
        // Each call builds a new array; the first entry has an empty type, so findTrigger never
        // returns it, since its type matches neither pass.
        return new VortexTrigger[] { new VortexTrigger("All Vortex Triggers", "", ""),
                new VortexTrigger("Mag L", "alarm", "vortex_scout_mag_l"), new VortexTrigger("Mag R", "alarm", "vortex_scout_mag_r"),
                new VortexTrigger("Mag D", "alarm", "vortex_scout_mag_d"), new VortexTrigger("Seismic", "alarm", "vortex_scout_seismic"),
                new VortexTrigger("PIR L", "alarm", "vortex_scout_pir_l"), new VortexTrigger("PIR R", "alarm", "vortex_scout_pir_r"),
                new VortexTrigger("PIR D", "alarm", "vortex_scout_pir_d"), new VortexTrigger("Tamper", "alarm", "vortex_scout_tamper"),
                new VortexTrigger("External A", "alarm", "vortex_scout_external_a"),
                new VortexTrigger("External B", "alarm", "vortex_scout_external_b"),
                new VortexTrigger("External C", "alarm", "vortex_scout_external_c"),
                new VortexTrigger("Self Test", "alarm", "vortex_scout_self_test"), new VortexTrigger("Fused", "alarm", "vortex_scout_fused"), new VortexTrigger("Battery", "battery", "1") };
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The label doubles as display text wherever the trigger is rendered as a string.
        return label;
    }
}
