/*
 * Declares an empty public class with no fields or methods.
 */
package com.elnenor.hzbeautycommonlib.stubs.empty;

public class EmptyPlaceholder {
}
