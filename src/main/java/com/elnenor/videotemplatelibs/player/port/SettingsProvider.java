/*
 * Exposes one settings object, whose type the implementer sets through S.
 */
package com.elnenor.videotemplatelibs.player.port;

public interface SettingsProvider<S> {
    S getSettings();
}
