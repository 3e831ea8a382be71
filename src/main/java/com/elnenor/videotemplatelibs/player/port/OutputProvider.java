/*
 * Exposes one output object, whose type the implementer sets through P.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface OutputProvider<P> {
    P getOutput();
}
