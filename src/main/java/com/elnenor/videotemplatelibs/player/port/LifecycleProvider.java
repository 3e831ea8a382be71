/*
 * Exposes one lifecycle object, whose type the implementer sets through R.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface LifecycleProvider<R> {
    R getLifecycle();
}
