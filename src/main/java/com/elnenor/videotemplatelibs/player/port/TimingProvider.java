/*
 * Exposes one timing object, whose type the implementer sets through P.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface TimingProvider<P> {
    P getTiming();
}
