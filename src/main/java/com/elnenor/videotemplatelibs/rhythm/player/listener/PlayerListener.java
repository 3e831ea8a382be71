/*
 * Declares an empty interface with no methods to implement.
 */
package com.elnenor.videotemplatelibs.rhythm.player.listener;

public interface PlayerListener {
}
