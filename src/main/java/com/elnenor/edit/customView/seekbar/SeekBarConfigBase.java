/*
 * Marker interface for seek bar configs; extending Cloneable marks implementers as cloneable.
 */
package com.elnenor.edit.customView.seekbar;

public interface SeekBarConfigBase extends Cloneable {
}
