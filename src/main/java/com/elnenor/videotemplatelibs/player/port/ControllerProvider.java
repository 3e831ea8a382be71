/*
 * Exposes one controller object, whose type the implementer sets through A.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface ControllerProvider<A> {
    A getController();
}
