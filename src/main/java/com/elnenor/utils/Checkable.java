/*
 * Lets callers ask an object whether it is busy and whether it is ready.
 */
package com.elnenor.utils;

public interface Checkable {
    boolean isBusy();

    boolean isReady();
}
