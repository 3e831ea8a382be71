package com.elnenor.core;

import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

/** Helpers the app's network layer uses on answers before parsing them. */
public final class AppBootstrap {

    private AppBootstrap() {
    }

    /**
     * A gzip-compressed answer body, unpacked; null when the body is not gzip (the caller then
     * uses it as it is).
     */
    @Nullable
    public static byte[] df(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            boolean marked = in.markSupported();
            if (marked) {
                in.mark(2);
            }
            PushbackInputStream pin = new PushbackInputStream(in, 2);
            byte[] magic = new byte[2];
            int n = pin.read(magic);
            if (n < 2 || (magic[0] & 0xff) != 0x1f || (magic[1] & 0xff) != 0x8b) {
                if (marked) {
                    in.reset();
                }
                return null;
            }
            pin.unread(magic, 0, n);
            try (GZIPInputStream gz = new GZIPInputStream(pin)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int r;
                while ((r = gz.read(buf)) > 0) {
                    out.write(buf, 0, r);
                }
                return out.toByteArray();
            }
        } catch (Throwable t) {
            return null;
        }
    }
}
