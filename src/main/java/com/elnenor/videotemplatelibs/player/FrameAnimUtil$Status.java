/*
 * Two-value status: idle or starting.
 */
package com.elnenor.videotemplatelibs.player;

enum FrameAnimUtil$Status {
    idle, starting
}
