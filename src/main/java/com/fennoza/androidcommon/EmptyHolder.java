/*
 * A final class with no members; it cannot be subclassed.
 */
package com.fennoza.androidcommon;

public final class EmptyHolder {

}
