package com.elnenor.videotemplatelibs.rhythm;

/** Play state of a rhythm player or renderer. */
public enum Status {
    idle, start, prepared, playing, paused, seek, seekEnd, stopped, completed, end, error
}
