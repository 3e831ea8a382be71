/*
 * Abstract base whose constructor accepts a Context but keeps nothing from it.
 */
package com.elnenor.album2;

import android.content.Context;

abstract class ContextBase {
    ContextBase(Context ctx) {
    }
}
