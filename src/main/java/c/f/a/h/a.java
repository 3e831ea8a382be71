/*
 * Lazily caches the object that d_2.b returns for the default config tag and forwards deprecated
 * event reports to it, skipping them while that object is null.
 */
package c.f.a.h;

import android.content.Context;

import c.f.a.g.d_2;

public abstract class a {
    private static c.f.a.g.b_2 a;

    private static synchronized c.f.a.g.b_2 a() {
        if (a == null) {
            a = d_2.b("_default_config_tag");
        }
        return a;
    }

    public static boolean b() {
        return d_2.a("_default_config_tag");
    }

    @Deprecated
    public static void c(Context context, String eventId, String content) {
        if (a() != null) {
            a.a(context, eventId, content);
        }
    }
}
