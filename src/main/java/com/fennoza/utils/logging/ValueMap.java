/*
 * Wraps a Hashtable whose get returns the stored value's string form and whose put with a null
 * value removes the key, since Hashtable cannot hold nulls.
 */
package com.fennoza.utils.logging;

import java.util.Hashtable;
import java.util.Iterator;

public class ValueMap {

    protected Hashtable map = new Hashtable();

    public ValueMap() {}

    public String get(Object key) {
        Object value = map.get(key);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    public void put(Object key, Object value) {
        if (value == null && map.containsKey(key)) {
            map.remove(key);
        }
        else if (value != null) {
            map.put(key, value);
        }
    }

    public Iterator keys() {
        return map.keySet().iterator();
    }

    public String toString() {
        // Joins the values with a comma and space in the table's iteration order, which need not
        // match insertion order.
        String s = "";
        Object value;
        for (Iterator it = map.values().iterator(); it.hasNext(); ) {
            value = it.next();
            if (s.length() > 0) {
                s += ", ";
            }
            s += value.toString();
        }
        return s;
    }

}
