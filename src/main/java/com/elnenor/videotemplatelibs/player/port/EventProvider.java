/*
 * Exposes one events object, whose type the implementer sets through E.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface EventProvider<E> {
    E getEvents();
}
