/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.elnenor.videotemplatelibs.rhythm.player.base;

public abstract class BasePlayer2 {
}
