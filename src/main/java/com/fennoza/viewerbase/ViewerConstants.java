package com.fennoza.viewerbase;

/**
 * Declares an empty final class with no members or constants.
 */
public final class ViewerConstants {
}
