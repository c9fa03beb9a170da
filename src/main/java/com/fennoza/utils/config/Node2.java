/*
 * Holds a named, optionally labelled node that points to its parent, so nodes chain up to a root.
 */
package com.fennoza.utils.config;

public class Node2 {

    private Node2 parent;
    private String name;
    private String label;

    public Node2(Node2 parent, String label, String name) {
        this.parent = parent;
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof Node2) {
            Node2 other = (Node2)o;
            // Name must be non-null; parents are compared recursively, so equality covers the
            // whole chain up to the root.
            equals = name.equals(other.name) && ((parent == other.parent) || (parent != null && parent.equals(other.parent))) && ((label == other.label) || (label != null && label.equals(other.label)));
        }
        return equals;
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        String s = "";
        // Ancestors print first: a child named child with label x under a root named root gives
        // root -> child (x).
        if (parent != null) { s += parent.toString() + " -> "; }
        s += name;
        if (label != null) { s += " (" + label + ")"; }
        return s;
    }

}
