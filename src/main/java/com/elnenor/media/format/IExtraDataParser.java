/*
 * Contract for writing codec configuration derived from extra data into a MediaFormat.
 */
package com.elnenor.media.format;

import android.media.MediaFormat;

public interface IExtraDataParser {
    void transform(MediaFormat format, byte[] extraData);
}
