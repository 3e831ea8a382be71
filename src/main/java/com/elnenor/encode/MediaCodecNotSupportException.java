package com.elnenor.encode;

/** The device's MediaCodec can't encode with the asked-for settings. */
public class MediaCodecNotSupportException extends RuntimeException {
    public MediaCodecNotSupportException(String message) {
        super(message);
    }
}
